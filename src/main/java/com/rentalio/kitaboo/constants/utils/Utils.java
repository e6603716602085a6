package com.rentalio.kitaboo.constants.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.R;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Static helpers shared by the bookshelf, both readers and the services: device and network
 * state, dates, book folders, XML/JSON reading, preferences, keyboard, fragments and drawables.
 * The epub reader reaches the same helpers through com.rentalio.epubreader.Utility.Util.
 */
public class Utils {

	private static final String TAG = "Utils";

	/** Preferences file used across the app. */
	private static final String PREFS_NAME = "myPrefs";

	/**
	 * Format of every timestamp the app makes (UGC, page tracking, sync); always in UTC, so that
	 * stored times compare and subtract correctly whatever the device's time zone.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Set when the user picks a language on the login screen. */
	public static boolean isLangChangedByUser = false;

	/** Epub reader page direction: 0 pages scroll horizontally, 1 vertically. */
	public static int READER_ORIENTATION = 0;

	/** Token of the last custom-URL token refresh in the epub reader. */
	public static String CUSTOME_URL_TOKEN = "";

	// ----------------------------------------------------------------------------------------
	// Device and network

	/**
	 * @return the device's Android ID, the device ID sent in every server URL
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * @return true when a network connection is up
	 */
	public static boolean isOnline(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * @return true when the connection in use is a mobile-data one (not Wi-Fi)
	 */
	public static boolean isMobileData(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * @return true on a phone, false on a tablet (smallest screen width of 600 dp or more)
	 */
	public static boolean isMobile(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
	}

	/**
	 * Same test as isMobile.
	 */
	public static boolean IsDeviceTypeMobile(Context context) {
		return isMobile(context);
	}

	/**
	 * @return Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE
	 */
	public static int getDeviceOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * @return true when the app may use the book storage. The books live in the app's external
	 *         files directory; from Android 10 the storage permissions add nothing there (and from
	 *         13 they can no longer be granted), so they are only checked on older versions.
	 */
	public static boolean checkPermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return true;
		}
		for (String permission : Constants.PERMISSIONS_STORAGE) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true when some installed activity can handle intent
	 */
	public static boolean canResolveIntent(Intent intent, Context context) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * @return the name of the client this build is made for (R.string.kitaboo_client_name); callers
	 *         compare it with client names such as "porto"
	 */
	public static String clientIDCheck(Context context) {
		return context.getResources().getString(R.string.kitaboo_client_name);
	}

	/**
	 * Opens the app's launcher activity as a fresh task, closing everything else; used after the
	 * session has expired and the user has been logged out.
	 */
	public static void startLauncherActivity(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	// ----------------------------------------------------------------------------------------
	// Strings and numbers

	/**
	 * @return value encoded for a URL query (UTF-8, spaces as "+")
	 */
	public static String escapeString(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Reverses JavaScript's escape(): "%XX" and "%uXXXX" sequences become their characters; anything
	 * else, "+" included, is kept as it is.
	 */
	public static String unescapeString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			if (c == '%') {
				if (i + 5 < value.length() && value.charAt(i + 1) == 'u') {
					int code = parseHex(value.substring(i + 2, i + 6));
					if (code >= 0) {
						out.append((char) code);
						i += 6;
						continue;
					}
				}
				if (i + 2 < value.length()) {
					int code = parseHex(value.substring(i + 1, i + 3));
					if (code >= 0) {
						out.append((char) code);
						i += 3;
						continue;
					}
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	private static int parseHex(String hex) {
		try {
			return Integer.parseInt(hex, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return a random positive number, used as the ID of a reading session
	 */
	public static long generateRandomNumber() {
		return Math.abs(new Random().nextLong() % 1000000000000L);
	}

	/**
	 * @return the number in text, or 0 when text is null, empty or not a number
	 */
	public static int Donullcheck(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Rounds half up to the given number of decimal places: round(2.345, 2) is 2.35.
	 */
	public static double round(double value, int places) {
		return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Capitalises each word of a display name: "jane doe wrote" gives "Jane Doe Wrote".
	 */
	public static String getEncaptiveName(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(name.length());
		boolean wordStart = true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			out.append(wordStart ? Character.toUpperCase(c) : c);
			wordStart = Character.isWhitespace(c);
		}
		return out.toString();
	}

	/**
	 * @return the text for a server error code (an invalidFields value, or 400 for a reply without
	 *         one), or "" when the code has no message of its own
	 */
	public static String getMessageForError(Context context, int code) {
		int resId;
		switch (code) {
			case 400:
				resId = R.string.kitaboo_error_generic;
				break;
			case 101:
				resId = R.string.kitaboo_error_invalid_login;
				break;
			case Constants.SESSION_EXPIRE_ERRORCODE:
				resId = R.string.kitaboo_error_session_expired;
				break;
			case 800:
				resId = R.string.kitaboo_error_max_devices;
				break;
			case 1001:
			case 1002:
				resId = R.string.kitaboo_error_timeout;
				break;
			case 1003:
				resId = R.string.kitaboo_error_connection;
				break;
			default:
				return "";
		}
		return context.getResources().getString(resId);
	}

	/**
	 * @return the fields of an invalidFields object, each with its integer code
	 */
	public static HashMap<String, Integer> jsontoMap(JSONObject json) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optInt(key));
		}
		return map;
	}

	// ----------------------------------------------------------------------------------------
	// Dates

	/**
	 * @return now, as "yyyy-MM-dd HH:mm:ss" in UTC
	 */
	public static String getDateTime() {
		return newUtcFormat().format(new Date());
	}

	/**
	 * @param dateTime a getDateTime() value
	 * @param pattern  SimpleDateFormat pattern of the result, e.g. "hh:mm a dd MMM yyyy"
	 * @return dateTime in the device's time zone and the given pattern; dateTime itself when it
	 *         can't be read
	 */
	public static String getDateInLocalFormat(String dateTime, String pattern) {
		try {
			Date date = newUtcFormat().parse(dateTime);
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
		} catch (Exception e) {
			return dateTime;
		}
	}

	/**
	 * @return whole seconds from start to end (both getDateTime() values), or 0 when either can't
	 *         be read
	 */
	public static long getTimeSpentInSecond(String start, String end) {
		try {
			SimpleDateFormat format = newUtcFormat();
			return (format.parse(end).getTime() - format.parse(start).getTime()) / 1000;
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	private static SimpleDateFormat newUtcFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	// ----------------------------------------------------------------------------------------
	// Book folders

	/**
	 * @return the full path of a book's folder: ALLBOOKROOTPATH + bookID. A book unpacked under its
	 *         ISBN instead (older packages) is found there when no bookID folder exists.
	 */
	public static String getBookFolderPathCompat(String bookID, String isbn) {
		String path = Constants.ALLBOOKROOTPATH + bookID;
		if (!new File(path).exists() && isbn != null && !isbn.isEmpty()) {
			String isbnPath = Constants.ALLBOOKROOTPATH + isbn;
			if (new File(isbnPath).exists()) {
				return isbnPath;
			}
		}
		return path;
	}

	/**
	 * @return true when the book's unpacked files are not on disk: for an epub its
	 *         META-INF/container.xml, for a video book any file in its folder, for the other books
	 *         assets/xml-bin/eBook.xml
	 */
	public static boolean isPhysicalPackageMissing(long bookID, String isbn, boolean isEpub, boolean isVideo) {
		File folder = new File(getBookFolderPathCompat("" + bookID, isbn));
		if (isEpub) {
			return !new File(folder, "META-INF/container.xml").exists();
		}
		if (isVideo) {
			String[] files = folder.list();
			return files == null || files.length == 0;
		}
		return !new File(folder, "assets/xml-bin/eBook.xml").exists();
	}

	/**
	 * @param extension ".zip" or ".tar"
	 * @return size in MB of the part of the book's archive downloaded so far
	 *         (ALLBOOKROOTPATH + bookID + extension), 0 when there is none
	 */
	public static double getDownloadedZipFileSize(String bookID, String isbn, String extension) {
		File file = new File(Constants.ALLBOOKROOTPATH + bookID + extension);
		return file.exists() ? (double) file.length() / (1024 * 1024) : 0;
	}

	/**
	 * @param xmlPath the book's Constants.WEB_XML_PATH file
	 * @return true when it has a teacherExclusive element whose text is "true"
	 */
	public static boolean getTeacherExclusiveSupported(String xmlPath) {
		Document doc = createDocumentFromFilePath(xmlPath, null);
		if (doc == null) {
			return false;
		}
		NodeList list = doc.getElementsByTagName("teacherExclusive");
		return list.getLength() > 0 && "true".equalsIgnoreCase(list.item(0).getTextContent().trim());
	}

	// ----------------------------------------------------------------------------------------
	// XML and JSON

	/**
	 * @return the parsed XML file, or doc when the file is missing or can't be parsed
	 */
	public static Document createDocumentFromFilePath(String path, Document doc) {
		File file = new File(path);
		if (!file.exists()) {
			return doc;
		}
		try {
			return newDocumentBuilder().parse(file);
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.e(TAG, "Could not parse " + path, e);
			}
			return doc;
		}
	}

	/**
	 * @return the parsed XML text, or null when it can't be parsed
	 */
	public static Document getDomElement(String xml) {
		try {
			return newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.e(TAG, "Could not parse XML", e);
			}
			return null;
		}
	}

	private static DocumentBuilder newDocumentBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	/**
	 * @return the text of the first tagName element under element, or "" when there is none
	 */
	public static String getTextValue(Element element, String tagName) {
		if (element == null) {
			return "";
		}
		NodeList list = element.getElementsByTagName(tagName);
		if (list.getLength() == 0) {
			return "";
		}
		return list.item(0).getTextContent();
	}

	/**
	 * @return the text of an asset file, or defaultValue when it can't be read
	 */
	public static String getJsonString(String assetFileName, Context context, String defaultValue) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetFileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.e(TAG, "Could not read asset " + assetFileName, e);
			}
			return defaultValue;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing left to do
				}
			}
		}
	}

	/**
	 * @return true when key is present, not null and not blank
	 */
	public static boolean hasValue(JSONObject json, String key) {
		return json != null && json.has(key) && !json.isNull(key) && json.optString(key).trim().length() > 0;
	}

	/**
	 * @return the value of key as a string, or "" when it is absent
	 */
	public static String getValueFromJsonObj(JSONObject json, String key) {
		return json.optString(key, "");
	}

	// ----------------------------------------------------------------------------------------
	// Preferences

	public static String getSharedPreferenceStringValue(Context context, String prefsName, String key,
			String defaultValue) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void insertSharedPrefernceStringValues(Context context, String prefsName, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Reads a flag from "myPrefs".
	 */
	public static boolean getSharedPreferenceBooleanValue(Context context, String key, boolean defaultValue) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	/**
	 * Stores a flag in "myPrefs".
	 */
	public static void insertSharedPreferenceBooleanValue(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	// ----------------------------------------------------------------------------------------
	// Keyboard and fragments

	/**
	 * Hides the soft keyboard of the activity behind context, whichever view has the focus.
	 */
	public static void hideKeyboard(Context context) {
		Activity activity = getActivity(context);
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		hideKeyboard(context, view);
	}

	/**
	 * Hides the soft keyboard shown for view's window.
	 */
	public static void hideKeyboard(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the soft keyboard for whatever view has the focus.
	 */
	public static void showKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Focuses view and shows the soft keyboard for it.
	 */
	public static void showKeyboard(Context context, View view) {
		if (view == null) {
			return;
		}
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Removes fragments from the (support) fragment manager of the activity behind context: all of
	 * them when removeAll is set, otherwise those added with one of the given tags.
	 */
	public static void removeFragements(Context context, boolean removeAll, ArrayList<String> tags) {
		Activity activity = getActivity(context);
		if (!(activity instanceof FragmentActivity)) {
			return;
		}
		FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (removeAll) {
			if (manager.getFragments() != null) {
				for (Fragment fragment : manager.getFragments()) {
					if (fragment != null) {
						transaction.remove(fragment);
					}
				}
			}
		} else if (tags != null) {
			for (String tag : tags) {
				Fragment fragment = manager.findFragmentByTag(tag);
				if (fragment != null) {
					transaction.remove(fragment);
				}
			}
		}
		transaction.commitAllowingStateLoss();
	}

	private static Activity getActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------
	// Drawables

	/**
	 * @param radii eight corner radii in px, two per corner (top-left, top-right, bottom-right,
	 *              bottom-left)
	 * @return a rectangle filled with fillColor and outlined strokeWidth px wide in strokeColor
	 */
	public static GradientDrawable getRectAngleDrawable(int fillColor, float[] radii, int strokeWidth, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(radii);
		drawable.setColor(fillColor);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	/**
	 * @return a circle filled with fillColor and outlined strokeWidth px wide in strokeColor
	 */
	public static GradientDrawable getCircleDrawableWithStroke(int fillColor, int strokeColor, int strokeWidth) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(fillColor);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}
}
