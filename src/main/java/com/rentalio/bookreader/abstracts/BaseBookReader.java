/*
 * Runs a full-screen book reader on top of an abstract activity. Launch extras are read into a
 * LocalBookVO, the book's SQLite database and password-protected PDF are opened, and the reader is
 * animated out of the launching thumbnail's screen rectangle before the page adapter is attached
 * to the view pager. initKitabooPlayer supplies the views that the later methods use, and it
 * registers this activity as a listener on the book data. Shared state lives in the
 * GlobalDataManager singleton (book data, current page, player mode, PDF document), which page
 * changes, configuration changes and exit all read and update. Exit saves the last page and page
 * snapshots, tears down the pager, plays the reverse animation, then destroys the global data and
 * closes the database.
 */
package com.rentalio.bookreader.abstracts;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.BookPagesAdapter;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.ProtectorCallbackJS;
import com.rentalio.bookreader.interfaces.ProtractorData;
import com.rentalio.bookreader.interfaces.ReadAloudCompletionListener;
import com.rentalio.bookreader.listener.NavigationListener;
import com.rentalio.bookreader.listener.NoteShareCountListner;
import com.rentalio.bookreader.listener.PageLoadListener;
import com.rentalio.bookreader.listener.PentoolControlListener;
import com.rentalio.bookreader.listener.ProtractorControlListener;
import com.rentalio.bookreader.listener.SideBarControlListener;
import com.rentalio.bookreader.listener.SideBarVisibilityListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.notifier.GlobalDataManager.PlayerState;
import com.rentalio.bookreader.renderer.PDFCore;
import com.rentalio.bookreader.utils.Base64;
import com.rentalio.bookreader.views.ControlledViewPager;
import com.rentalio.bookreader.views.ControlledViewPager.TransitionEffect;
import com.rentalio.bookreader.views.ProtractorView;
import com.rentalio.bookreader.views.bookmark.BookMarkManagerView;
import com.rentalio.bookreader.views.teacherassesment.AssesmentControlListener;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.ReceiverManager;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchbookClassesServieResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFNet;
import pdftron.SDF.SecurityHandler;

