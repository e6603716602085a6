package com.rentalio.bookreader.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.BookFixture;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.Reader;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.AssetLayout;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.ServerTestCase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The fixture book on the shelf of a learner signed in to the stand-in server, opened in the
 * tablet reader with the shelf's extras, plus what the link tests share: links put on a page,
 * book media written as the book format stores it, and waits on the reader's threads.
 */
@Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
public abstract class LinkTestCase extends ServerTestCase {

	/** The stand-in server's book of class 501, whose learners are users 1 and 2. */
	static final long BOOK_ID = 1001;

	protected BookFixture book;
	protected UserVO user;

	/**
	 * The server lists the fixture book as book 1001; the learner signs in, the shelf stores the
	 * book list, and the book lies downloaded on storage.
	 */
	@Before
	public void putBookOnShelf() throws Exception {
		restartServer(db -> db.getJSONObject("books").getJSONObject("" + BOOK_ID).put("isbn", BookFixture.ISBN)
				.put("title", BookFixture.TITLE).put("format", EBookType.PORTRAIT.toString()));
		for (IBook listed : signInWithShelf("learner1@example.com", "learner1")) {
			if (listed.getBookID() == BOOK_ID) {
				((UserBookVO) listed).setBookDownloaded(true);
				DBController.getInstance(app).getManager().updateBookInfo((UserBookVO) listed);
			}
		}
		user = UserController.getInstance(app).getUserVO();
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
				.putString(Constants.PLAYER_TYPE, KitabooPlayerType.TAB_ENTERPRISE.toString()).commit();
		// where the shelf puts its books (BaseActivity.initView)
		Constants.DATA = app.getExternalFilesDir("") + "";
		Constants.ALLBOOKROOTPATH = Constants.DATA + "/" + Constants.getROOTFOLDER();
		book = BookFixture.build(new File(Constants.ALLBOOKROOTPATH), BOOK_ID, "Lock Portrait");
		// every data source plays as a 10 s clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/** Adds a link: columns and values after the link's id, page, type and url. */
	static void link(BookFixture book, int linkID, int pageID, String type, String url, Object... more) {
		StringBuilder columns = new StringBuilder("linkID, pageID, type, url, x, y, width, height");
		StringBuilder marks = new StringBuilder("?, ?, ?, ?, 20, 300, 40, 40");
		Object[] args = new Object[4 + more.length / 2];
		args[0] = linkID;
		args[1] = pageID;
		args[2] = type;
		args[3] = url;
		for (int i = 0; i < more.length; i += 2) {
			columns.append(", ").append(more[i]);
			marks.append(", ?");
			args[4 + i / 2] = more[i + 1];
		}
		book.sql("INSERT INTO Link (" + columns + ") VALUES (" + marks + ")", args);
	}

	/** Marks the book's assets as encrypted (web.xml's encryptionMode). */
	static void encrypted(BookFixture book) throws Exception {
		Files.write(book.file("assets/xml-bin/web.xml").toPath(),
				"<?xml version=\"1.0\"?>\n<web><encryptionMode>AES</encryptionMode></web>\n".getBytes("UTF-8"));
	}

	/**
	 * Writes a media file of the book at path. encrypted: as the book format stores it (notes
	 * reader.md §6), keyed by the book's ISBN and the file's name: AES-CBC with the first 16
	 * characters of the key's Base64 as key and IV; an .mp3 whole, any other file as
	 * [int32 length][its first 512 bytes encrypted][the rest].
	 */
	static File media(BookFixture book, String path, byte[] plain, boolean encrypted) throws Exception {
		File file = book.file(path);
		file.getParentFile().mkdirs();
		byte[] data = plain;
		if (encrypted) {
			String key = BookFixture.ISBN + file.getName();
			if (path.endsWith(".mp3")) {
				data = aes(plain, key);
			} else {
				byte[] head = aes(Arrays.copyOf(plain, 512), key);
				data = ByteBuffer.allocate(4 + head.length + plain.length - 512).putInt(head.length).put(head)
						.put(plain, 512, plain.length - 512).array();
			}
		}
		Files.write(file.toPath(), data);
		return file;
	}

	private static byte[] aes(byte[] plain, String key) throws Exception {
		byte[] keyBytes = (Base64.getEncoder().encodeToString(key.getBytes("UTF-8")) + "0000000000000000").substring(0, 16)
				.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		return cipher.doFinal(plain);
	}

	/** A PNG picture of noise, large enough for the book format's encrypted head. */
	static byte[] png(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(width * 1000 + height);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Some bytes standing for a media file: 2000 bytes in a pattern that names the file. */
	static byte[] content(String name) {
		byte[] bytes = new byte[2000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (name.charAt(i % name.length()) + i / name.length());
		}
		return bytes;
	}

	static Intent launchIntent(Class<? extends Activity> reader, long bookID) {
		return new Intent(RuntimeEnvironment.getApplication(), reader)
				.putExtra(".orientation", 1).putExtra(".left", 100).putExtra(".top", 100)
				.putExtra(".width", 120).putExtra(".height", 160)
				.putExtra("isbn", BookFixture.ISBN).putExtra("rootPath", Constants.ALLBOOKROOTPATH)
				.putExtra("booktype", EBookType.PORTRAIT.toString()).putExtra("title", BookFixture.TITLE)
				.putExtra("bookid", bookID).putExtra("prepackedbook", false)
				.putExtra("classAssociated", false);
	}

	/** Starts the tablet reader on the page, as the last page read, and waits until the page is shown. */
	static KitabooEnterpriseReader open(int pageID) {
		DBController.getInstance(RuntimeEnvironment.getApplication()).getManager().setLastVisitedPageID(pageID,
				UserController.getInstance(RuntimeEnvironment.getApplication()).getUserVO().getUserID(), BOOK_ID);
		return open(KitabooEnterpriseReader.class, launchIntent(KitabooEnterpriseReader.class, BOOK_ID), pageID);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent, int pageID) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle(Duration.ofSeconds(2));
		waitFor("page " + pageID, () -> currentPageID() == pageID
				&& !findAll(controller.get().getWindow().getDecorView(), AssetLayout.class).isEmpty());
		return controller.get();
	}

	static int currentPageID() {
		return GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID();
	}

	/** Turns to the page as the reader's own navigation does, and waits until it is shown. */
	static void goToPage(int pageID) {
		GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 0);
		waitFor("page " + pageID, () -> currentPageID() == pageID);
		idle(Duration.ofSeconds(1));
	}

