/*
 * Shows one highlight or note together with its comment thread, and lets the user add a comment
 * through a popup. The constructor inflates the layout, wires the back and post controls and
 * builds the popup, but nothing is displayed until setUgcItemData supplies a HighlightVO. That
 * method fills the header, colours the note icon by ownership and importance, decides whether the
 * comment bar shows, and builds the list. Posting appends a CommentsVO to the same HighlightVO,
 * marks it for sync, saves it through the database manager with this view as the completion
 * listener, and rebuilds the list.
 */
package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.thumbnails.QuickAction;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.lang.reflect.Field;

public class UGCItemCommentsScreen extends LinearLayout implements View.OnClickListener,IDBActionCompleteListener
{
	private Typeface 			mTypeFace;  
	private TextView 			mTxttitle,mChapterName,mTxtdate,mTxtdata;
	private TextView 			mBackBtnArrow,mTxtcommentNo;
	private Context 			mContext;
	private View 				mView;
	private LinearLayout 		mBackButtonHolder;
	private LayoutInflater 		mInflater;
	private RelativeLayout 		mProgressContainer,mBottomBarHolder;
	private UGCBaseDataFragment mUgcHolder;
	private ScrollView 			mMembersListCollHolder;
	private LinearLayout 		mCommentList;
	/**
	 * The highlight on screen; null until setUgcItemData runs, and both the post handler and
	 * prepareLists read it.
	 */
	private HighlightVO 		mCommentData = null;
	private TextView 			mImgnotetype;
	/**
	 * Looked up on this view rather than on mView; inflate with a root returns that root, so both
	 * find the same child.
	 */
	private final View 			mDivider4;
	/**
	 * Anchor the comment popup is shown against.
	 */
	private View 				mGotoPopupAnchor;
	/**
	 * Popup that holds the real comment entry field and post button, separate from the same-id
	 * views in this layout.
	 */
	private QuickAction 		mQuickActionPage;
	private Button 				mBtnPost;
	/**
	 * Inline field in this layout; tapping it opens the popup instead of taking input here.
	 */
	private TextView 			mTvPost = null;

	
	public UGCItemCommentsScreen(Context context, UGCBaseDataFragment ugcHolder,View anchor) 
	{
	    super(context);
	    mContext = context;
	    mUgcHolder = ugcHolder;
	    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mView = mInflater.inflate(R.layout.comment_ugcitem_layout, this);
		// Color.parseColor throws IllegalArgumentException if the stored setting is not a colour
		// string.
		mView.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext())
				.getUserSettings().getReaderMenuSelection()));

		

	    mBackButtonHolder = (LinearLayout)mView.findViewById(R.id.backBtnHolder);		
		mBackButtonHolder.setOnClickListener(this);
		
		mBackBtnArrow = (TextView)mView.findViewById(R.id.backBtnTV);
		mBtnPost =  (Button)mView.findViewById(R.id.btnPost);
		mBtnPost.setOnClickListener(this);
		

	    // Other views
	    mProgressContainer = (RelativeLayout)mView.findViewById(R.id.progressContainer);
		mTxttitle=(TextView)mView.findViewById(R.id.txttitle);
		mChapterName=(TextView)mView.findViewById(R.id.txtChapterName);
		mTxtdate=(TextView)mView.findViewById(R.id.txtdate);
		mTxtdata=(TextView)mView.findViewById(R.id.txthighlightdata);
	    mBottomBarHolder = (RelativeLayout)mView.findViewById(R.id.bottomBtnsHolder);
		mDivider4=findViewById(R.id.divider4);
		mImgnotetype=(TextView)mView.findViewById(R.id.btnresourcetype);
		
		mMembersListCollHolder = (ScrollView)mView.findViewById(R.id.membersListCollHolder);
		mCommentList = (LinearLayout)mView.findViewById(R.id.commentList);
		mTvPost = (TextView)mView.findViewById(R.id.edtPostId);
		mTxtcommentNo = (TextView)mView.findViewById(R.id.commentTV);
		mGotoPopupAnchor = (View)mView.findViewById(R.id.gotoPopupAnchor);
	    
		
	    // Must run after the lookups above, since it styles mImgnotetype and mBackBtnArrow.
	    setUpIconFonts();
	    
		// Custom cursor drawable via reflection; failures are ignored
		try 
		{
			// Reflection points the field's private cursor resource at R.drawable.cursor; any
			// exception is swallowed, so the platform default cursor remains.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(mTvPost, R.drawable.cursor);
		} catch (Exception ignored) 
		{
		}
	    
		mQuickActionPage = new QuickAction(mContext);
		// This layout provides the edtPostId and btnPost fetched from the popup further down.
		mQuickActionPage.setAlertLayout(R.layout.comment_bottom_bar);
		mQuickActionPage.getDialog().setCanceledOnTouchOutside(true);
		mQuickActionPage.getDialog().setCanceledOnTouchOutside(true);

		mTvPost.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				try 
				{
					// The inline controls are hidden while the popup is open; the dismiss listener
					// makes them visible again.
					mQuickActionPage.show(mGotoPopupAnchor);
					mBtnPost.setVisibility(View.INVISIBLE);
					mTvPost.setVisibility(View.INVISIBLE);
					
				} catch (Exception e) 
				{
					e.printStackTrace();
				}

			}
		});
		
		mQuickActionPage.setOnDismissListener(new QuickAction.OnDismissListener(){
			@Override
			public void onDismiss() 
			{
			
				mTvPost.setText("");
				mBtnPost.setVisibility(View.VISIBLE);
				mTvPost.setVisibility(View.VISIBLE);
			}
			
		});		
		
		// Fetched from the popup, so these are not mTvPost and mBtnPost even though the ids match.
		final EditText edtPost = (EditText) mQuickActionPage.findViewById(R.id.edtPostId);
		final Button ib = (Button) mQuickActionPage.findViewById(R.id.btnPost);
		ib.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// Blank or whitespace-only text adds no comment, but the steps after the block
				// still run, so the highlight is still marked unsynced and saved.
				if (mCommentData != null)
				{
					if (mCommentData != null && edtPost != null && !edtPost.getText().toString().trim().equalsIgnoreCase(""))
					{
						CommentsVO commnetVo = new CommentsVO();
						commnetVo.setCommentData(edtPost.getText().toString().trim());
						commnetVo.setDateTime(Utils.getDateTime());
						commnetVo.setUserID(UserController.getInstance(mContext).getUserVO().getUserID());
						commnetVo.setDisplayName(UserController.getInstance(mContext).getUserVO().getDisplayName());
						mCommentData.getCommentVos().add(commnetVo);
					}

				}
				edtPost.setText("");

				//sync status set to false
				mCommentData.setSyncStatus(false);

				// A highlight with UGCID 0 is saved with mode "N"; any other id, for example 57,
				// gets "M".
				if(mCommentData.getUGCID()==0)
				{
					mCommentData.setMode("N");
				}
				else
				{
					mCommentData.setMode("M");
				}
				
				//updating new comment in DB
				DBController.getInstance(mContext).getManager().updateHighlight(mCommentData, UserController.getInstance(mContext).getUserVO().getUserID(),GlobalDataManager.getInstance().getLocalBookData().getBookID(),UGCItemCommentsScreen.this);

				//updating new comment screen
				prepareLists();	
				
				// The keyboard is hidden using the popup's field, which is the one that had focus.
				Utils.hideKeyboard(mContext, edtPost);
				
				// Visibility is restored here as well as in the dismiss listener, so the inline
				// controls come back after a post.
				mBtnPost.setVisibility(View.VISIBLE);
				mTvPost.setVisibility(View.VISIBLE);

				
				mQuickActionPage.dismiss();
			}
		});


		
	}

	

	
	/**
	 * Only the back holder is handled; it hands control back to the owning fragment's main screen.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == mBackButtonHolder.getId()) 
		{
			mUgcHolder.openMainScreen();
	
		}
	}	
	/**
	 * Applies the icon font to the note-type and back-arrow labels and sets the back arrow's glyph
	 * and colour.
	 */
	private void setUpIconFonts() 
	{
		mTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));

		mImgnotetype.setTypeface(mTypeFace);
		mImgnotetype.setAllCaps(false);


		mBackBtnArrow.setTypeface(mTypeFace);
		mBackBtnArrow.setAllCaps(false);
		mBackBtnArrow.setText(PlayerUIConstants.UD_SHARE_UGC_ITEM_BACK_IC_TEXT);
		mBackBtnArrow.setTextColor(PlayerUIConstants.UD_SHARE_UGC_ITEM_BACK_IC_FC);
	}
	
	
	/**
	 * Stores the item and redraws from it; a null item is stored but leaves every view as it was.
	 */
	public void setUgcItemData(HighlightVO vo) 
	{
		mCommentData = vo;
		
		if(mCommentData!=null)
		{
			mTxttitle.setTypeface(mTxttitle.getTypeface(), Typeface.ITALIC);
			
			mTxttitle.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));

			mChapterName.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
			
			mTxtdate.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
			
			mTxtdata.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));

			
			// The header is filled only when the note text is non-empty; for a plain highlight,
			// the title, chapter, date and icon keep whatever they showed before.
			if(!mCommentData.getNoteData().equals(""))	
			{
				mTxttitle.setText(mCommentData.getHighlightedText());

					mChapterName.setText(getResources()
							.getString(R.string.ugc_mydata_chapter_label)
							+ " "
							+ mCommentData.getChapterName());

				mTxtdate.setText(Utils.getDateInLocalFormat(mCommentData.getDateTime(), "hh:mm a dd MMM yyyy"));

				mImgnotetype.setText("V"); 

				boolean isEditEnabled = false;
				// Only the creator gets the editable colours (important or normal); every other
				// viewer gets the read-only colours.
				if (mCommentData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID())
				{
					isEditEnabled = true;
				}

				if (isEditEnabled)
				{
					if (mCommentData.isImportant())
					{
						mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
						mImgnotetype.setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_BGC);
					}
					else
					{
						mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
						mImgnotetype.setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_BGC);
					}
				}
				else
				{
					mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_FC);
					mImgnotetype.setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_BGC);
				}

				mTxtdata.setVisibility(View.VISIBLE);
				mTxtdata.setText(mCommentData.getNoteData());
			}

			
			mMembersListCollHolder.setVisibility(View.VISIBLE);
			mProgressContainer.setVisibility(View.GONE);
			

			// The comment bar shows for the "INSTRUCTOR" role, or for anyone when comments exist;
			// a different role with zero comments sees it hidden.
			if (UserController.getInstance(mContext).getUserVO().getRoleName().equals("INSTRUCTOR") 
					||  mCommentData.getCommentVos().size() > 0)
			{
				mBottomBarHolder.setVisibility(View.VISIBLE);
				mDivider4.setVisibility(View.VISIBLE);
			}
			else
			{
				mBottomBarHolder.setVisibility(View.GONE);
				mDivider4.setVisibility(View.GONE);
			}
			
			prepareLists();
		
		}
		
	}

	

	/**
	 * Rebuilds the whole list on each call, one UgcCommentListItem per comment, and takes the
	 * count from the children added; three comments give the label plus "(3)".
	 */
	private void prepareLists()
	{
		mCommentList.removeAllViews();
		
		mTxtcommentNo.setText(mContext.getResources().getString(R.string.TotalComments));
	    for (CommentsVO commentVO : mCommentData.getCommentVos())
	    {
	      UgcCommentListItem  ucli = new UgcCommentListItem(mContext,commentVO);
	      mCommentList.addView(ucli);
	    }
	    
	    mTxtcommentNo.setText(mContext.getResources().getString(R.string.TotalComments)+"(" + mCommentList.getChildCount() + ")");
	}


	/**
	 * Lets the owner close the comment popup from outside, for example when leaving this screen.
	 */
	public void closeQuickactionBarAlert()
	{
		if (mQuickActionPage != null)
		{
			mQuickActionPage.dismiss();
		}
	}



	/**
	 * Completion callback from the database update; it does nothing, since the list is already
	 * rebuilt right after the update call.
	 */
	@Override
	public void shouldRefreshPage()
	{

	}


}
