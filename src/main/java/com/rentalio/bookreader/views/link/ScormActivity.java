/*
 * Runs a SCORM package in a full-screen ScormPlayer view and saves the data the player returns
 * when it closes. onCreate reads the package folder, index file, ids, class id and sync flag from
 * the intent extras. It then loads the player page from that folder, passing the index path as a
 * query parameter. onClose builds a ScormVO from the returned JSON and those values, starts the
 * service call with this activity as listener, inserts the record into the local database and
 * finishes. requestCompleted then calls updateScorm with the book id.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ScormActivityResponce;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class loads a web page that contains custom SCORM players. 
 *
 */
public class ScormActivity extends Activity implements ScormPlayer.OnPlayerCallback, IServiceResponseListener{
	/**
	 * Parsed CMI data saved in onClose. If parsing throws, it keeps its earlier value, which is
	 * null on the first close, and that value is saved.
	 */
	private JSONObject jsonmain;
	private long mScormID, mBookID;
	private boolean mIsSynced;
	private String mClassID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		File path = (File) getIntent().getExtras().get("destinationFolder");
		path.getAbsolutePath();
		File index_path = (File) getIntent().getExtras().get("indexFile");
		// Missing ids default to 0.
		mScormID = getIntent().getLongExtra("scormID", 0);
		mBookID = getIntent().getLongExtra("bookID", 0);
		// Passed as a string: parseBoolean is true only for "true" in any case, and a missing
		// extra (null) gives false.
		mIsSynced = Boolean.parseBoolean( getIntent().getStringExtra("isSynced") );
		mClassID = getIntent().getStringExtra("classID");

		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.scorm_player);
		// The player page receives the index file path, an empty data object, close=true and the
		// device type as query parameters.
		String data = "?path="+index_path+"&data={}"+"&close=true&devicetype=Android";
		((ScormPlayer)this.findViewById(R.id.scormplayer)).loadUrl("file://"+path+"/kitabooscormplayer.html"+data);
		((ScormPlayer)this.findViewById(R.id.scormplayer)).setCallBack(this);
	}

	@Override
	public void onClose(String data) {
		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		GlobalDataManager.getInstance().setAnyLinkClicked(false);
		
		try {	
			
			// Removes every backslash-quote pair before parsing, so {"k":"say \"hi\""} becomes
			// {"k":"say hi"}.
			data = data.replace("\\\"", "");
			
			jsonmain = new JSONObject(data);		  
			
			JSONArray jsonArray = new JSONArray();			
			
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject json = jsonArray.getJSONObject(i);
				Log.i("json", "json key :"+json.getString("key")+" value :"+json.getString("value"));
				jsonmain.put(json.getString("key"), json.getString("value"));
			}		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ScormVO objScorm =new ScormVO(this);
		objScorm.setmSCO_ID(mScormID);
		objScorm.setmCMICORE(jsonmain);
		objScorm.setmCLASS_ID(mClassID);
		objScorm.setmBOOK_ID(mBookID);
        objScorm.setmDEVICE_ID(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        objScorm.setmDEVICE_TYPE("Android");
        objScorm.setmIsSync(mIsSynced);
		// This activity is the response listener; the local insert below happens whatever the
		// service result.
		KitabooServiceAPI.getObject().getServiceAdapter().getuserScormList(UserController.getInstance(this).getUserVO().getToken(), objScorm, this);
        
        DBController.getInstance(this).getManager().insertScorm(objScorm);
      
        GlobalDataManager.getInstance().setAnyPopupVisible(false);
        
		this.finish();
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		try {
			// A response of another type throws ClassCastException, which the catch absorbs.
			ScormActivityResponce objResponce = (ScormActivityResponce) response;
			if (objResponce != null ){
			
				DBController.getInstance(this).getManager().updateScorm(mBookID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestErrorOccured(ServiceException error) {

	}
	
	@Override
	public void onBackPressed() {
		// Back only clears the link-clicked flag. The popup-visible flag and data saving are
		// handled only by onClose.
		GlobalDataManager.getInstance().setAnyLinkClicked(false);
		super.onBackPressed();
	}

}
