package com.rentalio;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
	};

	private TestSupport() {
	}

	public static void resetSingletons() throws Exception {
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
}
