/*
 * Turns a JSON analytics response into lists of AnalyticsDataVo entries. getclassAnalytics reads
 * the "analytics" object and builds one entry from its "classAnalytics" object. It attaches to
 * that entry the student list that getstudentAnalytics parses from the "studentAnalytics" array.
 * The two private helpers read a string or int field with a fallback, so a missing key gives a
 * default instead of an exception. A failure anywhere in an entry is caught, so a malformed entry
 * is left out rather than stopping the parse.
 */
package com.rentalio.bookreader.views.analytics;

import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalayticsParser {

	/**
	 * Single shared parser, created lazily on the first getInstance call.
	 */
	private static AnalayticsParser instance;

	public static AnalayticsParser getInstance() {
		if (instance == null) {
			instance = new AnalayticsParser();
		}
		return instance;
	}

	/**
	 * A missing key gives defaultValue, and a value that makes getString throw JSONException also
	 * gives defaultValue; a null object or key skips both branches and returns the initial ""
	 * instead.
	 */
	private String getStringJSONValueIfFound(JSONObject jsonObj, String entry, String defaultValue) {
		String returnValue = "";
		try {
			if (jsonObj != null && entry != null)
				if (jsonObj.has(entry)) {
					returnValue = jsonObj.getString(entry);
				} else {
					returnValue = defaultValue;
				}
		} catch (JSONException e) {
			returnValue = defaultValue;
		}
		return returnValue;
	}

	/**
	 * Same rules as the string helper: for example {"coverage":"abc"} makes getInt throw, so the
	 * default 0 is returned; a null object or key returns the initial 0.
	 */
	private int getIntJSONValueIfFound(JSONObject jsonObj, String entry, int defaultValue) {
		int returnValue = 0;
		try {
			if (jsonObj != null && entry != null)
				if (jsonObj.has(entry)) {
					returnValue = jsonObj.getInt(entry);
				} else {
					returnValue = defaultValue;
				}
		} catch (JSONException e) {
			returnValue = defaultValue;
		}
		return returnValue;
	}

	public ArrayList<AnalyticsDataVo> getclassAnalytics(JSONObject response) {

		ArrayList<AnalyticsDataVo> listofuser = new ArrayList<>();

		try {

			// A null response, or a missing or mistyped "analytics" or "classAnalytics", throws
			// into the catch and leaves the list empty; on success the list holds exactly one
			// entry.
			JSONObject analytics = response.getJSONObject("analytics");
			JSONObject classAnalytics = analytics.getJSONObject("classAnalytics");
			AnalyticsDataVo data = new AnalyticsDataVo();
			data.setName(getStringJSONValueIfFound(classAnalytics, "name", ""));
			int userpages_viewed = getIntJSONValueIfFound(classAnalytics, "coverage", 0);
			int total_pages = getIntJSONValueIfFound(classAnalytics, "totalPages", 0);
			data.setTotalPages("" + userpages_viewed);
			// The student array is read before the add, so a missing "studentAnalytics" throws and
			// drops the class entry as well.
			data.setUserColl(getstudentAnalytics(analytics.getJSONArray("studentAnalytics")));
			listofuser.add(data);

		} catch (Exception e) {
		}

		return listofuser;
	}

	public ArrayList<AnalyticsDataVo> getsubAnalytics(JSONArray subAnalyticslist) {

		ArrayList<AnalyticsDataVo> listofsubAnalytics = new ArrayList<>();
		JSONArray subAnalytics = subAnalyticslist;
		// subAnalyticslist must be non-null because length() is called outside the try; each
		// element is parsed on its own, so a failing one is skipped and the result can be shorter
		// than the input.
		for (int i = 0; i < subAnalytics.length(); i++) {
			try {

				JSONObject obj = (JSONObject) subAnalytics.get(i);
				AnalyticsDataVo tmoobj = new AnalyticsDataVo();
				tmoobj.setName(getStringJSONValueIfFound(obj, "name", ""));
				int userpages_viewed = getIntJSONValueIfFound(obj, "coverage", 0);
				int total_pages = getIntJSONValueIfFound(obj, "totalPages", 0);
				tmoobj.setTotalPages("" + userpages_viewed);
				listofsubAnalytics.add(tmoobj);
			} catch (Exception e) {
			}
		}

		return listofsubAnalytics;
	}

	public ArrayList<AnalyticsDataVo> getstudentAnalytics(JSONArray substudentlist) {

		ArrayList<AnalyticsDataVo> studentlist = new ArrayList<>();
		JSONArray arrayofuser = substudentlist;
		for (int i = 0; i < arrayofuser.length(); i++) {
			try {

				// The cast throws ClassCastException for an element that is not an object, such as
				// a bare number, and that element is skipped.
				JSONObject obj = (JSONObject) arrayofuser.get(i);
				AnalyticsDataVo tmoobj = new AnalyticsDataVo();
				tmoobj.setName(getStringJSONValueIfFound(obj, "name", ""));
				int userpages_viewed = getIntJSONValueIfFound(obj, "coverage", 0);
				int total_pages = getIntJSONValueIfFound(obj, "totalPages", 0);
				tmoobj.setTotalPages("" + userpages_viewed);
				studentlist.add(tmoobj);
			} catch (Exception e) {

			}

		}

		return studentlist;
	}

	private String currentTime = "";
	private String currentcoverage = "";

	private String currentuser = "";

	public String getCurrentUserID() {
		return currentuser;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public String getCurrentCoverage() {
		return currentcoverage;
	}
}
