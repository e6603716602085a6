/*
 * Holds only compile-time constants: glyph strings drawn with the icon font and ARGB colours,
 * grouped by screen area. Public colours mostly name the private palette, so editing one palette
 * entry recolours every constant that uses it, while literal ARGB values stand alone. Many glyphs
 * and colours repeat under separate names per screen, so changing one name leaves its twins as
 * they were. As static final primitives and strings these values are inlined into the classes that
 * read them, so those classes must be recompiled after a change.
 */
package com.rentalio.kitaboo.constants;

/**
 * Look of the reader's icons. Names ending in _TEXT are glyphs, shown as text in the icon font
 * (R.string.kitaboo_font_file_name, a copy of DejaVu Sans, so every glyph is a plain Unicode
 * symbol). Names ending in _FC are glyph (font) colours and _BGC background colours, as ARGB ints.
 * Prefixes: TB toolbar, HC highlight popup (MOB_ on phones, _N_ the note-popup variant),
 * SN sticky note, BM bookmark, BD book data (TOC / resources panel), OS on-screen link icons,
 * PT pen tool, TG thumbnail go-to-page, UD user data (notes list), IF interactive feedback.
 */
public class PlayerUIConstants {

	/** Density the icon sizes are designed for; sizes scale by densityDpi / BASE_DPI. */
	public static final int BASE_DPI = 160;

	/** Bookmark glyph size, in sp. */
	public static final float BM_IC_FONT_SIZE = 24f;

	// Palette
	private static final int WHITE = 0xFFFFFFFF;
	/**
	 * Alpha byte 0, so it is fully see-through whatever the RGB bytes are; the other palette
	 * entries use alpha FF and are fully opaque.
	 */
	private static final int TRANSPARENT = 0x00000000;
	private static final int DARK_GREY = 0xFF424242;
	private static final int MID_GREY = 0xFF757575;
	private static final int LIGHT_GREY = 0xFF9E9E9E;
	private static final int BLUE = 0xFF1565C0;
	private static final int GREEN = 0xFF2E7D32;
	private static final int RED = 0xFFC62828;
	/**
	 * Unselected and selected backgrounds of the highlight popup buttons; the HC_ and MOB_HC_
	 * background constants all point here.
	 */
	private static final int POPUP_BG = 0xFF37474F;
	private static final int POPUP_BG_SELECTED = 0xFF263238;
	/**
	 * The darker pair for the note-popup variant, used only by the MOB_N_HC_ constants.
	 */
	private static final int POPUP_N_BG = 0xFF212121;
	private static final int POPUP_N_BG_SELECTED = 0xFF000000;
	/**
	 * Glyph colours of the two colour buttons. Both buttons use the same ● glyph, so these colours
	 * are all that tells them apart.
	 */
	private static final int HIGHLIGHT_YELLOW = 0xFFFFD600;
	private static final int HIGHLIGHT_RED = 0xFFE53935;

