/*
 * Holds two kinds of public static String values: lowercase snake_case key words that name
 * screens, page elements and style properties, and default style values for those elements. The
 * key words come first; the defaults follow, grouped under the bookshelf, side menu, login,
 * profile and reader banners, then the RAM_ entries and pentool. Each default's name joins the key
 * words in upper case, for example BOOKSHELF + HEADER + BACKGROUND. Colors are "#rrggbb" strings
 * and font sizes are strings of decimal digits, so any caller needing numbers must parse them. No
 * method here reads or combines the values.
 */
package com.rentalio.kitaboo.constants.utils;

public class ThemeColorConstant {
    /**
     * Key words for sections and elements. Every value in this group is a distinct string, so no
     * two constants can be confused by value.
     */
    public static String BOOKSHELF = "bookshelf";
    public static String HEADER = "header";
    public static String SIDE_MENU_ITEM = "side_menu_item";
    public static String BACKGROUND = "background";
    /**
     * COLOR and BACKGROUND are the two property keys that nearly every element default below comes
     * in pairs of.
     */
    public static String COLOR = "color";
    public static String ICON_COLOR = "icon_color";
    public static String CAROUSEL = "carousel";
    public static String SELECTED_BOOK = "selected_book";
    public static String BOOK_DETAILS = "book_details";
    public static String FOOTER = "footer";
    public static String BUTTONS = "buttons";
    public static String LAUNCH = "launch";
    public static String ARCHIVE = "archive";
    public static String STATISTICS = "statistics";


    public static String READER = "reader";
    public static String ICON = "icon";
    public static String ICON_SELECTED = "icon_selected";
    public static String DIVIDER = "divider";
    public static String METADATA = "metadata";
    /**
     * The constant name is singular but its value is the plural "actions"; code matching keys sees
     * only the value.
     */
    public static String ACTION = "actions";

    public static String DEFAULT_PANEL = "default_panel";
    public static String TAB = "tab";
    public static String BOOKMARK = "bookmark";
    public static String THUMBNAIL_PANEL = "thumbnail_panel";
    public static String SELECTION = "selection";
    public static String IMAGE_CAPTION = "image_caption";
    public static String IMAGE_BACKGROUND = "image_background";

    /**
     * A standalone key. "icon_selected" and "selected_background" are separate strings of their
     * own, not built from this one.
     */
    public static String SELECTED = "selected";


    public static String COLLECTION_BACKGROUND = "collection_background";
    public static String COLLECTION_COLOR = "collection_color";

    /**
     * Property keys that sit beside BACKGROUND and COLOR; the font-size defaults near the end of
     * the class are the values that go with FONT_SIZE-style keys.
     */
    public static String FONT_SIZE = "font_size";
    public static String HEADER_FONT_SIZE = "header_font_size";
    public static String FONT_FACE = "font_face";

    public static String DOWNLOAD_ALL = "download_all";
    public static String DOTTED_LINE = "dotted_line";
    public static String HEADER_TITLE = "header_title";
    public static String CATEGORY_ITEM = "category_item";
    public static String SELECTED_BACKGROUND = "selected_background";
    public static String PROFILE_SETTING = "profile_setting";

    public static String SIGN_OUT = "sign_out";

    public static String READ_ALOUD_MENU = "read_aloud_menu";

    public static String BORDER_COLOR = "border_color";
    public static String CLOSE_ICON = "close_icon";
    public static String OPTION_TEXT = "option_text";

    public static String LET_ME_READ = "let_me_read";
    public static String AUTO_PLAY = "auto_play";
    public static String READ_TO_ME = "read_to_me";
    public static String CHAPTER_FONT_SIZE = "chapter_font_size";
    public static String PAGE_FONT_SIZE = "page_font_size";


    public static String LOGIN = "login";
    public static String INPUT_BOX = "input_box";
    /**
     * The value carries a "_link" suffix that the constant name lacks.
     */
    public static String FORGOT_PASSWORD = "forgot_password_link";
    public static String OTHER_LINK = "other_link";

