/*
 * Loads an EPUB that has already been unpacked under a per-book root folder, then hands it to the
 * reading screen. onCreate copies the launching intent's extras into global book, user and
 * settings objects. It then reads META-INF/container.xml and the package document to pick up the
 * rendition:layout value, and starts a background class-list fetch when online. If the database
 * already holds the book, onCreate signals success at once; otherwise a worker thread parses the
 * book into the database first and reports back through the Handler with one of three message
 * codes. On success the handler loads the table of contents from a path kept in shared preferences
 * and the stored BookInfo, then opens the player once storage permission is granted.
 */
package com.rentalio.epubreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentalio.epubreader.BackgroundWorker.EpubEngine;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.epubreader.Utility.EbookException;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.GlossaryVO;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.datamodel.UserSettingVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.request.FetchBookClassRequest;
import com.rentalio.epubreader.service.response.FetchbookClassesServieResponse;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements Constants so that constants such as BOOK_PATH_ON_SDCARD can be used without
 * qualification; runs on the loader layout while initialisation is in progress.
 */
public class InitBook extends Activity implements Constants {

    private final static String TAG = "InitBook";
    private RelativeLayout mParentLayout;
    private ProgressDialog progressDialog;
    private boolean isGotoSliderPage = true;
    /**
     * Set from the "bookid" extra in onCreate; used to build Bookpath and, as a string such as
     * "42", as the shared-preferences key for the table-of-contents path.
     */
    private long bookId = 0;

    /**
     * These DOM objects are reused: mDocument first holds container.xml and is then replaced by
     * each package document it points to, and mNodeList is overwritten the same way.
     */
    private Document mDocument;
    private DocumentBuilderFactory mDocumentBuilderFactory;
    private DocumentBuilder mDocumentBuilder;
    private XPath mXPath;
    private NodeList mNodeList;
    private DatabaseManager mDataBaseManager;
    private long mUserId;
    /**
     * Holds the text of the metadata element carrying "rendition:layout" in the package document,
     * or stays null; openBook treats only "pre-paginated" as fixed layout.
     */
    private String renditionLayoutValue;
    BookVO bookVo;
    /**
     * Loaded by the handler on success and reused by onRequestPermissionsResult, so the book can
     * still be opened after a permission prompt returns.
     */
    private BookInfo   myBook;