	// Toolbar
	public static final String TB_BACK_TO_BOOKSHELF_IC_TEXT = "\u276E"; // ❮
	/**
	 * Same glyph as TB_BACK_TO_BOOKSHELF_IC_TEXT but a separate constant, so the two can be
	 * changed apart.
	 */
	public static final String TB_BACK_TO_SHELF_IC_TEXT = "\u276E"; // ❮
	public static final String TB_BOOK_DATA_IC_TEXT = "\u2630"; // ☰
	public static final String TB_MY_DATA_IC_TEXT = "\u2691"; // ⚑
	public static final String TB_THUMBNAILS_IC_TEXT = "\u25A6"; // ▦
	public static final String TB_PEN_IC_TEXT = "\u270E"; // ✎
	public static final String TB_PROTRACTOR_IC_TEXT = "\u2221"; // ∡
	public static final String TB_STICKYNOTE_IC_TEXT = "\u270D"; // ✍
	public static final String TB_SEARCH_IC_TEXT = "\u26B2"; // ⚲
	public static final String TB_SETTING_IC_TEXT = "\u2699"; // ⚙
	public static final String TB_OVERFLOW_IC_TEXT = "\u22EE"; // ⋮
	/**
	 * Same glyph as TEACHER_ICON below, defined twice under different names.
	 */
	public static final String TB_TEACHER_IC_TEXT = "\u263B"; // ☻
	public static final String TB_STUDENT_IC_TEXT = "\u263A"; // ☺
	public static final String TB_CLEAR_FIB_TEXT = "\u2298"; // ⊘
	public static final String TB_ANALAYSTICS_IC_TEXT = "\u25A5"; // ▥
	/**
	 * Expand and collapse glyphs, the downward and upward small triangles, for the two states of
	 * the analytics panel.
	 */
	public static final String TB_ANALAYSTICS_IC_EXPAND_TEXT = "\u25BE"; // ▾
	public static final String TB_ANALAYSTICS_IC_COLAPSE_TEXT = "\u25B4"; // ▴
	public static final String AUDIO_PLAY_IC_TEXT = "\u25B6"; // ▶
	/**
	 * Two characters, so this icon is wider than the single-glyph icons around it.
	 */
	public static final String AUDIO_PAUSE_IC_TEXT = "\u2759\u2759"; // ❙❙
	public static final String UP_ARROW_IC_TEXT = "\u25B2"; // ▲
	public static final String DOWN_ARROW_IC_TEXT = "\u25BC"; // ▼
	public static final String TEACHER_ICON = "\u263B"; // ☻
	/**
	 * Same arrow as TG_GO_ARROW_IC_TEXT in the thumbnail panel.
	 */
	public static final String SHELF_GO_IC_ENABLE_TEXT = "\u279C"; // ➜

