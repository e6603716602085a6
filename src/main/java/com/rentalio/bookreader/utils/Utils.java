/*
 * Turns two kinds of book and class data into app objects. An eBook XML descriptor is parsed into
 * a DOM document and queried by XPath for its page orientation. A server JSON response is walked
 * into a list of class objects with their sharing flags and members. readBookTypeFromXMLFile
 * relies on the private createDocumentFromFilePath for parsing. getClassesVoList reads the
 * logged-in user from the database controller and sets that user's role on the user controller
 * when it finds them in a class roster. Parse and IO failures are printed and swallowed, so
 * callers get defaults or a partial list instead of exceptions.
 */
package com.rentalio.bookreader.utils;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Utils
{
	/**
	 * Keys inside the sharingSetting object; each value is read as a string and counts as enabled
	 * only when it equals "true", ignoring case.
	 */
	private static final String HIGHLIGHT_TEACHER_STUDENT      = "HIGHLIGHT-Instructor-Learner Sharing";
	private static final String NOTE_TEACHER_STUDENT           = "NOTES-Instructor-Learner Sharing";
	private static final String HIGHLIGHT_STUDENT_STUDENT      = "HIGHLIGHT-Learner-Learner Sharing";
	private static final String HIGHLIGHT_STUDENT_TEACHER      = "HIGHLIGHT-Learner-Instructor Sharing";
	private static final String NOTE_STUDENT_STUDENT           = "NOTES-Learner-Learner Sharing";
	private static final String NOTE_STUDENT_TEACHER           = "NOTES-Learner-Instructor Sharing";
	/**
	 * Keys read from the class-list response. CLASS_ID_TAG and USER_ID_TAG both name the id field,
	 * one at class level and one inside each user object.
	 */
	private static final String SHARING_SETTING                = "sharingSetting";
	private static final String USER_LAST_NAME_TAG             = "lastName";
	private static final String USER_FIRSTNAME_TAG             = "firstName";
	private static final String USER_NAME_TAG                  = "userName";
	private static final String USER_ID_TAG                    = "id";
	private static final String INSTRUCTOR_TAG                 = "instructors";
	private static final String LEARNERS_TAG                   = "learners";
	private static final String USER_TAG                       = "user";
	private static final String USER_SHARED_LIST_TAG           = "shareList";
	private static final String USER_RECEIVED_LIST_TAG         = "recieveList";
	private static final String CLASS_NAME_TAG                 = "name";
	private static final String CLASS_ID_TAG                   = "id";
	private static final String BOOK_ClASS_LIST_TAG            = "bookClassList";
	private static final String CLASS_INFO_TAG                 = "classInfo";
	
	/**
	 * Maps the BookOrientation text of the eBook XML to a book type. "Lock Portrait" gives
	 * PORTRAIT and "Lock Landscape" gives LANDSCAPE_ONE_PAGE. Any other text, a failed parse or an
	 * XPath error gives DEFAULT. A path that does not exist yields EPUB, so the absence of the
	 * descriptor is what marks a book as EPUB.
	 */
	public static EBookType readBookTypeFromXMLFile(String ebookXMLPath)
	{
		EBookType bookType = EBookType.DEFAULT;
		File file = new File(ebookXMLPath);

		if (file.exists())
		{
			Document document = null;
			document = createDocumentFromFilePath(ebookXMLPath, document);

			if (document != null)
			{
				try
				{
					XPath xPath = XPathFactory.newInstance().newXPath();
					// Selects the text of the BookOrientation child of the root eBook element.
					// Evaluating to a string gives an empty string when the node is absent, which
					// matches neither orientation and falls through to DEFAULT.
					String expression = "/eBook/BookOrientation/text()";

					String orientation = (String) xPath.compile(expression).evaluate(document);

					if (orientation.equalsIgnoreCase("Lock Portrait"))
						return EBookType.PORTRAIT;
					else if (orientation.equalsIgnoreCase("Lock Landscape"))
						return EBookType.LANDSCAPE_ONE_PAGE;

				}
				catch (XPathExpressionException e)
				{
					e.printStackTrace();
				}
			}

		}
		else
		{
			return EBookType.EPUB;
		}
		return bookType;

	}

	/**
	 * Parses the file into a DOM document with a default factory. When the parse throws a SAX or
	 * IO error, the document argument comes back unchanged, which is null from the only caller.
	 * The try-with-resources closes the stream on every path.
	 */
	private static Document createDocumentFromFilePath(String ebookXMLPath, Document document)
	{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try
		{
			builder = builderFactory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}

		try
		{
			try (FileInputStream inputStream = new FileInputStream(ebookXMLPath))
			{
				document = builder.parse(inputStream);
			}
		}
		catch (SAXException s)
		{
			s.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return document;
	}
	/**
	 * This method is used for creating the Array List of all IClass Objects..
	 */
	public static ArrayList<IClass> getClassesVoList(JSONObject responseData, Context _context)
	{
		// Walks bookClassList and then each entry's classInfo array, producing one class object
		// per classInfo item. A missing required key or a type mismatch jumps to the outer catch,
		// so the returned list holds only the classes completed before the failure.
		ArrayList<IClass> arrClassVo = new ArrayList<IClass>();
		// The logged-in user is compared by id against every learner and instructor to find which
		// roster entry is the current user.
		UserVO user = (UserVO) DBController.getInstance(_context).getManager().getLogInUserVO();
		try
		{
			JSONArray bookClassList = responseData.getJSONArray(BOOK_ClASS_LIST_TAG);
			for (int i = 0; i < bookClassList.length(); i++)
			{
				JSONArray classjson = bookClassList.getJSONObject(i).getJSONArray(CLASS_INFO_TAG);
				for (int j = 0; j < classjson.length(); j++)
				{
					JSONObject obj = classjson.getJSONObject(j);
					UserClassVO classObj = new UserClassVO();
					classObj.setID(obj.getString(CLASS_ID_TAG));
					classObj.setName(obj.getString(CLASS_NAME_TAG));
					//sharing setting.
					if (obj.has(SHARING_SETTING))
					{
						JSONObject sharingSetting = obj.getJSONObject(SHARING_SETTING);
						if (sharingSetting.has(NOTE_STUDENT_STUDENT))
							classObj.setNoteStudentStudentSharing(sharingSetting.getString(NOTE_STUDENT_STUDENT).equalsIgnoreCase("true"));
						if (sharingSetting.has(NOTE_STUDENT_TEACHER))
							classObj.setNoteStudentTeacherSharing(sharingSetting.getString(NOTE_STUDENT_TEACHER).equalsIgnoreCase("true"));
						if (sharingSetting.has(NOTE_TEACHER_STUDENT))
							classObj.setNoteTeacherStudentSharing(sharingSetting.getString(NOTE_TEACHER_STUDENT).equalsIgnoreCase("true"));
						if (sharingSetting.has(HIGHLIGHT_STUDENT_STUDENT))
							classObj.setHighLightStudentStudentSharing(sharingSetting.getString(HIGHLIGHT_STUDENT_STUDENT).equalsIgnoreCase("true"));
						if (sharingSetting.has(HIGHLIGHT_STUDENT_TEACHER))
							classObj.setHighLightStudentTeacherSharing(sharingSetting.getString(HIGHLIGHT_STUDENT_TEACHER).equalsIgnoreCase("true"));
						if (sharingSetting.has(HIGHLIGHT_TEACHER_STUDENT))
							classObj.setHighLightTeacherStudentSharing(sharingSetting.getString(HIGHLIGHT_TEACHER_STUDENT).equalsIgnoreCase("true"));
					}
					else {
						classObj.setNoteStudentStudentSharing(UserController.getInstance(_context).getUserSettings().isNoteStudentStudentEnable());
						classObj.setNoteStudentTeacherSharing(UserController.getInstance(_context).getUserSettings().isNoteTeacherStudentEnable());
						classObj.setNoteTeacherStudentSharing(UserController.getInstance(_context).getUserSettings().isNoteTeacherStudentEnable());
						classObj.setHighLightStudentStudentSharing(UserController.getInstance(_context).getUserSettings().isHighlightStudentStudentEnable());
						classObj.setHighLightStudentTeacherSharing(UserController.getInstance(_context).getUserSettings().isHighlightTeacherStudentEnable());
						classObj.setHighLightTeacherStudentSharing(UserController.getInstance(_context).getUserSettings().isHighlightTeacherStudentEnable());
					}
					// Each learner entry wraps its details in a user object. The display name
					// joins first and last name with a space; for example, firstName "A" and
					// lastName "B" give "A B".
					JSONArray learners = obj.getJSONArray(LEARNERS_TAG);
					for (int k = 0; k < learners.length(); k++)
					{
						JSONObject userobj = learners.getJSONObject(k).getJSONObject(USER_TAG);
						UserVO classUsers = new UserVO();
						classUsers.setUserID(userobj.getLong(USER_ID_TAG));
						classUsers.setUserName(userobj.getString(USER_NAME_TAG));
						classUsers.setFirstName(userobj.getString(USER_FIRSTNAME_TAG));
						classUsers.setLastName(userobj.getString(USER_LAST_NAME_TAG));
						classUsers.setDisplayName(classUsers.getFirstName() + " " + classUsers.getLastName());
						classUsers.setRoleName("LEARNER");
						// A match with the logged-in user is not added to the roster. Instead it
						// sets the current user's role to LEARNER and copies that entry's
						// shareList and recieveList ids into the class. Each list sits in its own
						// try, so a missing list does not stop the other list or the rest of the
						// parse. A failure partway through keeps the ids added so far.
						if (user.getUserID() == classUsers.getUserID())
						{
							UserController.getInstance(_context).getUserVO().setRoleName("LEARNER");
							try
							{
								JSONArray shareList = learners.getJSONObject(k).getJSONArray(USER_SHARED_LIST_TAG);
								for (int l = 0; l < shareList.length(); l++)
								{
									classObj.getShareUserList().add(shareList.getInt(l));
								}
							}
							catch (Exception e) { }
							try
							{
								JSONArray recieveList = learners.getJSONObject(k).getJSONArray(USER_RECEIVED_LIST_TAG);
								for (int l = 0; l < recieveList.length(); l++)
								{
									classObj.getRecieveUserList().add(recieveList.getInt(l));
								}
							}
							catch (Exception e) { }
						}
						else
						{
							// Every other learner goes into the class's student list.
							classObj.getStudentList().add(classUsers);
						}

					}
					// Instructors are read the same way with role INSTRUCTOR. Learners are
					// processed first, so a user listed in both ends up with the INSTRUCTOR role
					// on the user controller's object.
					JSONArray instructors = obj.getJSONArray(INSTRUCTOR_TAG);
					for (int k = 0; k < instructors.length(); k++)
					{
						JSONObject userobj = instructors.getJSONObject(k).getJSONObject(USER_TAG);
						UserVO classUsers = new UserVO();
						classUsers.setUserID(userobj.getLong(USER_ID_TAG));
						classUsers.setUserName(userobj.getString(USER_NAME_TAG));
						classUsers.setFirstName(userobj.getString(USER_FIRSTNAME_TAG));
						classUsers.setLastName(userobj.getString(USER_LAST_NAME_TAG));
						classUsers.setDisplayName(classUsers.getFirstName() + " " + classUsers.getLastName());
						classUsers.setRoleName("INSTRUCTOR");
						if (user.getUserID() == classUsers.getUserID())
						{
							UserController.getInstance(_context).getUserVO().setRoleName("INSTRUCTOR");
							try
							{
								JSONArray shareList = instructors.getJSONObject(k).getJSONArray(USER_SHARED_LIST_TAG);
								for (int l = 0; l < shareList.length(); l++)
								{
									classObj.getShareUserList().add(shareList.getInt(l));
								}
							}
							catch (Exception e) { }
							try
							{
								JSONArray recieveList = instructors.getJSONObject(k).getJSONArray(USER_RECEIVED_LIST_TAG);
								for (int l = 0; l < recieveList.length(); l++)
								{
									classObj.getRecieveUserList().add(recieveList.getInt(l));
								}
							}
							catch (Exception e) { }
						}
						else
						{
							// Instructors who are not the logged-in user are added to the same
							// student list as the learners, keeping their INSTRUCTOR role name.
							classObj.getStudentList().add(classUsers);
						}

					}
					// The class is added only after both rosters parse. A class missing its
					// learners or instructors key is therefore dropped, and the whole walk ends
					// there.
					arrClassVo.add(classObj);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return arrClassVo;
	}
}
