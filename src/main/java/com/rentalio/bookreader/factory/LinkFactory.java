/*
 * Maps a page item's link type to the view that renders it and fills that view with the item's
 * data. For video types it chooses an embedded player when the item is inline and a LinkView
 * otherwise. Activity injections choose between a drop-down view and a fill-in view.
 * getActivityType reads the activity type out of an XML string.
 */
package com.rentalio.bookreader.factory;

import android.content.Context;

import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.view.highlight.StickyNoteButton;
import com.rentalio.bookreader.views.link.GlossaryView;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.bookreader.views.link.LinkDropDownViewer;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.bookreader.views.link.youtube.YoutubeCustomView;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LinkFactory {

	/**
	 * Returns null when the bean has no type or its type is NONE; every other type gets a view
	 * with setData already called.
	 */
	public static IAssetView createAssetView(Context context, IDrawableVO bean, boolean isPlayable) {
		IAssetView iAssetView = null;

		if (bean.getType() != null && bean.getType() != LinkVO.LinkType.NONE) {
			switch (bean.getType()) {
			case HIGHLIGHT:
				iAssetView = new StickyNoteButton(context);
				iAssetView.setData(bean, isPlayable);
				break;

			case VIDEO:
				if (bean.isInline()) {
					// Inline players, activity views and glossary views are marked zoomable;
					// LinkView and StickyNoteButton are not.
					iAssetView = new InlineVideoPlayer(context, bean.isFlexible());
					iAssetView.setData(bean, isPlayable);
					iAssetView.setZoomable(true);
				} else {
					iAssetView = new LinkView(context, LinkVO.LinkType.VIDEO);
					iAssetView.setData(bean, isPlayable);
				}
				break;
				
			case VIMEO_VIDEO:
				if (bean.isInline()) {
					iAssetView = new InlineVideoPlayer(context, bean.isFlexible());
					iAssetView.setData(bean, isPlayable);
					iAssetView.setZoomable(true);
				} else {
					iAssetView = new LinkView(context, LinkVO.LinkType.VIMEO_VIDEO);
					iAssetView.setData(bean, isPlayable);
				}
				break;
			case KALTURASTREAMING:
				if (bean.isInline()) {
					iAssetView = new InlineVideoPlayer(context, bean.isFlexible());
					iAssetView.setData(bean, isPlayable);
					iAssetView.setZoomable(true);
				} else {
					iAssetView = new LinkView(context, LinkVO.LinkType.KALTURASTREAMING);
					iAssetView.setData(bean, isPlayable);
				}
				break;
			case YOUTUBESTREAMING:
				if (bean.isInline()) {
					// The inline YouTube view takes the link ID in its constructor, unlike the
					// other inline players.
					iAssetView = new YoutubeCustomView(context, bean.isFlexible(), bean.getLinkID());
					iAssetView.setData(bean, isPlayable);
					iAssetView.setZoomable(true);
				} else {
					iAssetView = new LinkView(context, LinkVO.LinkType.YOUTUBESTREAMING);
					iAssetView.setData(bean, isPlayable);
				}
				break;
			case ACTIVITY_INJECTION:
				// Only ACTIVITY_INJECTION beans are cast to LinkVO; "dropdown" in any letter case
				// picks the drop-down view, and any other value picks the fill-in view.
				if(((LinkVO)bean).getActivityInjectionType().equalsIgnoreCase("dropdown")){
					iAssetView = new LinkDropDownViewer(context);
					iAssetView.setData(bean,isPlayable);
					iAssetView.setZoomable(true);
				}else{
					iAssetView =new LinkEditFIBView(context);
					iAssetView.setData(bean, isPlayable);
					iAssetView.setZoomable(true);
				}
				break;
			case GLOSSARY:
				iAssetView = new GlossaryView(context);
				iAssetView.setData(bean,isPlayable);
				iAssetView.setZoomable(true);
				break;

			default:
				// Any other link type gets the generic LinkView, constructed with the bean's own
				// type.
				iAssetView = new LinkView(context, bean.getType());
				iAssetView.setData(bean, isPlayable);
				break;
			}
		}
		return iAssetView;
	}
	
	
	
	/**
	 * Returns the "type" text of the first activity element, or an empty string when
	 * Utils.getDomElement returns null.
	 */
	public static String  getActivityType(String strData)
    {
		String type=new String();
		Document doc = Utils.getDomElement(strData);
		
		if(doc!=null){
			
			Element activityTag =  (Element) doc.getElementsByTagName("activity").item(0);
			type=Utils.getTextValue(activityTag,"type");
			
		}
		
		return type;
    }

}
