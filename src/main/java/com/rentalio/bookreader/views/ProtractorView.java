/*
 * A WebView whose inner callback class, called from page script, turns a drawn path into a
 * pen-tool record. The callback unescapes the incoming JSON and reads its PathPoints array of
 * point groups. getpoints flattens those groups into one point list, which is stored in pathObj
 * with the current time, mode "N" and the current folio ID. The callback then redraws and clears
 * the page, and passes the raw string to the listener set through setJSCallBack.
 */
package com.rentalio.bookreader.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rentalio.bookreader.interfaces.ProtractorData;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class is a basic protractor view ,
 * it uses android {@link android.webkit.WebView} as Base if there is a web protractor is desired
 * 
 *
 */
public class ProtractorView   extends WebView {

	/**
	 * Replaced on each callback, so it holds only the most recent path.
	 */
	PentoolVO pathObj  ;
	
	public ProtractorView(Context context) {
		super(context);
	
		 loadProtator();
	}

	public ProtractorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		 loadProtator();
		
	}

	/**
	 * placeholder for loading the protractor into the webview
	 */
	private void loadProtator(){
		
	}

	/**
	 * Flattens an array of arrays of {x, y} objects into one list, keeping their order; for
	 * example [[{x:1,y:2},{x:3,y:4}],[{x:5,y:6}]] gives (1,2), (3,4), (5,6). If an entry cannot be
	 * read, the loop stops there and the points gathered so far are returned.
	 */
	public ArrayList<Point> getpoints(JSONArray pointjson)
	{
		ArrayList<Point> listofpoints = new ArrayList<Point>();
		try{
			for(int i=0;i<pointjson.length();i++)
			{
				for(int j=0;j<pointjson.getJSONArray(i).length();j++)
				{
					Point point=new Point();
					point.set(pointjson.getJSONArray(i).getJSONObject(j).getInt("x"), pointjson.getJSONArray(i).getJSONObject(j).getInt("y"));
					listofpoints.add(point);
				}

			}
			
		}catch(Exception e){}
		return listofpoints;
		
	}	
	/**
	 * 
	 *this call back receives the path points from javascript and stores them as a pentool path
	 *
	 */
	public class ProtectorCallbackJS{
		
		private ProtractorData mJSCalBack;
		
		public void setJSCallBack(ProtractorData JSCallBack){
			this.mJSCalBack = JSCallBack;
		}
		
		@JavascriptInterface
		public void getProtractorData(String data){
			String Points;

			try {
				Points =Utils.unescapeString(data);
				pathObj= new PentoolVO();
				JSONObject metadatatmp = new JSONObject(Points);
				pathObj.setDateTime(Utils.getDateTime());
				pathObj.setMode("N");
				pathObj.setFolioID(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
				pathObj.setPointarray(getpoints(new JSONArray(metadatatmp.getString("PathPoints"))));
				
				// JavaScript interface methods run on a background thread, so the redraw goes
				// through postInvalidate and the blank page load is posted to the UI thread.
				ProtractorView.this.postInvalidate();
				ProtractorView.this.post(new Runnable() {
					@Override
					public void run() {
						ProtractorView.this.loadUrl("about:blank");
					}
				});
				if (mJSCalBack != null) {
					// The listener receives the original escaped string, not the parsed points.
					mJSCalBack.ProtractorPoints(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			
		}
	}
	
	
}
