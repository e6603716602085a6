/*
 * Checks three static helpers: the alphanumeric comparator on book titles, the test for a book
 * package missing under the books root, and the seconds between two time stamps.
 */
package com.rentalio.kitaboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.AlphanumComparator;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	@Test
	public void titlesSortByNumberValue() {
		List<String> titles = Arrays.asList("Book 10", "Book 2", "Book 02a", "Book 1", "Atlas");
		// The expected order below puts "Book 02a" after "Book 2" though both carry the number 2,
		// and "Book 10" last because 10 is compared as a number, not by its first digit.
		titles.sort(new AlphanumComparator<String>());
		assertEquals(Arrays.asList("Atlas", "Book 1", "Book 2", "Book 02a", "Book 10"), titles);
	}

	@Test
	public void bookPackageIsFoundUnderItsIdOrItsIsbn() throws Exception {
		// Points the static books root at the temporary folder, ending in a separator, so the
		// package is looked for as root/978-1.
		Constants.ALLBOOKROOTPATH = root.getRoot().getPath() + "/";
		assertTrue(Utils.isPhysicalPackageMissing(5, "978-1", false, false));
		assertTrue(new File(root.getRoot(), "978-1/assets/xml-bin").mkdirs());
		assertTrue(new File(root.getRoot(), "978-1/assets/xml-bin/eBook.xml").createNewFile());
		// Once 978-1/assets/xml-bin/eBook.xml exists, the package with the epub flag false counts
		// as present.
		assertFalse(Utils.isPhysicalPackageMissing(5, "978-1", false, false));
		// an epub is unpacked when its container is there
		assertTrue(Utils.isPhysicalPackageMissing(5, "978-1", true, false));
	}

	@Test
	public void timeSpentIsCountedInSecondsAndBadStampsCountZero() {
		// 10:00:00 to 10:01:30 is one minute and 30 seconds: 60 + 30 = 90.
		assertEquals(90, Utils.getTimeSpentInSecond("2026-01-01 10:00:00", "2026-01-01 10:01:30"));
		// An empty start stamp gives 0 rather than an exception.
		assertEquals(0, Utils.getTimeSpentInSecond("", "2026-01-01 10:01:30"));
	}
}