	// Highlight popup
	public static final String HC_YELLOW_IC_TEXT = "\u25CF"; // ●
	/**
	 * Same ● as the yellow button; see the colour constants below.
	 */
	public static final String HC_RED_IC_TEXT = "\u25CF"; // ●
	/**
	 * Same glyph as TB_STICKYNOTE_IC_TEXT and SN_TEXT_IC_TEXT.
	 */
	public static final String HC_NOTE_IC_TEXT = "\u270D"; // ✍
	public static final String HC_SEARCH_IC_TEXT = "\u26B2"; // ⚲
	public static final String HC_DELETE_IC_TEXT = "\u232B"; // ⌫
	public static final String HC_CLOSE_IC_TEXT = "\u2715"; // ✕
	public static final String HC_GLOSSARY_POP_IC_TEXT = "\u00B6"; // ¶
	/**
	 * For the colour buttons, selection changes only the background, from POPUP_BG to
	 * POPUP_BG_SELECTED, while the glyph keeps its highlight colour.
	 */
	public static final int HC_YELLOW_IC_UNSELECTED_FC = HIGHLIGHT_YELLOW;
	public static final int HC_YELLOW_IC_UNSELECTED_BGC = POPUP_BG;
	public static final int HC_YELLOW_IC_SELECTED_BGC = POPUP_BG_SELECTED;
	public static final int HC_RED_IC_UNSELECTED_FC = HIGHLIGHT_RED;
	public static final int HC_RED_IC_UNSELECTED_BGC = POPUP_BG;
	public static final int HC_RED_IC_SELECTED_BGC = POPUP_BG_SELECTED;
	public static final int HC_NOTE_IC_UNSELECTED_FC = WHITE;
	public static final int HC_NOTE_IC_UNSELECTED_BGC = POPUP_BG;
	/**
	 * A literal colour outside the palette, so palette edits do not reach it;
	 * HC_N_SEARCH_IC_UNSELECTED_FC repeats the same value.
	 */
	public static final int HC_N_NOTE_IC_UNSELECTED_FC = 0xFFECEFF1;
	public static final int HC_SEARCH_IC_UNSELECTED_FC = WHITE;
	public static final int HC_SEARCH_IC_UNSELECTED_BGC = POPUP_BG;
	public static final int HC_N_SEARCH_IC_UNSELECTED_FC = 0xFFECEFF1;
	public static final int HC_DELETE_IC_UNSELECTED_FC = WHITE;
	public static final int HC_DELETE_IC_UNSELECTED_BGC = POPUP_BG;
	/**
	 * Glyph colour of the delete button when it cannot be used.
	 */
	public static final int HC_DELETE_IC_DISABLED_FC = LIGHT_GREY;
	public static final int HC_CLOSE_IC_UNSELECTED_FC = WHITE;
	public static final int HC_GLOSSARY_POP_IC_UNSELECTED_FC = WHITE;
	/**
	 * The MOB_ backgrounds currently equal the non-MOB ones but are separate constants, so the
	 * phone popup can be restyled alone.
	 */
	public static final int MOB_HC_YELLOW_IC_UNSELECTED_BGC = POPUP_BG;
	public static final int MOB_HC_YELLOW_IC_SELECTED_BGC = POPUP_BG_SELECTED;
	public static final int MOB_HC_RED_IC_UNSELECTED_BGC = POPUP_BG;
	public static final int MOB_HC_RED_IC_SELECTED_BGC = POPUP_BG_SELECTED;
	public static final int MOB_HC_NOTE_IC_UNSELECTED_BGC = POPUP_BG;
	public static final int MOB_HC_SEARCH_IC_UNSELECTED_BGC = POPUP_BG;
	public static final int MOB_HC_DELETE_IC_UNSELECTED_BGC = POPUP_BG;
	public static final int MOB_HC_CLOSE_IC_UNSELECTED_BGC = POPUP_BG;
	/**
	 * Phone note-popup variant: the same pattern as above over the POPUP_N_BG pair.
	 */
	public static final int MOB_N_HC_YELLOW_IC_UNSELECTED_BGC = POPUP_N_BG;
	public static final int MOB_N_HC_YELLOW_IC_SELECTED_BGC = POPUP_N_BG_SELECTED;
	public static final int MOB_N_HC_RED_IC_UNSELECTED_BGC = POPUP_N_BG;
	public static final int MOB_N_HC_RED_IC_SELECTED_BGC = POPUP_N_BG_SELECTED;
	public static final int MOB_N_HC_NOTE_IC_UNSELECTED_BGC = POPUP_N_BG;
	public static final int MOB_N_HC_SEARCH_IC_UNSELECTED_BGC = POPUP_N_BG;

	// Sticky notes
	public static final String SN_TEXT_IC_TEXT = "\u270D"; // ✍
	/**
	 * Sticky notes have three looks: normal, important and read-only, each a glyph and background
	 * pair. The backgrounds are literal values, not palette entries.
	 */
	public static final int SN_TEXT_IC_NORMAL_FC = DARK_GREY;
	public static final int SN_TEXT_IC_NORMAL_BGC = 0xFFFFF9C4;
	public static final int SN_TEXT_IC_IMPORTANT_FC = RED;
	public static final int SN_TEXT_IC_IMPORTANT_BGC = 0xFFFFCDD2;
	public static final int SN_TEXT_IC_READ_ONLY_FC = MID_GREY;
	public static final int SN_TEXT_IC_READ_ONLY_BGC = 0xFFE0E0E0;
	/**
	 * Same glyph as HC_DELETE_IC_TEXT.
	 */
	public static final String NOTE_DELETE_IC_TEXT = "\u232B"; // ⌫
	public static final int NOTE_DELETE_IC_NORMAL = DARK_GREY;
	public static final String NOTE_IMPORTANT_IC_TEXT = "\u26A0"; // ⚠
	/**
	 * The important toggle: red when on, light grey when off.
	 */
	public static final int NOTE_IMPORTANT_IC_SELECTED_FC = RED;
	public static final int NOTE_IMPORTANT_IC_UNSELECTED_FC = LIGHT_GREY;
	public static final String NOTE_SHARE_ARROW_IC_TEXT = "\u27A6"; // ➦
	/**
	 * Same left arrow as TG_HISTORY_PREV_IC_TEXT and the UD_ back icons.
	 */
	public static final String NOTE_SHARE_BACK_ARROW_IC_TEXT = "\u2190"; // ←
	public static final int NOTE_SHARE_ARROW_IC_FC = BLUE;

