/*
 * Implements a slide-in panel where a teacher reviews one student's annotations in the book. It
 * lists the classes in the local book data and the non-instructor students of the chosen class.
 * Picking a student first submits the teacher's pending marks, then fetches that student's
 * annotated pages, which arrive in requestCompleted. The user then pages through them with next
 * and previous arrows and marks them with a pen, red or green colour, an eraser and delete. All
 * mode, colour and mark state lives in the GlobalDataManager singleton, and close() submits the
 * marks and resets that state back to navigation.
 */
package com.rentalio.bookreader.views.teacherassesment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.AlphanumComparator;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchStudentDataServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Acts as its own click, list item-click, yes/no dialog and service-response listener, so every
 * button, both lists, the delete confirmation and each network reply route back into this one
 * object.
 */
public class TeacherAssessmentFragment extends FrameLayout implements android.view.View.OnClickListener, IDestroyable, IServiceResponseListener, AdapterView.OnItemClickListener, OnDialogYesNoActionListner
{
    private Button mDropDownArrow, mBtnStudent;
    private Button mBtnRed, mBtnGreen;
    private Button mBtnPen;
    private Button mBtnEraser;
    private Button mBtnDelete;
    private Button mBtnNextpage;
    private Button mBtnPriviouspage;
    private ClassAdapater mClassAdapter;
    /**
     * ID of the student last picked in the user list. It is the learner for the annotation fetch,
     * the target of submitted teacher marks, and the learner again when a token refresh retries
     * the fetch.
     */
    private long mCurrentUserID;
    /**
     * Shown on the student button again after a configuration change, if a student has been
     * picked.
     */
    private String mCurrentUserName;
    /**
     * Read from the local book data in update(). Class-list positions index straight into it.
     */
    private ArrayList<IClass> mClassList;

    RelativeLayout mClassHolder;

    private Button mBtnSubmit;

    /**
     * Duration in milliseconds of the open and close slide animations.
     */
    private static final long ANIM_DURATION = 500;
    private Context mContext;

    private ListView mLstClassList;
    private ListView mLstUserList;
    private UserAdapater mUseradapter;
    /**
     * Filtered, sorted students of the current class. User-list positions index into it, so it
     * must stay the same list the user adapter was given.
     */
    private ArrayList<IUser> mUserList;

    private LinearLayout mAssessmentPenLayout, mStudentandclassholder;
    private ProgressBar mProgressloading;

    private Typeface mTypeFace;

    private TextView mTxtClassEmpty, mTxtStudentEmpty, mTxtClasslabel, mTxtStudentlabel;

    private Dialog mProgressDialog;

    /**
     * Pages returned for the selected student. It is null until the first fetch and cleared and
     * nulled by destroy().
     */
    private ArrayList<UserPageVO> mAnnotationpages;
    /**
     * Index into mAnnotationpages. Each fetch resets it to 0, and the next and previous handlers
     * keep it between 0 and size minus one.
     */
    private int mCurrentPageNo = 0;

    private LinearLayout mTopLayout;
    private View mTopLine;
    private View mClassDivider;

    /**
     * Starts true. clickOnPen flips it, togglePenMode maps it to PEN_ENABLE or PEN_DISABLE, and a
     * confirmed delete forces it back to true.
     */
    private boolean mPentoolEnableMode = true;

    private Boolean Teacher = false;

    /**
     * Inflates the layout, then runs initUI before setUiProperties, because the latter styles
     * views and uses the typeface that initUI looks up. Unlike the one-argument constructor, it
     * does not apply the teacher pen-review setting.
     */
    public TeacherAssessmentFragment(Context context, AttributeSet attrs)
	{
	super(context, attrs);
	LayoutInflater.from(context).inflate(R.layout.teacher_assessment_holder, this);
	initUI();
	setUiProperties();
    }

    /**
     * Same set-up as the attribute constructor, then hides the pen tools when the resource flag is
     * on and the user setting disables teacher pen review.
     */
    public TeacherAssessmentFragment(Context context)
	{
	super(context);
	LayoutInflater.from(context).inflate(R.layout.teacher_assessment_holder, this);
	initUI();
	setUiProperties();
	if(getResources().getBoolean(R.bool.show_highlight_search))
	{
		appllySetting();	
	}
    }

    /**
     * Only ever hides the pen layout (GONE) and never shows it. Any code that makes the layout
     * visible must call this afterwards, as requestCompleted does.
     */
    private void appllySetting() {
	if(!UserController.getInstance(getContext()).getUserSettings().getIsTeacherPenToolReviewEnabled()){
		mAssessmentPenLayout.setVisibility(View.GONE);
	}
}