    public static String USER_NAME = "user_name";
    public static String EMAIL_LINK = "email_link";

    public static String ICON_BORDER_COLOR = "icon_border_color";
    public static String INNER_SELECTED_BACKGROUND = "inner_selected_background";
    public static String INNER_UNSELECTED_BACKGROUND = "inner_unselected_background";
    public static String KITABOO_LOGO = "kitaboo_logo";
    public static String TOGGLE_ICON = "toggle_icon";


    public static String TEXT_COLOR = "text_color";

    public static String LOGO_COLOR = "logo_color";

    public static String HIGHLIGHT_DATA = "highlight_data";


    public static String PENTOOL = "pentool";



    /*
    Bookshelf Constants
    * */

    public static String BOOKSHELF_HEADER_BACKGROUND = "#ffffff";
    /**
     * Every color default is "#" plus six hex digits with no alpha byte; for example #2cc477 reads
     * as red 0x2c = 44, green 0xc4 = 196, blue 0x77 = 119.
     */
    public static String BOOKSHELF_HEADER_COLOR = "#2cc477";

    public static String BOOKSHELF_CAROUSEL_BACKGROUND = "#2a2a2a";
    public static String BOOKSHELF_CAROUSEL_COLOR = "#f5f5f5";

    public static String BOOKSHELF_SELECTED_BOOK_BACKGROUND = "#FFFFFf";
    public static String BOOKSHELF_SELECTED_BOOK_COLOR = "#6fbc78";

    public static String BOOKSHELF_BOOK_DETAILS_BACKGROUND = "#f2f2f2";
    public static String BOOKSHELF_BOOK_DETAILS_COLOR = "#252525";

    public static String BOOKSHELF_FOOTER_BACKGROUND = "#ffffff";
    public static String BOOKSHELF_FOOTER_COLOR = "#7c7c7c";

    public static String BOOKSHELF_SIDE_MENU_BACKGROUND = "#ebebeb";
    public static String BOOKSHELF_SIDE_MENU_ICON_COLOR = "#4aaf7c";
    public static String BOOKSHELF_SIDE_MENU_COLOR = "#4aaf7c";

    /**
     * Launch, archive and statistic buttons share the background #2cc477. Launch uses white text,
     * while archive and statistic both use grey #b0b0b0, so those two are identical by default.
     */
    public static String BOOKSHELF_BUTTON_LAUNCH_BACKGROUND = "#2cc477";
    public static String BOOKSHELF_BUTTON_LAUNCH_COLOR = "#ffffff";

    public static String BOOKSHELF_BUTTON_ARCHIVE_BACKGROUND = "#2cc477";
    public static String BOOKSHELF_BUTTON_ARCHIVE_COLOR = "#b0b0b0";

    public static String BOOKSHELF_BUTTON_STATISTIC_BACKGROUND = "#2cc477";
    public static String BOOKSHELF_BUTTON_STATISTIC_COLOR = "#b0b0b0";

    /**
     * Same hex digits as BOOKSHELF_CAROUSEL_BACKGROUND, only in upper case.
     */
    public static String BOOK_COLLECTION_BACKGROUND = "#2A2A2A";
    public static String BOOK_COLLECTION_BACKGROUND_COLOR = "#FFFFFF";
    public static String DOWNLOAD_ALL_COLOR = "#3E9ACC";


    /*
     Side Menu bar Constants
     */
    public static String SIDE_MENU_ITEM_BACKGROUND = "#F5F5F5";

    public static String SIDE_MENU_ITEM_DOTTED_LINE = "#DCDCDC";

    public static String SIDE_MENU_ITEM_HEADER_TITLE_BACKGROUND = "#F5F5F5";
    public static String SIDE_MENU_ITEM_HEADER_TITLE_COLOR = "#000000";


