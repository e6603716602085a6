package com.rentalio;

import android.os.AsyncTask;

import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Security;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric keeps one class loader for all tests of a run, so the app's process-wide singletons
 * would carry one test's Application into the next. Each test drops them first.
 */
public final class TestSupport {

	private static final String[] SINGLETONS = {
			"com.rentalio.database.controller.DBController",
			"com.rentalio.kitaboocloud.controller.UserController",
			"com.rentalio.kitaboocloud.controller.ReceiverManager",
			"com.rentalio.kitaboocloud.notifier.GlobalDataManager",
			"com.rentalio.bookreader.notifier.GlobalDataManager",
			"com.rentalio.bookreader.notifier.GlobalBookPositionManager",
			"com.rentalio.download.controller.DownloadController",
			"com.rentalio.services.manager.ServiceManager",
			"com.rentalio.epubreader.Utility.GlobalDataHolder",
			"com.rentalio.epubreader.database.DatabaseManager",
			"com.rentalio.epubreader.BackgroundWorker.EpubPageHelper",
	};

	private TestSupport() {
	}

	public static void resetSingletons() throws Exception {
		// AsyncTask.execute() runs one task after another for the whole run; each test gets its own
		// queue, so the tasks an earlier test left (the shelf's 4.5 s sync start) don't hold it up.
		ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor",
				ClassParameter.from(Executor.class, Executors.newSingleThreadExecutor()));
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName(name);
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/**
	 * Starts the stand-in server on a copy of stubs/server/data under dir (the server writes its
	 * state there) and points the app's server roots at it. Android's crypto provider knows the
	 * "HMAC-SHA1" name that the OAuth signing asks for; the JDK's needs BouncyCastle for it.
	 */
	public static StubServer startServer(File dir) throws Exception {
		Path source = Paths.get("stubs/server/data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = dir.toPath().resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		StubServer server = StubServer.start(0, dir);
		ServiceConstants.SERVICE_SERVER_ROOT = server.getBaseUrl();
		ServiceConstants.SERVICE_GLOSSARY_PRODUCTION_ROOT = server.getBaseUrl();
		ServiceConstants.SERVICE_GLOSSARY_QA_ROOT = server.getBaseUrl();
		ServiceConstants.SERVICE_VIMEO_ROOT = server.getBaseUrl();
		return server;
	}
}
