/*
 * Keeps one shared tracker of reading start and end times, stored as strings through plain getters
 * and setters. The inner timerUpdate task stamps the current moment as the start when it runs.
 * getCurrentTime formats the moment as "dd-MM-yyyy HH:mm:ss", and getTimespent measures the
 * seconds between two dates.
 */
package com.rentalio.bookreader.views.analytics;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AnalayticsTracking {
	private static AnalayticsTracking instance = null;
	private Context _context;
	private Timer _timer;
	private TimerTask _timerupdate;
	private String _strEndTime;
	private Date _endTimeDateTime;
	private String _strStartTime;
	private Date _startDateTime;

	public AnalayticsTracking() {
	}

	public static AnalayticsTracking getObject() {
		if (instance == null) {
			instance = new AnalayticsTracking();
		}
		return instance;
	}

	class timerUpdate extends TimerTask {
		public void run() {
			_strStartTime = getCurrentTime();
			_startDateTime = new Date();
		}
	}

	private long getTimespent(Date StartDateTime, Date EndTimeDateTime) {
		long l = 0;
		try {
			// Integer division truncates: dates 90,500 ms apart give 90; a null date is caught and
			// leaves 0.
			l = (EndTimeDateTime.getTime() - StartDateTime.getTime()) / 1000;
		} catch (Exception e) {
		}
		return l;
	}

	private String getCurrentTime() {
		Date date = new Date();
		String strDateFormat = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
		return sdf.format(date);
	}

	public String getStartTime() {
		return _strStartTime;
	}

	public void setStartTime(String startTime) {
		this._strStartTime = startTime;
	}

	public String getEndTime() {
		return _strEndTime;
	}

	public void setEndTime(String endTime) {
		this._strEndTime = endTime;
	}

}
