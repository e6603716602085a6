/*
 * Builds a panel that lets the reader pick classmates to share a sticky note with, grouping one
 * class's members into a teacher section and a student section. Classes come from
 * GlobalDataManager's class list and the current user from UserController. setData picks the first
 * class and fills the list, and the spinner's selection handler rebuilds the list for another
 * class. Ticked rows are folded into the note's share-id set by updateSharedUserList, which runs
 * silently on each class switch and again on Share, and only then notifies the listener.
 */
package com.rentalio.bookreader.views.stickynote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.mydata.ClassesSpinnerAdapter;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.ListItemUserDAO;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.interfaces.IUser;

import java.util.ArrayList;
import java.util.HashSet;

public class StickyNoteShareDialog extends RelativeLayout implements View.OnClickListener,AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener 
{
	Context _context;
	private LayoutInflater inflater;
	private View _view;
	private HighlightVO _noteVO;
	private ListView _sharingMiddleContainer;
	private RelativeLayout _progressContainer;
	private RelativeLayout _mainContainer;
	private TextView _cancelBtn;
	private TextView _backBtn;
	private TextView _shareBtn;
	private TextView mNoUserInGroup;
	
	
	private IStickyNoteShareSettingListener mListener;
	
	/**
	 * Class whose members fill the list; updateSharedUserList reads its member list when it
	 * expands a ticked teacher row, so it must match _sharedUserlist.
	 */
	private UserClassVO _selectedClassDAO = null;
	
	private Spinner _classesSpinner;	
	private RelativeLayout _classesDropDownContainer;
	private ClassesSpinnerAdapter _classesSpinnerAdp;
	private StickyNoteShareAdapter _adapter;
	/**
	 * Rows currently shown, section headers followed by their users as built by prepareLists; null
	 * until a non-empty class list has been seen.
	 */
	private ArrayList<ListItemUserDAO> _sharedUserlist;
	/**
	 * Inflates the layout into this view, wires Cancel and Back, fills the class spinner, then
	 * styles the view and loads the note. Share gets its listener later, in setData, and only when
	 * at least one class exists.
	 */
	public StickyNoteShareDialog(Context p_context,IStickyNoteShareSettingListener p_listener, HighlightVO p_noteVO) 
	{
		super(p_context);
		this._context=p_context;
		this.mListener=p_listener;
		inflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_view = inflater.inflate(R.layout.player_note_popup_share, this);
		_mainContainer=(RelativeLayout) _view.findViewById(R.id.mainContainer);
		_cancelBtn=(TextView) _view.findViewById(R.id.sharingBtnCancel);
		_cancelBtn.setOnClickListener(this);
		_shareBtn=(TextView) _view.findViewById(R.id.sharingBtnShare);		
		_backBtn=(TextView) _view.findViewById(R.id.backBtnTV);
		_backBtn.setOnClickListener(this);
		mNoUserInGroup=(TextView) _view.findViewById(R.id.noUserInGroup);
		_classesDropDownContainer=(RelativeLayout) _view.findViewById(R.id.classesDropDownContainer);
		_classesSpinner=(Spinner) _view.findViewById(R.id.classesSpinner);
		_sharingMiddleContainer=(ListView) _view.findViewById(R.id.note_share_middle_container);
		_progressContainer=(RelativeLayout) _view.findViewById(R.id.progressContainer);
		_classesSpinnerAdp = new ClassesSpinnerAdapter(getContext());
		_classesSpinnerAdp.setData(GlobalDataManager.getInstance().getLocalBookData().getClassList());

		  _classesSpinner.setAdapter(_classesSpinnerAdp);
		  _classesSpinner.setOnItemSelectedListener(this);
		  // Only users whose role matches INSTRUCTOR, ignoring case, see the class picker;
		  // everyone else stays on the first class chosen in setData.
		  if (UserController.getInstance(_context).getUserVO().getRoleName()
					.equalsIgnoreCase("INSTRUCTOR"))
		  {
			  _classesDropDownContainer.setVisibility(View.VISIBLE);
		  }else
		  {
			  _classesDropDownContainer.setVisibility(View.GONE);
		  }
		
		setUpIconFonts();
		setthemeColor();
		setData(p_noteVO);
	}
	
