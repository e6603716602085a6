/*
 * Shows reading analytics for the current book, one class at a time. updateClassesSpinner (also
 * reached through sendPageTrackingData) checks connectivity and fills the class spinner.
 * getClassData asks the service adapter for that class's analytics. requestCompleted feeds the
 * result to updateAnalytics, which shows the first entry's user list in the expandable list, its
 * effort time as text and its coverage in a PieChartView. Views are bound in onCreateView, so the
 * update methods must only run after it. _requestedClass is shared state that lets only the most
 * recent request's reply reach the screen.
 */
package com.rentalio.bookreader.views.analytics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.mydata.ClassesSpinnerAdapter;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchAnalyticsServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.ArrayList;

public class AnalyticsFragment extends Fragment implements AdapterView.OnItemSelectedListener,ExpandableListView.OnGroupExpandListener,View.OnClickListener,IDestroyable,IServiceResponseListener{
	/*-- UI Vars --*/
	private LinearLayout _mainDataHolder;
	private ExpandableListView _list;
	private TextView _txtEffort,_txtmessage;
	private PieChartView _pisView;
	private ProgressBar _progressloading;

	/**
	 * Set to the adapter's group item each time a group in the user list is expanded.
	 */
	private AnalyticsDataVo _currentUser;
	private UserAdapter _userAdapter;


	/*-- Class Chapter Update --*/
	private ClassChapterAdapter _classChapterAdapter;
	private ListView _lstClassChapter;
	private RelativeLayout _classchapterholder;
	/**
	 * Tracks whether the class-chapter panel is open, so that each click in onClick toggles it.
	 */
	private boolean isExpanded=false;
	private Button _imgclassExpand;
	private Spinner _classSpinner;
	private ClassesSpinnerAdapter _classAdapter;
	private LinearLayout _classHolder;
	private Typeface _typeFace;
	/**
	 * Last analytics list received from the server; onItemSelected indexes into it by position.
	 */
	private ArrayList<AnalyticsDataVo> listofvos;
	/**
	 * The class of the newest getClassData call; response callbacks compare against it by
	 * reference.
	 */
	private IClass _requestedClass;
	RelativeLayout _analyticsMainID;
	TextView _txtCoverageHeader,_txtEffortHeader;

	/**
	 * Stores the tool's string form under the "data" argument key before returning the new
	 * fragment.
	 */
	public static AnalyticsFragment newInstance(ToolsAdapter.TOOL tool) {
		AnalyticsFragment fragmentFirst = new AnalyticsFragment();
		Bundle args = new Bundle();
		args.putString("data", tool.toString());
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}
	public AnalyticsFragment() {
	}