	/**
	 * Starts a 500 ms decelerating slide to a translation of zero, making the view visible when
	 * the animation starts. update() and the hiding of the page arrows run at once, without
	 * waiting for the animation. Returns false in every case.
	 */
	public boolean open()
	{
		clearAnimation();
		ObjectAnimator slideUp = ObjectAnimator.ofFloat(this, "translationY", getY(), 0);
		slideUp.setDuration(ANIM_DURATION);
		slideUp.setInterpolator(new DecelerateInterpolator());
		slideUp.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation)
			{
				setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Sets again, after the slide, the pen-enabled review state and pen colour that
				// update() already set at the start.
				GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.PEN_ENABLE);
				GlobalDataManager.getInstance().setisReviewMode(true);
				GlobalDataManager.getInstance().setPenColor("ff0000");
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}
		});
		slideUp.start();
		// Rebuilds the class and student lists on every open. The page arrows stay hidden until a
		// student's pages arrive.
		update();
		setNextAndPriviosDisable();
		return false;
	}

	/**
	 * Empties any fill-in field still being edited, submits pending teacher marks, and switches
	 * the global state back to navigation with the assessment marks cleared. It then slides the
	 * panel up by its own height.
	 */
	public void close()
	{
		// focusedEditText is a static field of the link edit view. Its focus and text are dropped
		// before the marks are collected.
		if (LinkEditFIBView.focusedEditText != null) {
			LinkEditFIBView.focusedEditText.clearFocus();
			LinkEditFIBView.focusedEditText.setText("");
		}
		
		// Must run before the assessment marks are cleared below. getPenData and getLinkData read
		// those marks, so the reverse order would submit nothing.
		sendTeacherData();

		GlobalDataManager.getInstance().setisReviewMode(false);
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
		GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(false);
		GlobalDataManager.getInstance().getAssessmentPenMarks().clear();

		clearAnimation();
		// The target translation is minus the view height: a 400 px tall panel ends at -400, fully
		// above its own top edge.
		ObjectAnimator slideUp = ObjectAnimator.ofFloat(this, "translationY", getY(), getHeight()*-1);
		slideUp.setDuration(ANIM_DURATION);
		slideUp.setInterpolator(new DecelerateInterpolator());
		slideUp.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{	

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Skipped once destroy() has nulled the adapter. Otherwise the student selection
				// and the button label are reset, and the pen colour is set to another value.
				if(mUseradapter!=null){
					mUseradapter.setSelected(-1);
					mUseradapter.notifyDataSetInvalidated();
					mBtnStudent.setText(getResources().getString(R.string.teacher_review_select_student_text));
					GlobalDataManager.getInstance().setPenColor("010002");
				}
				// Page assets are refreshed and a refresh is broadcast after the slide, so the
				// page is redrawn with the cleared marks.
				GlobalDataManager.getInstance().refreshAssestOnPage();
				GlobalDataManager.getInstance().broadcastRefresh();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{	

			}
		});
		slideUp.start();
	}
	
	/**
	 * Sends a request only when at least one submitted pen stroke or unsynced activity link
	 * exists. Both collectors are called again to build the request, and each call builds a fresh
	 * list from the current global marks. Replies come to requestCompleted, which handles only the
	 * fetch and token-refresh types.
	 */
	private void sendTeacherData() {
		if(!getPenData().isEmpty() || !getLinkData().isEmpty()) {
			KitabooServiceAPI.getObject().getServiceAdapter().submitTeacherAnnotation(GlobalDataManager.getInstance().getLocalBookData(), mCurrentUserID, UserController.getInstance(getContext()).getUserVO().getToken(),
				getPenData(),getLinkData(), this);
		}		
	}
	
	/**
	 * Walks every page in the global assessment marks, each cast to UserPageVO, and keeps strokes
	 * that are flagged submitted and have at least one point. Example: a page with one submitted
	 * 5-point stroke, one submitted 0-point stroke and one unsubmitted stroke yields one stroke.
	 */
	public ArrayList<PentoolVO> getPenData(){
		ArrayList<PentoolVO> listofpenmarks = new ArrayList<PentoolVO>();
		int listSize = GlobalDataManager.getInstance().getAssessmentPenMarks().size();
		for (int i = 0; i < listSize; i++) {
			ArrayList<PentoolVO> pentoolColl = ((UserPageVO) GlobalDataManager.getInstance().getAssessmentPenMarks().get(i)).getPenColl();
			for (int k = 0; k < pentoolColl.size(); k++) {
				if(pentoolColl.get(k).isSubmitted() && pentoolColl.get(k).getPointarray().size()>0){
					listofpenmarks.add(pentoolColl.get(k));
				}
			}
		}
		return listofpenmarks;
	}

	/**
	 * Collects activity-injection links whose sync status is false, across every page in the
	 * global assessment marks. The dropdown rule below changes the mode on the shared link object
	 * itself, not on a copy, so it persists after the call.
	 */
	public ArrayList<LinkVO> getLinkData(){
		ArrayList<LinkVO> listoflinkdata = new ArrayList<LinkVO>();
		int listSize = GlobalDataManager.getInstance().getAssessmentPenMarks().size();
		for (int i = 0; i < listSize; i++) {
			ArrayList<LinkVO> linkColl = ((UserPageVO) GlobalDataManager.getInstance().getAssessmentPenMarks().get(i)).getLinkCollection();
			for (int k = 0; k < linkColl.size(); k++) {
				if((linkColl.get(k).getType() == LinkVO.LinkType.ACTIVITY_INJECTION) && !linkColl.get(k).getSyncStatus()){
					// A dropdown left at its default answer is sent as a deletion
					if(linkColl.get(k).getActivityInjectionType().equalsIgnoreCase("dropdown") && linkColl.get(k).getUserAnswer().equalsIgnoreCase("select")){
						linkColl.get(k).setMode("D");
					}					
					listoflinkdata.add(linkColl.get(k));
				}
			}
		}
		return listoflinkdata;
	}

    /**
     * Looks up every view, registers this object for all buttons and both lists, creates both
     * adapters and loads the icon typeface. All five tools start disabled until a student's pages
     * load.
     */
    @SuppressLint("NewApi")
	public void initUI()
    {
	mContext = getContext();

	mLstClassList = (ListView) findViewById(R.id.lstclasslist);
	mLstUserList = (ListView) findViewById(R.id.lstuserList);

	mDropDownArrow = (Button) findViewById(R.id.btnDropDown);
	mBtnStudent = (Button) findViewById(R.id.btnstudent);
	mBtnPen = (Button) findViewById(R.id.btnassessmetpen);
	mBtnRed = (Button) findViewById(R.id.btnassessmetRed);
	mBtnGreen = (Button) findViewById(R.id.btnassessmetGreen);
	mBtnEraser = (Button) findViewById(R.id.btnassessmeteraser);
	mBtnDelete = (Button) findViewById(R.id.btnassessmetdelete);
	mBtnNextpage = (Button) findViewById(R.id.btnnext);
	mBtnPriviouspage = (Button) findViewById(R.id.btnprivious);
	mBtnSubmit = (Button) findViewById(R.id.btnassessmetsubmit);

	mProgressloading = (ProgressBar) findViewById(R.id.progressloading);
	mStudentandclassholder = (LinearLayout) findViewById(R.id.studentandclassholder);
	mAssessmentPenLayout = (LinearLayout) findViewById(R.id.assessment_pen_layout);
	mTxtClassEmpty = (TextView) findViewById(R.id.txtclassempty);
	mTxtStudentEmpty = (TextView) findViewById(R.id.txtstudentmsg);
	mTxtClasslabel = (TextView) findViewById(R.id.txtclasslabel);
	mTxtStudentlabel = (TextView) findViewById(R.id.teacherlabel);

	mClassHolder = (RelativeLayout) findViewById(R.id.classholder);
	mTopLayout = (LinearLayout) findViewById(R.id.toplayout);
	mTopLine = findViewById(R.id.topline);
	mClassDivider = findViewById(R.id.topline1);

	// INVISIBLE keeps the pen row's space in the layout. update() later switches it to GONE.
	mAssessmentPenLayout.setVisibility(View.INVISIBLE);

	mProgressloading.setVisibility(View.GONE);

	mBtnSubmit.setOnClickListener(this);
	mDropDownArrow.setOnClickListener(this);
	mBtnStudent.setOnClickListener(this);
	mBtnEraser.setOnClickListener(this);
	mBtnDelete.setOnClickListener(this);
	mBtnNextpage.setOnClickListener(this);
	mBtnPriviouspage.setOnClickListener(this);

	mLstClassList.setOnItemClickListener(this);
	mLstUserList.setOnItemClickListener(this);
	mBtnPen.setOnClickListener(this);
	mBtnRed.setOnClickListener(this);
	mBtnGreen.setOnClickListener(this);

	mBtnPen.setEnabled(false);
	mBtnRed.setEnabled(false);
	mBtnGreen.setEnabled(false);
	mBtnEraser.setEnabled(false);
	mBtnDelete.setEnabled(false);

	// The tool buttons show glyphs from this font, so their text only renders as icons once this
	// typeface is applied.
	mTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
	mClassAdapter = new ClassAdapater(mContext);

	mUseradapter = new UserAdapater(mContext);

	mDropDownArrow.setTypeface(mTypeFace);
	// The label is a glyph of the icon typeface set on the line above.
	mDropDownArrow.setText("7");

	disableall();
	
	// setZ exists only from API 21. It lifts the panel so it draws above sibling views with a
	// lower z.
	if (Build.VERSION.SDK_INT >= 21) {
		setZ(5);
	}
    }
	
	/**
	 * When classes exist, it fills the class list, sizes its holder and shows the first class's
	 * students sorted by name. Otherwise it attaches the empty-message views. In both cases it
	 * hides the pen tools, animates the student/class holder with flag 0 and puts the player in
	 * pen-enabled review mode.
	 */
	public void update()
	{
		mClassList = GlobalDataManager.getInstance().getLocalBookData().getClassList();
		if (mClassList != null && !mClassList.isEmpty())
		{
			mClassAdapter.setdata(mClassList);
			mLstClassList.setAdapter(mClassAdapter);

			if (!mClassList.isEmpty())
			{				
				// Caps the class holder at 300 px. Example: a 40 px base plus three 50 px rows
				// gives 190, which is kept; more than four classes return 300 directly.
				int containerHeight = getItemHeightofListView(mLstClassList, mClassAdapter.getCount());
				if(containerHeight>=300)
					containerHeight = 300;
				LinearLayout.LayoutParams llayoutlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,containerHeight);
				mClassHolder.setLayoutParams(llayoutlp);

				// The first class is treated as selected, so its students fill the user list
				// before any class is tapped.
				mUserList = getUsers(mClassList.get(0).getStudentList());

				// Both display names are upper-cased before the alphanumeric comparison, so letter
				// case does not affect the order.
				Collections.sort(mUserList, new AlphanumComparator()
				{
					public int compare(Object o1, Object o2)
					{

						return super.compare(((IUser) o1).getDisplayName().toUpperCase(), ((IUser) o2).getDisplayName().toUpperCase());
					}
				});

				mUseradapter.setdata(mUserList);
				mLstUserList.setAdapter(mUseradapter);
			}

			mTxtClassEmpty.setVisibility(View.GONE);
			mTxtStudentEmpty.setVisibility(View.GONE);
		}
		else
		{
			// ListView shows the given empty view whenever its adapter is null or has no items.
			mLstClassList.setEmptyView(findViewById(R.id.txtclassempty));
			mLstUserList.setEmptyView(findViewById(R.id.txtstudentmsg));
		}
		// GONE here, unlike the INVISIBLE used elsewhere, so the pen row takes no space until a
		// fetch succeeds.
		mAssessmentPenLayout.setVisibility(View.GONE);
		AnimationClass an = new AnimationClass(mContext, mStudentandclassholder, 200, 0);
		mStudentandclassholder.startAnimation(an);

		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.PEN_ENABLE);
		GlobalDataManager.getInstance().setisReviewMode(true);
		GlobalDataManager.getInstance().setPenColor("ff0000");

	}

    /**
     * Builds a new list with every user whose role name is not "INSTRUCTOR" in any letter case;
     * the input list is left unchanged. Example: Ann (STUDENT), Tom (instructor), Lee (STUDENT)
     * gives Ann and Lee.
     */
    private ArrayList<IUser> getUsers(ArrayList<IUser> listofalluserd) {
	ArrayList<IUser> listofusertmp = new ArrayList<IUser>();
 	ArrayList<IUser> listofuser = listofalluserd;
 	for (int i = 0; i < listofuser.size(); i++) {
 		if(!listofuser.get(i).getRoleName().equalsIgnoreCase("INSTRUCTOR"))
 			listofusertmp.add(listofuser.get(i));
		}
	return listofusertmp;
}

	/**
	 * Gives the tool and arrow buttons icon glyphs in the icon typeface, coloured from the reader
	 * icon colour. Color.parseColor throws IllegalArgumentException if that setting is not a
	 * parsable colour. It ends by hiding the arrows, building the progress dialog and applying the
	 * theme colours.
	 */
	private void setUiProperties()
    {
    	mBtnPen.setTypeface(mTypeFace);
		mBtnPen.setAllCaps(false);
		mBtnPen.setText(PlayerUIConstants.ASSESSMENTS_PEN_DEFAULT_IC_TEXT);

		mBtnRed.setTypeface(mTypeFace);
		mBtnRed.setAllCaps(false);
		mBtnRed.setText(PlayerUIConstants.ASSESSMENTS_RED_DEFAULT_IC_TEXT);

		mBtnGreen.setTypeface(mTypeFace);
		mBtnGreen.setAllCaps(false);
		mBtnGreen.setText(PlayerUIConstants.ASSESSMENTS_GREEN_DEFAULT_IC_TEXT);

		mBtnNextpage.setTypeface(mTypeFace);
		mBtnNextpage.setAllCaps(false);
		mBtnNextpage.setText("H");
		mBtnNextpage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		mBtnNextpage.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(Color.TRANSPARENT, Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()),4));
		
		mBtnPriviouspage.setTypeface(mTypeFace);
		mBtnPriviouspage.setAllCaps(false);
		mBtnPriviouspage.setText("G");
		mBtnPriviouspage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		mBtnPriviouspage.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(Color.TRANSPARENT, Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()),4));
		
		mBtnDelete.setTypeface(mTypeFace);
		mBtnDelete.setAllCaps(false);
		mBtnDelete.setText(PlayerUIConstants.PT_DISCARD_IC_TEXT);
		mBtnDelete.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		// Delete starts disabled. Only eraser mode or setEnable() turns it on.
		mBtnDelete.setBackgroundResource(0);
		mBtnDelete.setEnabled(false);
		
		mBtnEraser.setTypeface(mTypeFace);
		mBtnEraser.setAllCaps(false);
		mBtnEraser.setText(PlayerUIConstants.PT_ERASER_IC_TEXT);
		mBtnEraser.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		mBtnEraser.setBackgroundColor(0);
		
		
		setNextAndPriviosDisable();
		initProcessDilog();
		
		setThemecolor();
    }

    /**
     * The top bar and the submit background use the reader footer colour. Lines, the arrow and
     * button text use the reader icon colour, and the labels and empty messages use the reader
     * font colour. The holder is drawn opaque white with a 2-wide border in the icon colour.
     */
    private void setThemecolor() {
	mTopLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFooter()));
	mStudentandclassholder.setBackgroundDrawable(Utils.getRectAngleDrawable(0xffffffff, new float[]{0, 0, 0, 0, 0, 0, 0, 0},2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));
	mTopLine.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
	mClassDivider.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
	
	mBtnSubmit.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
	mDropDownArrow.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
	mBtnStudent.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
	
	mBtnSubmit.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFooter()));
	mTxtClassEmpty.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFont()));
	mTxtStudentEmpty.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFont()));
	mTxtClasslabel.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFont()));
	mTxtStudentlabel.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFont()));
}

	/**
	 * Disables the five pen tools. Their visual highlight state is left as it is.
	 */
	public void disableall()
	{
		mBtnPen.setEnabled(false);
		mBtnRed.setEnabled(false);
		mBtnGreen.setEnabled(false);
		mBtnEraser.setEnabled(false);
		mBtnDelete.setEnabled(false);

	}
	
	/**
	 * Builds a full-screen translucent "please wait" dialog that the user cannot cancel by back or
	 * outside touch. Only requestCompleted's fetch branch and requestErrorOccured dismiss it.
	 * requestWindowFeature has to come before setContentView.
	 */
	private void initProcessDilog()
	{
		mProgressDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		mProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setContentView(R.layout.progressdialog);
		TextView txttitle = (TextView) mProgressDialog.findViewById(R.id.txtprogressmsg);
		txttitle.setText(mContext.getResources().getString(R.string.please_wait));
	}

	/**
	 * Shows the wait dialog, then asks the service for the learner's annotations on the current
	 * book using the stored user token. The reply arrives in requestCompleted or
	 * requestErrorOccured.
	 */
	private void sendRequestForUserData(long learnerID) 
	{
		try
		{
			mProgressDialog.show();
			String userToken = UserController.getInstance(mContext).getUserVO().getToken();

			KitabooServiceAPI.getObject().getServiceAdapter().getStudentAnnotation(GlobalDataManager.getInstance().getLocalBookData(), learnerID, "", userToken, this);
		}
		catch(Exception exception)
		{
			
		}
		
	}

	
	/**
	 * Dispatches on the clicked view's id. The dropdown arrow and the student button both toggle
	 * the student/class holder. Submit hides the keyboard, marks the teacher inactive and closes
	 * the panel.
	 */
	@Override
	public void onClick(View v)
	{
		if (GlobalDataManager.getInstance().getLocalBookData().getClassList() != null
				|| GlobalDataManager.getInstance().getLocalBookData().getClassList().size() != 0)
		{
			 if(v.getId() == R.id.btnDropDown)
			{
				// If the holder is on screen, it animates with flag 1 and brings back the page
				// arrows when pages are loaded. Otherwise it animates with flag 0 and hides the
				// arrows while the lists are up.
				if (mStudentandclassholder.isShown())
				{
					AnimationClass an = new AnimationClass(mContext, mStudentandclassholder, 200, 1);
					mStudentandclassholder.startAnimation(an);
					if(mAnnotationpages != null && !mAnnotationpages.isEmpty()){
						setNextAndPriviosEnable();
					}
				}
				else
				{
					AnimationClass an = new AnimationClass(mContext, mStudentandclassholder, 200, 0);
					mStudentandclassholder.startAnimation(an);
					setNextAndPriviosDisable();
				}
				// Updates the arrows' enabled state and alpha for the current page index after the
				// visibility change.
				setStateOfPreviousButton();
				setStateOfNextButton();
			}
			else if(v.getId() == R.id.btnstudent)
			{
				if (mStudentandclassholder.isShown())
				{
					AnimationClass an = new AnimationClass(mContext, mStudentandclassholder, 200, 1);
					mStudentandclassholder.startAnimation(an);
					if(mAnnotationpages != null && !mAnnotationpages.isEmpty()){
						setNextAndPriviosEnable();
					}
				}
				else
				{
					AnimationClass an = new AnimationClass(mContext, mStudentandclassholder, 200, 0);
					mStudentandclassholder.startAnimation(an);
					setNextAndPriviosDisable();
				}
				setStateOfPreviousButton();
				setStateOfNextButton();
			}
			else if(v.getId() == R.id.btnassessmetsubmit)
			{
				Utils.hideKeyboard(mContext, v);
				GlobalDataManager.getInstance().getLocalBookData().setIsTeacherActive(false);
				close();
			}
			else if(v.getId() == mBtnPen.getId())
			{
				clickOnPen();
			}
			else if(v.getId() == mBtnRed.getId())
			{
				clickOnRed();
			}
			else if(v.getId() == mBtnGreen.getId())
			{
				clickOnGreen();
			}
			else if(v.getId() == mBtnNextpage.getId())
			{
				// Moves forward only while below the last index: with 3 pages, index 2 stays 2.
				// The page is still re-selected and a refresh is broadcast either way.
				if(mAnnotationpages != null && !mAnnotationpages.isEmpty())
				{
					if (mAnnotationpages!=null) {
						if (mCurrentPageNo < mAnnotationpages.size() - 1) {
							mCurrentPageNo++;
						}
						setStateOfNextButton();
						setStateOfPreviousButton();
						GlobalDataManager.getInstance().getLocalBookData().setCurrentTeacherAssesment(mCurrentPageNo);
						// The folio ID is a display number. getCurrPageIDByDisplayNum turns it
						// into the page ID that setCurrentPageByPageID expects.
						int pageID = GlobalDataManager.getInstance().getLocalBookData()
								.getCurrPageIDByDisplayNum(mAnnotationpages.get(mCurrentPageNo).getFolioID());
						GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 23);
						GlobalDataManager.getInstance().broadcastRefresh();
					}
				}
				else
				{
					setNextAndPriviosDisable();
				}
			}
			else if(v.getId() == mBtnPriviouspage.getId())
			{
				if(mAnnotationpages != null && !mAnnotationpages.isEmpty())
				{
					if ((mAnnotationpages != null) && (mAnnotationpages.size() != 0)) {
						// Never goes below 0: on the first page a tap just reloads that page.
						if (mCurrentPageNo > 0) {
							mCurrentPageNo--;
						}
						setStateOfNextButton();
						setStateOfPreviousButton();
						GlobalDataManager.getInstance().getLocalBookData().setCurrentTeacherAssesment(mCurrentPageNo);
						int pageID = GlobalDataManager.getInstance().getLocalBookData()
								.getCurrPageIDByDisplayNum(mAnnotationpages.get(mCurrentPageNo).getFolioID());
						GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 24);
						GlobalDataManager.getInstance().broadcastRefresh();
					}
				}
				else
				{
					setNextAndPriviosDisable();
				}
			}
			else if(v.getId() == mBtnEraser.getId())
			{
				// Passes the current delete mode so toggleEraser flips it. It then clears any
				// strokes selected under the old mode.
				toggleEraser(GlobalDataManager.getInstance().isInPenDeleteMode());
				GlobalDataManager.getInstance().getSelectedPenPathVos().clear();
			}
			else if(v.getId() == mBtnDelete.getId())
			{
				// Asks for confirmation only when at least one stroke is selected. Yes leads to
				// onPostiveClick and no to onNegativeClick.
				if (GlobalDataManager.getInstance().getSelectedPenPathVos().size() > 0){
					DialogUtils.showYesNoAlert(v, mContext, getResources().getString(R.string.pentool_delete_alert_title),
								getResources().getString(R.string.pentool_delete_alert_msg), this);
				}
			}
		}
	}

	/**
	 * At index 0 the previous button is dimmed to half alpha and disabled; otherwise it is fully
	 * opaque and enabled.
	 */
	private void setStateOfPreviousButton() {
		if (mCurrentPageNo <= 0) {
			mBtnPriviouspage.setAlpha(0.5f);
			mBtnPriviouspage.setEnabled(false);
		} else {
			mBtnPriviouspage.setAlpha(1f);
			mBtnPriviouspage.setEnabled(true);
		}
	}

	/**
	 * Disabled on the last index. With an empty list, size minus one is -1, so the button stays
	 * enabled, but requestCompleted hides the arrows in that case.
	 */
	private void setStateOfNextButton() {
		if (mAnnotationpages!=null) {
			if (mCurrentPageNo == mAnnotationpages.size() - 1) {
				mBtnNextpage.setAlpha(0.5f);
				mBtnNextpage.setEnabled(false);
			} else {
				mBtnNextpage.setAlpha(1f);
				mBtnNextpage.setEnabled(true);
			}
		}
	}

	/**
	 *	This method will toggle Pen tool eraser on and off.
	 *  <p>When eraser mode is enabled, other pen option are disabled and vice-versa.</p>
	 * @param pentoolDeleteMode Current status of eraser.
	 */
	public void toggleEraser(boolean pentoolDeleteMode) {
		// Has no effect unless the global mode is PEN_ENABLE, so after the pen is switched off the
		// eraser button does nothing.
		if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.PEN_ENABLE) {
			// True leaves delete mode: the pen is highlighted, the colours are enabled and delete
			// is disabled. False does the reverse. onNegativeClick passes true to fall back to the
			// pen.
			if (pentoolDeleteMode) {
				GlobalDataManager.getInstance().setPenDeleteMode(false);
				mBtnPen.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), new float[]{0, 0, 0, 0, 0, 0, 0, 0},2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));
				mBtnPen.setTextColor(Color.WHITE);
				mBtnEraser.setBackgroundColor(Color.TRANSPARENT);
				mBtnEraser.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
				mBtnDelete.setEnabled(false);
				mBtnGreen.setEnabled(true);
				mBtnRed.setEnabled(true);
			} else {
				GlobalDataManager.getInstance().setPenDeleteMode(true);
				mBtnEraser.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), new float[]{0, 0, 0, 0, 0, 0, 0, 0},2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));
				mBtnEraser .setTextColor(Color.WHITE);
				mBtnPen.setBackgroundColor(Color.TRANSPARENT);
				mBtnPen.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
				mBtnDelete.setEnabled(true);
				mBtnGreen.setEnabled(false);
				mBtnRed.setEnabled(false);
			}
		}
	}
	
	
	/**
	 * Turning the pen off also clears delete mode, unhighlights both the pen and the eraser and
	 * enables the colour buttons. Turning it on only re-highlights the pen. Either way,
	 * togglePenMode then pushes the new state to the global mode.
	 */
	private void clickOnPen()
	{
		if(mPentoolEnableMode)
		{
			mPentoolEnableMode = false;
			GlobalDataManager.getInstance().setPenDeleteMode(false);
			mBtnPen.setBackgroundColor(Color.TRANSPARENT);
			mBtnPen.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
			mBtnDelete.setEnabled(false);
			mBtnEraser.setBackgroundColor(Color.TRANSPARENT);
			mBtnEraser.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
			mBtnGreen.setEnabled(true);
			mBtnRed.setEnabled(true);
		}
		else
		{
			mPentoolEnableMode = true;			
			mBtnPen.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), new float[]{0, 0, 0, 0, 0, 0, 0, 0},2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));		
			mBtnPen.setTextColor(0xffffffff);
		}
		
		togglePenMode();
	}
	/**
	 *	Switches the player between pen enabled and pen disabled mode
	 *  according to the current pen tool state.
	 */
	private void togglePenMode()
	{
		if (mPentoolEnableMode)
		{
			GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.PEN_ENABLE);
		}
		else
		{
			GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.PEN_DISABLE);
		}
		// Page assets are refreshed after each mode change.
		GlobalDataManager.getInstance().refreshAssestOnPage();
	}
	
	/**
	 * Outlines red, shows green plainly and sets the pen colour to the same value update() and
	 * setEnable() use as the default.
	 */
	private void clickOnRed()
	{
		mBtnGreen.setBackgroundColor(Color.TRANSPARENT);
		mBtnGreen.setTextColor(PlayerUIConstants.ASSESSMENTS_GREEN_DEFAULT_IC_SELECTED_FC);

		mBtnRed.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT, new float[]{0, 0, 0, 0, 0, 0, 0, 0},2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));
		mBtnRed.setTextColor(PlayerUIConstants.ASSESSMENTS_RED_DEFAULT_IC_SELECTED_FC);
		GlobalDataManager.getInstance().setPenColor("ff0000");
	}
	
	/**
	 * Outlines green, shows red plainly and also drops the eraser highlight. Delete mode itself is
	 * not changed here.
	 */
	private void clickOnGreen()
	{
		mBtnRed.setBackgroundColor(Color.TRANSPARENT);
		mBtnRed.setTextColor(PlayerUIConstants.ASSESSMENTS_RED_DEFAULT_IC_SELECTED_FC);

		mBtnGreen.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT, new float[]{0, 0, 0, 0, 0, 0, 0, 0},2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));
		mBtnGreen.setTextColor(PlayerUIConstants.ASSESSMENTS_GREEN_DEFAULT_IC_SELECTED_FC);
		mBtnEraser.setBackgroundColor(Color.TRANSPARENT);
		mBtnEraser.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		GlobalDataManager.getInstance().setPenColor("93c50c");
	}
	
	/**
	 * Runs after a successful fetch. It enables all five tools, highlights the pen, outlines red
	 * and sets the red pen colour, so each newly loaded student starts from the same tool state.
	 */
	private void setEnable()
	{
		mBtnPen.setEnabled(true);
		mBtnRed.setEnabled(true);
		mBtnGreen.setEnabled(true);
		mBtnEraser.setEnabled(true);
		mBtnDelete.setEnabled(true);
		
		mBtnPen.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), new float[]{0, 0, 0, 0, 0, 0, 0, 0},2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));		
		mBtnPen.setTextColor(0xffffffff);
		
		mBtnRed.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT, new float[]{0, 0, 0, 0, 0, 0, 0, 0},2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));
		mBtnRed.setTextColor(PlayerUIConstants.ASSESSMENTS_RED_DEFAULT_IC_SELECTED_FC);
	
		mBtnGreen.setBackgroundColor(Color.TRANSPARENT);
		mBtnGreen.setTextColor(PlayerUIConstants.ASSESSMENTS_GREEN_DEFAULT_IC_SELECTED_FC);
		
		GlobalDataManager.getInstance().setPenColor("ff0000");
	}
	/**
	 * Only changes visibility. Enabled state and alpha come from setStateOfPreviousButton and
	 * setStateOfNextButton.
	 */
	private void setNextAndPriviosEnable()
	{
		mBtnPriviouspage.setVisibility(VISIBLE);
		mBtnNextpage.setVisibility(VISIBLE);
	}
	
	private void setNextAndPriviosDisable()
	{
		mBtnPriviouspage.setVisibility(GONE);
		mBtnNextpage.setVisibility(GONE);
	}

	
	/**
	 * Nulls both adapters and clears the page list. update() and onItemClick use the adapters
	 * without null checks, so this must come after their last use.
	 */
	@Override
	public void destroy()
	{
		if(mUseradapter!=null){
			mUseradapter = null;
		}
		if(mClassAdapter!=null){
			mClassAdapter = null;
		}
		if(mAnnotationpages!=null){
			mAnnotationpages.clear();
			mAnnotationpages = null;
		}
	}

	/**
	 * A class tap swaps in that class's sorted students, clears the student selection, hides the
	 * pen tools and resets the button label. A student tap switches review to that student.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent.getId() == mLstClassList.getId())
		{
			mClassAdapter.notifyDataSetInvalidated();
			mUserList = getUsers(mClassList.get(position).getStudentList());
			Collections.sort(mUserList, new AlphanumComparator()
			{
				public int compare(Object o1, Object o2)
				{

					return super.compare(((IUser) o1).getDisplayName().toUpperCase(), ((IUser) o2).getDisplayName().toUpperCase());
				}
			});
			mUseradapter.setdata(mUserList);
			mUseradapter.setSelected(-1);
			mUseradapter.notifyDataSetChanged();
			mClassAdapter.notifyDataSetInvalidated();
			mAssessmentPenLayout.setVisibility(View.INVISIBLE);
			mBtnStudent.setText(getResources().getString(R.string.teacher_review_select_student_text));
		}
		else if (parent.getId() == mLstUserList.getId())
		{
			// Runs before mCurrentUserID is overwritten and before the global marks are cleared,
			// so pending marks go to the previously picked student. On the first pick the ID is
			// still 0, but the marks are normally empty then.
			sendTeacherData();
			mCurrentUserID = mUserList.get(position).getUserID();
			mCurrentUserName = mUserList.get(position).getUserName();
			String firstName = mUserList.get(position).getFirstName();
			String lastName = mUserList.get(position).getLastName();
			// Example: "Ann" and "Lee" give "Ann Lee". In Java a null part is concatenated as
			// "null".
			String finalName = firstName+" "+lastName;
			mBtnStudent.setText(finalName);
			mUseradapter.setSelected(position);
			mUseradapter.notifyDataSetInvalidated();
			// The previous student's marks are dropped and the page is refreshed before the new
			// fetch, so old marks are not shown while waiting.
			GlobalDataManager.getInstance().getAssessmentPenMarks().clear();
			GlobalDataManager.getInstance().refreshAssestOnPage();
			sendRequestForUserData(mCurrentUserID);
		}
		
	}
	
	/**
	 * Confirmed delete: it restores the pen-mode look, flags the selected strokes as deleted,
	 * sends the current pen and link data to the removal service, and only then clears the
	 * selection. deleteSelectedPenTools iterates that selection, so the clear must come after it.
	 */
	@Override
	public void onPostiveClick(Object obj) {
		GlobalDataManager.getInstance().setPenDeleteMode(false);
		mPentoolEnableMode = true;
		mBtnEraser.setBackgroundColor(Color.TRANSPARENT);
		mBtnPen.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), new float[]{0, 0, 0, 0, 0, 0, 0, 0},2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));			
		mBtnPen.setTextColor(0xffffffff);
		mBtnEraser.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));

		mBtnGreen.setEnabled(true);
		mBtnRed.setEnabled(true);
		mBtnDelete.setEnabled(false);

		// Sets each selected stroke as submitted with mode "D", so getPenData includes it in the
		// removal request if it has points.
		deleteSelectedPenTools();

		KitabooServiceAPI.getObject().getServiceAdapter().removeUserCollaborationData(
				UserController.getInstance(getContext()).getUserVO().getToken(),
					GlobalDataManager.getInstance().getLocalBookData().getBookID(),
						getPenData(), getLinkData(), this);

		GlobalDataManager.getInstance().getSelectedPenPathVos().clear();	
	}
	
	/**
	 * Leaves delete mode and falls back to the pen. The stroke selection is left as it is.
	 */
	@Override
	public void onNegativeClick(Object obj)
	{
		toggleEraser(true);
	}
	
	/**
	 * This method will call to mark pen collection data as delete.
	 * */	

	private void deleteSelectedPenTools(){
				
		// A selected stroke is flagged only if some page's pen collection contains it. The check
		// uses that list's contains, so it depends on PentoolVO equality.
		for(int i=0 ; i<GlobalDataManager.getInstance().getAssessmentPenMarks().size();i++){
			ArrayList<PentoolVO> pentoolColl = ((UserPageVO) GlobalDataManager.getInstance().getAssessmentPenMarks().get(i)).getPenColl();
			for (PentoolVO tmpItem : GlobalDataManager.getInstance().getSelectedPenPathVos()) {
				if (pentoolColl.contains(tmpItem)) {					
					tmpItem.setIsSubmitted(true);
					tmpItem.setMode("D");
				}
			}
		}
	}
	/**
	 * In review mode with the holder open, the flag-1 animation is immediately replaced by the
	 * flag-0 one, and the arrows end hidden. The label then shows the stored user name rather than
	 * the first-and-last name set on pick. Outside review mode the panel is hidden. The superclass
	 * is called last.
	 */
	@Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
		if (GlobalDataManager.getInstance().isReviewMode() && mStudentandclassholder.isShown())
		{
			AnimationClass an = new AnimationClass(mContext, mStudentandclassholder, 200, 1);
			mStudentandclassholder.startAnimation(an);
			if(mAnnotationpages != null && !mAnnotationpages.isEmpty()){
				setNextAndPriviosEnable();
			}
			AnimationClass an1 = new AnimationClass(mContext, mStudentandclassholder, 200, 0);
			mStudentandclassholder.startAnimation(an1);
			setNextAndPriviosDisable();
			
			if (mCurrentUserName!=null) {
				mBtnStudent.setText(mCurrentUserName);
			}
			
		}
		else if (!GlobalDataManager.getInstance().isReviewMode())
		{
			setVisibility(View.GONE);
		}
	    super.onConfigurationChanged(newConfig);
    }

	/**
	 * Starts from the default item-height dimension in pixels. More than four items returns a flat
	 * 300. Otherwise it adds each row's measured height: a 40 px base with three 50 px rows gives
	 * 190. On an exception it returns the sum reached so far.
	 */
	private int getItemHeightofListView(ListView listView, int itemCount) {
		int listviewElementsheight = (int)mContext.getResources().getDimension(R.dimen.teacherassesment_list_item_default_height);
		try{
			ListAdapter mAdapter = listView.getAdapter();
			if ( itemCount > 4 ){
				listviewElementsheight = 300; 
			}else{
				for ( int i = 0; i < itemCount; i++ ){
					View childView = mAdapter.getView(i, null, listView);
					// UNSPECIFIED on both axes lets each row report its natural size, without a
					// parent limit.
					childView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					listviewElementsheight += childView.getMeasuredHeight();
				}
			}
	    } catch (Exception e) {
	    	if(Constants.IS_DEBUG_ENABLED) {
	    		e.printStackTrace();
	    	}
	    }
	    return listviewElementsheight;
	}

	/**
	 * Handles only the annotation fetch and the token refresh. Other replies, such as the submit
	 * and removal calls, fall through with no action.
	 */
	@Override
	public void requestCompleted(IServiceResponse response)
	{
		if(response!=null)
		{
			if (response.getResponseRequestType().equals(Constants.SERVICETYPES.FETCHSTUDENTANNOTATIONS))
			{
				FetchStudentDataServiceResponse responseObj = (FetchStudentDataServiceResponse) response;

				// Each fetch replaces the pages and restarts at the first one.
				mAnnotationpages = responseObj.getUserpageList();
				mCurrentPageNo = 0;

				// No pages: it hides the arrows and pen tools, stores the empty list globally,
				// reloads the current page and shows a short centred toast.
				if (mAnnotationpages.isEmpty())
				{
					setNextAndPriviosDisable();
					GlobalDataManager.getInstance().setAssessmentData(mAnnotationpages);
					GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID(), true, 25);
					GlobalDataManager.getInstance().broadcastRefresh();
					DialogUtils.displayToastAtCustomizePosition(getContext(), getResources().getString(R.string.validation_empty_data), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 200);
					mAssessmentPenLayout.setVisibility(View.INVISIBLE);
				}
				else
				{
					setNextAndPriviosEnable();
					setStateOfPreviousButton();
					setStateOfNextButton();
					GlobalDataManager.getInstance().setAssessmentData(mAnnotationpages);

					// Collapses the student/class holder if it is still open, so the first
					// annotated page is visible.
					if (mStudentandclassholder.isShown())
					{
						AnimationClass an = new AnimationClass(mContext, mStudentandclassholder, 200, 1);
						mStudentandclassholder.startAnimation(an);
					}
					GlobalDataManager.getInstance().getLocalBookData().setCurrentTeacherAssesment(mCurrentPageNo);
					// Jumps the book to the first annotated page by converting its folio ID to a
					// page ID.
					int pageID = GlobalDataManager.getInstance().getLocalBookData().getCurrPageIDByDisplayNum(mAnnotationpages.get(mCurrentPageNo).getFolioID());
					GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 26);
					GlobalDataManager.getInstance().refreshAssestOnPage();
					GlobalDataManager.getInstance().broadcastRefresh();
					mAssessmentPenLayout.setVisibility(View.VISIBLE);
					// Runs after the pen layout was made visible, so the teacher pen-review
					// setting can still hide it.
					if(getResources().getBoolean(R.bool.show_highlight_search))
					{
						appllySetting();
					}
					setEnable();
				}
				mProgressDialog.dismiss();
			}
			else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
			{
				RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
				DBController.getInstance(mContext).getManager().updateUserToken(responseObj.getUserVO());
				// The callback type is the failed request's name, as passed by
				// requestErrorOccured. Only a failed annotation fetch is retried, using the
				// current student ID and the refreshed token.
				if (responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.FETCHSTUDENTANNOTATIONS.toString()))
				{
					sendRequestForUserData(mCurrentUserID);
				}
			}
		}
	}

	/**
	 * Dismisses the wait dialog first. A session-expiry code with auto log-off enabled shows the
	 * expiry alert. Without auto log-off, a session expiry from any request other than the refresh
	 * itself triggers a token refresh and returns early. A failed refresh shows a toast. The page
	 * arrows are hidden at the end.
	 */
	@Override
	public void requestErrorOccured(ServiceException exception)
	{
		mProgressDialog.dismiss();
		if (exception != null)
		{
			ServiceException exceptionObj = exception;
			if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty())
			{
				// Only the first entry of the invalid-field map is examined, so the result depends
				// on that map's iteration order.
				Map.Entry<String, Integer> entry = (Map.Entry) exceptionObj.getInvalidFields().entrySet().iterator().next();
				if (UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE)
				{
					showSessionExpiredAlert();
				}
				else if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE && !exception.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
				{
					// Passes the failed request's type as the callback type, which
					// requestCompleted checks to decide whether to retry the fetch.
					KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(mContext).getUserVO().getToken(), exception.getResponseRequestType().toString(), this);
					return;
				}
			}
			if (exception.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
			{
				DialogUtils.displayToast(mContext, getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
			}

			
		}
		setNextAndPriviosDisable();
	}

	/**
	 * This method is used to show Session Expired dialog.
	 * */
	public void showSessionExpiredAlert()
	{
		// Shows a single-button alert built on a new, unattached View. Its OK action logs out the
		// current user by ID in the database and starts the launcher activity.
		DialogUtils.showOKAlert(new View(mContext), 1, mContext, getResources().getString(R.string.alert_error), getResources().getString(R.string.alert_session_expired), new OnDialogOkActionListner()
		{
			@Override
			public void onOKClick(View v) {

				DBController.getInstance(mContext).getManager().logoutUserByID(UserController.getInstance(mContext).getUserVO().getUserID());
				Utils.startLauncherActivity(mContext);
			}
		});

	}
}