	// Bookmarks
	public static final String BM_IC_TEXT = "\u2606"; // ☆
	/**
	 * The filled star that BookmarksMobileAdapterNew draws on every bookmark row; BM_IC_TEXT above
	 * is the hollow one.
	 */
	public static final String BM_IC_ADDED_TEXT = "\u2605"; // ★
	public static final int BM_IC_UNSELECTED_BGC = TRANSPARENT;
	/**
	 * Alpha 0x33 is 51 of 255, about 20 percent opaque, so the page stays visible behind the
	 * selected bookmark icon.
	 */
	public static final int BM_IC_SELECTED_BGC = 0x33FFC107;

	// Book data panel: contents and resources
	public static final String BD_RESOURCES_ARROW_IC_TEXT = "\u276F"; // ❯
	/**
	 * Arrow colour of the resources list; the list backgrounds below are literal light values, not
	 * palette entries.
	 */
	public static final int BD_RESOURCES_ARROW_IC_FC = MID_GREY;
	public static final int BD_RESOURCES_LEFT_LIST_BGC = 0xFFEEEEEE;
	public static final int BD_RESOURCES_LEFT_ITEM_UNSELECTED_BGC = 0xFFF5F5F5;
	public static final int BD_TOC_LEFT_ITEM_UNSELECTED_BGC = 0xFFF5F5F5;
	public static final int BD_RESOURCES_RIGHT_LIST_BGC = WHITE;
	public static final int BD_RESOURCES_RIGHT_PANEL_BGC = 0xFFFAFAFA;
	public static final String BD_RESOURCES_ACTIVITY_IC_TEXT = "\u2611"; // ☑
	public static final String BD_RESOURCES_AUDIO_IC_TEXT = "\u266A"; // ♪
	public static final String BD_RESOURCES_DOCUMENT_IC_TEXT = "\u25A4"; // ▤
	public static final String BD_RESOURCES_FIB_DROPDOWN_IC_TEXT = "\u25BE"; // ▾
	public static final String BD_RESOURCES_FIB_INPUT_IC_TEXT = "\u2328"; // ⌨
	public static final String BD_RESOURCES_IMAGE_IC_TEXT = "\u25A3"; // ▣
	public static final String BD_RESOURCES_INTERACTIVE_IC_TEXT = "\u261B"; // ☛
	public static final String BD_RESOURCES_JUMP_TO_BOOK_IC_TEXT = "\u21AA"; // ↪
	public static final String BD_RESOURCES_KALTURA_VIDEO_IC_TEXT = "\u25BA"; // ►
	/**
	 * Reuses the filled star of BM_IC_ADDED_TEXT.
	 */
	public static final String BD_RESOURCES_KITABOO_ACTIVITY_IC_TEXT = "\u2605"; // ★
	public static final String BD_RESOURCES_MULTI_LINK_TEXT = "\u2756"; // ❖
	/**
	 * A plain ASCII character, so it renders even from a font without symbol glyphs.
	 */
	public static final String BD_RESOURCES_SURVEY_IC_TEXT = "?";
	public static final String BD_RESOURCES_Standalone_Instruction_IC_TEXT = "\u2139"; // ℹ
	public static final String BD_RESOURCES_TOC_IC_TEXT = "\u2630"; // ☰
	public static final String BD_RESOURCES_VIDEO_IC_TEXT = "\u25B6"; // ▶
	public static final String BD_RESOURCES_VIMEO_VIDEO_IC_TEXT = "\u25B7"; // ▷
	public static final String BD_RESOURCES_WEBLINK_IC_TEXT = "\u2295"; // ⊕
	public static final String BD_RESOURCES_YOUTUBE_VIDEO_IC_TEXT = "\u25B8"; // ▸
	// The resource glyphs take the theme's icon colour, so their tiles stay see-through.
	public static final int BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_FIB_DROPDOWN_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_FIB_INPUT_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_IMAGE_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_INTERACTIVE_IC_UNSELECTED_BGC = TRANSPARENT;
	/**
	 * Note the names: JUMP_TO_BOOK and MULTI_LINK lack the _IC_ part the other background names
	 * have, so lookups must use them exactly as spelled.
	 */
	public static final int BD_RESOURCES_JUMP_TO_BOOK_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_KALTURA_VIDEO_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_KITABOO_ACTIVITY_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_MULTI_LINK_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_Standalone_Instruction_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_TOC_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_VIMEO_VIDEO_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC = TRANSPARENT;
	public static final int BD_RESOURCES_YOUTUBE_VIDEO_IC_UNSELECTED_BGC = TRANSPARENT;

