/*
 * Builds a GET request for the holder of the user token's book list and turns the JSON reply into
 * a sorted list of book objects with no repeated IDs. The constructor picks the refresh or fetch
 * endpoint, prefixes the shared server root and sets the usertoken header on a NewRestClient,
 * which getClient exposes. A reply is checked with isRequestSuccessful. It then goes either to
 * fillData, which parses each bookList entry through getBookListVo and compareBookList, or to
 * fillError, which maps a failure name or an error JSON to a ServiceException. getData and
 * getUserBooks return what the last fill call stored, and updateRedirectionUrl can swap the server
 * root and rebuild the URL.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListServiceRequest implements IServiceRequest
{
	/**
	 * JSON keys read by getBookListVo: bookList is the top-level array, and book is the object
	 * nested in each of its entries.
	 */
	private final String BOOKLIST_MAIN_TAG = "bookList";
	private final String BOOKLIST_BOOK_TAG = "book";

	private final String BOOKLIST_ID_TAG = "id";
	private final String BOOKLIST_ISBN_TAG = "isbn";
	private final String BOOKLIST_CATEGORY_TAG = "category";
	private final String BOOKLIST_TITLE_TAG = "title";
	private final String BOOKLIST_DESCRIPTION_TAG = "description";
	private final String BOOKLIST_THUMBNAIL_TAG = "thumbURL";
	private final String BOOKLIST_PAGES_TAG = "pages";
	private final String BOOKLIST_CLASSASSOCIATION_TAG = "classAssociation";
	private final String BOOKLIST_ENCRYPTION_TAG = "encryption";
	private final String BOOKLIST_PREVIEWURL_TAG = "previewURL";

	private final String BOOKLIST_VERSION_TAG = "version";
	private final String BOOKLIST_TYPE_TAG = "type";
	/**
	 * Values of the book's type field: 2 marks a prepacked book and 1 a licensed one; any other
	 * value leaves the prepacked flag untouched.
	 */
	private final int BOOK_TYPE_PREPACKED = 2;
	private final int BOOK_TYPE_LICENCED = 1;

	private final String BOOKLIST_AUTHOR_NAME_TAG = "author";

	/**
	 * Keys read inside the nested clientBookMetaData object rather than from the book itself.
	 */
	private final String BOOKLST_META_DETA = "clientBookMetaData";
	private final String BOOKLIST_DICT_ID = "dictionaryId";
	private final String BOOKLIST_READ_ITEM_ID = "readItemId";
	private final String BOOKLIST_CATEGORY_ID = "categoryId";
	private final String BOOKLIST_ASSET_TYPE = "assetType";
	private final String BOOKLIST_BOOK_MODE = "MODE";
	private final String BOOKLIST_BOOK_FILE_PATH = "FILE_PATH";
	private final String BOOKLIST_BOOK_SOURCE = "SOURCE";

	private final String BOOKLIST_BOOK_COLLECTIONTYPE = "collectionType";
	private final String BOOKLIST_BOOK_COLLECTIONTITLE = "collectionTitle";
	private final String BOOKLIST_BOOK_COLLECTIONID = "collectionID";
	private final String BOOKLIST_BOOK_COLLECTIONTHUMBNAIL = "collectionThumbnail";

	/**
	 * The chapter access list is stored as raw JSON array text, not parsed.
	 */
	private final String BOOK_CHAPTER_ACCESS_LIST = "chapterAccessIdsList";

	private final String BOOK_FORMAT_NAME = "name";


	private String mDeviceID;
	private String mClientID;
	private NewRestClient mClient;
	private BookListServiceResponse mRetObj;
	/**
	 * Starts empty so getUserBooks never returns null; it is replaced only when fillData sees a
	 * 200 response.
	 */
	private ArrayList<IBook> mOnlineBookList = new ArrayList<IBook>();
	private Context mContext;
	/**
	 * Fixed at construction; it decides both the endpoint in the URL and whether the image cache
	 * is cleared when a reply arrives.
	 */
	private boolean isRefresh ;
	/**
	 * Metadata keys whose values arrive as strings and are parsed to ints.
	 */
	private final String MAX_HIGHLIGHT = "max-highlight";
	private final String MAX_WORDS = "max-selectable-words";


	public BookListServiceRequest(Context context, String userToken, String clientID, String deviceID, boolean refresh)
	{
		mDeviceID = deviceID;
		mClientID = clientID;
		mContext= context;
		isRefresh = refresh;

		// Refresh appends the client ID as a query parameter; the fetch pattern has only the %1$s
		// slot, so that path carries just the device ID.
		String url = null;
		if(refresh)
			url = String.format(
					"services/api/reader/distribution/%1$s/ANDROID/refreshBookList?clientID=%2$s",
					deviceID , mClientID);
		else
			url =  String.format(
					"services/api/reader/distribution/%1$s/ANDROID/fetchBookList",
					deviceID, mClientID);

		// The root is read at build time from a static field that updateRedirectionUrl may
		// overwrite.
		url = ServiceConstants.SERVICE_SERVER_ROOT + url;

		mClient = new NewRestClient(url, context);

		mClient.addHeader("usertoken", userToken);
	}

	public ArrayList<IBook> getUserBooks()
	{
		return mOnlineBookList;
	}

	public NewRestClient getClient()
	{
		return mClient;
	}

	public Constants.SERVICETYPES getRequestType()
	{
		return Constants.SERVICETYPES.BOOKLISTREQUEST;
	}

	/**
	 * Only a responseCode of "200", in any case, counts; a body that isn't JSON or has no
	 * responseCode gives false. On refresh the image cache is cleared as soon as the body parses,
	 * before the code is checked, so a parsed non-200 reply clears it too.
	 */
	public boolean isRequestSuccessful(String response)
	{
		boolean status = false;
		try
		{
			JSONObject data = new JSONObject(response);
			if(isRefresh)
				new LrImageLoader(mContext).removeCache();

			status = data.getString("responseCode")
					.equalsIgnoreCase("200");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return status;
	}

	public RequestMethod getRequestMethod() 
	{
		return  RequestMethod.GET;
	}
	
	
	/*-------------------------REDIRECTION-------------------------------*/
	
	@Override
	public boolean canRedirect()
	{
		return true;
	}

	/**
	 * Reads the client's last response. A responseMsg value becomes the new static server root,
	 * which every later URL built from SERVICE_SERVER_ROOT picks up, and this request's URL is
	 * rebuilt at once. Without responseMsg nothing changes.
	 */
	@Override
	public void updateRedirectionUrl()
	{
		try
		{
			JSONObject data = new JSONObject(this.getClient().getResponse());
			/* Update root url, if key exists; otherwise ignore it */
			if (data.has("responseMsg"))
			{
				ServiceConstants.SERVICE_SERVER_ROOT= data.getString("responseMsg");
				this.setServiceUrl();
			}
		}
		catch (JSONException e)
		{
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}
	
	/**
	 * Must match the constructor's choice of endpoint so that a redirected request reaches the
	 * same path on the new root.
	 */
	private void setServiceUrl() 
	{
		String url =  String.format(
				isRefresh ? "services/api/reader/distribution/%1$s/ANDROID/refreshBookList?clientID=%2$s"
						: "services/api/reader/distribution/%1$s/ANDROID/fetchBookList",
				mDeviceID , mClientID);

		url = ServiceConstants.SERVICE_SERVER_ROOT + url;

		this.getClient().setUrl(url);
	}

	/*-------------------------REDIRECTION-------------------------------*/
	
	
	public void fillData(String response)
	{		
		// A new response object is made on every call, so earlier results are dropped. If parsing
		// throws, the object keeps only what was set before the failure, and mOnlineBookList keeps
		// its previous contents.
		mRetObj = new BookListServiceResponse();
		try
		{
			JSONObject data = new JSONObject(response);
			mRetObj.setSuccess(data.getString("responseCode")
					.equalsIgnoreCase("200"));

			if (mRetObj.isSuccess())
			{
				mOnlineBookList = getBookListVo(data);
				mRetObj.setUserBooksVo(mOnlineBookList);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Each entry is parsed in its own try block. A book that lacks id, isbn, title or thumbURL, or
	 * holds a value of the wrong kind, is skipped while the rest still load. If the bookList array
	 * itself is missing, the outer catch returns the empty list.
	 */
	private ArrayList<IBook> getBookListVo(JSONObject responseData)
	{
		ArrayList<IBook> arrBookVo = new ArrayList<IBook>();
		UserBookVO bookVo = null;
		JSONArray bookList;
		JSONObject book;

		try
		{
			bookList = responseData.getJSONArray(BOOKLIST_MAIN_TAG);
			for (int i = 0; i < bookList.length(); i++)
			{
				try
				{
				bookVo = new UserBookVO();
				book = bookList.getJSONObject(i).getJSONObject(
						BOOKLIST_BOOK_TAG);

				// These four getters throw when their key is absent, which drops the book in the
				// catch below.
				bookVo.setId(book.getLong(BOOKLIST_ID_TAG));
				bookVo.setBookISBN(book.getString(BOOKLIST_ISBN_TAG));
				bookVo.setBookTitle(book.getString(BOOKLIST_TITLE_TAG));
				bookVo.setThumbURI(book.getString(BOOKLIST_THUMBNAIL_TAG));

				if(book.has(BOOKLIST_AUTHOR_NAME_TAG))
					bookVo.setAuthorName(book.getString(BOOKLIST_AUTHOR_NAME_TAG));

				// Only the first formats entry is read, and its name must match an EBookType
				// constant exactly. Otherwise valueOf throws and the book is skipped, and an empty
				// formats array is skipped the same way. A missing formats key or a missing name
				// gives DEFAULT.
				if(book.has("formats"))
				{
					JSONArray formatList= book.getJSONArray("formats");
					JSONObject format= formatList.getJSONObject(0);
					if(format.has(BOOK_FORMAT_NAME))
					{
						EBookType type = EBookType.valueOf(format.getString(BOOK_FORMAT_NAME));
						bookVo.setBookType(type);
					}else
						bookVo.setBookType(EBookType.DEFAULT);
				}else
					bookVo.setBookType(EBookType.DEFAULT);


				// Every listed book starts as not downloaded, and its state is set to NOT_STARTED
				// just before it is added.
				bookVo.setBookDownloaded(false);

				if(book.has(BOOKLIST_VERSION_TAG))
				{
					// Both the updated and the previous version are set to the same server value.
					bookVo.setUpdatedBookVersion(book.getString(BOOKLIST_VERSION_TAG));
					bookVo.setPreviousBookVersion(book.getString(BOOKLIST_VERSION_TAG));
				}

				if(book.has(BOOKLIST_DESCRIPTION_TAG))
					bookVo.setDescription(book.getString(BOOKLIST_DESCRIPTION_TAG));

				if(book.has(BOOKLIST_ASSET_TYPE))
					bookVo.setBookAssetType(book.getString(BOOKLIST_ASSET_TYPE));

				if(book.has(BOOKLIST_PAGES_TAG))
					bookVo.setBookPages(book.getInt(BOOKLIST_PAGES_TAG));

				if(book.has(BOOKLIST_BOOK_COLLECTIONTYPE))
					bookVo.setBookCollectionType(book.getString(BOOKLIST_BOOK_COLLECTIONTYPE));

				// Without a collectionID the book's own ID, cast from long to int, is used; for
				// example, book 42 gets collection 42.
				if(book.has(BOOKLIST_BOOK_COLLECTIONID))
					bookVo.setBookCollectionID(book.getInt(BOOKLIST_BOOK_COLLECTIONID));
				else
					bookVo.setBookCollectionID((int) bookVo.getBookID());


				if(book.has(BOOKLIST_BOOK_COLLECTIONTITLE))
					bookVo.setBookCollectionTitle(book.getString(BOOKLIST_BOOK_COLLECTIONTITLE));

				if(book.has(BOOKLIST_BOOK_COLLECTIONTHUMBNAIL))
					bookVo.setBookCollectionThumbnail(book.getString(BOOKLIST_BOOK_COLLECTIONTHUMBNAIL));

				if(book.has(BOOKLST_META_DETA))
				{
					JSONObject metaData =  book.getJSONObject(BOOKLST_META_DETA);
					// Limits arrive as strings; a non-numeric value throws NumberFormatException
					// and the book is skipped.
					if(metaData.has(MAX_HIGHLIGHT))
						bookVo.setMaxHighlight(Integer.parseInt(metaData.getString(MAX_HIGHLIGHT)));
					if(metaData.has(MAX_WORDS))
						bookVo.setMaxWords(Integer.parseInt(metaData.getString(MAX_WORDS)));
					if(metaData.has(BOOKLIST_DICT_ID))
						bookVo.setDictionaryId(metaData.getString(BOOKLIST_DICT_ID));
					if(metaData.has(BOOKLIST_READ_ITEM_ID))
						bookVo.setReadItemId(metaData.getString(BOOKLIST_READ_ITEM_ID));
					if(metaData.has(BOOKLIST_READ_ITEM_ID))
						bookVo.setReadItemId(metaData.getString(BOOKLIST_READ_ITEM_ID));

					if(metaData.has(BOOKLIST_BOOK_MODE))
						bookVo.setBookMode(metaData.getString(BOOKLIST_BOOK_MODE));

					if(metaData.has(BOOKLIST_BOOK_FILE_PATH))
						bookVo.setBookFilePath(metaData.getString(BOOKLIST_BOOK_FILE_PATH));

					if(metaData.has(BOOKLIST_BOOK_SOURCE))
						bookVo.setBookSource(metaData.getString(BOOKLIST_BOOK_SOURCE));
				}

				if(book.has(BOOKLIST_TYPE_TAG))
				{
					int type = book.getInt(BOOKLIST_TYPE_TAG);
					if(type == BOOK_TYPE_LICENCED)
						bookVo.setPrepackedBook(false);
					else if(type == BOOK_TYPE_PREPACKED)
						bookVo.setPrepackedBook(true);
				}

				if(book.has(BOOKLIST_CATEGORY_TAG))
					bookVo.setCategoryName(book.getString(BOOKLIST_CATEGORY_TAG));
				if(book.has(BOOKLIST_CATEGORY_ID))
					bookVo.setCategoryID(book.getLong(BOOKLIST_CATEGORY_ID));

				// The raw class array is kept as text as well as parsed. Each class gets only the
				// fields present in its object, and the list is set only when it is non-empty.
				if(book.has("classList"))
				{
					JSONArray classList = book.getJSONArray("classList");
					bookVo.setClassJsonList(classList.toString());

					ArrayList<IClass> classes = new ArrayList<IClass>();
					for (int j = 0; j < classList.length(); j++)
					{
						UserClassVO userclass = new UserClassVO();

						if(classList.getJSONObject(j).has("classID"))
							userclass.setID(classList.getJSONObject(j).getString("classID"));

						if(classList.getJSONObject(j).has("roleID"))
							userclass.setRoleID(classList.getJSONObject(j).getString("roleID"));

						if(classList.getJSONObject(j).has("roleName"))
							userclass.setRoleName(classList.getJSONObject(j).getString("roleName"));

						if(classList.getJSONObject(j).has("lastPageFolio"))
							userclass.setLastPageSyncID(classList.getJSONObject(j).getString("lastPageFolio"));

						if(classList.getJSONObject(j).has("suspendData"))
							userclass.setSuspendData(classList.getJSONObject(j).getString("suspendData"));

						classes.add(userclass);
					}

					if(classes.size() > 0)
						bookVo.setClassList(classes);
				}

				// classAssociation, encryption and previewURL are read from the outer array entry,
				// not from the nested book object.
				if(bookList.getJSONObject(i).has(BOOKLIST_CLASSASSOCIATION_TAG))
					bookVo.setClassAssociated(bookList.getJSONObject(i).getBoolean(BOOKLIST_CLASSASSOCIATION_TAG));

				if(bookList.getJSONObject(i).has(BOOKLIST_ENCRYPTION_TAG))
					bookVo.setBookEncrypt(bookList.getJSONObject(i).getBoolean(BOOKLIST_ENCRYPTION_TAG));

				if(bookList.getJSONObject(i).has(BOOKLIST_PREVIEWURL_TAG))
					bookVo.setPreviewUri(bookList.getJSONObject(i).getString(BOOKLIST_PREVIEWURL_TAG));

				if(book.has(BOOK_CHAPTER_ACCESS_LIST))
					bookVo.setBookChapterAccess(book.getJSONArray(BOOK_CHAPTER_ACCESS_LIST).toString());

				bookVo.setCurrentState(BookState.NOT_STARTED);
				arrBookVo.add(bookVo);
				}
				catch (Exception e1)
				{
					if(Constants.IS_DEBUG_ENABLED)
						e1.printStackTrace();
				}
			}

			// Reached only when the loop finishes, and it yields the title-sorted list with unique
			// IDs.
			arrBookVo = compareBookList(arrBookVo);

		}
		catch (Exception e)
		{
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}

		return arrBookVo;
	}

	/**
	 * Sorts the list in place by upper-cased title, then keeps the first book seen for each ID.
	 * Because the sort comes first, the surviving copy is the one whose title sorts earliest.
	 * Example: [(5,"b"), (5,"A"), (7,"c")] sorts to A/5, b/5, c/7 and returns A/5, c/7.
	 */
	public ArrayList<IBook> compareBookList(ArrayList<IBook> bookList)
	{
		// Case-insensitive sort by title
		Collections.sort(bookList, new Comparator<IBook>()
		{
			@Override
			public int compare(IBook lhs, IBook rhs)
			{
				return lhs.getBookTitle().toUpperCase().compareTo(rhs.getBookTitle().toUpperCase());
			}
		});


		// Drop entries that share a book ID
		Set<IBook> removingSet = new TreeSet<IBook>(new Comparator<IBook>() {
			@Override public int compare(IBook stud1, IBook stud2) {
				// Compares the long IDs directly rather than subtracting them, so large IDs cannot
				// overflow an int result. Equal IDs compare as 0, so add returns false for a
				// repeat.
				return (stud1.getBookID() == stud2.getBookID()) ? 0 : (stud1.getBookID() < stud2.getBookID() ? -1 : 1);
			}});

		ArrayList<IBook> newList = new ArrayList<IBook>();
		for (IBook book : bookList)
			if (removingSet.add(book))
				newList.add(book);
		return newList;
	}

	/**
	 * Null until fillData or fillError has run.
	 */
	public IServiceResponse getData() 
	{
		return mRetObj;
	}

	/**
	 * errordata is either one of three exception names, matched ignoring case, or an error body in
	 * JSON. Each name gets response code 1 and a fixed number under the connectionerror key. Any
	 * other text is parsed; if it isn't JSON, the method calls itself with "Exception", which hits
	 * the third branch and stops.
	 */
	public void fillError(String errordata) 
	{
		mRetObj = new BookListServiceResponse();
		if( errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mRetObj.setSuccess(false); 
			HashMap<String,Integer> connection = new HashMap<String,Integer>() ;
			connection.put("connectionerror", 1001);
			mRetObj.setErrorMessage( new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(), connection)); 

		}
		else if( errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			mRetObj.setSuccess(false); 
			HashMap<String,Integer> connection = new HashMap<String,Integer>() ;
			connection.put("connectionerror", 1002);
			mRetObj.setErrorMessage( new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if( errordata.equalsIgnoreCase("Exception"))
		{
			mRetObj.setSuccess(false); 
			HashMap<String,Integer> connection = new HashMap<String,Integer>() ;
			connection.put("connectionerror", 1003);
			mRetObj.setErrorMessage( new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(),connection)); 

		}
		else
		{
			try
			{
				JSONObject data = new JSONObject(errordata);
				mRetObj.setSuccess(false); 
				mRetObj.setErrorMessage(getExeptionFromRespose(data));
			}catch (Exception e) 
			{
				fillError("Exception");
			}
		}
	}

	/**
	 * Returns null when responseCode is missing or not an int, and the error message is then null.
	 * invalidFields, if present, becomes the field map, and responseMsg defaults to an empty
	 * string.
	 */
	private ServiceException getExeptionFromRespose(JSONObject json)
	{
		ServiceException e = null;
		try
		{
			HashMap<String, Integer> fileds = json.has("invalidFields") ? (HashMap) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);
		} catch (Exception e2)
		{
		}
		return e;
	}


}