    /**
     * The category item's selected background #EBEBEB is one step darker than its normal #F5F5F5,
     * which is what marks the selected row by default.
     */
    public static String SIDE_MENU_ITEM_CATEGORY_ITEM_BACKGROUND = "#F5F5F5";
    public static String SIDE_MENU_ITEM_CATEGORY_ITEM_SELECTED_BACKGROUND = "#EBEBEB";;
    public static String SIDE_MENU_ITEM_CATEGORY_ITEM_ICON_COLOR = "#4aaf7c";
    public static String SIDE_MENU_ITEM_CATEGORY_ITEM_COLOR = "#6f6f6f";

    public static String SIDE_MENU_ITEM_PROFILE_SETTING_BACKGROUND = "#F5F5F5";
    public static String SIDE_MENU_ITEM_PROFILE_SETTING_ICON_COLOR = "#4aaf7c";
    public static String SIDE_MENU_ITEM_PROFILE_SETTING_COLOR = "#4aaf7c";

    /**
     * Sign out is the only side menu entry whose background is not #F5F5F5 or #EBEBEB; it pairs
     * orange #EB774B with white text.
     */
    public static String SIDE_MENU_ITEM_SIGN_OUT_BACKGROUND = "#EB774B";
    public static String SIDE_MENU_ITEM_SIGN_OUT_ICON_COLOR = "#4aaf7c";
    public static String SIDE_MENU_ITEM_SIGN_OUT_COLOR = "#FFFFFF";



    /*
    Login Constant
    * */
    public static String LOGIN_BACKGROUND = "#F5F5F5";

    public static String LOGIN_HEADER_BACKGROUND = "#F5F5F5";
    public static String LOGIN_HEADER_COLOR = "#000000";

    /**
     * Input boxes default to white fill (#FFFFFF) inside a green #4aaf7c border.
     */
    public static String LOGIN_INPUT_BORDER_COLOR = "#4aaf7c";
    public static String LOGIN_INPUT_COLOR = "#FFFFFF";

    public static String LOGIN_FORGOT_PASSWORD_BACKGROUND = "#F5F5F5";
    public static String LOGIN_FORGOT_PASSWORD_COLOR = "#3E9ACC";

    public static String LOGIN_OTHER_LINK_BACKGROUND = "#F5F5F5";
    public static String LOGIN_OTHER_LINK_COLOR = "#000000";

    /**
     * The login button shares its blue #3E9ACC with the forgot-password link, the profile email
     * link and the profile button.
     */
    public static String LOGIN_BUTTON_BACKGROUND = "#3E9ACC";
    public static String LOGIN_BUTTON_COLOR = "#FFFFFF";

    public static String TOGGLE_ICON_COLOR = "#4aaf7c";

    public static String KITABOO_LOGO_COLOR = "#4aaf7c";
    public static String KITABOO_TEXT_COLOR = "#b2b2b2";


    /*

    Profile Constant
    * */

    public static String PROFILE_BACKGROUND = "#F5F5F5";

    public static String PROFILE_HEADER_BACKGROUND = "#FFFFFF";
    public static String PROFILE_HEADER_COLOR = "#000000";

    public static String PROFILE_USERNAME_BACKGROUND = "#F5F5F5";
    public static String PROFILE_USERNAME_COLOR = "#000000";


    public static String PROFILE_EMAIL_LINK_BACKGROUND = "#F5F5F5";
    public static String PROFILE_EMAIL_LINK_COLOR = "#3E9ACC";


    public static String PROFILE_BUTTON_BACKGROUND = "#3E9ACC";
    public static String PROFILE_BUTTON_COLOR = "#FFFFFF";

    /**
     * Selected and unselected inner backgrounds are both #FFFFFF, so with these defaults the two
     * states look the same.
     */
    public static String INNER_SELECTED_BACKGROUND_COLOR = "#FFFFFF";
    public static String INNER_UNSELECTED_BACKGROUND_COLOR = "#FFFFFF";


    /*

    Reader Constant
    * */

