/*
 * Converts org.json values into plain Java collections, derives a hex digest from a license and a
 * device id, and parses a user settings response into a UserSettingVO. getUserSettingFromResponse
 * reads the top-level URLs and then, only when clientSetting exists, descends through
 * fillInstituteSettings and fillReaderSetting. Those two query the readerSetting lists through the
 * readSettingValue, readSharingValue and readBookmarkSettingValue helpers. The helpers catch their
 * own exceptions and fall back to a default, so one malformed list does not stop the rest from
 * being read. Only fillReaderSetting has a side effect: it saves the re-login time to shared
 * preferences.
 */
package com.rentalio.services.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.services.exception.ServiceException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**

 * This static class provide few utility methods to convert json objects into collections, generate hashed strings
 * and extract the user settings from a response string into UserSettingVO.                            */

 

public class ServiceUtility                                      
{
	/**
	 * Recursively copies a JSONObject into a HashMap: nested objects become maps and nested arrays
	 * become lists via toList, while strings, numbers, booleans and JSONObject.NULL are stored as
	 * they are.
	 */
	public static Map jsontoMap(JSONObject object) throws JSONException {
	    Map<String, Object> map = new HashMap<String, Object>();

	    Iterator<String> keysItr = object.keys();
	    while(keysItr.hasNext()) {
	        String key = keysItr.next();
	        Object value = object.get(key);

	        if(value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        }

	        else if(value instanceof JSONObject) {
	            value = jsontoMap((JSONObject) value);
	        }
	        map.put(key, value);
	    }
	    return map;
	}   

