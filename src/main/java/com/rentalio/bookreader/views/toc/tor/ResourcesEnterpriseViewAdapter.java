/*
 * Adapts a list of chapters, each holding its own list of resources, to an expandable list. Each
 * group row shows a chapter number and name, and each child row shows one resource with a type
 * glyph, its name and, optionally, its page. Group position i maps to chapter index i + 1, so the
 * chapter at index 0 of the list passed to setData never appears as a group. Both row kinds keep a
 * view holder in the row's tag, so recycled rows skip the view lookups, and each bind re-applies
 * most sizes, colours, glyphs and texts for the item it now shows. setResourcetype turns a
 * resource's type into an icon-font glyph and a background colour on the given TextView.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.factory.LinkFactory;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import java.util.ArrayList;

import static com.rentalio.kitaboo.constants.PlayerUIConstants.*;

public class ResourcesEnterpriseViewAdapter extends BaseExpandableListAdapter {
    private Context _context;
    /**
     * setData replaces this reference and does not copy the list. The adapter reads it directly on
     * every call, and setData does not call notifyDataSetChanged itself.
     */
    public ArrayList<UserChapterVO> _chapterList = new ArrayList<>();
    /**
     * Icon font loaded from kitaboo_font_file_name. The arrow, expand-icon and resource-type
     * constants are drawn in this font.
     */
    public Typeface _typeFace;
    /**
     * Fetched once in the constructor. Font sizes and the font-face check read this reference,
     * while colours are fetched again from UserController on every bind.
     */
    private UserSettingVO mUserSettingVO;
    /**
     * Holds the background layout of the most recently inflated child row. It is used only while
     * that row is being set up.
     */
    private RelativeLayout layout_2;
    /**
     * Text font for chapter numbers, names and page labels. It is applied only when
     * getLoginHeaderFontFace is non-empty.
     */
    private Typeface customTypeFace;

    /**
     * Both typefaces are loaded once here through Typefaces.get, so binding a row does not load a
     * font.
     */
    public ResourcesEnterpriseViewAdapter(Context context) {
        _context = context;
        mUserSettingVO = UserController.getInstance(_context).getUserSettings();
        customTypeFace = Typefaces.get(_context, _context.getResources()
                .getString(R.string.text_font_file));
        _typeFace = Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name));
    }


    public void setData(ArrayList<UserChapterVO> chapterlist) {
        this._chapterList = chapterlist;
    }

    /**
     * Group ids come from chapter positions and child ids repeat within a group, so the list is
     * told not to treat them as stable identities.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /*
     * child resource item
     */
    class ChildHolder {
        TextView txtpageNo;
        TextView txtname;
        TextView imgresourcetype;
        TextView arrow;

    }

    /**
     * selected is an indicator strip that is shown only while its group is expanded.
     */
    class ParentHolder {
        TextView chapterName, chapterNumber, expandableIcon;
        View selected;

    }

    /**
     * Every child row can be clicked, whatever its type.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupCount() {
        // Group i maps to chapter i + 1, so the count is one less than the list size. For example,
        // five chapters give four groups, taken from indexes 1 to 4.
        return _chapterList.size() - 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same +1 offset: group 0 reports the resource count of the chapter at index 1.
        return _chapterList.get(groupPosition + 1).getResourcelist().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _chapterList.get(groupPosition + 1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _chapterList.get(groupPosition + 1).getResourcelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the chapter's own position value, not the group index.
        return _chapterList.get(groupPosition + 1).getPostion();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports its group's position, so all children in one group share one id.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        // Rows are recycled through the holder tag. Anything styled only inside the null branch
        // stays as it was when the row was first inflated.
        ParentHolder parentHolder;
        if (convertView == null) {
            LayoutInflater _mInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = _mInflater.inflate(R.layout.resource_enterprise_itemview, null);

            parentHolder = new ParentHolder();

            parentHolder.chapterNumber = (TextView) convertView
                    .findViewById(R.id.txtViewUnitNum);
            parentHolder.chapterName = (TextView) convertView
                    .findViewById(R.id.txtViewTitle);
            parentHolder.expandableIcon = (TextView) convertView.findViewById(R.id.expandableIcon);
            parentHolder.selected = (View) convertView.findViewById(R.id.selectedview);
            // The indicator and expand-icon colours are set only at inflation, so a recycled row
            // keeps the colours it was created with.
            parentHolder.selected.setBackgroundColor(Color.parseColor(UserController
                            .getInstance(parent.getContext()).getUserSettings()
                            .get_reader_icon_color()));

            parentHolder.expandableIcon.setTextColor(
                    Color.parseColor(UserController.getInstance(parent.getContext())
                            .getUserSettings().getReaderFont()));

            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ParentHolder) convertView.getTag();
        }
        // The size is a settings string parsed as an integer in sp, so "16" gives 16sp. A
        // non-numeric value makes parseInt throw NumberFormatException, and the bind fails.
        parentHolder.chapterNumber
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer
                        .parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
        parentHolder.chapterName
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer
                        .parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));


        // The chapter name colour is fetched again from UserController on each bind.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        parentHolder.chapterNumber.setTextColor(Color.parseColor(UserController
                .getInstance(parent.getContext())
                .getUserSettings()
                .getDefaultChapterNameColor
                        ()));
        parentHolder.chapterName.setTextColor(Color.parseColor(UserController
                .getInstance(parent.getContext())
                .getUserSettings()
                .getDefaultChapterNameColor
                        ()));
        // The custom face is applied only when the header font face is non-empty. Otherwise the
        // views keep whatever face they already had.
        if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
            parentHolder.chapterNumber.setTypeface(customTypeFace);
            parentHolder.chapterName.setTypeface(customTypeFace);
        }
        // The collapsed look (strip hidden, down arrow) is set first, because a recycled row may
        // still carry the expanded look of another group.
        parentHolder.selected.setVisibility(View.GONE);

        parentHolder.expandableIcon.setTypeface(_typeFace);
        parentHolder.expandableIcon.setText(DOWN_ARROW_IC_TEXT);

        if (isExpanded) {
            parentHolder.selected.setVisibility(View.VISIBLE);
            parentHolder.expandableIcon.setText(UP_ARROW_IC_TEXT);

        }

        // Prints the chapter's position value followed by a dot, so a position of 3 shows "3.". It
        // uses the same +1 index as the other group methods.
        parentHolder.chapterNumber.setText(_chapterList.get(groupPosition + 1).getPostion() + ".");
        parentHolder.chapterName
                .setText(_chapterList.get(groupPosition + 1).getChapterName());


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows follow the same holder pattern. Inflating against parent without attaching
        // lets the row take layout params suited to the list.
        ChildHolder holder;
        if (convertView == null) {
            LayoutInflater _mInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = _mInflater.inflate(R.layout.resource_item_enterprise, parent, false);
            layout_2 = (RelativeLayout) convertView.findViewById(R.id.resource_list_item);
            holder = new ChildHolder();
            // The white row background is applied only at inflation.
            layout_2.setBackgroundColor(Color.WHITE);
            holder.txtname = (TextView) convertView.findViewById(R.id.txttitle);

            holder.imgresourcetype = (TextView) convertView.findViewById(R.id.imgresourcetype);
            holder.imgresourcetype.setAllCaps(false);

            holder.arrow = (TextView) convertView.findViewById(R.id.btnArrow);
            holder.arrow.setAllCaps(false);

            holder.txtpageNo = (TextView) convertView
                    .findViewById(R.id.txtresourcepageno);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Name and page label sizes come from two separate settings strings, each parsed as an
        // integer in sp.
        holder.txtname.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer
                .parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
        holder.txtpageNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer
                .parseInt(mUserSettingVO.getDefaultPanelPageFontSize()));

        if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
            holder.txtname.setTypeface(customTypeFace);
            holder.txtpageNo.setTypeface(customTypeFace);
        }
        // The arrow and type glyph use the icon font, and setAllCaps(false) keeps the glyph
        // characters from being upper-cased.
        holder.arrow.setTypeface(_typeFace);
        holder.arrow.setAllCaps(false);
        holder.arrow.setText(BD_RESOURCES_ARROW_IC_TEXT);
        holder.imgresourcetype.setTypeface(_typeFace);
        holder.imgresourcetype.setAllCaps(false);

        holder.arrow.setTextColor(BD_RESOURCES_ARROW_IC_FC);
        holder.imgresourcetype.setVisibility(View.VISIBLE);
        // The resource is looked up with the +1 chapter offset and then the child position.
        holder.txtname.setText(_chapterList.get(groupPosition + 1).getResourcelist()
                .get(childPosition).getResourceName());
        holder.txtname.setTextColor(Color.parseColor(UserController
                .getInstance(parent.getContext())
                .getUserSettings()
                .getDefaultChapterNameColor
                        ()));
        // When the show_toc_folio_id flag is set, the label is the reader_page string followed by
        // the folio number, so a folio of 12 gives that string with 12 appended. When the flag is
        // off, the label is hidden.
        if (_context.getResources().getBoolean(R.bool.show_toc_folio_id)) {
            holder.txtpageNo
                    .setText(_context.getResources().getString(R.string.reader_page) + _chapterList.get(groupPosition + 1).getResourcelist()
                            .get(childPosition).getFolioNo());
        } else {
            holder.txtpageNo.setVisibility(View.GONE);
        }
        // The type glyph and background are set last on imgresourcetype, on top of the icon font
        // set above.
        setResourcetype(_chapterList.get(groupPosition + 1).getResourcelist().get(childPosition),
                holder.imgresourcetype);
        // The page label colour comes from the panel highlight setting, not from the chapter name
        // colour.
        holder.txtpageNo.setTextColor(Color.parseColor(UserController
                .getInstance(parent.getContext())
                .getUserSettings()
                .getmReaderDefaultPanelHighlightData
                        ()));

        return convertView;
    }

    /**
     * Chooses the icon glyph and background for a resource type. The text colour is always the
     * reader icon colour. A type with no case shows no glyph.
     */
    public void setResourcetype(TableOfResourceVo _tableOfResourceVo,
            TextView textView) {

        // Several types share a glyph. LINK and AUDIO use the audio glyph, and VIDEO and
        // VIMEO_VIDEO use the video glyph. DOCUMENTS and EXTERNAL_DOCUMENTS use the document
        // glyph, ACTIVITY and both HTML wrap types use the activity glyph, and WEB_ADDRESSES and
        // EXTERNAL_WEB_LINK use the web-link glyph.
        switch (_tableOfResourceVo.getType()) {
            case LINK:

                textView.setText(BD_RESOURCES_AUDIO_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);

                break;
            case VIDEO:
                textView.setText(BD_RESOURCES_VIDEO_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC);
                break;
            case IMAGE:
                textView.setText(BD_RESOURCES_IMAGE_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_IMAGE_IC_UNSELECTED_BGC);
                break;
            case INTERACTIVE:

                textView.setText(BD_RESOURCES_INTERACTIVE_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_INTERACTIVE_IC_UNSELECTED_BGC);
                break;
            case DOCUMENTS:
                textView.setText(BD_RESOURCES_DOCUMENT_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC);
                break;
            case EXTERNAL_DOCUMENTS:
                textView.setText(BD_RESOURCES_DOCUMENT_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC);
                break;

            case ACTIVITY:

                textView.setText(BD_RESOURCES_ACTIVITY_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
                break;

            case HTML_WRAP:
                textView.setText(BD_RESOURCES_ACTIVITY_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
                break;

            case EXTERNAL_HTML_WRAP:
                textView.setText(BD_RESOURCES_ACTIVITY_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
                break;

            case KITABOO_WIDGET:
                // This case also sets the icon font and turns off all-caps. The glyph is then
                // drawn correctly even if the TextView was not prepared by getChildView.
                textView.setTypeface(_typeFace);
                textView.setAllCaps(false);
                textView.setText(BD_RESOURCES_KITABOO_ACTIVITY_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_KITABOO_ACTIVITY_IC_UNSELECTED_BGC);
                break;

            case WEB_ADDRESSES:
                textView.setText(BD_RESOURCES_WEBLINK_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
                break;
            case EXTERNAL_WEB_LINK:
                textView.setText(BD_RESOURCES_WEBLINK_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
                break;

            case AUDIO:

                textView.setText(BD_RESOURCES_AUDIO_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
                break;
            case TOC:

                textView.setText(BD_RESOURCES_TOC_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_TOC_IC_UNSELECTED_BGC);
                break;
            case JUMP_TO_BOOK: {
                textView.setText(BD_RESOURCES_JUMP_TO_BOOK_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_JUMP_TO_BOOK_UNSELECTED_BGC);
                break;
            }
            // The glyph depends on the activity type read from the resource properties.
            // "dropdown", matched case-insensitively, gets the dropdown glyph. Any other non-empty
            // type gets the input glyph. An empty type clears the glyph and background.
            case ACTIVITY_INJECTION: {
                textView.setTypeface(_typeFace);
                textView.setAllCaps(false);
                // The activity type is read from the resource's properties through LinkFactory.
                // Only its emptiness and whether it equals "dropdown" matter here.
                String type = LinkFactory.getActivityType(_tableOfResourceVo.getProperties());
                if (!type.isEmpty()) {
                    if (type.equalsIgnoreCase("dropdown")) {
                        textView.setText(BD_RESOURCES_FIB_DROPDOWN_IC_TEXT);
                        textView.setTextColor(Color
                                .parseColor(UserController.getInstance(_context).getUserSettings()
                                        .get_reader_icon_color()));
                        textView.setBackgroundColor(BD_RESOURCES_FIB_DROPDOWN_IC_UNSELECTED_BGC);
                    } else {
                        textView.setText(BD_RESOURCES_FIB_INPUT_IC_TEXT);
                        textView.setTextColor(Color
                                .parseColor(UserController.getInstance(_context).getUserSettings()
                                        .get_reader_icon_color()));
                        textView.setBackgroundColor(BD_RESOURCES_FIB_INPUT_IC_UNSELECTED_BGC);
                    }
                } else {
                    textView.setText("");
                    textView.setTextColor(Color
                            .parseColor(UserController.getInstance(_context).getUserSettings()
                                    .get_reader_icon_color()));
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            }

            case SLIDESHOW: {
                // SLIDESHOW takes its glyph and background from the OS_LINK constants rather than
                // the BD_RESOURCES ones.
                textView.setText(OS_LINK_IC_SLIDESHOW_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(OS_LINK_IC_SLIDESHOW_UNSELECTED_BGC);
                break;
            }

            case YOUTUBESTREAMING:
                textView.setText(BD_RESOURCES_YOUTUBE_VIDEO_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_YOUTUBE_VIDEO_IC_UNSELECTED_BGC);
                break;

            case KALTURASTREAMING:
                textView.setText(BD_RESOURCES_KALTURA_VIDEO_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_KALTURA_VIDEO_IC_UNSELECTED_BGC);
                break;
            case SURVEY:
                // SURVEY has its own glyph but reuses the web-link background colour.
                textView.setText(BD_RESOURCES_SURVEY_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
                break;

            case STANDALONE_INSTRUCTION:
                textView.setText(BD_RESOURCES_Standalone_Instruction_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_Standalone_Instruction_IC_UNSELECTED_BGC);
                break;

            case VIMEO_VIDEO:
                textView.setText(BD_RESOURCES_VIDEO_IC_TEXT);
                textView.setTextColor(
                        Color.parseColor(UserController.getInstance(_context)
                                .getUserSettings().get_reader_icon_color()));
                textView.setBackgroundColor(BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC);
                break;
            default:
                // Unmatched types clear the glyph and background but do not set the text colour,
                // so the view keeps the colour it had before.
                textView.setText("");
                textView.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // For teacher-exclusive books, an icon URL containing teachericon.png replaces the glyph
        // chosen by the switch with TEACHER_ICON. The colour and background set by the switch
        // stay.
        if (GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive()) {
            if (_tableOfResourceVo.getIconUrl().contains("teachericon.png")) {
                textView.setText(TEACHER_ICON);
            }
            if (_tableOfResourceVo.getIconUrl().contains("flexibleicon.png")) {
            }
        }

    }


}