	// On-screen link icons, drawn over the page
	public static final String OS_LINK_IC_ACTIVITY_TEXT = "\u2611"; // ☑
	public static final String OS_LINK_IC_AUDIO_TEXT = "\u266A"; // ♪
	public static final String OS_LINK_IC_IMAGE_TEXT = "\u25A3"; // ▣
	/**
	 * The slideshow icon is the only on-screen link icon given a background; the others get only a
	 * glyph colour below.
	 */
	public static final String OS_LINK_IC_SLIDESHOW_TEXT = "\u2750"; // ❐
	public static final String OS_LINK_IC_VIDEO_TEXT = "\u25B6"; // ▶
	public static final String OS_LINK_IC_WEBLINK_TEXT = "\u2295"; // ⊕
	/**
	 * The glossary colour names carry a GLOSSARY part that the matching _TEXT names lack; all of
	 * them are BLUE.
	 */
	public static final int OS_LINK_IC_ACTIVITY_UNSELECTED_FC = BLUE;
	public static final int OS_LINK_IC_GLOSSARY_AUDIO_UNSELECTED_FC = BLUE;
	public static final int OS_LINK_IC_GLOSSARY_IMAGE_UNSELECTED_FC = BLUE;
	public static final int OS_LINK_IC_GLOSSARY_VIDEO_UNSELECTED_FC = BLUE;
	public static final int OS_LINK_IC_GLOSSARY_WEBLINK_UNSELECTED_FC = BLUE;
	/**
	 * Alpha 0xCC is 204 of 255, about 80 percent opaque, so some of the page shows through.
	 */
	public static final int OS_LINK_IC_SLIDESHOW_UNSELECTED_BGC = 0xCCFFFFFF;

	// Floating HTML window
	public static final String HTML_WINDOW_DRAG_IC_TEXT = "\u2725"; // ✥
	/**
	 * A low bar glyph, drawn at the bottom of its cell.
	 */
	public static final String HTML_WINDOW_MINIMIZE_IC_TEXT = "\u2581"; // ▁
	/**
	 * Blue marks the selected window icon.
	 */
	public static final int HTML_WINDOW_IC_SELECTED_TEXT_COLOR = BLUE;

	// Interactive (fill-in-the-blank) feedback
	public static final String IF_FEEBBACK_ANSWER_IC_TEXT = "\u261E"; // ☞
	/**
	 * The same check and cross glyphs are used by the assessment and shared-note accept and reject
	 * icons below.
	 */
	public static final String IF_FEEBBACK_STATUS_CORRECT_IC_TEXT = "\u2714"; // ✔
	public static final String IF_FEEBBACK_STATUS_INCORRECT_IC_TEXT = "\u2718"; // ✘
	public static final int IF_FEEBBACK_ANSWER_IC_SELECTED_FC = BLUE;
	/**
	 * Answer and correct-status icons sit on white; the incorrect status has only a glyph colour.
	 */
	public static final int IF_FEEBBACK_ANSWER_IC_UNSELECTED_BGC = WHITE;
	public static final int IF_FEEBBACK_STATUS_CORRECT_IC_SELECTED_FC = GREEN;
	public static final int IF_FEEBBACK_STATUS_CORRECT_IC_UNSELECTED_BGC = WHITE;
	public static final int IF_FEEBBACK_STATUS_INCORRECT_IC_SELECTED_FC = RED;