	/**
	 * Mirror of jsontoMap for arrays, keeping element order; the two methods call each other to
	 * handle any depth of nesting.
	 */
	public static List toList(JSONArray array) throws JSONException {
	    List<Object> list = new ArrayList<Object>();
	    for(int i = 0; i < array.length(); i++) {
	        Object value = array.get(i);
	        if(value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        }

	        else if(value instanceof JSONObject) {
	            value = jsontoMap((JSONObject) value);
	        }
	        list.add(value);
	    }
	    return list;
	}
	
	 
	 public static ServiceException getExceptionFromResponse(String responce)
	 {
		  return null;
	 }
	 
	
     /**
      * Hashes license plus device id ten times in a chain, each round hashing the previous round's
      * hex digest, so the result is 64 lowercase hex characters. If SHA-256 is unavailable, the
      * first round fails and the empty string is returned; null arguments are concatenated as
      * "null".
      */
     public static String generateCryptString(String pLicense,String pDeviceId)
     {
    	     String hash = "";
    	     try
    		 {
    	              String str = pLicense+pDeviceId;
    	              for(int i=0;i<10;i++)
    	              {
    	            	  hash = hash(str);
    	            	  str = hash;
    	              }
    	         } catch (NoSuchAlgorithmException e) {
    			                                   e.printStackTrace();
    	         }
    	     return hash;
     }

private static String hash(String pStr) throws NoSuchAlgorithmException
{
	     String pvKey = "PRIVATE_KEY_PLACEHOLDER";
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-256");
	    // A fixed key string is prepended to each round's input before digesting.
	    String text = pvKey+pStr;
        md.update(text.getBytes());

        //converting byte array to Hexadecimal format
        StringBuffer sb = new StringBuffer();
        byte[] mdbytes = md.digest();
        for (int i = 0; i < mdbytes.length; i++) {
           // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving two
           // zero-padded digits per byte: 0x0a becomes 266, then "10a", then "0a".
           sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }     
	 
	 /**	 
	   *Convert a response string into json object and further from json object it extract  
	   *data from json object and set in UserSettingVO. 	   *
	 */	
	 
	 public static UserSettingVO getUserSettingFromResponse(Context _context,String data)
	 {
		 UserSettingVO userSettingVO = new UserSettingVO();		 
		 
		try 
		{
			  if(Constants.IS_DEBUG_ENABLED)
		         {
			  Log.d("TEST"," userSetting: "+data);
		          }
			
		      // Any parse or type error is caught below, so the caller always gets a
		      // UserSettingVO, possibly with only the fields set before the failure; absent
		      // top-level keys become empty strings.
		      JSONObject response = new JSONObject(data);		      
		      userSettingVO.setThemeJsonUrl(response.has("themeJsonURL")?response.getString("themeJsonURL"):"");
		      userSettingVO.setThemeJsonCheckSum(response.has("themeJsonCheckSum")?response.getString("themeJsonCheckSum"):"");
		      userSettingVO.setFontJsonUrl(response.has("fontURL")?response.getString("fontURL"):"");
		      userSettingVO.setFontJsonCheckSum(response.has("fontURLCheckSum")?response.getString("fontURLCheckSum"):"");		     
		      
		      if(response.has("clientSetting"))
		      {
		    	   JSONObject obj = response.getJSONObject("clientSetting");
		    	   userSettingVO.setBookshelfClientLogoUrl(obj.has("logoURL")?obj.getString("logoURL"):"");		    	   
		    	   // The whole response, not clientSetting, is passed on, so instituteSetting is
		    	   // read from the top level but only when clientSetting is present.
		    	   fillInstituteSettings(_context,response,userSettingVO);
		      }
		      else
		      {
		    	  if(Constants.IS_DEBUG_ENABLED){
					  Log.i("Kitaboo info","Service remove 'clientSetting' object");
				  }
		      }		     		      
		  }		    
		      
		 catch (Exception e)
		 {
			e.printStackTrace();
		 }	 
		
		 return userSettingVO;					 
   }
	/**	 
	   *Extracts the institute settings from the response json object  
	   *and sets them in UserSettingVO.    *
	 */
    private static void fillInstituteSettings(Context _context,JSONObject data,UserSettingVO userSettingVO) throws JSONException
    {
    	 // Without instituteSetting, only a debug message is logged and the institute logo and
    	 // reader fields are left unset.
    	 if(data.has("instituteSetting"))
	      {
	    	   JSONObject obj = data.getJSONObject("instituteSetting");
	    	   userSettingVO.setBookshelfInstituteLogoUrl(obj.has("logoURL")?obj.getString("logoURL"):"");
	    	 	fillReaderSetting(_context,obj,userSettingVO);
	    	   
	     }
	      else
	      {
	    	  if(Constants.IS_DEBUG_ENABLED)
	    	  {
	    	   Log.i("Kitaboo info","Service remove 'instituteSetting' object");
	    	  }
	      }
}
		/**	 
		   *Extracts the reader settings from the institute setting json object  
		   *and sets them in UserSettingVO.    *
		 */		
		private static void fillReaderSetting(Context _context,JSONObject obj,UserSettingVO userSettingVO) throws JSONException
		 {
			 // Without readerSetting, no reader flags are set and the stored re-login time is left
			 // unchanged.
			 if(obj.has("readerSetting"))
		      {		    	  
		    	   JSONObject readerSettingObj =  obj.getJSONObject("readerSetting");
		    	 	    
				   // Pen colors come from the first toolList entry that has a colors array, or
				   // null when there is none.
				   userSettingVO.setPenColors(readSettingValue(_context,readerSettingObj,"toolList"));
		    	   userSettingVO.setIsNoteEnabled(readSettingValue(_context,readerSettingObj,"userDataList","NOTES"));
				   userSettingVO.setIsHighlightEnabled(readSettingValue(_context,readerSettingObj,"userDataList","HIGHLIGHT"));
				   userSettingVO.setIsUgcShareEnabled(readSettingValue(_context,readerSettingObj,"userDataList","ENABLE SHARING"));
				   // Sharing flags look up the named entry in userDataList and then the category
				   // in its shareList; each defaults to false.
				   userSettingVO.setHighlightStudentStudentEnable(readSharingValue(readerSettingObj,"userDataList","HIGHLIGHT",
						                                                     "STUDENT-STUDENT"));
				   userSettingVO.setHighlightTeacherStudentEnable(readSharingValue(readerSettingObj,"userDataList","HIGHLIGHT",
						                                                     "TEACHER-STUDENT"));
				   userSettingVO.setNoteStudentStudentEnable(readSharingValue(readerSettingObj,"userDataList","NOTES",
						                                                     "STUDENT-STUDENT"));
				   userSettingVO.setNoteTeacherStudentEnable(readSharingValue(readerSettingObj,"userDataList","NOTES",
						                                                     "TEACHER-STUDENT"));
		    	   userSettingVO.setIsPenEnabled(readSettingValue(_context,readerSettingObj,"toolList","PEN"));
				   userSettingVO.setIsSearchEnabled(readSettingValue(_context,readerSettingObj,"toolList","SEARCH"));
				   userSettingVO.setIsTeacherPenToolReviewEnabled(readSettingValue(_context,readerSettingObj,"annotationList","PEN TOOL"));
				   userSettingVO.setIsStudentReviewEnabled(readSettingValue(_context,readerSettingObj,"annotationList","ENABLE REVIEW"));
				   userSettingVO.setIsAnalyticsEnabled(readSettingValue(_context,readerSettingObj,"miscList","ANALYTICS"));
				   userSettingVO.setIsAutoLogOffEnabled(readSettingValue(_context,readerSettingObj,"miscList","AUTO LOG OFF"));
				   userSettingVO.setmNewBookShelfEnable(readSettingValue(_context,readerSettingObj,"miscList","NEW BOOKSHELF"));
				   userSettingVO.setmOldBookShelfEnable(readSettingValue(_context,readerSettingObj,"miscList","OLD BOOKSHELF"));
				   // Unlike the other flags, bookmarks default to enabled when the entry or list
				   // is missing.
				   userSettingVO.setmBookmarkEnable(readBookmarkSettingValue(_context,readerSettingObj,"userDataList","BOOKMARK"));
		    	    
		    	   // Reads re-login_Time from the AUTO LOG OFF entry of miscList, or 0 when
		    	   // absent, and stores it both in the VO and as a long under RELOGIN_TIME in the
		    	   // private myPrefs file; commit writes synchronously.
		    	   int time = readSettingValue(_context,readerSettingObj,"miscList","AUTO LOG OFF","re-login_Time");
                   userSettingVO.setReLoginTime(time);
				   SharedPreferences pref =  _context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
			       SharedPreferences.Editor editor = pref.edit();
			       editor.putLong("RELOGIN_TIME", time);
			       editor.commit();
		    	  
		      }
		      else
		      {
		    	  if(Constants.IS_DEBUG_ENABLED)
		    	  {
		    	   Log.i("Kitaboo info","Service remove 'readerSetting' object");
		    	  }
		      }		 
		 }
		  
		private static boolean readSharingValue(JSONObject readSharing,String dataList,String name,String sharingCategory)
		{
			// Walks the list in order: an entry without name ends the search with false, an entry
			// with another name is skipped, and a matching entry has its shareList searched for
			// sharingCategory, with later entries still tried if no category matches. For example,
			// with {name:'Notes', shareList:[{name:'student-student', enable:true}]}, a call for
			// NOTES and STUDENT-STUDENT returns true, since names compare ignoring case. A missing
			// list or shareList, a share item without name, or a missing enable all yield false.
			boolean isSelected = false;
			try {
				  JSONArray userDataListObj = readSharing.getJSONArray(dataList);
			      for (int i = 0; i < userDataListObj.length(); i++) 
			      {
					JSONObject objJSon = userDataListObj.getJSONObject(i);
					if(objJSon.has("name"))
					{
					    if(objJSon.getString("name").equalsIgnoreCase(name))
		                {
						    if(objJSon.has("shareList"))
						    {
						       JSONArray shareListObject = objJSon.getJSONArray("shareList");
						       for(int j=0;j<shareListObject.length();j++)
						       {
						    	   JSONObject shareObject = shareListObject.getJSONObject(j);
						    	   if(shareObject.has("name"))
						    	   {
						    	     if(shareObject.getString("name").equalsIgnoreCase(sharingCategory))
						    	     {
						    		  isSelected = shareObject.getBoolean("enable");
						    		  return isSelected;
						    	     }
						    	   }else{
						    		   return isSelected;
						    	   }
						       }
							}
						 	else
						 	{
						 	   return isSelected;
							}
					    }
					}else{
						if(Constants.IS_DEBUG_ENABLED){
							Log.i("Kitaboo info","Service remove 'name' object");
						}
						return isSelected;
					}
					 
			      }
			} catch (Exception e) {
			}
			return isSelected;
			
		}
		
		private static JSONArray readSettingValue(Context _context,JSONObject readerSettingObj,String dataList)
		{
			
			// Returns the colors array of the first entry in the list that has one, skipping
			// entries without it; a missing list or no such entry gives null.
			try {
				JSONArray userDataListObj = readerSettingObj.getJSONArray(dataList);
							
				  for (int i = 0; i < userDataListObj.length(); i++) 
			      {
				    	JSONObject objJSon = userDataListObj.getJSONObject(i);
				    	if(objJSon.has("colors"))
						{
				    		JSONArray json = objJSon.getJSONArray("colors");
				    		return json;
						}
						else
						{
							if(Constants.IS_DEBUG_ENABLED){
								Log.i("Kitaboo info","Service remove 'name' object");
							}
						}
			      }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
			
		}
		/**	 
		   *Reads the enable flag of the named entry from a list in the reader setting json object.    
		   *@param  readerSettingObj - json object for the READER_SETTING
		   *@param  dataList - key set in the json object
		   *@param  name -  Name of the reader setting to be get from json object 
		   *@return boolean - indicated whether preference is true or false    *
		 */
		private static boolean readSettingValue(Context _context,JSONObject readerSettingObj,String dataList,String name)
		{
			// Scans entries in order and returns the enable value of the first entry whose name
			// matches ignoring case. A matching entry without enable is passed over, an entry
			// without name stops the scan with false, and any exception also gives false.
			boolean isSetting = false;
			try {
				JSONArray userDataListObj = readerSettingObj.getJSONArray(dataList);
								
				  for (int i = 0; i < userDataListObj.length(); i++) 
			      {
				    	JSONObject objJSon = userDataListObj.getJSONObject(i);
						if(objJSon.has("name"))
						{
						    if(objJSon.getString("name").equalsIgnoreCase(name))
			                {
							      if(objJSon.has("enable"))
							      {
							           return objJSon.getBoolean("enable");
							      }
							      else
							      {
							    	  if(Constants.IS_DEBUG_ENABLED){
								    	   Log.i("Kitaboo info","Service remove 'enable' object");
								      }
							 	  }
							 }
						 }
						else
						 {
						    	 if(Constants.IS_DEBUG_ENABLED){
						    	   Log.i("Kitaboo info","Service remove 'name' object");		  
						          }
								  return false;
						 }
			      }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSetting;
			
		}
		
		private static boolean readBookmarkSettingValue(Context _context,JSONObject readerSettingObj,String dataList,String name)
		{
			// Same scan as the boolean readSettingValue, but the default is true, so a missing
			// list, a nameless entry, no match or an unreadable enable all report the bookmark as
			// enabled.
			boolean isSetting = true;
			try {
				JSONArray userDataListObj = readerSettingObj.getJSONArray(dataList);
								
				  for (int i = 0; i < userDataListObj.length(); i++) 
			      {
				    	JSONObject objJSon = userDataListObj.getJSONObject(i);
						if(objJSon.has("name"))
						{
						    if(objJSon.getString("name").equalsIgnoreCase(name))
			                {
							      if(objJSon.has("enable"))
							      {
							           return objJSon.getBoolean("enable");
							      }
							      else
							      {
							    	  if(Constants.IS_DEBUG_ENABLED){
								    	   Log.i("Kitaboo info","Service remove 'enable' object");
								      }
							 	  }
							 }
						 }
						else
						 {
						    	 if(Constants.IS_DEBUG_ENABLED){
						    	   Log.i("Kitaboo info","Service remove 'name' object");		  
						          }
								  return isSetting;
						 }
			      }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSetting;
			
		}
		
		private static int readSettingValue(Context _context,JSONObject readerSettingObj,String dataList,String name,String val)
		{
			// Returns the integer field val of the first entry whose name matches ignoring case,
			// and getInt also accepts numeric strings. A nameless entry stops the scan with 0, and
			// a missing list or unreadable value also gives 0. For example, {name:'auto log off',
			// 're-login_Time':30} gives 30.
			int time = 0;
			try {
				JSONArray userDataListObj = readerSettingObj.getJSONArray(dataList);
								
				  for (int i = 0; i < userDataListObj.length(); i++) 
			      {
				    	JSONObject objJSon = userDataListObj.getJSONObject(i);
						if(objJSon.has("name"))
						{
						    if(objJSon.getString("name").equalsIgnoreCase(name))
			                {
							      if(objJSon.has(val))
							      {
							    	  return objJSon.getInt(val);
							      }
							      else
							      {
							    	  if(Constants.IS_DEBUG_ENABLED){
								    	   Log.i("Kitaboo info","Service remove 'enable' object");
								      }
							 	  }
							 }
						 }
						else
						 {
						    	 if(Constants.IS_DEBUG_ENABLED){
						    	   Log.i("Kitaboo info","Service remove 'name' object");		  
						          }
								  return 0;
						 }
			      }
			} catch (Exception e) {
			}
			return time;
			
		}
	
}