    /**
     * Reads the stream line by line and appends "\n" after every line, including the last, so
     * "a\r\nb" becomes "a\nb\n"; bytes are decoded with the platform default charset, and closing
     * the reader also closes the stream.
     */
    public String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Expects a JSON array of objects with keys toctitle, pagename and textData; each object
     * becomes one SearchItemVO inserted under the book id held in GlobalDataHolder, which onCreate
     * sets before parseBook calls this. A missing file, bad JSON or a missing key throws, is
     * caught and printed, and stops the loop, so rows inserted before the bad item remain.
     */
    public void readSearchJsonFile(String searchJsonPath) {
        try {
            InputStream is = null;
            is = new FileInputStream(new File(searchJsonPath));
            String jsonTxt = convertStreamToString(is);
            JSONArray m_jArry1 = new JSONArray(jsonTxt);
            ArrayList<SearchItemVO> m_li;
            m_li = new ArrayList<SearchItemVO>();

            for (int i = 0; i < m_jArry1.length(); i++) {
                JSONObject jo_inside = (JSONObject) m_jArry1.get(i);
                SearchItemVO searchVo = new SearchItemVO();
                // get(...).toString() turns any JSON value, including numbers, into text; a
                // missing key throws rather than returning null.
                searchVo.setTocTitle(jo_inside.get("toctitle").toString());
                searchVo.set_chapterName(jo_inside.get("pagename").toString());
                searchVo.set_pageTextData(jo_inside.get("textData").toString());
                DatabaseManager.getInstance(getBaseContext())
                               .insertEncryptedSearch(GlobalDataHolder.getInstance().getBookVO().getBookId(), searchVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader);
        mDataBaseManager = DatabaseManager.getInstance(getApplicationContext());
        initView();

        // getExtras() must be non-null here; an absent long or boolean extra yields 0 or false,
        // and an absent string yields null.
        bookId = getIntent().getExtras()
                            .getLong("bookid");

        bookVo = new BookVO();
        bookVo.setBookId(bookId);
        bookVo.setUpdatedBookVersion((getIntent().getExtras()
                                                  .getString("bookversion")));
        bookVo.setType(getIntent().getExtras()
                                  .getString("booktype"));
        bookVo.setName(getIntent().getExtras()
                                  .getString("title"));
        bookVo.setEncrypt((getIntent().getExtras()
                                      .getBoolean("isEncrypt")));
        GlobalDataHolder.getInstance()
                        .setBookVO(bookVo);
        GlobalDataHolder.getInstance()
                        .setClassAssociated(getIntent().getExtras()
                                                       .getBoolean("classAssociated"));

        UserVO userVo = new UserVO();
        userVo.setUserID(getIntent().getExtras()
                                    .getLong("id"));
        userVo.setClientID((getIntent().getExtras()
                                       .getString("clientID")));
        userVo.setFirstName((getIntent().getExtras()
                                        .getString("firstName")));
        userVo.setLastName((getIntent().getExtras()
                                       .getString("lastName")));
        userVo.setUserName((getIntent().getExtras()
                                       .getString("userName")));
        userVo.setUserToken((getIntent().getExtras()
                                        .getString("userToken")));
        // Plain concatenation, so a missing last name gives a display name such as "Ann null".
        userVo.setDisplayName(userVo.getFirstName() + " " + userVo.getLastName());
        userVo.setRoleName((getIntent().getExtras()
                                       .getString("roleName")));
        GlobalDataHolder.getInstance()
                        .setUserVO(userVo);

        // Each permission flag defaults to false when its extra is missing, which disables that
        // feature in the stored settings.
        UserSettingVO userSettingVO = new UserSettingVO();
        userSettingVO.setHighlightStudentStudentEnable(getIntent().getExtras()
                                                                  .getBoolean("isHighStudStudEnabled"));
        userSettingVO.setHighlightTeacherStudentEnable(getIntent().getExtras()
                                                                  .getBoolean("isHighTechStudEnabled"));
        userSettingVO.setIsHighlightEnabled(getIntent().getExtras()
                                                       .getBoolean("isHighlightEnabled"));
        userSettingVO.setIsNoteEnabled(getIntent().getExtras()
                                                  .getBoolean("isNoteEnabled"));
        userSettingVO.setNoteStudentStudentEnable(getIntent().getExtras()
                                                             .getBoolean("isNoteStudStudEnabled"));
        userSettingVO.setNoteTeacherStudentEnable(getIntent().getExtras()
                                                             .getBoolean("isNoteTechStudEnabled"));
        userSettingVO.setIsAutoLogOffEnabled(getIntent().getExtras()
                                                        .getBoolean("isAutoLogOffEnabled"));
        userSettingVO.setIsUgcShareEnabled(getIntent().getExtras()
                                                      .getBoolean("isUGCShareEnabled"));
        GlobalDataHolder.getInstance()
                        .setUserSettings(userSettingVO);

        // For book id 42 this is ALLBOOKROOTPATH + "42"; the same string is the lookup key for
        // isBookInited and getBookInfo, so it must match what parseBook stored.
        Bookpath = com.rentalio.kitaboo.constants.Constants.ALLBOOKROOTPATH + bookId;
        // Per the EPUB container format, container.xml lists the rootfile that names the package
        // (OPF) document.
        String mNewPath = Bookpath + "/META-INF/container.xml";
        String finalExpression, expression;

        try {
            File mNewFile = new File(mNewPath);
            mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
            mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder();
            mDocument = mDocumentBuilder.parse(mNewFile);
            mDocument.getDocumentElement()
                     .normalize();

            XPathFactory xPathFactory = XPathFactory.newInstance();
            mXPath = xPathFactory.newXPath();

            // Selects the rootfiles wrapper element; the loop below handles each one found.
            expression = "/container/rootfiles";
            mNodeList = (NodeList) mXPath.compile(expression)
                                         .evaluate(mDocument, XPathConstants.NODESET);
            for (int i = 0; i < mNodeList.getLength(); i++) {
                Node nNode = mNodeList.item(i);
                Element eElement = (Element) nNode;
                // Takes the value of the first attribute of the first rootfile element as a path
                // relative to the book folder, e.g. "OEBPS/content.opf" becomes Bookpath +
                // "/OEBPS/content.opf".
                String name = eElement.getElementsByTagName("rootfile")
                                      .item(0)
                                      .getAttributes()
                                      .item(0)
                                      .getTextContent();

                String mFinalPath = Bookpath + "/" + name;
                File mFinalFile = new File(mFinalPath);

                // The same builder parses the package document, replacing the container document
                // in mDocument.
                mDocument = mDocumentBuilder.parse(mFinalFile);
                mDocument.getDocumentElement()
                         .normalize();

                finalExpression = "/package";
                mNodeList = (NodeList) mXPath.compile(finalExpression)
                                             .evaluate(mDocument, XPathConstants.NODESET);

                for (int k = 0; k < mNodeList.getLength(); k++) {
                    Node nFinalNode = mNodeList.item(k);
                    Element eFinalElement = (Element) nFinalNode;

                    // With a single package element k is 0, so this counts the child nodes of the
                    // first metadata element, text and whitespace nodes included.
                    int mMetaDataChildNodeCount =
                            eFinalElement.getElementsByTagName("metadata")
                                         .item(k)
                                         .getChildNodes()
                                         .getLength();
                    for (int j = 0; j < mMetaDataChildNodeCount; j++) {
                        Node metaDataNode =
                                eFinalElement.getElementsByTagName("metadata")
                                             .item(k)
                                             .getChildNodes()
                                             .item(j);
                        // Only element children such as meta are examined; whitespace text nodes
                        // between them are skipped.
                        if (metaDataNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element metaDataElement = (Element) metaDataNode;
                            int metaDataElementAttributeCount = metaDataElement.getAttributes()
                                                                               .getLength();
                            for (int w = 0; w < metaDataElementAttributeCount; w++) {
                                // Matches on any attribute whose value is "rendition:layout", e.g.
                                // <meta property="rendition:layout">pre-paginated</meta>.
                                if (metaDataElement.getAttributes()
                                                   .item(w)
                                                   .getNodeValue()
                                                   .equals("rendition:layout")) {
                                    int children = metaDataElement.getChildNodes()
                                                                  .getLength();
                                    for (int n = 0; n < children; n++) {
                                        // Each pass overwrites the value, so the last child's
                                        // value is kept; for a single text child this is its text,
                                        // e.g. "pre-paginated".
                                        renditionLayoutValue =
                                                metaDataElement.getChildNodes()
                                                               .item(n)
                                                               .getNodeValue();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here only prints the trace; renditionLayoutValue then stays null and
            // openBook marks the book as reflowable.
            e.printStackTrace();
        }

        // The class fetch runs independently of book initialisation and only writes its result
        // into GlobalDataHolder.
        if (Util.isOnline(this)) {
            new InitBook.FetchBookClasses().execute();
        }
        // For a book already in the database the success message is queued directly; the handler
        // processes it after onCreate returns, because sendMessage only enqueues.
        if (mDataBaseManager.isBookInited(Bookpath)) {
            Message doneMsg = new Message();
            doneMsg.what = INIT_BOOK_SUC;
            handler.sendMessage(doneMsg);
        } else {
            // The worker posts INIT_BOOK first, waits two seconds, then parses and stores the
            // book; success is posted only after parseBook returns, and an interrupt or
            // EbookException posts INIT_BOOK_FAIL instead.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message errorMsg = new Message();
                    try {
                        Message initMsg = new Message();
                        initMsg.what = INIT_BOOK;
                        handler.sendMessage(initMsg);
                        Thread.sleep(2000);
                        // The path built here equals Bookpath, so the rows parseBook inserts are
                        // later found under that same key.
                        parseBook(com.rentalio.kitaboo.constants.Constants.ALLBOOKROOTPATH + bookId);
                        Message doneMsg = new Message();
                        doneMsg.what = INIT_BOOK_SUC;
                        handler.sendMessage(doneMsg);
                    } catch (InterruptedException e) {
                        errorMsg.what = INIT_BOOK_FAIL;
                        handler.sendMessage(errorMsg);
                        e.printStackTrace();
                    } catch (EbookException e) {
                        errorMsg.what = INIT_BOOK_FAIL;
                        handler.sendMessage(errorMsg);
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Copies the named database from the app's databases folder to backupname.db at the external
     * storage root, but only when that storage is writable and the source file exists; any error
     * is logged and the method returns normally.
     */
    public void exportDatabse(String databaseName) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                // The doubled slashes are collapsed by File, so this resolves under the data
                // directory to data/<package>/databases/<name>.
                String currentDBPath = "//data//" + getPackageName() + "//databases//" + databaseName;
                String backupDBPath = "backupname.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(currentDB).getChannel();
                        dst = new FileOutputStream(backupDB).getChannel();
                        // Copies src.size() bytes starting at position 0 of the destination; both
                        // channels are closed in the finally block even if the transfer throws.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        if (src != null) {
                            src.close();
                        }
                        if (dst != null) {
                            dst.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Database export failed", e);
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG)
             .show();
    }

    /** Inits the view of the screen */
    @SuppressWarnings("deprecation")
    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        mParentLayout =
                (RelativeLayout) findViewById(R.id.parentLayout);
    }

    /**
     * Copies a book from the assets "Books" folder to external storage.
     *
     * @return the sdcard book path if the copy already exists, null if the asset cannot be opened,
     *         otherwise the path of the saved file
     */
    private String copyToAppFolder(String name) {
        InputStream inputStream = null;
        try {
            inputStream = getResources().getAssets()
                                        .open("Books/" + name);
        } catch (IOException e) {
            Toast.makeText(this, "initiating failed ...", Toast.LENGTH_SHORT)
                 .show();
            e.printStackTrace();
            finish();
            return null;
        }

        File saveFolder = new File(Bookpath);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }

        File saveFile = new File(Environment.getExternalStorageDirectory()
                                            .getPath() + "/ePubReader/" + name);

        // Check if the copy is already done
        if (saveFile.exists()) {
            return BOOK_PATH_ON_SDCARD;
        }

        try {
            // Copy the file in assets to device
            FileOutputStream out = new FileOutputStream(saveFile);
            byte[] buf = new byte[1024];
            int len;

            // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
            while ((len = inputStream.read(buf)) > 0) { out.write(buf, 0, len); }

            inputStream.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(this, "No space left on device ...", Toast.LENGTH_SHORT)
                 .show();
            e.printStackTrace();
            finish();
        }
        Log.e(TAG, "Copy pdf file successfully!");
        return saveFile.getAbsolutePath();
    }

    /**
     * Runs on the worker thread. The order matters: the search index is read first, the table of
     * contents is derived from bookInfo, and chapter overlays and headers are set on the toc
     * before parseOverlayInfo and before any insert, so the stored chapters carry them. Every
     * later insert uses the row id returned by insertBookInfo.
     */
    private void parseBook(String path) throws EbookException {
        EpubEngine engine;
        engine = new EpubEngine(getApplicationContext(), BookInfo.BOOK_TYPE.EPUB, path);
        readSearchJsonFile(engine.getBaseUrl() +
                "/search.json");
        BookInfo bookInfo = engine.parseBookInfo();
        TableOfContent toc = engine.parseTableOfContent(bookInfo);
        ArrayList<ResourceVO> listofres = engine.parseResoursec(bookInfo);
        ArrayList<GlossaryVO> glosarylist = engine.parseGlosary(bookInfo);
        setChapterOverlay(toc, bookInfo);
        setChapterHeader(toc, engine);
        engine.parseOverlayInfo(toc);

        // This local bookId shadows the field and holds the new database row id, which need not
        // equal the intent's book id.
        long bookId = mDataBaseManager.insertBookInfo(bookInfo);
        mDataBaseManager.insertSpine(bookInfo, bookId);
        mDataBaseManager.insertChapterOverlay(toc, bookId);
        mDataBaseManager.insertResources(listofres, bookId);
        mDataBaseManager.insertGLossary(glosarylist, bookId);
        mDataBaseManager.insertTableOfContents(toc, bookId);
    }

    /**
     * Stores each chapter's markup up to and including the opening body tag as its header.
     */
    private void setChapterHeader(TableOfContent toc, EpubEngine engineEpubParser) {
        ArrayList<TableOfContent.Chapter> chapterList = toc.getChapterList();

        for (int i = 0; i < chapterList.size(); i++) {
            TableOfContent.Chapter chapter = chapterList.get(i);
            String baseUrl = engineEpubParser.getBaseUrl() +
                    chapter.getUrl();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(baseUrl));

                BufferedReader br = new BufferedReader( // 创建一个输入缓冲区
                        new InputStreamReader(fis) // 将字节流转换为字符流
                );

                String lineStr = null;
                StringBuffer sbContent = new StringBuffer();
                // 循环往复去读
                while ((lineStr = br.readLine()) != null) {
                    sbContent.append(lineStr + "\n");
                    if (lineStr.contains("<body")) {
                        break;
                    }
                }
                int fIndex = sbContent.indexOf("<body");
                chapter.header = sbContent.substring(0, sbContent.indexOf(">", fIndex) + 1);
                br.close();
                fis.close();
            } catch (FileNotFoundException e) {
                // A read error is printed and the loop moves on, leaving that chapter's header
                // unchanged.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the media overlay path of each chapter from its manifest item.
     */
    private void setChapterOverlay(TableOfContent toc, BookInfo bookInfo) {
        ArrayList<TableOfContent.Chapter> chapterList = toc.getChapterList();

        for (int i = 0; i < chapterList.size(); i++) {

            TableOfContent.Chapter chapter = chapterList.get(i);

            String idref = chapter.getIdref();

            for (int j = 0; j < bookInfo.getManifestList()
                                        .size(); j++) {
                if (idref.compareTo(bookInfo.getManifestItem(j).id) == 0) {

                    if (bookInfo.getManifestItem(j).mediaOverlay != null && "".compareTo(
                            bookInfo.getManifestItem(j).mediaOverlay) != 0) {
                        String mediaOverlay = bookInfo.getManifestItem(j).mediaOverlay;
                        // The search starts at j, not at 0, so only manifest items at or after the
                        // chapter's own item are considered.
                        for (int k = j; k < bookInfo.getManifestList()
                                                    .size(); k++) {
                            if ((bookInfo.getManifestItem(k).id).equalsIgnoreCase(
                                    mediaOverlay)) {
                                chapter.setOverlayPath(bookInfo.getManifestItem(k).href);
                                break;
                            }
                        }
                        // Stops at the first manifest item that matches and has an overlay; a
                        // matching item without an overlay lets the scan continue.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the table of contents from the toc path stored for this book,
     * either an NCX file or an XHTML nav document.
     */
    public void parseTableOfContents() {
        SharedPreferences pref = getSharedPreferences(
                "EpubPlayer",
                MODE_PRIVATE);
        if (pref.contains(bookId + "")) {
            String tocPath = pref.getString(bookId + "", "");
            if (tocPath.endsWith(".ncx")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    org.w3c.dom.Document doc = null;
                    doc = dBuilder.parse(new File(tocPath));
                    mTableOfContents = getNavPointFromXML(doc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // XHTML nav document, parsed with jsoup
                try {
                    // Jsoup decodes the file as UTF-8 and builds a lenient HTML tree, so markup
                    // that is not well-formed still parses.
                    org.jsoup.nodes.Document jsDoc = Jsoup.parse(new File(tocPath), "UTF-8");
                    mTableOfContents = getNavPointFromXHTML(jsDoc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * DocumentBuilderFactory is not namespace-aware by default, so tag names match literally;
     * unprefixed names are tried first, then the "ncx:"-prefixed form. Only the first navMap is
     * read, and its direct navPoint children become top-level entries. The result is an empty
     * list, not null, when there is no navMap.
     */
    public ArrayList<TableOfContent> getNavPointFromXML(org.w3c.dom.Document descriptor) {
        ArrayList<TableOfContent> vo = new ArrayList<TableOfContent>();

        NodeList navMap =
                descriptor.getElementsByTagName("navMap");

        if (navMap.getLength() == 0) {
            navMap = descriptor.getElementsByTagName("ncx:navMap");
        }

        if (navMap != null && navMap.getLength() > 0) {
            Element navNode = (Element) navMap.item(0);

            List<Element> nodePoints = getChildrenByTagName(navNode, "navPoint");

            if (nodePoints.size() == 0) {
                nodePoints = getChildrenByTagName(navNode, "ncx:navPoint");
            }

            if (nodePoints != null) {
                for (int i = 0; i < nodePoints.size(); i++) {
                    TableOfContent navVO = new TableOfContent();
                    recursivelyFillNavItem(nodePoints.get(i), navVO);
                    vo.add(navVO);
                }
            }
        }

        return vo;
    }

    /**
     * Returns the direct element children of parent with the given tag name.
     */
    public static List<Element> getChildrenByTagName(Element parent, String name) {
        List<Element> nodeList = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                nodeList.add((Element) child);
            }
        }

        return nodeList;
    }

    /**
     * Fills vo from one navPoint and recurses into its child navPoints. The title is the
     * navLabel's full text content, surrounding whitespace included.
     */
    private void recursivelyFillNavItem(Element item, TableOfContent vo) {
        List<Element> nodeLabel = getChildrenByTagName(item, "navLabel");

        if (nodeLabel.size() == 0) {
            nodeLabel = getChildrenByTagName(item, "ncx:navLabel");
        }

        if (nodeLabel != null && nodeLabel.size() > 0) {
            vo.setTitle(nodeLabel.get(0)
                                 .getTextContent());
        }

        List<Element> nodeContent = getChildrenByTagName(item, "content");

        if (nodeContent.size() == 0) {
            nodeContent = getChildrenByTagName(item, "ncx:content");
        }

        if (nodeContent != null && nodeContent.size() > 0) {
            String src = (nodeContent.get(0)
                                     .getAttribute("src"));
            // String.split drops trailing empty strings, so "ch1.xhtml#sec2" gives base
            // "ch1.xhtml" and anchor "sec2", while "ch1.xhtml#" and "ch1.xhtml" both give no
            // anchor.
            String[] split = src.split("#");
            String baseURL = split[0];
            vo.setBaseUrl(baseURL);
            if (split.length > 1) {
                vo.setAnchor(split[1]);
            }
        }

        List<Element> nodePoints = getChildrenByTagName(item, "navPoint");

        if (nodePoints.size() == 0) {
            nodePoints = getChildrenByTagName(item, "ncx:navPoint");
        }

        if (nodePoints != null) {
            for (int i = 0; i < nodePoints.size(); i++) {
                TableOfContent objVO = new TableOfContent();
                // Each child is appended before it is filled, so children keep document order;
                // getChildren() must return a non-null list.
                vo.getChildren()
                  .add(objVO);

                recursivelyFillNavItem(nodePoints.get(i), objVO);
            }
        }
    }

    /**
     * Returns null, not an empty list, when no nav element qualifies, unlike getNavPointFromXML.
     */
    public ArrayList<TableOfContent> getNavPointFromXHTML(org.jsoup.nodes.Document jsDoc) {
        // Find the nav element whose *:type attribute is "toc"
        Elements objColl = jsDoc.select("nav");

        org.jsoup.nodes.Element navItem = null;

        boolean found = false;

        for (int i = 0; i < objColl.size(); i++) {
            if (found) {
                break;
            }

            org.jsoup.nodes.Element item = objColl.get(i);
            List<Attribute> attrs = item.attributes()
                                        .asList();

            for (int j = 0; j < attrs.size(); j++) {
                // Any attribute whose name contains ":type" counts, e.g. epub:type="toc"; the
                // value must be exactly "toc", so a nav marked "landmarks" is passed over.
                if (attrs.get(j)
                         .getKey()
                         .contains(":type")) {
                    if (attrs.get(j)
                             .getValue()
                             .equals("toc")) {
                        navItem = item;
                        found = true;
                        break;
                    }
                }
            }
        }

        return navItem != null ? getTocFromXHTML(navItem) : null;
    }

    /**
     * Recursive: each li found under parent's ol children becomes an entry if it has an a or span
     * child, and is recursed into for a nested list; an li without one is skipped together with
     * its sub-list. Returns null when there are no list items, so leaf entries get no children
     * set.
     */
    public ArrayList<TableOfContent> getTocFromXHTML(org.jsoup.nodes.Node parent) {
        ArrayList<TableOfContent> coll;

        ArrayList<org.jsoup.nodes.Node> nodes = findListItems(parent);

        if (nodes.size() == 0) {
            coll = null;
        } else {
            coll = new ArrayList<TableOfContent>();

            for (org.jsoup.nodes.Node item : nodes) {
                TableOfContent tmpVO = new TableOfContent();
                org.jsoup.nodes.Node content = findAnchorOrSpan(item);

                if (content != null) {
                    // jsoup returns an empty string for a missing attribute, so a span entry gets
                    // an empty base URL and no anchor.
                    String href = (content.attributes()
                                          .get("href"));
                    String text = ((org.jsoup.nodes.Element) content).text();

                    String[] split = href.split("#");
                    String baseURL = split[0];

                    ArrayList<TableOfContent> subItems = getTocFromXHTML(item);

                    if (subItems != null) {
                        tmpVO.setChildren(subItems);
                    }

                    tmpVO.setTitle(text);
                    tmpVO.setBaseUrl(baseURL);
                    if (split.length > 1) {
                        tmpVO.setAnchor(split[1]);
                    }

                    coll.add(tmpVO);
                }
            }
        }

        return coll;
    }

    /**
     * Collects the li children of every ol child of parent.
     */
    private ArrayList<org.jsoup.nodes.Node> findListItems(org.jsoup.nodes.Node parent) {
        ArrayList<org.jsoup.nodes.Node> items = new ArrayList<org.jsoup.nodes.Node>();

        for (org.jsoup.nodes.Node node : parent.childNodes()) {

            if ("ol".equals(node.nodeName()
                                .toLowerCase(Locale.getDefault())
                                .trim())) {
                for (org.jsoup.nodes.Node child : node.childNodes()) {
                    if ("li".equals(child.nodeName()
                                         .toLowerCase(Locale.getDefault())
                                         .trim())) {
                        items.add(child);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Returns the last a or span child of parent, or null if there is none.
     */
    private org.jsoup.nodes.Node findAnchorOrSpan(org.jsoup.nodes.Node parent) {

        org.jsoup.nodes.Node item = null;

        for (org.jsoup.nodes.Node node : parent.childNodes()) {

            if ("a".equals(node.nodeName()
                               .toLowerCase(Locale.getDefault())
                               .trim()) || "span".equals(node.nodeName()
                                                             .toLowerCase(Locale.getDefault())
                                                             .trim())) {
                item = node;
            }
        }

        return item;
    }

    /**
     * Does nothing if the stored book path does not exist. Otherwise it passes Bookpath rather
     * than book.getPath(), sets the global fixed-layout flag from renditionLayoutValue before
     * starting PlayerActivity, and finishes this loader so that back navigation skips it.
     */
    private void openBook (BookInfo book) {

        File file = new File(book.getPath());

        if (file.exists()) {
            Intent intent = new Intent();

            intent.putExtra("path", Bookpath);
            intent.putExtra("publisher", "");
            intent.putExtra("author", "");
            intent.putExtra("title", "");
            intent.putExtra("id", bookVo.getBookId());
            intent.putExtra("isEncrypt", bookVo.isEncrypt());
            if (renditionLayoutValue != null && renditionLayoutValue.equals("pre-paginated")) {
                GlobalDataHolder.getInstance()
                .setEPubFixedLayout(true);
            } else {
                GlobalDataHolder.getInstance()
                        .setEPubFixedLayout(false);
            }

            intent.setClass(InitBook.this, PlayerActivity.class);

            startActivity(intent);

            finish();
        }
    }

    /**
     * Bookpath is assigned in onCreate and is the key used for the database lookups.
     */
    String bookpath, Bookpath;
    /**
     * Filled by parseTableOfContents on the main thread and published to GlobalDataHolder by the
     * handler.
     */
    ArrayList<TableOfContent> mTableOfContents;
    /**
     * Message codes passed from onCreate and its worker thread to the handler.
     */
    private static final int INIT_BOOK = 0;
    private static final int INIT_BOOK_SUC = 1;
    private static final int INIT_BOOK_FAIL = 2;

    /** Handles the progress messages of book initialisation */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == INIT_BOOK) {
            } else if (msg.what == INIT_BOOK_SUC) {
                parseTableOfContents();
                GlobalDataHolder.getInstance().setTableOfContents(mTableOfContents);

                progressDialog.dismiss();
                myBook= mDataBaseManager.getBookInfo(Bookpath);
                GlobalDataHolder.getInstance().setBookInfo(myBook);

                if (myBook != null) {
                    // Without storage permission the book is not opened here;
                    // onRequestPermissionsResult opens it once permission is granted.
                    if (Utils.checkPermission(InitBook.this)) {
                        openBook(myBook);
                    } else {
                        checkPermissionCall();
                    }
                }

            } else if (msg.what == INIT_BOOK_FAIL) {

                progressDialog.dismiss();

                // The alert's OK button finishes the activity, so a failed initialisation returns
                // to the previous screen.
                DialogUtils.showOKAlert(mParentLayout, 1, InitBook.this, getResources().getString(R.string.alert_error), getResources().getString(R.string.alert_book_error), new OnDialogOkActionListner() {

                    @Override
                    public void onOKClick(View view) {
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Runs the class-list request synchronously on the background thread, reading ids and the
     * token that onCreate stored in GlobalDataHolder before starting this task. There is no
     * onPostExecute, so the result reaches the app only through GlobalDataHolder.
     */
    public class FetchBookClasses extends AsyncTask<Void, Void, Void> {

        public String                        mData;
        boolean                              isRequestSuccessful = false;

        @Override
        protected Void doInBackground(Void... arg0) {

            long userID = GlobalDataHolder.getInstance()
                                          .getUserVO()
                                          .getUserID();
            long bookID = GlobalDataHolder.getInstance()
                                          .getBookVO()
                                          .getBookId();
            String userToken = GlobalDataHolder.getInstance()
                                               .getUserVO()
                                               .getUserToken();

            FetchBookClassRequest fetchRequest = new FetchBookClassRequest(getApplicationContext(), userID, bookID, userToken);
            try {
                fetchRequest.getClient()
                            .execute(fetchRequest.getRequestMethod());
                mData = fetchRequest.getClient()
                                    .getResponse();
                isRequestSuccessful = fetchRequest.isRequestSuccessful(mData);

                // On success the parsed class list replaces the global one; on failure the error
                // is parsed and a cached response is tried instead.
                if (isRequestSuccessful) {
                    fetchRequest.fillData(mData);
                    FetchbookClassesServieResponse responseObj = (FetchbookClassesServieResponse) fetchRequest.getData();

                    GlobalDataHolder.getInstance()
                                    .setClassList(responseObj.getClassesList());
                } else {
                    fetchRequest.fillError(mData);
                    FetchbookClassesServieResponse responseObj = (FetchbookClassesServieResponse) fetchRequest.getData();

                    // Fall back to the cached class list for this user and book
                    String strResponse = Util.getSharedPreferenceStringValue(getApplicationContext(), "myPrefs", userID+""+bookID, "");

                    if (!strResponse.isEmpty()) {

                        try {

                            JSONObject jsonObject = new JSONObject(strResponse);
                            responseObj.setClassesList(Util.getClassesVoList(jsonObject, getApplicationContext()));

                            GlobalDataHolder.getInstance()
                                            .setClassList(responseObj.getClassesList());

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                }
            } catch (ServiceException exception) {

                exception.printStackTrace();

            } catch (Exception exception) {

                exception.printStackTrace();

            }

            return null;
        }

    }

    @Override
    protected void onResume()
    {

        super.onResume();
    }

    /**
     * Request code 1 matches checkPermissionCall, and only the first grant result is checked. If
     * it is granted, the book loaded by the handler is opened; otherwise an alert names the app,
     * and its OK button requests permission again, repeating until the user grants it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openBook(myBook);
                } else {

                    String strMessage = String.format(getResources().getString(R.string.permission_msg), getResources().getString(R.string.app_name));

                    com.rentalio.kitaboo.constants.dialog.DialogUtils.showOKAlert(new View(InitBook.this), 1, InitBook.this, getResources().getString(R.string.permission_title), strMessage, new com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner() {

                        @Override
                        public void onOKClick(View view) {

                            checkPermissionCall();

                        }
                    });

                }

                break;
            }

        }

    }

    /**
     * Uses request code 1, which onRequestPermissionsResult handles.
     */
    private void checkPermissionCall() {

        ActivityCompat.requestPermissions(this, com.rentalio.kitaboo.constants.Constants.PERMISSIONS_STORAGE, 1);
    }

    /**
     * Copies the bundled MathJax zip into the book folder and unzips it beside itself, e.g.
     * Bookpath/MathJax-2.6-latest.zip unpacks into Bookpath/MathJax-2.6-latest. Any stale zip is
     * deleted first; copying and unzipping are skipped when the unpacked folder already exists,
     * and the zip is left in place after unzipping.
     */
    private void copyZipToSDCard() {
        InputStream fis = null;
        try {
            fis = getAssets().open("MathJax-2.6-latest.zip");
            String destinationFile = Bookpath + "/MathJax-2.6-latest.zip";
            File mathJaxZip = new File(destinationFile);

            // check if destination file is exist,
            // if exist then delete that zip file and re-copy
            if (mathJaxZip.exists()) {
                mathJaxZip.delete();
            }

            String path = mathJaxZip.getPath();
            if (path.contains(".zip")) {
                // replace removes every ".zip" in the path, not only the final extension.
                path = path.replace(".zip", "");
            }

            // check if the unzipped mathjax file is exist, then no need to copy and unzip zipfile.
            File mathJaxFolder = new File(path);
            if (!mathJaxFolder.exists()) {
                FileOutputStream fos = new FileOutputStream(mathJaxZip.getAbsolutePath());
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at the end of the asset stream.
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.close();
                fis.close();

                doUnzip(mathJaxZip.getPath(), mathJaxFolder.getAbsolutePath());
            } else {
                fis.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates only the last level of the destination folder with mkdir, then writes each file
     * entry under it, making parent folders first, in 2048-byte buffered chunks. Directory entries
     * only cause their parents to be created. An IOException on one entry is printed and the next
     * entry is processed, while a failure to open the zip propagates to the caller.
     */
    private void doUnzip(String inputZip, String destinationDirectory) throws IOException {
        int BUFFER = 2048;
        File sourceZipFile = new File(inputZip);
        File unzipDestinationDirectory = new File(destinationDirectory);
        unzipDestinationDirectory.mkdir();
        ZipFile zipFile;
        // Open Zip file for reading
        zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);
        // Create an enumeration of the entries in the zip file
        Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
        int val = 0;
        // Process each entry
        while (zipFileEntries.hasMoreElements()) {
            // grab a zip file entry
            ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
            String currentEntry = entry.getName();
            val += entry.getSize();
            // The entry name is resolved relative to the destination folder, so "a/b.js" becomes
            // destinationDirectory/a/b.js.
            File destFile = new File(destinationDirectory, currentEntry);
            File destinationParent = destFile.getParentFile();
            // create the parent directory structure if needed
            destinationParent.mkdirs();
            try {
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                    int currentByte;
                    // establish buffer for writing file
                    byte data[] = new byte[BUFFER];
                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    // read and write until last byte is encountered
                    while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    // Flushing before close ensures the last partial buffer reaches the file.
                    dest.flush();
                    dest.close();
                    is.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        zipFile.close();
    }

}