    public static String READER_HEADER_BACKGROUND = "#f2f2f2";
    /**
     * Header, footer and unselected icon backgrounds are all #f2f2f2, so by default icons sit
     * flush on both bars.
     */
    public static String READER_FOOTER_BACKGROUND = "#f2f2f2";


    public static String READER_ICON_BACKGROUND = "#f2f2f2";
    public static String READER_ICON_COLOR = "#4aaf7c";

    /**
     * The selected icon swaps the unselected pair: background #4aaf7c with #f2f2f2 content,
     * against #f2f2f2 with #4aaf7c content above.
     */
    public static String READER_ICON_SELECTED_BACKGROUND = "#4aaf7c";
    public static String READER_ICON_SELECTED_COLOR = "#f2f2f2";


    public static String READER_DEFAULT_PANEL_BACKGROUND = "#ffffff";
    public static String READER_DEFAULT_PANEL_COLOR = "#b0b0b0";
    public static String READER_DEFAULT_PANEL_DIVIDER = "#676767";
    public static String READER_DEFAULT_PANEL_METADATA = "#2695b9";
    public static String READER_DEFAULT_PANEL_HIGHLIGHT_DATA = "#333333";
    public static String READER_DEFAULT_PANEL_ACTION = "#909090";


    public static String READER_TAB_BACKGROUND = "#f2f2f2";
    public static String READER_TAB_COLOR = "#4aaf7c";


    /**
     * Bookmarks have only foreground colors, grey when unset and #43dbf2 when selected, and no
     * background entry.
     */
    public static String READER_BOOKMARK_COLOR = "#a9a9a9";
    public static String READER_BOOKMARK_SELECTED_COLOR = "#43dbf2";

    public static String READER_THUMBNAIL_PANEL_BACKGROUND = "#3d3d3d";
    public static String READER_THUMBNAIL_PANEL_COLOR = "#2cc477";
    public static String READER_THUMBNAIL_PANEL_SELECTION = "#41aa75";

    /**
     * Two different backgrounds: #d2d2d2 behind the image itself and #ffffff behind the caption
     * text.
     */
    public static String READER_IMAGE_CAPTION_IMAGE_BACKGROUND = "#d2d2d2";
    public static String READER_IMAGE_CAPTION_BACKGROUND = "#ffffff";
    public static String READER_IMAGE_CAPTION_COLOR = "#171717";


    public static String DEFAULT_FONT_FACE = "";

    /**
     * Every RAM_ background is white except the auto-play and RTM button backgrounds further down.
     */
    public static String RAM_BG_BACKGROUND = "#FFFFFF";
    public static String RAM_BG_BORDER_COLOR = "#4D9CC7";
    public static String RAM_BG_HEADER_TITLE_BACKGROUND = "#FFFFFF";
    public static String RAM_BG_ITEM_HEADER_TITLE_COLOR = "#000000";


    public static String RAM_CLOSE_BACKGROUND = "#FFFFFF";
    public static String RAM_CLOSE_COLOR = "#000000";


    public static String RAM_OPTION_TEXT_BACKGROUND = "#FFFFFF";
    public static String RAM_OPTION_TEXT_COLOR = "#494949";


    /**
     * The LMR, auto-play and RTM buttons share border #4aaf7c, icon #797979, icon border #FFFFFF
     * and text #000000. Only the background tells them apart: white, blue #3E9ACC and yellow
     * #ECBC3E.
     */
    public static String RAM_BUTTON_LMR_BACKGROUND = "#FFFFFF";
    public static String RAM_BUTTON_LMR_BORDER_COLOR = "#4aaf7c";
    public static String RAM_BUTTON_LMR_ICON_COLOR = "#797979";
    public static String RAM_BUTTON_LMR_ICON_BORDER_COLOR = "#FFFFFF";
    public static String RAM_BUTTON_LMR_COLOR = "#000000";