	// Pen tool
	public static final String PT_DEFAULT_IC_TEXT = "\u270E"; // ✎
	public static final String PT_DISCARD_IC_TEXT = "\u2716"; // ✖
	public static final String PT_ERASER_IC_TEXT = "\u2327"; // ⌧
	/**
	 * The undo glyph is a curved arrow pointing back.
	 */
	public static final String UNDO_PENTOOL_TEXt = "\u21B6"; // ↶
	public static final int PT_DEFAULT_IC_SELECTED_FC = BLUE;
	/**
	 * Unselected pen icons show no tile, only the glyph; selected ones turn the glyph BLUE.
	 */
	public static final int PT_DEFAULT_IC_UNSELECTED_BGC = TRANSPARENT;

	// Teacher assessment
	public static final String ASSESSMENTS_GREEN_DEFAULT_IC_TEXT = "\u2714"; // ✔
	public static final String ASSESSMENTS_RED_DEFAULT_IC_TEXT = "\u2718"; // ✘
	public static final String ASSESSMENTS_PEN_DEFAULT_IC_TEXT = "\u270E"; // ✎
	/**
	 * The same GREEN and RED as the feedback and accept/reject icons, through the palette.
	 */
	public static final int ASSESSMENTS_GREEN_DEFAULT_IC_SELECTED_FC = GREEN;
	public static final int ASSESSMENTS_RED_DEFAULT_IC_SELECTED_FC = RED;

	// Thumbnail panel: go to page and page history
	public static final String TG_CLOSE_IC_TEXT = "\u2715"; // ✕
	/**
	 * Go arrow, matching SHELF_GO_IC_ENABLE_TEXT; the history arrows follow.
	 */
	public static final String TG_GO_ARROW_IC_TEXT = "\u279C"; // ➜
	public static final String TG_HISTORY_PREV_IC_TEXT = "\u2190"; // ←
	public static final String TG_HISTORY_NEXT_IC_TEXT = "\u2192"; // →
	public static final int TG_GO_ARROW_IC_UNSELECTED_FC = WHITE;
	/**
	 * White glyph on a blue tile, the reverse of most icons here.
	 */
	public static final int TG_GO_ARROW_IC_UNSELECTED_BGC = BLUE;

	// User data: notes and highlights list, sharing
	public static final int UD_H_IC_NORMAL_BGC = 0xFFFFF59D;
	public static final int UD_H_IC_IMP_BGC = 0xFFEF9A9A;
	public static final int UD_H_IC_READ_ONLY_BGC = 0xFFE0E0E0;
	public static final int UD_H_IC_READ_ONLY_FC = 0xFF616161;
	public static final String UD_MOBILE_SHARE_SETTINGS_BACK_IC_TEXT = "\u2190"; // ←
	public static final String UD_SHARE_UGC_ITEM_BACK_IC_TEXT = "\u2190"; // ←
	public static final int UD_SHARE_UGC_ITEM_BACK_IC_FC = DARK_GREY;
	/**
	 * A lighter check mark than the ✔ used for accept and correct.
	 */
	public static final String UD_SHARE_ITEM_CHECKBOX_TEXT = "\u2713"; // ✓
	public static final int UD_SHARE_ITEM_CHECKBOX_FC = BLUE;
	public static final String UGC_NOTE_SHARE_ACCEPT_IC_TEXT = "\u2714"; // ✔
	public static final String UGC_NOTE_SHARE_REJECT_IC_TEXT = "\u2718"; // ✘
	/**
	 * Accept is GREEN and reject RED, taken from the palette.
	 */
	public static final int UGC_NOTE_SHARE_ACCEPT_IC_UNSELECTED_FC = GREEN;
	public static final int UGC_NOTE_SHARE_REJECT_IC_UNSELECTED_FC = RED;
}
