/*
 * Checks StringTools' number cleaning and mobile-number test and its cutting between markers. It
 * also checks that starting ActivityLauncher fills the local number-place table that getLocal
 * answers from.
 */
package talvimex.sip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvimex.host.PhoneStandIn;
import talvimex.sip.ui.ActivityLauncher;

/** The number rules and the number-place table that the start seeds. */
@RunWith(RobolectricTestRunner.class)
public class NumberRulesTest {

	@Before
	public void setUp() {
		PhoneStandIn.install();
	}

	@Test
	public void numbersAreCleanedAndMobileNumbersRecognised() {
		// Both the +86 and 0086 prefixes and all separators are dropped, and null gives an empty
		// string.
		assertEquals("13800138000", StringTools.convertToCallPhoneNumber("+86 138-0013-8000"));
		assertEquals("13800138000", StringTools.convertToCallPhoneNumber("0086(138)00138000"));
		assertEquals("", StringTools.convertToCallPhoneNumber(null));
		// 199 counts as a mobile prefix; 128 does not, and a ten-digit number fails whatever its
		// prefix.
		assertTrue(StringTools.isChinaMobilePhoneNumber("19912345678"));
		assertFalse(StringTools.isChinaMobilePhoneNumber("12812345678"));
		assertFalse(StringTools.isChinaMobilePhoneNumber("1381234567"));
		assertEquals("10", StringTools.Remove0ToPhoneNumber("0010"));
	}

	@Test
	public void getValueCutsBetweenMarkers() {
		// An empty start marker cuts from the beginning, an empty end marker cuts to the end, and
		// a missing marker gives an empty string.
		assertEquals("12.50", StringTools.getValue("12.50|无", "", "|"));
		assertEquals("无", StringTools.getValue("12.50|无", "|", ""));
		assertEquals("北京", StringTools.getValue("<city>北京</city>", "<city>", "</city>"));
		assertEquals("", StringTools.getValue("abc", "<x>", "</x>"));
	}

	@Test
	public void launcherSeedsPlacesOnceAndLookupUsesThem() {
		// Two launches, each followed by settle so the background seeding ends, check that the
		// second start leaves the row count of local unchanged.
		Robolectric.buildActivity(ActivityLauncher.class).setup();
		PhoneStandIn.settle();
		Robolectric.buildActivity(ActivityLauncher.class).setup();
		PhoneStandIn.settle();
		AbstractCallBack callBack = AbstractCallBack.getInstance();
		// OutsideSites knows none of these prefixes and would answer error, so these places come
		// from the seeded table.
		assertEquals("北京移动", callBack.getLocal("13800138000"));
		assertEquals("北京", callBack.getLocal("01012345678"));
		assertEquals("深圳", callBack.getLocal("075512345678"));
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("talvimex.db", 0, null);
		assertEquals(22, DatabaseUtils.queryNumEntries(db, "local"));
		db.close();
	}
}