	public void sendPageTrackingData(Context context) {
		updateClassesSpinner();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.analytics_main_layout, container, false);
		buildView(view);
		return view;
	}

	/**
	 * Starts with progress visible and the data holder INVISIBLE, so the layout keeps its space
	 * while the first request runs.
	 */
	private void buildView(View view) {
		_typeFace=Typefaces.get(getActivity(), getActivity().getResources().getString(R.string.kitaboo_font_file_name));
		_userAdapter=new UserAdapter(getActivity());

		_progressloading=(ProgressBar) view.findViewById(R.id.progressloading);
		_progressloading.setVisibility(View.VISIBLE);

		_mainDataHolder=(LinearLayout) view.findViewById(R.id.dataholder);
		_mainDataHolder.setVisibility(View.INVISIBLE);


		_txtmessage=(TextView) view.findViewById(R.id.txtmessage);
		_txtmessage.setVisibility(View.GONE);

		_list = (ExpandableListView) view.findViewById(R.id.expandingListUsers);
		_list.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		_list.setOnGroupExpandListener(this);

		_txtEffort=(TextView) view.findViewById(R.id.txtEffort);
		_pisView=(PieChartView) view.findViewById(R.id.cobverageEffort);

		_lstClassChapter=(ListView) view.findViewById(R.id.lstclasschapter);

		_imgclassExpand=(Button) view.findViewById(R.id.btnclassexpand);
		_imgclassExpand.setAllCaps(false);
		_imgclassExpand.setTypeface(_typeFace);
		_imgclassExpand.setText(PlayerUIConstants.TB_ANALAYSTICS_IC_EXPAND_TEXT);

		_classSpinner=(Spinner) view.findViewById(R.id.spinnerClass);

		_classChapterAdapter=new ClassChapterAdapter(getActivity());

		_classchapterholder=(RelativeLayout) view.findViewById(R.id.classchapterholder);

		_analyticsMainID=(RelativeLayout) view.findViewById(R.id.analytics_mainID);

		_txtCoverageHeader=(TextView) view.findViewById(R.id.txtCoverageHeader);
		_txtEffortHeader=(TextView) view.findViewById(R.id.txtEffortHeader);

		_classHolder=(LinearLayout) view.findViewById(R.id.classholderh);


		setListner();

		setThemeColor();

	}

	private void setListner() {
		_imgclassExpand.setOnClickListener(this);
		_classHolder.setOnClickListener(this);		
	}

	/**
	 * Each colour is applied only when its user setting is non-null; a non-null string that
	 * Color.parseColor cannot read makes it throw IllegalArgumentException.
	 */
	private void setThemeColor(){
		if (UserController.getInstance(getActivity()).getUserSettings().getReaderMenuSelection()  != null)
			_analyticsMainID.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderMenuSelection()));

		if (UserController.getInstance(getActivity()).getUserSettings().getReaderMenuSelection()  != null)
			_classSpinner.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderMenuSelection()));

		if (UserController.getInstance(getActivity()).getUserSettings().getReaderFont() != null)
			_txtEffort.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderFont()));


		if (UserController.getInstance(getActivity()).getUserSettings().getReaderFont() != null)
			_txtCoverageHeader.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderFont()));


		if (UserController.getInstance(getActivity()).getUserSettings().getReaderFont() != null)
			_txtEffortHeader.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderFont()));


		if (UserController.getInstance(getActivity()).getUserSettings().getReaderPanelSelection()  != null)
			_imgclassExpand.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderPanelSelection()));

		if (UserController.getInstance(getActivity()).getUserSettings().getReaderMenuSelection()  != null)
			_imgclassExpand.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderMenuSelection()));
	}
	/**
	 * An empty list hides progress and shows the message view. With exactly one class the spinner
	 * is made unclickable and gets no listener. Either way the class at pos is loaded at once.
	 */
	public void initClassWithData(ArrayList<IClass> classList, int pos) {
		if(!classList.isEmpty()){
			_classAdapter=new ClassesSpinnerAdapter(getActivity());
			_classAdapter.setData(classList);
			_classSpinner.setAdapter(_classAdapter);
			if(classList.size()<2)//Only one class found
				_classSpinner.setClickable(false);
			else
				_classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is looked up in the class list held by GlobalDataManager,
						// which is the same list updateClassesSpinner passes in as classList.
						getClassData(GlobalDataManager.getInstance().getLocalBookData().getClassList().get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			/*
			Load data for the class at the given position
			 */
			getClassData(GlobalDataManager.getInstance().getLocalBookData().getClassList().get(pos));
		}else{
			_progressloading.setVisibility(View.GONE);
			_txtmessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the user rows and shows progress before the request goes out, so old rows are not on
	 * screen while new data loads.
	 */
	public void getClassData(IClass obj){
		if(_list.getAdapter()==null)
			_list.setAdapter(_userAdapter);

		_userAdapter.setData(new ArrayList<AnalyticsDataVo>());

		_progressloading.setVisibility(View.VISIBLE);
		_txtmessage.setVisibility(View.GONE);

		long bookID=GlobalDataManager.getInstance().getLocalBookData().getBookID();
		String classid=obj.getID();

		String userToken=UserController.getInstance(getActivity().getBaseContext()).getUserVO().getToken();

		// Recording the class before the call lets each callback check whether a newer class was
		// picked meanwhile.
		_requestedClass=obj;
		final IClass requested=obj;
		KitabooServiceAPI.getObject().getServiceAdapter().getAnalytics(bookID, classid, userToken, new IServiceResponseListener() {
			@Override
			public void requestCompleted(IServiceResponse response) {
				// Reference comparison: if class A is requested and then class B, A's late reply
				// finds _requestedClass pointing at B and is dropped.
				if(requested==_requestedClass)
					AnalyticsFragment.this.requestCompleted(response);
			}

			@Override
			public void requestErrorOccured(ServiceException response) {
				if(requested==_requestedClass)
					AnalyticsFragment.this.requestErrorOccured(response);
			}
		});
	}
	/**
	 * Offline, it hides data and progress and shows the network message; online, it always loads
	 * the class at position 0.
	 */
	public void updateClassesSpinner() {
		if(getActivity()==null || getActivity().getBaseContext()==null)return;// Not attached to an activity
		if(Utils.isOnline(getActivity().getBaseContext())){
			_progressloading.setVisibility(View.VISIBLE);
			_txtmessage.setVisibility(View.GONE);
			initClassWithData(GlobalDataManager.getInstance().getLocalBookData().getClassList(), 0);
		}
		else{
			_mainDataHolder.setVisibility(View.GONE);
			_progressloading.setVisibility(View.GONE);
			_txtmessage.setVisibility(View.VISIBLE);
			_txtmessage.setText(getActivity().getResources().getString(R.string.network_not_available_msg));
		}
	}



	private void fetchChapterByClass(ArrayList<AnalyticsDataVo>listofchapter){
		_progressloading.setVisibility(View.GONE);
		_classChapterAdapter.setData(listofchapter);
		_lstClassChapter.setAdapter(_classChapterAdapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		// A null or empty list, or a position past its end (e.g. pos 3 in a list of 3), hides
		// progress and shows the message instead of indexing.
		if(listofvos==null || listofvos.isEmpty() || listofvos.size()<=pos){
			_progressloading.setVisibility(View.GONE);
			_txtmessage.setVisibility(View.VISIBLE);
			return;
		}
		updateUserAnalytics(listofvos.get(pos).getUserColl());
		// getTotalPages is parsed as the coverage percentage handed to the pie chart.
		updateClassAnalytics(listofvos.get(pos).gettotalTime()+"", Float.parseFloat(listofvos.get(pos).getTotalPages()));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onGroupExpand(int groupPosition) {
		_currentUser=(AnalyticsDataVo) _userAdapter.getGroup(groupPosition);
	}

	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.classholderh || v.getId()==R.id.btnclassexpand){

			// Opening sizes the panel to its rows, capped at 300 px and placed below the dotted
			// view. For example, 3 rows of 80 px give 240, while 4 rows of 90 px give 360, which
			// is capped to 300.
			if(!isExpanded){
				int height= getItemHeightofListView(_lstClassChapter, _classChapterAdapter.getCount());
				if(height>300)
					height=300;
				android.widget.RelativeLayout.LayoutParams layoutlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
				layoutlp.addRule(RelativeLayout.BELOW, R.id.dottedview);
				_classchapterholder.setLayoutParams(layoutlp);

				_classchapterholder.setVisibility(View.VISIBLE);
				_classHolder.setVisibility(View.VISIBLE);

				_imgclassExpand.setText(PlayerUIConstants.TB_ANALAYSTICS_IC_COLAPSE_TEXT);

				isExpanded=true;
			}
			else{
				_classchapterholder.setVisibility(View.GONE);
				_imgclassExpand.setText(PlayerUIConstants.TB_ANALAYSTICS_IC_EXPAND_TEXT);
				isExpanded=false;
			}
		}		
	}
	@Override
	public void destroy() {

	}
	/**
	 * A non-empty list shows its first entry. An empty one hides the holder and sets the no-data
	 * text only while the fragment is still attached.
	 */
	private void updateAnalytics(ArrayList<AnalyticsDataVo> listofdata){
		listofvos=listofdata;


		if(!listofvos.isEmpty()){

			updateUserAnalytics(listofvos.get(0).getUserColl());
			updateClassAnalytics(listofvos.get(0).gettotalTime()+"", Float.parseFloat(listofvos.get(0).getTotalPages()));
			_mainDataHolder.setVisibility(View.VISIBLE);
		}
		else{
			_mainDataHolder.setVisibility(View.INVISIBLE);
			_txtmessage.setVisibility(View.VISIBLE);
			if(getActivity()!=null)
				_txtmessage.setText(getActivity().getResources().getString(R.string.analytics_server_nodata_message));
		}				
	}

	public void updateClassAnalytics(String totaltime, float totalpages){
		_txtEffort.setText(totaltime);
		_pisView.setData(totalpages);
	}

	private void updateUserAnalytics(ArrayList<AnalyticsDataVo> listofuser){
		_list.setAdapter(_userAdapter);
		_userAdapter.setData(listofuser);		
	}

	/**
	 * More than 4 rows returns 300 without measuring. Otherwise each row is built from the adapter
	 * and measured unconstrained, and the heights are summed. Any exception is caught, and the sum
	 * reached so far is returned.
	 */
	private int getItemHeightofListView(ListView listView, int count) {		
		int listviewElementsheight=0;
		try{
			ListAdapter mAdapter = listView.getAdapter();
			if(count>4){
				listviewElementsheight=300;
			}
			else{
				for (int i = 0; i < count; i++) {
					View childView = mAdapter.getView(i, null, listView);
					childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					listviewElementsheight += childView.getMeasuredHeight();
				}
			}
		}catch(Exception e){
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		}
		return listviewElementsheight;
	}
	@Override
	public void requestCompleted(IServiceResponse response) {
		// Dispatches on request type. A page-tracking reply reloads the classes, and an analytics
		// reply is cast to FetchAnalyticsServiceResponse and displayed. Other types are ignored.
		if(response.getResponseRequestType().equals(Constants.SERVICETYPES.PAGETRACKINGREQUEST)){
			_progressloading.setVisibility(View.GONE);
			updateClassesSpinner();
		}else if(response.getResponseRequestType().equals(Constants.SERVICETYPES.FETCHANALYTICSREQUEST)){
			FetchAnalyticsServiceResponse responseObj=(FetchAnalyticsServiceResponse) response;
			updateAnalytics(responseObj.getListOfdata());
			_progressloading.setVisibility(View.GONE);
		}

	}
	@Override
	public void requestErrorOccured(ServiceException response) {
		// A null error shows a generic toast for code 400. For a non-null error, page-tracking
		// errors reload the classes and analytics errors hide progress and show the message;
		// other request types are not handled here.
		if(response!=null){
			if(response.getResponseRequestType().equals(Constants.SERVICETYPES.PAGETRACKINGREQUEST))
				updateClassesSpinner();
			else if(response.getResponseRequestType().equals(Constants.SERVICETYPES.FETCHANALYTICSREQUEST)){
				_progressloading.setVisibility(View.GONE);
				_txtmessage.setVisibility(View.VISIBLE);
			}
		}else{
			DialogUtils.displayToast(getActivity(), Utils.getMessageForError(getActivity(), 400), Toast.LENGTH_LONG, Gravity.CENTER);
		}
	}

}