	private void setthemeColor() {
		
		// The radius array holds an x and a y radius for each of the four corners, all 22.
		// Color.parseColor throws IllegalArgumentException if a stored setting is not a valid
		// colour string.
		_mainContainer.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderMenuSelection()), new float[]{22,22,22,22,22,22,22,22}, 1, Color.BLACK));
		((TextView)_view.findViewById(R.id.sharewithmetitle)).setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderFont()));
		_cancelBtn.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderFont()));
		_shareBtn.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderFont()));
		_backBtn.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderFont()));

		
	}

	private void setUpIconFonts()
	{
				Typeface faceIcon = Typefaces.get(getContext(), getContext().getResources().getString(R.string.kitaboo_font_file_name));
				_backBtn.setTypeface(faceIcon);
				// The back button's text is an icon-font glyph, and an all-caps transformation
				// would turn it into a different character.
				_backBtn.setAllCaps(false);
				_backBtn.setText(PlayerUIConstants.NOTE_SHARE_BACK_ARROW_IC_TEXT);
	}

	/**
	 * Stores the note and shows the first class's members. With a null or empty class list, Share
	 * gets no listener and _sharedUserlist keeps its earlier value, which is null on the first
	 * call, so the empty-view message is shown.
	 */
	public void setData(final HighlightVO  p_noteVO) 
	{
			this._noteVO=p_noteVO;
			
			if (GlobalDataManager.getInstance().getLocalBookData().getClassList() != null
					&& GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0)
			{
				
				// The first class stands selected until the spinner (shown to instructors only) picks another.
				_selectedClassDAO = (UserClassVO) GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0);
				_sharedUserlist=prepareLists(_selectedClassDAO,_noteVO);
				setShareButtonClickListner(true);
			}else
			{
				setShareButtonClickListner(false);
			}
			
		if(_sharedUserlist!=null && _sharedUserlist.size()>0)
		{
			
			_adapter = new StickyNoteShareAdapter(getContext(),_sharedUserlist);
			_sharingMiddleContainer.setAdapter(_adapter);
			_sharingMiddleContainer.setDivider(null); 
			_sharingMiddleContainer.setDividerHeight(-1); 
			_sharingMiddleContainer.setOnItemClickListener(this);
		}else
		{
			// setEmptyView makes the ListView show mNoUserInGroup while its adapter is absent or
			// empty.
			_sharingMiddleContainer.setEmptyView(mNoUserInGroup);
			_sharingMiddleContainer.getEmptyView().setVisibility(View.VISIBLE);
		}
		
		_cancelBtn.setEnabled(true);
		
	}

	

	@Override
	public void onClick(View p_view) {

		if(p_view.getId()==_backBtn.getId()){
			// Back and Cancel disable themselves so a second tap cannot notify the listener twice;
			// resetEnable turns them back on.
			_backBtn.setEnabled(false);
			mListener.onStickyNoteShareSettingCancelClick();
		}else if(p_view.getId()==_cancelBtn.getId()){
			_cancelBtn.setEnabled(false);
			mListener.onStickyNoteShareSettingCancelClick();
			
		}else if(p_view.getId()==_shareBtn.getId()){
			updateSharedUserList(true);
		}
		
	}
	
	/**
	 * Adds the ids of all ticked rows to the note's share set, a HashSet, so re-adding an already
	 * shared id has no effect. The listener is told only when at least one row was ticked and
	 * isSaveInDB is true; class switches pass false, which keeps the ticks without saving.
	 */
	private void updateSharedUserList(boolean isSaveInDB)
	{
		boolean isReturn=false;
		if(_noteVO!=null && _sharedUserlist!=null && _sharedUserlist.size()>0 )
		{
			for (ListItemUserDAO vo : _sharedUserlist) {
				
				if(vo.isSelected())
				{
					// A selected teacher entry shares the note with every instructor of the class
					if(vo.getRoleName().equalsIgnoreCase("INSTRUCTOR"))
					{
						// Any ticked row whose role is INSTRUCTOR, the Teacher header included,
						// shares with every instructor in the class rather than with that row's id
						// alone; a class with instructors 3 and 9 adds both ids.
						for (IUser userData : _selectedClassDAO.getStudentList()) {
							if (userData.getRoleName().equalsIgnoreCase(
									"INSTRUCTOR")) {
								// Ids are narrowed to int to fit the Integer set, so an id above
								// Integer.MAX_VALUE would wrap.
								_noteVO.getUserShareColl().add((int)userData.getUserID());
								isReturn=true;
							}
						}
					}else
					{
						_noteVO.getUserShareColl().add((int) vo.getUserID());
						isReturn=true;
					}	
					if (!_shareBtn.isEnabled())
					{
						setDoneClickable();
					}
				}
				
			}
		}
		if(isReturn)
		{
			if (isSaveInDB) 
			{
				mListener.onStickyNoteShareSettingShareClick();
			}	
		}
		
	}
	
	
	
	/**
	 * Folds the old class's ticks into the note before switching, so prepareLists already sees
	 * them as shared in the new class. For example, ticking user 15 in class A and then picking
	 * class B puts 15 in the share set; returning to A shows 15 ticked and disabled.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if (GlobalDataManager.getInstance().getLocalBookData().getClassList()
				.size() > 0) 
		{
			
			updateSharedUserList(false);
			_selectedClassDAO = (UserClassVO) GlobalDataManager.getInstance().getLocalBookData()
					.getClassList().get(position);
			 _sharedUserlist=prepareLists(_selectedClassDAO,_noteVO);
			
			// The adapter is created here only when setData found no users; after that it is
			// reused and given the new rows.
			if(_adapter==null)
			{
				_adapter = new StickyNoteShareAdapter(getContext(),_sharedUserlist);
				_sharingMiddleContainer.setAdapter(_adapter);
				_sharingMiddleContainer.setDivider(null); 
				_sharingMiddleContainer.setDividerHeight(-1); 
				_sharingMiddleContainer.setOnItemClickListener(this);
			}
			_sharingMiddleContainer.setEmptyView(mNoUserInGroup);
			_adapter.setData(_sharedUserlist);
			_adapter.notifyDataSetChanged();
		}
	
	}

	@Override
	public void onNothingSelected(AdapterView<?> p_parent) {
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> p_parent, View p_view, int p_position, long p_id) {
	}
	
	/**
	 * Share is enabled at full opacity when any row is ticked, otherwise disabled at half opacity.
	 * This runs only from updateSharedUserList, and only while Share is disabled.
	 */
	private void setDoneClickable()
	{
		if (!(checkForShareNote()))
		{
				_shareBtn.setEnabled(false);
				_shareBtn.setAlpha(0.5f);
		
		} else if (checkForShareNote()) 
		{
			_shareBtn.setEnabled(true);
			_shareBtn.setAlpha(1.0f);
		}
	}
	
	/**
	 * Stops at the first ticked row; an empty list returns false.
	 */
	private boolean checkForShareNote() {

		boolean isReturn=false;

		for (ListItemUserDAO vo : _sharedUserlist) {
			if(vo.isSelected())
			{
				isReturn=true;	
				break;
			}
		}
		return isReturn;
	
	}
	
	/**
	 * Detaching the listener leaves Share visible but inert when there is no class to share with.
	 */
	private void setShareButtonClickListner(boolean state)
	{
		if (state)
		{
			_shareBtn.setOnClickListener(this);
			
		} else 
		{
			_shareBtn.setOnClickListener(null);
		}
	}

	public void resetEnable() {
		_cancelBtn.setEnabled(true);
		_backBtn.setEnabled(true);
	}
	
	
	/**
	 * Builds one class's rows in this order: Teacher header, teachers, Student header, students. A
	 * header appears only when its section has users. The current user is left out by id. Entries
	 * already in the note's share set start ticked and disabled, so an existing share cannot be
	 * unticked.
	 */
	public ArrayList<ListItemUserDAO> prepareLists(
			UserClassVO userClassVO,HighlightVO noteVO) {
		ArrayList<ListItemUserDAO> studentList = new ArrayList<ListItemUserDAO>();
		ArrayList<ListItemUserDAO> teacherList = new ArrayList<ListItemUserDAO>();
		ArrayList<ListItemUserDAO> listItem = new ArrayList<ListItemUserDAO>();

		for (int i = 0; i < userClassVO.getStudentList().size(); i++) 
		{
			if (UserController.getInstance(_context).getUserVO()
					.getUserID() != userClassVO.getStudentList().get(i)
							.getUserID()) 
			{
				ListItemUserDAO userDao = getListItemUserDAO(userClassVO
						.getStudentList().get(i));
				
				userDao.setSelected(getHighlightSharedChecked(userDao.getUserID(),noteVO.getUserShareColl()));
				
				if(userDao.isSelected())
				{
					userDao.setEnabled(false);
				}
				// LEARNER, in any case, goes to students. Other roles become teachers only when
				// the current user's role is not exactly "INSTRUCTOR", so instructors see no
				// teacher section.
				if (userDao.getRoleName().equalsIgnoreCase(
						"LEARNER")) {
					studentList.add(userDao);
				} else if (!UserController.getInstance(
						_context).getUserVO().getRoleName()
						.equals("INSTRUCTOR")) 
				{
					teacherList.add(userDao);
				}
			}
		}
		if (teacherList.size() > 0) 
		{
			// Section header; its selection state follows the first instructor of the class
			ListItemUserDAO listItemUserDAO = new ListItemUserDAO();
			listItemUserDAO.setDisplayName(_context.getResources().getString(
					R.string.teacher));
			listItemUserDAO.setSection(true);
			listItemUserDAO.setRoleName("INSTRUCTOR");
			// The header's tick follows the first INSTRUCTOR in the full member list, which may be
			// the current user. If none is found, the id stays 0 and is looked up as such.
			long userID=0;
			for (IUser userData : userClassVO.getStudentList()) 
			{
				if (userData.getRoleName().equalsIgnoreCase(
						"INSTRUCTOR")) 
				{
					userID=userData.getUserID();
					break;
				}
			}
			listItemUserDAO.setSelected(getHighlightSharedChecked(userID,noteVO.getUserShareColl()));
			if(listItemUserDAO.isSelected())
			{
				listItemUserDAO.setEnabled(false);
			}
			listItem.add(listItemUserDAO);
			for (ListItemUserDAO userData : teacherList) 
			{
				
				listItem.add(userData);
			}

		}

		// No tick state is computed for the Student header. Its role is set after it is added,
		// which still changes the same object.
		if (studentList.size() > 0) 
		{
			ListItemUserDAO listItemUserDAO = new ListItemUserDAO();
			listItemUserDAO.setDisplayName(_context.getResources().getString(
					R.string.student));
			listItemUserDAO.setSection(true);
			listItem.add(listItemUserDAO);
			listItemUserDAO.setRoleName("LEARNER");
			for (ListItemUserDAO userData : studentList) 
			{
				
				listItem.add(userData);
			}
		}
		return listItem;
	}
	
	/**
	 * Copies an IUser's fields into a fresh list row; prepareLists sets the selection and enabled
	 * state afterwards.
	 */
	private ListItemUserDAO getListItemUserDAO(
			IUser iUser) {

		ListItemUserDAO tempUserDao = new ListItemUserDAO();
		tempUserDao.setUserID(iUser.getUserID());
		tempUserDao.setFirstName(iUser.getFirstName());
		tempUserDao.setLastName(iUser.getLastName());
		tempUserDao.setEMail(iUser.getEMail());
		tempUserDao.setDisplayName(iUser.getDisplayName());
		tempUserDao.setUserName(iUser.getUserName());
		tempUserDao.setUserPassword(iUser.getPassword());
		tempUserDao.setToken(iUser.getToken());
		tempUserDao.setClientID(iUser.getClientID());
	
		
		tempUserDao.setRoleName(iUser.getRoleName());

		return tempUserDao;
	}


	/**
	 * Scans the set, widening each int id to long and comparing it with the given id. Returns true
	 * on the first match, and false for an empty set.
	 */
	private boolean getHighlightSharedChecked(long iUser,
			HashSet<Integer> shareUserColl) {
		boolean isReturn = false;
		for (int user : shareUserColl) {
			if (user == iUser) {
				isReturn = true;
				break;
			}
		}
		return isReturn;
	}

}