public abstract class BaseBookReader extends FragmentActivity implements IServiceResponseListener,
		NavigationListener, NoteShareCountListner, SideBarControlListener,
		PentoolControlListener, ProtractorControlListener, AssesmentControlListener,SideBarVisibilityListener,ReadAloudCompletionListener,PageLoadListener, ProtractorData
{

	/**
	 * Pager supplied by initKitabooPlayer; it gets its adapter only when the enter animation ends.
	 */
	private ControlledViewPager				mViewPager;
	private BookPagesAdapter				mPagerAdapter;
	/**
	 * Static open flag; postFinish clears it on exit.
	 */
	public static boolean 					isReaderOpen 			= false;
	private Bundle							mBundle;
	private String							mRootPath;
	/**
	 * Offset from this layout's screen position to the launching thumbnail, set in the pre-draw
	 * listener and used as the start of the enter animation and the end of the exit animation.
	 */
	private int								mLeftDelta;
	private int								mTopDelta;
	/**
	 * Thumbnail size divided by layout size, so scaling by these factors shrinks the layout to the
	 * thumbnail; the exit animation recomputes them after a rotation.
	 */
	private float							mWidthScale;
	private float							mHeightScale;
	/**
	 * Orientation captured when the enter animation starts; runExitAnimation compares against it
	 * to decide whether the thumbnail offsets still apply.
	 */
	private int 							mOriginalOrientation;
	private FrameLayout						mTopLevelLayout;
	private static final TimeInterpolator	sDecelerator			= new DecelerateInterpolator();
	/**
	 * Set during exit so a configuration change arriving mid-exit returns early instead of
	 * repopulating a pager that is being torn down.
	 */
	private boolean							isExiting				= false;
	private ImageView						_mMaskImage;
	private final int						ANIM_DURATION			= 800;
	/**
	 * Back presses are ignored until this turns true at the end of the enter animation, when the
	 * pager finally has its adapter.
	 */
	private boolean							_hasAnimationEnded		= false;
	protected LocalBookVO 					mBookVO;
	/**
	 * Page id to open at; stays 0 unless the last_page_sync resource is true, in which case the
	 * stored last-visited page is loaded (at least 1).
	 */
	private int 							pageIDFromDB			= 0;
	private BookMarkManagerView				mLeftbookmarkview,mRightbookmarkview;
	protected boolean                       isContentFragmentLoaded;
	/**
	 * Thumbnail width and height kept for the exit animation, which needs them to rescale after a
	 * rotation has made the stored scale factors stale.
	 */
	private Pair<Integer, Integer>	mThumbDimension;
	public ProtractorView	webView;
	/**
	 * True only while onConfigurationChanged runs, so onPageChanged does not save tracking time a
	 * second time for the page left during rotation.
	 */
	private boolean								isOrientationChange		= false;
	private SharedPreferences sharedpreferences;
	public Dialog	 					protractor_dialog;
	public ProtectorCallbackJS js;
	/**
	 * Pager position (relative page number) derived from the current page id, used to refresh the
	 * bookmark ribbons.
	 */
	protected int pageNum;
	private FrameLayout mMaskFrame;
	private LinearLayout mMaskFrameTwoPage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, which is why this runs
		// in onCreate ahead of subclass layout work.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Reads the intent extras into mBundle; initKitabooPlayer depends on them being present.
		initActivitySettings();
	}
	
	/***
	 * Get all the activity related information inside this method to reduce child class override methods
	 */
	protected void initActivitySettings(){
		sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		mBundle = getIntent().getExtras();
		// Publishes the current display size and orientation before any layout so page sizing code
		// sees valid values.
		setScreenHeightWidthOrientation();
		GlobalDataManager.getInstance().setHighlightType(
				getResources().getInteger(R.integer.highlight_type));
		
	}

	/**
	 * Fills the logo view, doing nothing when the subclass returns no view. With the institute
	 * logo enabled, a cached per-user file is shown at once if it exists and a background download
	 * then refreshes the same file and view; otherwise the client logo file is decoded and the
	 * bundled logo drawable is used when decoding yields null or throws.
	 */
	private void setupBitmapLogo(ImageView logoImage)
	{
		if (logoImage != null)
		{
			if (getResources().getBoolean(R.bool.isInstituteLogovisible))
			{
				// Assigns the shared static path so other code sees this user's institute logo
				// file, named with the user id.
				Constants.INSTITUTE_LOGO_PATH = Constants.ALLBOOKROOTPATH
						+ "thumbnailcache" + File.separator
						+ Constants.INSTITUTE_LOGO_PATH_PREFIX
						+ UserController.getInstance(this).getUserVO().getUserID() + ".png";

				File file = new File(Constants.INSTITUTE_LOGO_PATH);
				if (file.exists())
				{
					logoImage.setImageBitmap(BitmapFactory.decodeFile(file
							.getAbsolutePath()));
				}

				ImageDownloader _logoLoader = new ImageDownloader(this,
						logoImage, true, file);
				_logoLoader
						.executeOnExecutor(
								GlobalThreadPool.THREAD_POOL_EXECUTOR,
								new String[] {
										UserController
												.getInstance(this)
												.getUserSettings()
												.getBookshelfInstituteLogoUrl(),
										Constants.INSTITUTE_LOGO_PATH });
			} else
			{
				try
				{
					Bitmap bitmap = BitmapFactory
							.decodeFile(Constants.CLIENT_LOGO_PATH);
					if (bitmap == null)
					{
						bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.logo);
					}
					logoImage.setImageBitmap(bitmap);

				} catch (Exception e)
				{
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.logo);
					logoImage.setImageBitmap(bitmap);
				}
			}

		}
	}

	/**
	 * Wires the reader: stores the views, builds the book data from the extras, opens the book
	 * database, decides orientation, and on first creation schedules the enter animation. Then it
	 * starts PDFNet, opens the PDF, creates the adapter, sets icon fonts and logo, and asks the
	 * service for the book's classes.
	 */
	public void initKitabooPlayer(
			Bundle savedInstanceState,
			ControlledViewPager pager,
			FrameLayout mtopLayout,
			ImageView maskImage, BookMarkManagerView leftbookmarkview,BookMarkManagerView rightbookmarkview, FrameLayout maskFrame,
			LinearLayout maskFrameTwoPage)
	{
		mViewPager = pager;
		_hasAnimationEnded = false;
		_mMaskImage = maskImage;
		mTopLevelLayout = mtopLayout;
		mRightbookmarkview = rightbookmarkview;
		mLeftbookmarkview = leftbookmarkview;
		mMaskFrame=maskFrame;
		mMaskFrameTwoPage=maskFrameTwoPage;
		// Keeps one page on each side of the current one alive in the pager.
		pager.setOffscreenPageLimit(1);
		setTransitionFromPreference(pager);
		isExiting = false;
		/** capture data for VO */
		mBookVO = new LocalBookVO();
		// Registers this activity for the book data's navigation callbacks before the data is
		// published globally.
		mBookVO.addNavigationListener(this);
		// All book setup depends on the launch extras; without them the book data stays empty and
		// no enter animation is scheduled.
		if (mBundle != null)
		{
			mRootPath = mBundle.getString("rootPath");
			mBookVO.setBookISBN(mBundle.getString("isbn"));
			mBookVO.setBookTitle(mBundle.getString("title"));
			mBookVO.setBookID(mBundle.getLong("bookid"));
			mBookVO.setPrepackedBook(mBundle.getBoolean("prepackedbook"));
			mBookVO.setClassAssociated(mBundle.getBoolean("classAssociated"));
			Utils.insertSharedPreferenceBooleanValue(this, "isClassAsscocoated", mBundle.getBoolean("classAssociated"));
			mBookVO.setDictionaryId(mBundle.getString("dictid"));
			mBookVO.setUpdatedBookVersion(mBundle.getString("bookversion"));
			mBookVO.setBookChapterAccess(mBundle.getString("chapteraccess"));
			
			// getInt returns 0 for an absent key, so zero leaves the LocalBookVO's own limits in
			// place.
			if(mBundle.getInt("bookMaxHeighlights")!=0)
			{
				mBookVO.setMaxHighlight(mBundle.getInt("bookMaxHeighlights"));
			}
			if(mBundle.getInt("bookMaxWords")!=0)
			{
				mBookVO.setMaxWords(mBundle.getInt("bookMaxWords"));
			}
			
			String bookPath = Utils.getBookFolderPathCompat(mBookVO.getBookID()
					+ "", mBookVO.getBookISBN());
			String type = mBundle.getString("booktype");
			String strPlayerType = Utils.getSharedPreferenceStringValue(this,
					"myPrefs", Constants.PLAYER_TYPE,
					"");
			// The player type stored in preferences defaults to an empty string. Only the mobile
			// player on a mobile device can force portrait, and only when allow_mobile_landscape
			// is false; every other case lets the booktype extra choose the orientation.
			if (strPlayerType
					.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())
					&& Utils.IsDeviceTypeMobile(this))
			{
				if (getResources().getBoolean(R.bool.allow_mobile_landscape))
				{
					setBookType(type);
				} else
				{
					GlobalDataManager.getInstance().setBookType(
							EBookType.PORTRAIT);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			} else
			{
				setBookType(type);
			}

			// The per-book database is opened here, before the pager adapter that reads pages from
			// it is created further down.
			String dbPath = bookPath + "/assets/xml-bin/xml.sqlite";
			DBController.getInstance(this).getManager()
					.initPlayerBookDB(this, dbPath);
			DBController.getInstance(this).getManager().getSearchBlowfistText();


			mBookVO.addSidebarListener(this);
			mBookVO.addPentoolListener(this);
			mBookVO.addProctractorListener(this);
			mBookVO.addTeacherAssesmentListener(this);
			mBookVO.addNoteShareCountListner(this);
			GlobalDataManager.getInstance().setLocalBookData(mBookVO);
			

			// Screen rectangle of the thumbnail that launched the reader; missing keys read as 0.
			final int thumbnailTop = mBundle.getInt(".top");
			final int thumbnailLeft = mBundle.getInt(".left");
			final int thumbnailWidth = mBundle.getInt(".width");
			final int thumbnailHeight = mBundle.getInt(".height");
			GlobalDataManager.getInstance().getLocalBookData()
					.setAudioBookType(getAudioBookType(bookPath + "/assets/xml-bin/eBook.xml"));

			mThumbDimension = new Pair<Integer, Integer>(thumbnailWidth,
					thumbnailHeight);
			// A book counts as encrypted when its web XML contains at least one encryptionMode
			// element.
			GlobalDataManager
					.getInstance()
					.getLocalBookData()
					.setBookEncripted(
					getBookEncripted(bookPath + Constants.WEB_XML_PATH));
			GlobalDataManager
					.getInstance()
					.getLocalBookData()
					.setTeacherExclusive(
							Utils.getTeacherExclusiveSupported(
									bookPath + Constants.WEB_XML_PATH));
			/**
			 * Only run the animation if we're being created for the first time.
			 */
			if (savedInstanceState == null)
			{
				/**
				 * Set up the enter animation when the view is about to be drawn.
				 */
				ViewTreeObserver observer = mTopLevelLayout
						.getViewTreeObserver();
				// A pre-draw listener runs once the layout has its final size and screen position
				// but before the first frame, which is what the delta and scale calculations need.
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
				{
					@SuppressWarnings("deprecation")
					@Override
					public boolean onPreDraw()
					{
						// Remove our listener as we don't need it anymore.
						mTopLevelLayout.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// Figure out where the thumbnails location is on
						// screen, before the activity is laid out.
						int[] screenLocation = new int[2];
						mTopLevelLayout.getLocationOnScreen(screenLocation);
						// Example: a thumbnail at left 120 with the layout at screen x 0 gives
						// mLeftDelta 120, so the enter animation starts shifted 120 px to the
						// right.
						mLeftDelta = thumbnailLeft - screenLocation[0];
						mTopDelta = thumbnailTop - screenLocation[1];

						// Cached cover image named by book id; decodeFile yields null when it is
						// absent, leaving the mask blank.
						String coverPath = Constants.ALLBOOKROOTPATH
								+ "thumbnailcache"
								+ File.separator
								+ mBookVO.getBookID()
								+ ".png";

						Bitmap coverBitmap = BitmapFactory.decodeFile(
								coverPath);
						_mMaskImage.setImageBitmap(coverBitmap);
						if (getResources().getBoolean(R.bool.last_page_sync))
						{
							pageIDFromDB = getLastVistedpageID();
						}
						// The mask images are per-user snapshots that writeAllImagesToSDCard saved
						// on the previous exit: one portrait page, or a landscape pair named _1
						// and _2.
						int mOriantation=getResources().getConfiguration().orientation;
						if(mOriantation==Configuration.ORIENTATION_PORTRAIT)
						{
							String pngPath = Utils
									.getBookFolderPathCompat(
											mBookVO.getBookID() + ""
											, mBookVO.getBookISBN())
											+ "/assets/images/thumbnails/"
									+ UserController.getInstance(getApplicationContext()).getUserVO().getUserID()
									+ "pageportrait.source";
							((ImageView)findViewById(R.id.maskImageOnePage)).setImageBitmap(BitmapFactory.decodeFile(pngPath));
						}
						else
						{
							String pngPathOne = Utils
									.getBookFolderPathCompat(
											mBookVO.getBookID() + ""
											, mBookVO.getBookISBN())
											+ "/assets/images/thumbnails/"
									+ UserController.getInstance(getApplicationContext()).getUserVO().getUserID()
									+ "pagelandscape_1.source";

							String pngPathTwo = Utils
									.getBookFolderPathCompat(
											mBookVO.getBookID() + ""
											, mBookVO.getBookISBN())
											+ "/assets/images/thumbnails/"
									+ UserController.getInstance(getApplicationContext()).getUserVO().getUserID()
									+ "pagelandscape_2.source";
							// When opening at page id 1 the one-page mask is hidden; a landscape
							// one-page book then shows it again and hides the two-page mask
							// instead.
							if(pageIDFromDB==1)
							{
								findViewById(R.id.maskImageOnePage).setVisibility(View.INVISIBLE);
							}
							if(GlobalDataManager.getInstance().getBookType()==EBookType.LANDSCAPE_ONE_PAGE)
							{
								findViewById(R.id.maskImageTwoPage).setVisibility(View.GONE);
								findViewById(R.id.maskImageOnePage).setVisibility(View.VISIBLE);
							}
							try
							{
								((ImageView)findViewById(R.id.maskImageOnePage)).setImageBitmap(BitmapFactory.decodeFile(pngPathOne));
							} 
							catch (Exception e)
							{

							}

							try
							{
								((ImageView)findViewById(R.id.maskImageTwoPage)).setImageBitmap(BitmapFactory.decodeFile(pngPathTwo));
							} catch (Exception e)
							{

							}
						}


						// Scale factors to make the large version the same size
						// as the thumbnail.
						mWidthScale = (float) thumbnailWidth
								/ mTopLevelLayout.getWidth();
						mHeightScale = (float) thumbnailHeight
								/ mTopLevelLayout.getHeight();

						runEnterAnimation();

						// Returning true lets the frame draw, now starting from the
						// thumbnail-sized state.
						return true;
					}
				});
			}
		}

		if (!mBookVO.IsClassAssociated())
		{
		}

		// PDFNet is initialized before initRenderingDocument opens the book's PDF.
		initPlayer();
		initRenderingDocument();
		// The page container is the full display size at this moment;
		// setScreenHeightWidthOrientation refreshes it on rotation.
		GlobalDataManager.getInstance().setPagesContainerWidth(getDeviceWidth());
		GlobalDataManager.getInstance().setPagesContainerHeight(getDeviceHeight());
		GlobalDataManager.getInstance().setCurrMode(PlayerState.NAVIGATION);
		// Created now but attached to the pager only at the end of the enter animation.
		mPagerAdapter = new BookPagesAdapter(this, mViewPager);
		setUpIconFonts();
		setupBitmapLogo(getBitmapLogo());
		initAnalyticsAndFetchClasses();
		/**
		 * added readAloud listener to set if read aloud completed to stop auto
		 * scroll
		 */
		GlobalDataManager.getInstance().getLocalBookData()
				.addReadAloudCompletionListener(this);

	}

	/**
	 * Forwards the read-aloud completion callback registered in initKitabooPlayer to the subclass
	 * hook.
	 */
	@Override
	public void setonReadAloudEndListener(boolean readAloudEnd) 
	{
		setReadAloudEndListener(readAloudEnd);
	}

	protected void initPlayer()
	{
		try
		{
			// Initializes the PDF library from a raw resource; any failure is only printed when
			// debugging is on, and opening the document later will then fail and be caught.
			PDFNet.initialize(getApplicationContext(), R.raw.pdfnet,
					"YOUR_PDFNET_LICENSE_KEY");

			PDFNet.setViewerCache(100, true);
			PDFNet.setDefaultDiskCachingEnabled(true);
		} catch (PDFNetException e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the text of the title child of the first eBook element, or an empty string when the
	 * XML cannot be parsed; it forms part of the PDF password.
	 */
	private String getBookTitle(String strXML)
	{
		String title = new String();
		Document doc = Utils.createDocumentFromFilePath(strXML, null);
		if (doc != null)
		{
			title = Utils.getTextValue(
					(Element) doc.getElementsByTagName("eBook").item(0),
					"title");
		}
		return title;
	}
	
	/**
	 * Reads the BookType text of the first eBook element; an unreadable file yields an empty
	 * string.
	 */
	private String getAudioBookType(String bookXML)
	{
		String type = new String();
		Document doc = null;
		doc = Utils.createDocumentFromFilePath(bookXML, doc);
		if (doc != null)
		{
			type = Utils.getTextValue(
					(Element) doc.getElementsByTagName("eBook").item(0),
					"BookType");
			
			Log.d("BOOKTYPE", "type : " + type);
		}
		return type;
	}

	private boolean getBookEncripted(String bookXML)
	{
		boolean returnValue = false;

		Document doc = null;
		doc = Utils.createDocumentFromFilePath(bookXML, doc);
		if (doc != null)
		{
			NodeList flowList = doc.getElementsByTagName("encryptionMode");
			if (flowList.getLength() > 0)
			{
				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * The PDF password is the Base64 of the trimmed ISBN followed by the book title. If
	 * authenticating with the full key leaves no security handler, a second attempt uses only its
	 * first 20 characters. The document is stored globally whether or not either attempt
	 * succeeded; if openFile returned null the password check throws, is caught, and no document
	 * is stored.
	 */
	protected void initRenderingDocument()
	{
		try
		{
			String encryptedKey = mBookVO.getBookISBN().trim()
					+ getBookTitle(Utils
							.getBookFolderPathCompat(mBookVO.getBookID() + "",
									mBookVO.getBookISBN())
							+ "/assets/xml-bin/eBook.xml");
			encryptedKey = Base64.encodeBytes(encryptedKey.getBytes());

			String path = Utils.getBookFolderPathCompat(mBookVO.getBookID()
					+ "", mBookVO.getBookISBN())
					+ File.separator + "assets/pdf/chapter0/ebook.pdf";
			PDFCore m_doc = openFile(path);

			if (m_doc.needsPassword())
			{
				m_doc.authenticatePassword(encryptedKey);
				SecurityHandler securityHandler = m_doc.getSecurityHandler();
				if (securityHandler == null)
				{
					if (Constants.IS_DEBUG_ENABLED)
					{
						System.out.println("Long password failed.");
					}
					// Example: a 28-character key is retried as characters 0 through 19.
					if (encryptedKey.length() > 20)
					{
						encryptedKey = encryptedKey.substring(0, 20);
					}

					m_doc.authenticatePassword(encryptedKey);
					if (m_doc.getSecurityHandler() == null)
					{
						if (Constants.IS_DEBUG_ENABLED)
						{
							System.out.println("Short password failed too.");
						}
					} else if (Constants.IS_DEBUG_ENABLED)
					{
						System.out.println("Short password passed.");
					}
				}
			}
			GlobalDataManager.getInstance().setPDFDoc(m_doc);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks the service for the classes linked to this book; the reply arrives in requestCompleted
	 * or requestErrorOccured with the FETCHBOOKCLASSES type, and a successful token refresh calls
	 * this again.
	 */
	protected void initAnalyticsAndFetchClasses()
	{

		/** fetch classes */
		long bookId = GlobalDataManager.getInstance().getLocalBookData()
				.getBookID();
		long userId = UserController.getInstance(this).getUserVO().getUserID();
		String userToken = UserController.getInstance(this).getUserVO()
				.getToken();
		KitabooServiceAPI.getObject().getServiceAdapter()
				.getClassesOfBook(userId, bookId, userToken, this);

	}

	/**
	 * Returns null instead of throwing when the PDF cannot be opened.
	 */
	@SuppressWarnings("unused")
	private PDFCore openFile(String path)
	{
		PDFCore core;
		try
		{
			core = new PDFCore(this, path);
		} catch (Exception e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
				System.out.println(e);
			}
			core = null;
		}
		return core;
	}

	/***
	 * Set transition effect from preference
	 * 
	 * @param pager
	 */
	private void setTransitionFromPreference(ControlledViewPager pager)
	{
		// A missing preference or a stored "0" falls back to the first entry of jazzy_effects.
		// TransitionEffect.valueOf needs the string to match a constant name exactly, otherwise it
		// throws IllegalArgumentException.
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String[] transitions = getResources().getStringArray(
				R.array.jazzy_effects);
		String effect = sharedPref.getString(
				"change_password_preference_list", transitions[0]);
		if (effect.equalsIgnoreCase("0"))
		{
			effect = transitions[0];
		}
		pager.setTransitionEffect(TransitionEffect.valueOf(effect));
	}

	

	/**
	 * Reads current display metrics, so the value changes after rotation.
	 */
	public int getDeviceHeight()
	{
		return getResources().getDisplayMetrics().heightPixels;
	}

	public int getDeviceWidth()
	{
		return getResources().getDisplayMetrics().widthPixels;
	}

	@SuppressWarnings("unused")
	/**
	 * disable settings for Analytics,share ugc,teacher penTool Review Enable
	 * @param value
	 */
	private void disableSettingOnBasisOfClass(final boolean value)
	{
		UserController.getInstance(getApplicationContext())
		.getUserSettings().setIsAnalyticsEnabled(value);
		UserController.getInstance(getApplicationContext())
		.getUserSettings().setIsUgcShareEnabled(value);
		UserController.getInstance(getApplicationContext())
		.getUserSettings().setIsTeacherPenToolReviewEnabled(value);
	}

	/**
	 * Matching is case-insensitive against the enum names. Portrait locks to either portrait
	 * direction, both landscape types lock to either landscape direction, and any other value
	 * (including an empty one) becomes DEFAULT with free sensor rotation.
	 */
	private void setBookType(String type)
	{
		if (type.equalsIgnoreCase(EBookType.PORTRAIT.toString()))
		{
			GlobalDataManager.getInstance().setBookType(EBookType.PORTRAIT);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (type.equalsIgnoreCase(EBookType.LANDSCAPE_ONE_PAGE
				.toString()))
		{
			GlobalDataManager.getInstance().setBookType(
					EBookType.LANDSCAPE_ONE_PAGE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (type.equalsIgnoreCase(EBookType.LANDSCAPE_TWO_PAGE
				.toString()))
		{
			GlobalDataManager.getInstance().setBookType(
					EBookType.LANDSCAPE_TWO_PAGE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else
		{
			GlobalDataManager.getInstance().setBookType(EBookType.DEFAULT);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	/**
	 * dismiss Protractor PopUp while orientation change
	 */
	private void dismissProtractorPopUp()
	{
		// The reference is cleared after dismissing so a later check does not act on a closed
		// dialog.
		if (protractor_dialog != null && protractor_dialog.isShowing())
		{
			protractor_dialog.dismiss();
			protractor_dialog = null;
		}
	}

	/**
	 * Handles rotation without recreating the activity: it saves tracking for the pages visible
	 * before the change, repopulates the adapter for the new orientation, and after 10 ms moves
	 * the pager to the position that now holds the same page id.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		try
		{
			Log.d("Config called","");
			isOrientationChange=true;
			dismissProtractorPopUp();
			GlobalDataManager.getInstance().setConfigChanges(true);
			if (isExiting)
			{
				return;
			}
			// The current page id is captured first because repopulating the adapter changes which
			// positions hold which pages.
			final int currentPageID=GlobalDataManager.getInstance().getLocalBookData()
					.getCurrentPageID();
			GlobalDataManager.getInstance().getLocalBookData().setTempCurrentPageID(-1);
			// Pen and sticky-note modes survive a rotation; every other mode drops back to
			// navigation and the pen tool bar is marked closed.
			if (!(GlobalDataManager.getInstance().getCurrMode() == PlayerState.PEN_ENABLE || GlobalDataManager
					.getInstance().getCurrMode() == PlayerState.PEN_DISABLE|| 
					GlobalDataManager.getInstance().getCurrMode()==PlayerState.STICKYNOTE) )
			{
				GlobalDataManager.getInstance().setCurrMode(PlayerState.NAVIGATION);
				GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(false);
			}

			setScreenHeightWidthOrientation();
			GlobalDataManager.getInstance().getLocalBookData()
			.getVisiblePages(currentPageID);
			// Saves time spent on the pages visible before the rotation, using their recorded
			// start times.
			savePageTrackingData(currentPageID, false);
			super.onConfigurationChanged(newConfig);


			if(mPagerAdapter!=null)
			{
				// Portrait shows single pages and landscape may show spreads, so the page
				// collection is rebuilt for the new orientation.
				mPagerAdapter.populateDBPages(getResources().getConfiguration().orientation);
			}

			// Restarts the time-on-page clock for the pages visible after the rotation, skipped
			// when no page was current (-1).
			if (currentPageID != -1)
			{
				UserPageVO[] userpageVos = GlobalDataManager.getInstance()
						.getLocalBookData().getVisiblePages(currentPageID);
				for (UserPageVO vo : userpageVos)
				{
					vo.setStartTimeOnPage(Utils.getDateTime());
				}

			}
			

			// Delayed so the pager has applied the rebuilt page set before jumping; by then the
			// finally block below has already reset the flags, and the runnable clears
			// configChanges again.
			mViewPager.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(mViewPager!=null)
					{
						mViewPager.setCurrentItem(mPagerAdapter.getPositionFromID(currentPageID));
						Log.e("Current page", mPagerAdapter.getPositionFromID(currentPageID)+" "+currentPageID);
						GlobalDataManager.getInstance().setConfigChanges(false);
					}
					pageNum=GlobalDataManager.getInstance()
							.getLocalBookData().getCurrPageNoByPageID(GlobalDataManager
									.getInstance().getLocalBookData().getCurrentPageID());
					updatebookmarks(pageNum);
				}
			},10 );

			GlobalDataManager.getInstance().setFlingEnabled(true);
			GlobalDataManager.getInstance().getLocalBookData().closePopUp();
		} 
		catch (Exception e1)
		{
			Log.d("Exception occur",e1.toString());
		}
		finally
		{
			GlobalDataManager.getInstance().setConfigChanges(false);
			isOrientationChange=false;
		}
	}

	/**
	 * Looks up the page or spread at this pager position: a single page drives only the right
	 * ribbon, a two-page spread drives both. A missing entry throws and is ignored.
	 */
	private void updatebookmarks(int pageNum)
	{
		try {
			UserPageVO coll[]=(UserPageVO[])GlobalDataManager.getInstance()
					.getLocalBookData().getPageViewerPageColl().get(pageNum);
			if(coll.length==1)
			{
				checkLeftBookMark(coll);
			}else if(coll.length==2)
			{
				checkRightBookMark(coll);
			}
		}
		catch (Exception e)
		{
			if(Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Single-page layout: shows the right ribbon, hides the left, and loads the page's bookmarks
	 * from the database into the right view. Nothing changes when bookmarks are disabled by the
	 * resource or by user settings.
	 */
	private void checkLeftBookMark(UserPageVO[] coll)
	{
		boolean isbookmark = getResources().getBoolean(R.bool.show_bookmark_enable);
		if(isbookmark)
		{
			if (UserController.getInstance(getApplicationContext()).getUserSettings().getIsmBookmarkEnable())
			{
				mRightbookmarkview.setVisibility(View.VISIBLE);
				mLeftbookmarkview.setVisibility(View.GONE);
				coll[0].setBookMarks(DBController.getInstance(BaseBookReader.this).getManager()
						.getBookMarkOnPage(UserController.getInstance(BaseBookReader.this).getUserVO()
								.getUserID(), 
								coll[0].getFolioID(), GlobalDataManager.getInstance()
								.getLocalBookData().getBookID()));

				mRightbookmarkview.setData(coll[0]);
			}
		}
	}

	/**
	 * Spread layout: each side gets its ribbon and bookmarks from the database only when that
	 * slot's page id is not 0; a slot with page id 0 has its ribbon hidden.
	 */
	private void checkRightBookMark(UserPageVO[] coll)
	{
		boolean isbookmark = getResources().getBoolean(R.bool.show_bookmark_enable);
		if(isbookmark)
		{
			if(UserController.getInstance(getApplicationContext()).getUserSettings().getIsmBookmarkEnable())
			{
				if(coll[0].getPageID()!=0)
				{
					mLeftbookmarkview.setVisibility(View.VISIBLE);
					coll[0].setBookMarks(DBController.getInstance(BaseBookReader.this).getManager().
							getBookMarkOnPage(UserController.getInstance(BaseBookReader.this).
									getUserVO() .getUserID(), coll[0].getFolioID(),
									GlobalDataManager.getInstance().getLocalBookData().getBookID()));
					mLeftbookmarkview.setData(coll[0]);
				}
				else
				{
					mLeftbookmarkview.setVisibility(View.GONE);
				}
				if(coll[1].getPageID()!=0)
				{
					mRightbookmarkview.setVisibility(View.VISIBLE);
					coll[1].setBookMarks(DBController.getInstance(BaseBookReader.this).getManager().
							getBookMarkOnPage(UserController.getInstance(BaseBookReader.this).getUserVO() .getUserID(), 
									coll[1].getFolioID(), GlobalDataManager.getInstance().getLocalBookData().getBookID()));
					mRightbookmarkview.setData(coll[1]);
				}
				else
				{
					mRightbookmarkview.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Only a current page id above 0 is recorded: it first saves time spent on the visible pages,
	 * then stores the page id as last visited. Returns the database result, or false when nothing
	 * was saved.
	 */
	private boolean setLastVisitedPageID()
	{
		boolean setLastVisitedPageID = false;
		if(GlobalDataManager.getInstance().getLocalBookData() != null	&& GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID()>0)
		{
			savePageTrackingData(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID(), true);
			setLastVisitedPageID = DBController
					.getInstance(this)
					.getManager()
					.setLastVisitedPageID(
							GlobalDataManager.getInstance()
									.getLocalBookData().getCurrentPageID(),
									(int) UserController
											.getInstance(this).getUserVO()
											.getUserID(),
											(int) GlobalDataManager.getInstance()
													.getLocalBookData().getBookID());
		}

		return setLastVisitedPageID;
	}

	/**
	 * Pressing OK logs the user out in the database, runs the normal exit sequence, and starts the
	 * launcher activity.
	 */
	public void showSessionExpiredAlert()
	{
		DialogUtils
				.showOKAlert(
						new View(this),
						Toast.LENGTH_LONG,
						BaseBookReader.this,
						getResources().getString(R.string.alert_title),
						getResources().getString(
								R.string.alert_session_expired),
						new OnDialogOkActionListner()
						{
							@Override
							public void onOKClick(View v)
							{
								DBController
										.getInstance(
												getApplicationContext())
										.getManager()
										.logoutUserByID(
												UserController.getInstance(
														getApplicationContext())
														.getUserVO()
														.getUserID());
								exitActivity();
								Utils.startLauncherActivity(getApplicationContext());
							}
						});
	}

	private int getLastVistedpageID()
	{
		// A book opened for the first time has no stored page (0) and opens at its first page.
		return Math.max(1, DBController.getInstance(this).getManager()
				.getLastVisitedPageID(
						(int) UserController.getInstance(this).getUserVO()
								.getUserID(),
						(int) GlobalDataManager.getInstance().getLocalBookData()
								.getBookID()));
	}

	/**
	 * Exit order: prefinish sets the result, saves the last page and page snapshots and dismantles
	 * the pager; postFinish clears the open flag; non-prepacked books start a background sync;
	 * inline video stops; then the exit animation runs, and only its end action destroys the
	 * global data, closes the database and finishes.
	 */
	public void exitActivity()
	{
		try {
			prefinish();
			postFinish();

			if(!GlobalDataManager.getInstance().getLocalBookData().IsPrepackedBook())
				KitabooServiceAPI.getObject().getServiceAdapter()
				.backgroundSync(GlobalDataManager.getInstance().getLocalBookData().getBookID(),
						UserController.getInstance(getBaseContext()).getUserVO().getUserID());
			// Set after teardown so a configuration change during the exit animation returns
			// early.
			isExiting = true;
			if (InlineVideoHelper.getVideoInstance(this).getPlayerRef()!=null && 
					InlineVideoHelper.getVideoInstance(this).getPlayerRef().getPlayerHelper()!=null)
			{
				InlineVideoHelper.getVideoInstance(this).getPlayerRef().getPlayerHelper().stop();
			}
			GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
			runExitAnimation(new Runnable()
			{
				public void run()
				{
					// Listeners are removed before the global data is destroyed, and the database
					// is closed last, just before finish.
					if (GlobalDataManager.getInstance().getLocalBookData()!=null)
					{
						(GlobalDataManager.getInstance().getLocalBookData())
						.removeNoteShareCountListner(BaseBookReader.this);
						(GlobalDataManager.getInstance().getLocalBookData())
						.removeSideBarVisibilityListener(BaseBookReader.this);
						GlobalDataManager.getInstance().destroy();
					}
					DBController.getInstance(getBaseContext()).getManager()
							.closeDatabase();
					finish();
				}
			});
		} catch (Exception e) {
			if(Constants.IS_DEBUG_ENABLED){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts from the thumbnail state and animates to full size over 800 ms with deceleration.
	 * When it ends the adapter is attached and filled, the launch page is chosen and timed, and
	 * the mask frames fade out. Meanwhile the background fades in and the one-page mask frame
	 * gives way to the two-page mask.
	 */
	public void runEnterAnimation()
	{
		final long duration = ANIM_DURATION;

		// Set starting values for properties we're going to animate. These
		// values scale and position the full size version down to the thumbnail
		// size when at the start of the animation.
		mTopLevelLayout.setPivotX(0);
		// A top-left pivot keeps scaling anchored at the layout's corner, so with scale 0.2 and
		// translation (120, 300) the shrunken layout's corner sits exactly on the thumbnail's
		// corner.
		mTopLevelLayout.setPivotY(0);
		mTopLevelLayout.setScaleX(mWidthScale);
		mTopLevelLayout.setScaleY(mHeightScale);
		mTopLevelLayout.setTranslationX(mLeftDelta);
		mTopLevelLayout.setTranslationY(mTopDelta);
		mOriginalOrientation=getResources().getConfiguration().orientation;

		// Animate scale and translation to go from thumbnail to full size

		final ViewPropertyAnimator anim = mTopLevelLayout.animate()
				.setDuration(duration).scaleX(1).scaleY(1).translationX(0)
				.translationY(0).setInterpolator(sDecelerator);
		anim.setListener(new AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				try
				{
					_hasAnimationEnded = true;

					anim.setListener(null);
					// The adapter is attached only now, so no pages render behind the animation.
					mViewPager.setAdapter(mPagerAdapter);
					mPagerAdapter.populateDBPages(getResources().getConfiguration().orientation);
					// Tells the subclass the total page count once pages are populated.
					pagePopulationCompleted(GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().size());
					mViewPager.setOnPageChangeListener(mPagerAdapter);
					if (getResources().getBoolean(R.bool.last_page_sync))
					{
						pageIDFromDB = getLastVistedpageID();
					}
					// Falls back to page id 0 when last-page sync is off.
					GlobalDataManager.getInstance().getLocalBookData()
							.setCurrentPageID(pageIDFromDB);
					UserPageVO[] userpageVos = GlobalDataManager.getInstance()
							.getLocalBookData()
							.getVisiblePages(pageIDFromDB);
					if (userpageVos != null)
					{
						for (UserPageVO vo : userpageVos)
						{
							vo.setStartTimeOnPage(Utils.getDateTime());
						}
					}
					GlobalDataManager.getInstance().getLocalBookData()
							.setOpenTimeStamp(Utils.getDateTime());
					int relativePageNum = GlobalDataManager.getInstance()
							.getLocalBookData().getCurrPageNoByPageID(pageIDFromDB);
					// Only for relative page 0 is the history stack seeded here; other launch
					// pages are recorded by the page-change path.
					if (relativePageNum == 0)
					{
						GlobalDataManager.getInstance().updatePageHistory(pageIDFromDB);
						GlobalDataManager.getInstance().setHistoryStackPosition(GlobalDataManager.getInstance().getHistoryStack().size());
					}
					mPagerAdapter.setLaunchPageNum(relativePageNum);
					mViewPager.setCurrentItem(relativePageNum);
					updatebookmarks(relativePageNum);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// The two-page mask fades out over 266 ms, after which both mask frames are
				// removed from layout.
				final ViewPropertyAnimator tmpAnim = mMaskFrameTwoPage.animate().setDuration(266).alpha(0f);
				tmpAnim.setListener(new AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
					}
					
					@Override
					public void onAnimationRepeat(Animator animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animator animation)
					{
						tmpAnim.setListener(null);
						mMaskFrame.setVisibility(View.GONE);
						mMaskFrameTwoPage.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation)
					{
					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});

		// Background alpha goes from 0 to 255 in step with the scale animation.
		ObjectAnimator bgAnim = ObjectAnimator.ofInt(
				mTopLevelLayout.getBackground(), "alpha", 0, 255);
		bgAnim.setDuration(duration);
		bgAnim.start();

		mMaskFrame.animate().setDuration(400).alpha(0f);
		mMaskFrameTwoPage.animate().setDuration(400).alpha(1f);
	}

	/**
	 * Shrinks the layout back to the thumbnail, then fades the layout and runs endAction as soon
	 * as the shrink ends. Mask frames are made visible again and cross-faded over 400 ms.
	 */
	public void runExitAnimation(final Runnable endAction)
	{

		final long duration = ANIM_DURATION;

		// Set starting values for properties we're going to animate. These
		// values scale and position the full size version down to the thumbnail
		// size when at the start of the animation.
		mMaskFrame.setVisibility(View.VISIBLE);
		mMaskFrameTwoPage.setVisibility(View.VISIBLE);
		int currentOrientation=getResources().getConfiguration().orientation;
		// After a rotation the stored offsets no longer match the screen, so the layout shrinks
		// about its centre without translation. Example: a 200x300 thumbnail and a 1280x800 layout
		// give scales 0.156 and 0.375.
		if(currentOrientation!=mOriginalOrientation)
		{
			mTopLevelLayout.setPivotX(mTopLevelLayout.getWidth()/2);
			mTopLevelLayout.setPivotY(mTopLevelLayout.getHeight()/2);
			mLeftDelta=0;
			mTopDelta=0;
			mWidthScale = (float) mThumbDimension.first/mTopLevelLayout.getWidth();
			mHeightScale= (float) mThumbDimension.second/mTopLevelLayout.getHeight();
		}

		final ViewPropertyAnimator tmp = mTopLevelLayout.animate().setDuration(duration)
				.scaleX(mWidthScale).scaleY(mHeightScale)
				.translationX(mLeftDelta).translationY(mTopDelta);
		tmp.setListener(new AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				tmp.setListener(null);
				mTopLevelLayout.animate().alpha(0f);
				endAction.run();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});

		ObjectAnimator bgAnim = ObjectAnimator.ofInt(
				mTopLevelLayout.getBackground(), "alpha", 0);
		bgAnim.setDuration(duration);
		bgAnim.start();

		mMaskFrame.animate().setDuration(400).alpha(1f);
		mMaskFrameTwoPage.animate().setDuration(400).alpha(0f);
	}

	/**
	 * Clears the popup-visible flag when returning from one of the reader's
	 * popup requests.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent)
	{

		// Only these three request codes clear the global popup-visible flag; other results pass
		// straight to the superclass.
		if (requestCode == 1003
				|| requestCode == 1
				|| requestCode == 1004)
		{
			GlobalDataManager.getInstance().setAnyPopupVisible(false);
		}
			super.onActivityResult(requestCode, resultCode, intent);
	
	}

	@SuppressWarnings("unused")
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * On every pause a home broadcast is sent, any open popup is closed and inline video is
	 * stopped, so nothing keeps playing behind another screen.
	 */
	@Override
	protected void onPause()
	{
		Intent intent = new Intent();
		intent.setAction(Constants.HOME_BROADCAST_ACTION);
		sendBroadcast(intent);
		GlobalDataManager.getInstance().getLocalBookData().closePopUp();
		if (InlineVideoHelper.getVideoInstance(getBaseContext()).getPlayerRef()!=null && 
				InlineVideoHelper.getVideoInstance(getBaseContext()).getPlayerRef().getPlayerHelper()!=null)
		{
			InlineVideoHelper.getVideoInstance(getBaseContext()).getPlayerRef().getPlayerHelper().stop();
		}
		super.onPause();
	}

	/**
	 * Called at start-up and on every configuration change so page sizing reads the current
	 * display size and orientation.
	 */
	public void setScreenHeightWidthOrientation()
	{
		GlobalDataManager.getInstance().setPagesContainerWidth(getDeviceWidth());
		GlobalDataManager.getInstance().setPagesContainerHeight(getDeviceHeight());
		GlobalDataManager.getInstance().setScreenOrientation(Utils.getDeviceOrientation(this));
	}

	/**
	 * Renders the current page in both orientations and writes per-user snapshot files, which the
	 * pre-draw listener shows as masks on the next open. The adapter is repopulated for the other
	 * orientation (2 for landscape, 1 for portrait) to find the matching pages. The other
	 * orientation's container swaps width and height, e.g. 800x1280 becomes 1280x800. Both render
	 * tasks run on the shared thread pool.
	 */
	private void writeAllImagesToSDCard(){

		final Point containerSize=new Point(GlobalDataManager.getInstance().getPagesContainerWidth(), 
				GlobalDataManager.getInstance().getPagesContainerHeight());
		final PDFCore core=GlobalDataManager.getInstance().getPdfDoc();
		int mOriantation=getResources().getConfiguration().orientation;
		String bookIsbn=mBookVO.getBookISBN();
		String bookid=Utils.getBookFolderPathCompat(mBookVO.getBookID()+"", bookIsbn);
		final String pngPortrait = bookid + "/assets/images/thumbnails/"
				+ UserController.getInstance(this).getUserVO().getUserID()
				+ "pageportrait.source";
		final String pngLandscape1 = bookid + "/assets/images/thumbnails/"
				+ UserController.getInstance(this).getUserVO().getUserID()
				+ "pagelandscape_1.source";
		final String pngLandscape2 = bookid + "/assets/images/thumbnails/"
				+ UserController.getInstance(this).getUserVO().getUserID()
				+ "pagelandscape_2.source";
		if(mOriantation==Configuration.ORIENTATION_PORTRAIT)
		{
			final UserPageVO[] pagesPortrait=mPagerAdapter.getCurrentPage();
			// Captures the portrait pages before repopulating, since getCurrentPage reflects
			// whichever layout the adapter currently holds.
			mPagerAdapter.repopulateColl(2);
			final UserPageVO[] pagesLandscape=mPagerAdapter.getCurrentPage();
			AsyncTask<UserPageVO, Void, PointF> savingPortraitTask = new AsyncTask<UserPageVO, Void, PointF>()
			{
				@Override
				protected PointF doInBackground(UserPageVO... data)
				{
					Bitmap bmp=savePage(0,data[0],1,containerSize,core);
					if(bmp!=null)
						try
					{
						saveToSDCard(pngPortrait,bmp);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					return null;
				}
			};

			AsyncTask<UserPageVO, Void, PointF> savingLandscapeTask = new AsyncTask<UserPageVO, Void, PointF>()
			{
				@Override
				protected PointF doInBackground(UserPageVO... data)
				{
					Bitmap bmp1=savePage(0,data[0],2,new Point(containerSize.y, containerSize.x),core);
					if(bmp1!=null)
						try
					{
						saveToSDCard(pngLandscape1,bmp1);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// A spread's second page goes to the _2 file; if the first page failed to
					// render, the second is also written to _1 so the mask is never left stale.
					if(data.length>1)
					{
						Bitmap bmp2=savePage(1,data[1],2,new Point(containerSize.y, containerSize.x),core);
						if(bmp2!=null)
							try
						{
							if(bmp1==null)
							{
								saveToSDCard(pngLandscape1,bmp2);
							}
							saveToSDCard(pngLandscape2,bmp2);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					return null;
				}
			};

			savingLandscapeTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pagesLandscape);
			savingPortraitTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pagesPortrait);
		}else
		{
			// Same sequence mirrored: landscape pages are read first, then the adapter is
			// repopulated for portrait.
			final UserPageVO[] pagesLandscape=mPagerAdapter.getCurrentPage();
			mPagerAdapter.repopulateColl(1);
			final UserPageVO[] pagesPortrait=mPagerAdapter.getCurrentPage();
			AsyncTask<UserPageVO, Void, PointF> savingLandscapeTask = new AsyncTask<UserPageVO, Void, PointF>()
			{
				@Override
				protected PointF doInBackground(UserPageVO... data)
				{
					Bitmap bmp1=savePage(0,data[0],2,containerSize,core);
					if(bmp1!=null)
						try
							{
								saveToSDCard(pngLandscape1,bmp1);
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
					if(data.length>1)
					{
						Bitmap bmp2=savePage(1,data[1],2,containerSize,core);
						if(bmp2!=null)
							try
						{
							if(bmp1==null)
							{
								saveToSDCard(pngLandscape1,bmp2);
							}
							saveToSDCard(pngLandscape2,bmp2);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					return null;
				}
			};

			AsyncTask<UserPageVO, Void, PointF> savingPortraitTask = new AsyncTask<UserPageVO, Void, PointF>()
			{
				@Override
				protected PointF doInBackground(UserPageVO... data)
				{
					Bitmap bmp=savePage(0,data[0],1,new Point(containerSize.y, containerSize.x),core);
					if(bmp!=null)
						try
					{
						saveToSDCard(pngPortrait,bmp);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					return null;
				}
			};

			savingLandscapeTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pagesLandscape);
			savingPortraitTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pagesPortrait);

		}
	}
	
	/**
	 * Encodes the bitmap as PNG (the quality argument does not affect PNG, which is lossless) and
	 * rewrites the file. Any exception inside is swallowed, so callers never see a failure.
	 */
	private void saveToSDCard(String path,Bitmap bitmap) throws IOException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(); 
			bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);

			File f = new File(path);
			// mkdirs also creates the target path itself as a folder; the exists/delete step
			// removes it again so createNewFile can create the file.
			f.mkdirs();
			if(f.exists())
			{
				f.delete();
			}
			f.createNewFile();
			//write the bytes in file
			FileOutputStream fo = new FileOutputStream(f);
			try
			{
				fo.write(bytes.toByteArray());
			}
			finally
			{
				fo.close();
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Renders a page to a bitmap scaled to fit the container.
	 * 
	 * @param positionOnScreen (Assuming only 0, 1 values) This is to get the
	 *            side on which the page is placed on screen for getting the
	 *            correct scale
	 * @param vo
	 * @param orientation
	 * @param containerSize
	 * @param doc
	 * @return the rendered page
	 */
	private Bitmap savePage(int positionOnScreen,UserPageVO vo,int orientation, Point containerSize, PDFCore doc){

		// Locking on the document keeps the two background tasks from rendering with the same
		// PDFCore at the same time.
		synchronized(doc){
			// Page ids are 1-based while the PDF page index is 0-based.
			int pageNum=vo.getPageID()-1;

			PointF size = doc.getPageSize(pageNum);

			// Fit-inside scale. Example: container 1280x800 and page 600x800 give min(2.13, 1.0) =
			// 1.0.
			float mSourceScale = Math.min(containerSize.x / size.x, containerSize.y / size.y);
			//assuming that two pages are sharing the horizontal space equally 
			if(orientation==2)
			{
				if(positionOnScreen==1)
				{
					// The right-hand page of a spread gets half the width: 640/600 against 800/800
					// still gives 1.0 in the example above.
					mSourceScale=Math.min(containerSize.x / 2 / size.x, containerSize.y / size.y);
				}
				else
				{
					mSourceScale = Math.min(containerSize.x / size.x, containerSize.y / size.y);
				}
			}

			Point newSize = new Point((int)(size.x * mSourceScale), (int)(size.y * mSourceScale));
			Point mSize = newSize;

			Bitmap b = doc.drawPage(pageNum, mSize.x, mSize.y, 0, 0,
					mSize.x, mSize.y, mSourceScale);
			return b;
		}
	}
	/**
	 * Order matters: the snapshots are written while the adapter still exists, and only afterwards
	 * is the adapter detached, destroyed and removed. Snapshot failures are ignored so teardown
	 * always continues.
	 */
	public void prefinish(){
		finishWithResult();
		setLastVisitedPageID();
		try
		{
			writeAllImagesToSDCard();
		}catch (Exception e)
		{
			
		}
		_mMaskImage=null;
		if(mViewPager!=null)
		{
			mViewPager.setAdapter(null);
		}
		if(mPagerAdapter!=null)
		{
			mPagerAdapter.destroy();
		}
		mTopLevelLayout.removeView(mViewPager);
		mPagerAdapter=null;
		ReceiverManager.getInstance(this).unregisterAllReceivers();
		Utils.removeFragements(this, true, new ArrayList<>());
	}
	public void postFinish(){
		isReaderOpen = false;
		// Passing 0, 0 disables the system window transition, leaving only the custom exit
		// animation.
		overridePendingTransition(0, 0);
	}
	private void finishWithResult()
	{
		Bundle conData = new Bundle();
		conData.putLong("bookID",
				GlobalDataManager.getInstance().getLocalBookData().getBookID());
		Intent intent = new Intent();
		intent.putExtras(conData);
		// -1 is Activity.RESULT_OK; the caller receives the book id under "bookID".
		setResult(-1, intent);
	}

	/**
	 * Closes popups, saves time on the page being left (except during rotation), moves the pager
	 * without animation when the change came from auto-fling or from a user action, and records
	 * history. Bookmarks refresh 10 ms later, timing restarts for the new pages, the toolbar
	 * closes outside pen modes, and inline video stops.
	 */
	@Override
	public void onPageChanged(int previousPageID, int pageID,boolean changedByUser)
	{

		GlobalDataManager.getInstance().getLocalBookData()
				.getVisiblePages(pageID);
		GlobalDataManager.getInstance().getLocalBookData().closePopUp();
		if (!isOrientationChange){
			savePageTrackingData(previousPageID, false);
		}
		pageNum=GlobalDataManager.getInstance()
				.getLocalBookData().getCurrPageNoByPageID(pageID);
		// In auto-fling mode history is recorded only when the global manager asks for it;
		// otherwise every change is pushed onto the history stack.
		if(GlobalDataManager.getInstance().isAutoFling())
		{
			Log.e("Current page AutoFling", previousPageID+" "+pageNum);
			mViewPager.setCurrentItem(pageNum,false);
			if(GlobalDataManager.getInstance().isHistoryNavigationRecordRequired())
			{
				GlobalDataManager.getInstance().updatePageHistory(pageID);
				GlobalDataManager.getInstance().setHistoryStackPosition(GlobalDataManager.getInstance().getHistoryStack().size());
			}
			
		}
		else
		{
			if(changedByUser)
			{
				mViewPager.setCurrentItem(pageNum,false);
				Log.e("page changedByUser", previousPageID+" "+pageNum);
			}
			GlobalDataManager.getInstance().updatePageHistory(pageID);
			GlobalDataManager.getInstance().setHistoryStackPosition(GlobalDataManager.getInstance().getHistoryStack().size());
		}
		GlobalDataManager.getInstance().notifyCloseYoutubeChange();
	
		mViewPager.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				updatebookmarks(pageNum);
			}
		},10);

		GlobalDataManager.getInstance().setFlingEnabled(true);
		
		// Both branches do the same thing: restart the time-on-page clock for every page now
		// visible.
		if (previousPageID != -1)
		{
			UserPageVO[] userpageVos = GlobalDataManager.getInstance()
					.getLocalBookData().getVisiblePages(pageID);
			for (UserPageVO vo : userpageVos)
			{
				vo.setStartTimeOnPage(Utils.getDateTime());
			}
		} else
		{
			UserPageVO[] userpageVos = GlobalDataManager.getInstance()
					.getLocalBookData().getVisiblePages(pageID);
			for (UserPageVO vo : userpageVos)
			{
				vo.setStartTimeOnPage(Utils.getDateTime());
			}
		}

		if(!(GlobalDataManager.getInstance().getCurrMode() == PlayerState.PEN_ENABLE || GlobalDataManager
				.getInstance().getCurrMode() == PlayerState.PEN_DISABLE))
		{
			GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
		}
		if (InlineVideoHelper.getVideoInstance(this).getPlayerRef()!=null && 
				InlineVideoHelper.getVideoInstance(this).getPlayerRef().getPlayerHelper()!=null)
		{
			InlineVideoHelper.getVideoInstance(this).getPlayerRef().getPlayerHelper().stop();
		}
	}

	/**
	 * Any successful reply clears the session-expired flag. A class list reply is stored and
	 * triggers the instructor highlight settings; an empty list broadcasts false to settings
	 * listeners. A token reply stores the new token and repeats the class fetch when that was the
	 * request that triggered the refresh.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void requestCompleted(IServiceResponse response)
	{
		GlobalDataManager.getInstance().setSessionExpired(false);
		if (response.getResponseRequestType().equals(
				Constants.SERVICETYPES.FETCHBOOKCLASSES))
		{
			FetchbookClassesServieResponse responseObj = (FetchbookClassesServieResponse) response;
			try
			{
				GlobalDataManager.getInstance().getLocalBookData()
						.setClassListFromResponse(
								UserController.getInstance(
										getApplicationContext()).getUserVO()
										.getUserID(), responseObj.getClassesList());
				/** call default highlight setting for teacher */
				callDefaultHighlightSettingServiceForTeacher();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			/** If no class present */
			if (GlobalDataManager.getInstance().getLocalBookData()
					.getClassList().size() <= 0)
			{
				UserController.getInstance(this).getUserSettings()
						.broadcastChangeToListeners(false);
			}
		}

		else if (response.getResponseRequestType().equals(
				Constants.SERVICETYPES.REFRESH_USER_TOKEN))
		{
			RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
			DBController.getInstance(this).getManager()
					.updateUserToken(responseObj.getUserVO());
			
			// The callback type is the original request type as text, as passed by
			// requestErrorOccured when it asked for the refresh.
			if(((RefreshUserTokenResponse) response).getCallbackRequestType().equals(Constants.SERVICETYPES.FETCHBOOKCLASSES.toString()))
			{
				initAnalyticsAndFetchClasses();
			}
		}
	}
	
	/*** Highlight share and receive settings for instructors of each class ***/
	@SuppressWarnings("static-access")
	private void callDefaultHighlightSettingServiceForTeacher()
	{
		try {
			if(!GlobalDataManager.getInstance().getLocalBookData().getClassList().isEmpty())
			for( int i=0 ; i<GlobalDataManager.getInstance().getLocalBookData().getClassList().size() ; i++) {
	        	UserClassVO userClass = (UserClassVO)GlobalDataManager.getInstance().getLocalBookData().getClassList().get(i);
	          
	        	for(IUser iuser : userClass.getStudentList())
	        	{
	        		if(iuser.getRoleName().equals("INSTRUCTOR")){
	        			if(!iuser.ishighlightSharedWithUser())
	        				userClass.getShareUserList().add((int)iuser.getUserID());
	        			if(!iuser.ishighlightRecieveWithUser())
	        				userClass.getRecieveUserList().add((int)iuser.getUserID());
	        		}
	               }
	        	
	        }
			KitabooServiceAPI.getObject().getServiceAdapter().highlightSettingOfUser
			(GlobalDataManager.getInstance().getLocalBookData().getClassList()
					, UserController.getInstance(this).getUserVO().getToken(), GlobalDataManager.getInstance().getLocalBookData().getBookID()+""
					,  this);
		} catch (Exception e) {
			if(Constants.IS_DEBUG_ENABLED){
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Without invalid fields the error is treated as a plain failure: a class fetch falls back to
	 * the class list saved in preferences, and a failed token refresh shows a session-expired
	 * toast. With invalid fields only the first entry is checked: the session-expire code shows
	 * the alert when auto log-off is on, otherwise it requests a token refresh. No refresh is
	 * requested when the refresh request itself failed.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void requestErrorOccured(final ServiceException response)
	{

		if (response != null)
		{
			ServiceException exceptionObj = (ServiceException) response;
			if (exceptionObj.getInvalidFields() == null
					|| exceptionObj.getInvalidFields().isEmpty())
			{

				if (response != null
						&& response.getResponseRequestType().equals(
								Constants.SERVICETYPES.FETCHBOOKCLASSES))

				{
					/** fall back to the class list saved from the last successful response */
					long bookId = GlobalDataManager.getInstance().getLocalBookData().getBookID();
					long userId  = UserController.getInstance(this).getUserVO().getUserID();
					// The preference key is the user id followed by the book id, e.g. user 42 and
					// book 7 give "427".
					String strResponse = Utils.getSharedPreferenceStringValue(this,  "myPrefs"  , userId+""+ bookId, "");
					if (!strResponse.isEmpty())
					{
						try
						{
							JSONObject jsonObject= new JSONObject(strResponse);
							FetchbookClassesServieResponse responseObj = new FetchbookClassesServieResponse();
							responseObj.setClassesList(com.rentalio.bookreader.utils.Utils.getClassesVoList(jsonObject, this));
							GlobalDataManager.getInstance().getLocalBookData()
							.setClassListFromResponse(UserController.getInstance(getApplicationContext())
									.getUserVO().getUserID(), responseObj.getClassesList());
							callDefaultHighlightSettingServiceForTeacher();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (GlobalDataManager.getInstance().getLocalBookData().getClassList().size() <= 0)
						{
							UserController.getInstance(this).getUserSettings().broadcastChangeToListeners(false);
						}
					}
					else
					{
						UserController.getInstance(getApplicationContext()).getUserSettings()
						.broadcastChangeToListeners(false);
					}

				} else if (response.getResponseRequestType().equals(
						Constants.SERVICETYPES.REFRESH_USER_TOKEN))

				{
					DialogUtils
							.displayToast(
									BaseBookReader.this,
									getResources().getString(
											R.string.alert_session_expired),
									Toast.LENGTH_SHORT,
									Gravity.CENTER);
				}
				return;

			}else{
				ServiceException serviceException = (ServiceException)response;
				Map.Entry<String, Integer> entry = serviceException.getInvalidFields().entrySet().iterator().next();
				if(UserController.getInstance(this).getUserSettings().getIsAutoLogOffEnabled() && 
						entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE)
				{
					GlobalDataManager.getInstance().setSessionExpired(true);
					showSessionExpiredAlert();
				}else if(entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE && !response.getResponseRequestType().equals(
						Constants.SERVICETYPES.REFRESH_USER_TOKEN))
				{
					KitabooServiceAPI
					.getObject()
					.getServiceAdapter()
					.refreshUserToken(
							UserController.getInstance(this).getUserVO()
									.getToken(),
							response.getResponseRequestType()
									.toString(), this);
				}
			}

		}

	}

	/**
	 * A page id of -1 means there is no previous page. Time spent on each visible page is measured
	 * in seconds from its recorded start time. Pages with id 0 or zero seconds are skipped; the
	 * rest are written with the first class's id (0 when there is no class), and the book is
	 * marked as having changed user content.
	 */
	public void savePageTrackingData(int previousPageID, boolean mode)
	{

		if (previousPageID > -1)
		{
			int classID = 0;
			if (GlobalDataManager.getInstance().getLocalBookData()
					.getClassList() != null
					&& GlobalDataManager.getInstance().getLocalBookData()
							.getClassList().size() > 0)
			{
				classID = Utils.Donullcheck(((IClass) GlobalDataManager.getInstance()
						.getLocalBookData().getClassList().get(0)).getID());
			}
			UserPageVO[] userpageVos = GlobalDataManager.getInstance()
					.getLocalBookData().getVisiblePages(previousPageID);
			if (userpageVos != null)
			{
				for (UserPageVO userPageVO : userpageVos)
				{
					int timeSpent = (int) Utils.getTimeSpentInSecond(
							userPageVO.getStartTimeOnPage(),
							Utils.getDateTime());
					if (userPageVO.getPageID()>0 && timeSpent > 0)
					{
						userPageVO.setTimeSpent(timeSpent + "");
						userPageVO.setDateTime(Utils.getDateTime());
						DBController
								.getInstance(this)
								.getManager()
								.addUpdatePageTrackingData(
										UserController
												.getInstance(
														getApplicationContext())
												.getUserVO().getUserID(),
										classID,
										userPageVO,
										this,
										GlobalDataManager.getInstance()
												.getLocalBookData().getBookID(),
										GlobalDataManager.getInstance()
												.getLocalBookData()
												.getOpenTimeStamp());
						DBController
								.getInstance(this)
								.getManager()
								.setBookUgcChangedStatus(
										GlobalDataManager.getInstance()
												.getLocalBookData().getBookID(),
										UserController
												.getInstance(
														getApplicationContext())
												.getUserVO().getUserID(), true);
					}
				}
			}
		}
	}

	/**
	 * Flattens a JSON array of arrays of {x, y} objects into screen points. Each coordinate is
	 * scaled by scalex/scale or scaley/scale, e.g. x 100 with scalex 2 and scale 4 gives 50. A
	 * parse error stops the loop and returns the points gathered so far.
	 */
	public ArrayList<Point> getpoints(JSONArray pointjson)
	{
		ArrayList<Point> listofpoints=new ArrayList<Point>();
		try
		{
			for(int i=0;i<pointjson.length();i++)
			{
				for(int j=0;j<pointjson.getJSONArray(i).length();j++)
				{
					Point point=new Point();
					point.set((int) (pointjson.getJSONArray(i).getJSONObject(j).getInt("x") 
							* GlobalDataManager.getInstance().getScalex() / GlobalDataManager.getInstance().getScale()),
							(int)(pointjson.getJSONArray(i).getJSONObject(j).getInt("y") * 
									GlobalDataManager.getInstance().getScaley() / GlobalDataManager.getInstance().getScale()));
					listofpoints.add(point);
				}
			}

		}catch (Exception e)
		{

		}
		return listofpoints;

	}


	/**
	 * Back does nothing until the enter animation has ended, and only exits in navigation or
	 * protractor mode. Any loaded content fragments are removed first, the toolbar and popups are
	 * closed, and then the normal exit sequence runs.
	 */
	@Override
	public void onBackPressed()
	{

		if (_hasAnimationEnded)
		{
			if (GlobalDataManager.getInstance().getCurrMode() == PlayerState.NAVIGATION
					|| GlobalDataManager.getInstance().getCurrMode() == PlayerState.PROTRACTOR)
			{
				if (isContentFragmentLoaded)
				{
					List<Fragment> al = getSupportFragmentManager().getFragments();
					if (al != null)
					{
						for (Fragment frag : al)
						{
							getSupportFragmentManager().beginTransaction()
									.remove(frag).commit();

						}
					}
					isContentFragmentLoaded = false;
				}
				if (getActionBar().isShowing())
				{
					GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
				}
				GlobalDataManager.getInstance().getLocalBookData().closePopUp();
				exitActivity();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Called from initKitabooPlayer once the adapter exists.
	 */
	public abstract void setUpIconFonts();

	@Override
	public abstract void setShareCount();

	public abstract void setSearchData(String text);

	/**
	 * View that receives the logo; returning null skips logo setup.
	 */
	public abstract ImageView getBitmapLogo();
	
	/**
	 * Receives the total page count right after pages are populated at the end of the enter
	 * animation.
	 */
	public abstract void pagePopulationCompleted(int pageCount);
	
	/**
	 * Receives the read-aloud completion flag forwarded by setonReadAloudEndListener.
	 */
	public abstract void setReadAloudEndListener(boolean readAloudEnd);

}