    public static String RAM_BUTTON_AUTO_PLAY_BACKGROUND = "#3E9ACC";
    public static String RAM_BUTTON_AUTO_PLAY_BORDER_COLOR = "#4aaf7c";
    public static String RAM_BUTTON_AUTO_PLAY_ICON_COLOR = "#797979";
    public static String RAM_BUTTON_AUTO_PLAY_ICON_BORDER_COLOR = "#FFFFFF";
    public static String RAM_BUTTON_AUTO_PLAY_COLOR = "#000000";


    public static String RAM_BUTTON_RTM_BACKGROUND = "#ECBC3E";
    public static String RAM_BUTTON_RTM_BORDER_COLOR = "#4aaf7c";
    public static String RAM_BUTTON_RTM_ICON_COLOR = "#797979";
    public static String RAM_BUTTON_RTM_ICON_BORDER_COLOR = "#FFFFFF";
    public static String RAM_BUTTON_RTM_COLOR = "#000000";

    public static String DEFAULT_CHAPTER_NAME_COLOR_VALUE = "#000000";


    /**
     * Pentool defaults to black selection on a white background.
     */
    public static String READER_PENTOOL_SELECTION = "#000000";
    public static String READER_PENTOOL_BACKGROUND = "#FFFFFF";

    /**
     * Within the carousel, the header size "25" is larger than the body size "18".
     */
    public static String BOOKSHELF_CAROUSEL_FONT_SIZE = "18";
    public static String BOOKSHELF_CAROUSEL_HEADER_FONT_SIZE = "25";

    public static String DOWNLOAD_ALL_FONT_SIZE = "20";

    public static String SIDE_MENU_ITEM_HEADER_TITLE_FONT_SIZE = "25";

    public static String SIDE_MENU_ITEM_CATEGORY_ITEM_FONT_SIZE = "18";

    public static String SIDE_MENU_ITEM_PROFILE_SETTING_FONT_SIZE = "18";

    public static String SIDE_MENU_ITEM_SIGN_OUT_FONT_SIZE = "18";

    public static String RAM_BG_HEADER_TITLE_FONT_SIZE = "25";
    /**
     * The name has no FONT part, unlike the other RAM_ size entries, but it is a digit string of
     * the same kind.
     */
    public static String RAM_CLOSE_SIZE = "25";
    /**
     * "11" is the smallest size in the class; every other size lies between 16 and 30.
     */
    public static String RAM_OPTION_TEXT_FONT_SIZE = "11";

    public static String RAM_BUTTON_LMR_FONT_SIZE = "18";
    public static String RAM_BUTTON_AUTO_PLAY_FONT_SIZE = "18";
    public static String RAM_BUTTON_RTM_FONT_SIZE = "18";


    /**
     * Default panel sizes step down by level: header 23, chapter 21, page 16.
     */
    public static String DEFAULT_PANEL_HEADER_FONT_SIZE = "23";
    public static String DEFAULT_PANEL_CHAPTER_FONT_SIZE = "21";
    public static String DEFAULT_PANEL_PAGE_FONT_SIZE = "16";


    /**
     * The name is spelled TUMNAIL as written and is the only size entry for the thumbnail panel;
     * callers must use this exact identifier.
     */
    public static String TUMNAIL_PANEL_FONT_SIZE = "18";



    /**
     * "30" is the largest size in the class; the other login entries all use "18".
     */
    public static String LOGIN_HEADER_FONT_SIZE = "30";
    public static String LOGIN_INPUT_FONT_SIZE = "18";
    public static String LOGIN_FORGOT_PASSWORD_FONT_SIZE = "18";
    public static String LOGIN_OTHER_LINK_FONT_SIZE = "18";
    public static String LOGIN_BUTTON_FONT_SIZE = "18";


    /**
     * Profile header and username share "25", above the email link's "20" and the button's "18".
     */
    public static String PROFILE_HEADER_FONT_SIZE = "25";
    public static String PROFILE_USERNAME_FONT_SIZE = "25";
    public static String PROFILE_EMAIL_LINK_FONT_SIZE = "20";
    public static String PROFILE_BUTTON_FONT_SIZE = "18";
}
