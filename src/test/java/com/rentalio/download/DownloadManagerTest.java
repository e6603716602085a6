package com.rentalio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.rentalio.TestSupport;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;
import com.rentalio.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A book's archive is fetched from the stand-in server and unpacked into ALLBOOKROOTPATH/<bookID>
 * the way the shelf does it: getUserBookDownload for the URL, then the DownloadManager queue.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context app;
	private StubServer server;
	private File serverDir;
	private String token;

	/** The first progress reported while downloading: bytes so far and the whole length. */
	private float[] firstProgress;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		serverDir = tmp.newFolder("server");
		server = TestSupport.startServer(serverDir);
		Constants.ALLBOOKROOTPATH = tmp.newFolder("books").getPath() + "/";
		// the manager wants twice the archive's size free on external storage
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		token = ((LoginResponse) call(new Call() {
			public void run(IServiceResponseListener listener) {
				KitabooServiceAPI.getObject().getServiceAdapter().login("learner1@example.com", "learner1", listener);
			}
		})).getToken();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void zipBookIsDownloadedAndUnzippedIntoItsFolder() throws Exception {
		download(book(1001));
		assertBookUnpacked(1001, ".zip");
	}

	@Test
	public void tarBookIsDownloadedAndUntarredIntoItsFolder() throws Exception {
		redeemTarBook();
		download(book(1002));
		assertBookUnpacked(1002, ".tar");
	}

	@Test
	public void partialArchiveIsResumedWithRange() throws Exception {
		assertResumed(book(1001), ".zip", 3);
	}

	/** A book half downloaded before is fetched to the end and opens whole, not unpacked from the half on disk. */
	@Test
	public void halfDownloadedArchiveIsResumedNotTakenAsComplete() throws Exception {
		redeemTarBook();
		// a tar's length is a multiple of 512, so the remaining bytes equal those on disk
		assertResumed(book(1002), ".tar", 2);
	}

	/** The learner redeems the access code that gives her the tar book, 1002. */
	private void redeemTarBook() {
		call(new Call() {
			public void run(IServiceResponseListener listener) {
				KitabooServiceAPI.getObject().getServiceAdapter().accessCodeValidator("SAMPLE-1002", token, listener);
			}
		});
	}

	/** Leaves 1/fraction of the book's archive on disk, downloads the book and checks it was resumed. */
	private void assertResumed(UserBookVO book, String ext, int fraction) throws Exception {
		long bookID = book.getBookID();
		byte[] archive = Files.readAllBytes(new File(serverDir, "cache/" + bookID + ext).toPath());
		int part = archive.length / fraction;
		Files.write(Paths.get(Constants.ALLBOOKROOTPATH + bookID + ext), Arrays.copyOf(archive, part));

		download(book);

		assertBookUnpacked(bookID, ext);
		// the transfer starts after the bytes already on disk, out of the whole archive's length
		assertArrayEquals(new float[] { part, archive.length }, firstProgress, 0f);
	}

	private interface Call {
		void run(IServiceResponseListener listener);
	}

	private IServiceResponse call(Call call) {
		final Object[] reply = new Object[1];
		call.run(new IServiceResponseListener() {
			@Override
			public void requestCompleted(IServiceResponse response) {
				reply[0] = response;
			}

			@Override
			public void requestErrorOccured(ServiceException exception) {
				reply[0] = "error " + (exception == null ? null : exception.getMessage());
			}
		});
		idleUntil(reply);
		assertTrue(String.valueOf(reply[0]), reply[0] instanceof IServiceResponse);
		return (IServiceResponse) reply[0];
	}

	/** The book as the shelf holds it, its URL asked for as BaseActivity asks for it. */
	private UserBookVO book(final long bookID) {
		UserBookVO book = new UserBookVO();
		book.setBookID(bookID);
		book.setDownloadURI(((BookDownloadServiceResponse) call(new Call() {
			public void run(IServiceResponseListener listener) {
				KitabooServiceAPI.getObject().getServiceAdapter().getUserBookDownload(bookID, token, "EPUB", listener);
			}
		})).getBookURL());
		return book;
	}

	private void download(final UserBookVO book) {
		book.setDownloadStateListener(new DownloadListener() {
			@Override
			public void stateUpdated(BookState state, IBook sender) {
				if (state == BookState.DOWNLOADING && firstProgress == null && book.getTotalSize() > 0) {
					firstProgress = new float[] { book.getCurrSize(), book.getTotalSize() };
				}
			}
		});
		final Object[] outcome = new Object[1];
		DownloadController.getInstance(app).getDownloadManager().addToQue(book, 1, new DownloadCompleteListener() {
			@Override
			public void downloadCompleted(IDownloadable vo, boolean storageConnected) {
				outcome[0] = vo;
			}

			@Override
			public void downloadIntrrupted(IDownloadable vo) {
				outcome[0] = "interrupted in state " + vo.getCurrentState();
			}
		});
		idleUntil(outcome);
		assertSame(String.valueOf(outcome[0]), book, outcome[0]);
		assertEquals(BookState.UNZIPPED, book.getCurrentState());
		assertTrue(book.isBookDownloaded());
	}

	private void idleUntil(Object[] slot) {
		long end = System.currentTimeMillis() + 30000;
		while (slot[0] == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			sleep();
		}
		assertTrue("no reply", slot[0] != null);
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The book folder holds exactly the server's book files, and the archive is gone. */
	private void assertBookUnpacked(long bookID, String ext) throws Exception {
		Path source = Paths.get("stubs/server/data/books/" + bookID);
		Path target = Paths.get(Constants.ALLBOOKROOTPATH + bookID);
		assertEquals(files(source), files(target));
		for (String name : files(source)) {
			assertArrayEquals(name, Files.readAllBytes(source.resolve(name)), Files.readAllBytes(target.resolve(name)));
		}
		assertFalse(new File(Constants.ALLBOOKROOTPATH + bookID + ext).exists());
	}

	private static List<String> files(Path root) throws Exception {
		List<String> names = new ArrayList<String>();
		try (Stream<Path> walk = Files.walk(root)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				if (Files.isRegularFile(p)) {
					names.add(root.relativize(p).toString());
				}
			}
		}
		Collections.sort(names);
		return names;
	}
}