	/** The link views on the pages on screen. */
	static List<View> linkViews(Activity reader) {
		List<View> found = new ArrayList<View>();
		for (View assets : findAll(reader.getWindow().getDecorView(), AssetLayout.class)) {
			if (assets.isShown()) {
				for (int i = 0; i < ((ViewGroup) assets).getChildCount(); i++) {
					found.add(((ViewGroup) assets).getChildAt(i));
				}
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V linkView(Activity reader, Class<V> type, long linkID) {
		waitFor("link " + linkID, () -> find(reader, type, linkID) != null);
		return (V) find(reader, type, linkID);
	}

	private static View find(Activity reader, Class<?> type, long linkID) {
		for (View view : linkViews(reader)) {
			if (type.isInstance(view) && ((IAssetView) view).getData() instanceof LinkVO
					&& ((LinkVO) ((IAssetView) view).getData()).getLinkID() == linkID) {
				return view;
			}
		}
		return null;
	}

	static List<View> findAll(View root, Class<?> type) {
		return Reader.findAll(root, type);
	}

	static void idle(Duration duration) {
		Reader.idle(duration);
	}

	/** Runs the main looper until the condition holds; the reader loads on its own threads. */
	static void waitFor(String what, BooleanSupplier condition) {
		Reader.waitFor(what, condition);
	}
}
