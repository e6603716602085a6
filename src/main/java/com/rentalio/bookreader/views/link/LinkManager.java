package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ViewPagerAdapter;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.IResourceClick;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.YoutubeViewActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Opens whatever a link on a page points to, chosen by its type: audio popup, video player,
 * YouTube, image or slide show dialog, floating HTML window, browser, document viewer, SCORM
 * package, page jump, multi-link list or glossary popup. Also stores fill-in-the-blank answers.
 */
public class LinkManager implements IResourceClick {

	private static final String TAG = "LinkManager";

	/**
	 * One audio popup at a time: a new audio link closes the previous one first.
	 */
	private static LinkAudioView sAudioView;

	private Context mContext;
	private MultiLinkPopup mMultiLinkPopup;

	public LinkManager(Context context) {
		mContext = context;
	}

	/**
	 * source is the tapped link button, used as the anchor of the multi-link list and the glossary
	 * popup; it may be null. callFrom is not used.
	 */
	public void handleClickByType(LinkVO vo, Button source, int callFrom) {
		if (Constants.IS_DEBUG_ENABLED) {
			Log.d(TAG, "handleClickByType " + vo.getType() + " " + vo.getUrl() + " from " + callFrom);
		}
		// Only one player at a time, so a running inline video stops before anything else opens.
		if (InlineVideoHelper.getVideoInstance(mContext).getPlayerRef() != null
				&& InlineVideoHelper.getVideoInstance(mContext).getPlayerRef().getPlayerHelper() != null) {
			InlineVideoHelper.getVideoInstance(mContext).getPlayerRef().getPlayerHelper().stop();
		}
		GlobalDataManager.getInstance().getLocalBookData().setExternalMarkUpClicked(false);

		switch (vo.getType()) {
		case AUDIO:
			openAudio(vo, source);
			break;
		case VIDEO:
		case VIMEO_VIDEO:
		case KALTURASTREAMING:
			openVideo(vo);
			break;
		case YOUTUBESTREAMING:
			openYoutube(vo);
			break;
		case IMAGE:
			openImage(vo);
			break;
		case SLIDESHOW:
			openSlideShow(vo);
			break;
		case HTML_WRAP:
		case EXTERNAL_HTML_WRAP:
			openHtmlWrap(vo);
			break;
		case WEB_ADDRESSES:
		case EXTERNAL_WEB_LINK:
		case LINK:
			openExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getUrl())));
			break;
		case DOCUMENTS:
		case EXTERNAL_DOCUMENTS:
			openDocument(vo);
			break;
		case KITABOO_WIDGET:
		case ACTIVITY:
		case INTERACTIVE:
		case SURVEY:
			openScorm(vo);
			break;
		case TOC:
			jumpToPage(vo.getUrl());
			break;
		case MULTIPLE_LINK:
			openMultiLink(vo, source);
			break;
		case GLOSSARY:
			openGlossary(vo, source);
			break;
		case JUMP_TO_BOOK:
			// Opening another book needs the bookshelf launcher, which the reader cannot reach.
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.resource_not_available),
					Toast.LENGTH_SHORT, Gravity.CENTER);
			return;
		default:
			// STANDALONE_INSTRUCTION, HIGHLIGHT and NONE open nothing.
			return;
		}
		setPageTrackingResource(vo);
	}

	@Override
	public void onLinkClick(LinkVO linkVo) {
		handleClickByType(linkVo, null, 0);
	}

	/**
	 * Asks for the answer of a fill-in-the-blank shown as a button, puts it on the button and, when
	 * isSave is true, stores it.
	 */
	public void processFIB(final LinkVO vo, final Button answerButton, final boolean isSave) {
		final EditText input = new EditText(mContext);
		input.setText(vo.getUserAnswer());
		input.setSingleLine(!vo.IsMultiLine());
		new AlertDialog.Builder(mContext).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String answer = input.getText().toString();
						answerButton.setText(answer);
						if (isSave) {
							saveFibAnswer(vo, answer);
						} else {
							vo.setUserAnswer(answer);
						}
						Utils.hideKeyboard(mContext, input);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Keeps the answer of an activity injection (fill in the blank or drop down) on the link and
	 * in the user's database, marked for the next sync. During a teacher's review the answer goes
	 * to the learner's copy of the link instead, which the review sends when it closes.
	 */
	public void saveFibAnswer(LinkVO vo, String answer) {
		vo.setUserAnswer(answer);
		vo.setSyncStatus(false);
		String folioID = GlobalDataManager.getInstance().getLocalBookData().getCurrDisplayNumByPageId(vo.getPageID());
		if (GlobalDataManager.getInstance().isReviewMode()) {
			UserPageVO learnerPage = GlobalDataManager.getInstance().getAssessmentPenMark(folioID);
			if (learnerPage != null) {
				for (LinkVO learnerLink : learnerPage.getLinkCollection()) {
					if (learnerLink.getLinkID() == vo.getLinkID()) {
						learnerLink.setUserAnswer(answer);
						learnerLink.setSyncStatus(false);
					}
				}
			}
			return;
		}
		long userID = UserController.getInstance(mContext).getUserVO().getUserID();
		long bookID = GlobalDataManager.getInstance().getLocalBookData().getBookID();
		DBController.getInstance(mContext).getManager().saveFibData(vo, userID, bookID, folioID);
		DBController.getInstance(mContext).getManager().setBookUgcChangedStatus(bookID, userID, true);
	}

	private String getBookFolder() {
		return Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
				GlobalDataManager.getInstance().getLocalBookData().getBookISBN());
	}

	private String getClassID() {
		ArrayList<IClass> classList = GlobalDataManager.getInstance().getLocalBookData().getClassList();
		if (classList != null && !classList.isEmpty()) {
			return classList.get(0).getID();
		}
		return "0";
	}

	private void openAudio(LinkVO vo, Button source) {
		if (sAudioView != null) {
			sAudioView.close();
		}
		sAudioView = new LinkAudioView(mContext, getBookFolder() + File.separator + vo.getUrl(), vo);
		if (source instanceof LinkView) {
			sAudioView.setLinkView((LinkView) source);
		}
		sAudioView.buildView(R.layout.link_audio_player);
		GlobalDataManager.getInstance().getLocalBookData().setAudioIsPlaying(true);
		// A synced read-aloud clip plays without controls unless the popup is switched on.
		if (!vo.isAudioSync() || mContext.getResources().getBoolean(R.bool.show_audio_popup)) {
			PopupWindow popup = new PopupWindow(sAudioView.getView(), ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			sAudioView.setAudioPlayerPopup(popup);
			sAudioView.setAudioPlayerPosition();
		}
	}

	private void openVideo(LinkVO vo) {
		Intent intent = new Intent(mContext, LinkVideoPlayer.class);
		if (vo.getType() == LinkVO.LinkType.VIDEO) {
			intent.putExtra("videopath", getBookFolder() + File.separator + vo.getUrl());
		} else {
			// Vimeo and Kaltura links carry the id of the stream, which the player resolves online.
			intent.putExtra("videopath", vo.getUrl());
			intent.putExtra("isOnline", true);
		}
		intent.putExtra("streamType", vo.getType().toString());
		intent.putExtra("isOriantationLocked", false);
		intent.putExtra("isInline", false);
		intent.putExtra("duration", 0);
		intent.putExtra("isPlaying", true);
		intent.putExtra("classID", getClassID());
		GlobalDataManager.getInstance().setAnyPopupVisible(true);
		((Activity) mContext).startActivityForResult(intent, 1004);
	}

	private void openYoutube(LinkVO vo) {
		// The link holds a watch URL, a short youtu.be URL or the bare video id.
		Uri uri = Uri.parse(vo.getUrl());
		String videoID = uri.getQueryParameter("v");
		if (videoID == null) {
			videoID = uri.getLastPathSegment();
		}
		Intent intent = new Intent(mContext, YoutubeViewActivity.class);
		intent.putExtra("VideoID", videoID);
		intent.putExtra("bookID", GlobalDataManager.getInstance().getLocalBookData().getBookID());
		intent.putExtra("classID", getClassID());
		GlobalDataManager.getInstance().setAnyPopupVisible(true);
		((Activity) mContext).startActivityForResult(intent, 1);
	}

	private void openImage(LinkVO vo) {
		Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LinkImageViewer imageViewer = new LinkImageViewer(mContext, getBookFolder() + File.separator + vo.getUrl(),
				R.layout.imagelayout, dialog, vo.getTooltip());
		dialog.setContentView(imageViewer.getView());
		dialog.show();
	}

	/**
	 * The link names a folder of the book whose images are shown in name order, or a comma
	 * separated list of image paths.
	 */
	private void openSlideShow(LinkVO vo) {
		ArrayList<String> images = new ArrayList<String>();
		File folder = new File(getBookFolder(), vo.getUrl());
		if (folder.isDirectory()) {
			String[] names = folder.list();
			Arrays.sort(names);
			for (String name : names) {
				images.add(vo.getUrl() + File.separator + name);
			}
		} else {
			for (String path : vo.getUrl().split(",")) {
				images.add(path.trim());
			}
		}
		Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		ViewPager pager = new ViewPager(mContext);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new ViewPagerAdapter(mContext, images, false, new Hashtable<String, String>()));
		dialog.setContentView(pager);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The floating window draws over other apps, which from Android 6.0 needs the user's consent.
	 * Without it the link is kept and the settings screen is opened with request code 6; the
	 * reader retries the kept link when it returns.
	 */
	private void openHtmlWrap(LinkVO vo) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
			GlobalDataManager.getInstance().setLastClickedLinkVo(vo);
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
			((Activity) mContext).startActivityForResult(intent, 6);
			return;
		}
		String path = vo.getUrl();
		if (vo.getType() == LinkVO.LinkType.HTML_WRAP) {
			path = "file://" + getBookFolder() + File.separator + vo.getUrl();
		}
		Intent intent = new Intent(mContext, FloatingHTMLViewService.class);
		intent.putExtra("path", path);
		mContext.startService(intent);
	}

	private void openDocument(LinkVO vo) {
		if (vo.getType() == LinkVO.LinkType.EXTERNAL_DOCUMENTS) {
			openExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getUrl())));
			return;
		}
		File file = new File(getBookFolder(), vo.getUrl());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(file.getName().toLowerCase()));
		// Book files are handed to the viewer app through the app's file provider.
		Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		openExternal(intent);
	}

	/**
	 * Another app takes over, so a playing audio clip is closed when the reader goes to the
	 * background.
	 */
	private void openExternal(Intent intent) {
		GlobalDataManager.getInstance().getLocalBookData().setExternalMarkUpClicked(true);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.resource_not_available),
					Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	/**
	 * The link points to the index file of a package whose folder also holds the SCORM player page.
	 */
	private void openScorm(LinkVO vo) {
		File indexFile = new File(getBookFolder(), vo.getUrl());
		Intent intent = new Intent(mContext, ScormActivity.class);
		intent.putExtra("destinationFolder", indexFile.getParentFile());
		intent.putExtra("indexFile", indexFile);
		intent.putExtra("scormID", vo.getLinkID());
		intent.putExtra("bookID", GlobalDataManager.getInstance().getLocalBookData().getBookID());
		intent.putExtra("isSynced", String.valueOf(vo.getSyncStatus()));
		intent.putExtra("classID", getClassID());
		GlobalDataManager.getInstance().setAnyLinkClicked(true);
		GlobalDataManager.getInstance().setAnyPopupVisible(true);
		mContext.startActivity(intent);
	}

	/**
	 * The link holds the folio of the target page.
	 */
	private void jumpToPage(String folioID) {
		int pageID = GlobalDataManager.getInstance().getLocalBookData().getCurrPageIDByDisplayNum(folioID);
		if (GlobalDataManager.getInstance().getLocalBookData().getPageCollPageID().contains(pageID)) {
			GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 40);
		} else {
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.resource_not_available),
					Toast.LENGTH_LONG, Gravity.CENTER);
		}
	}

	private void openMultiLink(LinkVO vo, Button source) {
		if (mMultiLinkPopup == null) {
			mMultiLinkPopup = new MultiLinkPopup(mContext);
			mMultiLinkPopup.setListner(this);
		}
		mMultiLinkPopup.setData(vo.getMultiLink(), vo.getIconUrl());
		mMultiLinkPopup.showHidePopup(source);
	}

	private void openGlossary(LinkVO vo, View source) {
		GlossaryViewPopUpWindow popUpWindow = GlossaryViewPopUpWindow.newInstance(mContext, vo);
		if (source != null) {
			popUpWindow.showAsDropDown(source, 0, (int) mContext.getResources().getDimension(R.dimen.pop_offset));
		} else {
			popUpWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Records the opened resource on its page for page tracking, once per link.
	 */
	private void setPageTrackingResource(LinkVO vo) {
		UserPageVO userPageVO = GlobalDataManager.getInstance().getLocalBookData().getVisiblePageByPageID(vo.getPageID());
		if (userPageVO != null && !userPageVO.getResourcesOpened().contains(vo)) {
			userPageVO.getResourcesOpened().add(vo);
		}
	}
}
