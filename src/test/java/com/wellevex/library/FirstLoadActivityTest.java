/*
 * Starts the splash screen with nobody logged in. It polls until that screen starts another
 * activity, then checks that the activity is LoginActivity and that the yearly and message tables
 * exist.
 */
package com.wellevex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellevex.library.utils.LibraryDao;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLoadActivityTest {

	@Test
	public void startWithNobodyLoggedInMakesTablesAndOpensLogin() throws Exception {
		FirstLoadActivity activity = Robolectric.buildActivity(FirstLoadActivity.class).setup().get();
		LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());
		// The table name is "L" followed by the current year.
		String year = "L" + Calendar.getInstance().get(Calendar.YEAR);
		Intent next = null;
		// Each round runs the main looper for 100 ms and sleeps 20 ms so the app's threads can
		// progress, for at most 100 rounds. If nothing starts, next stays null and the assertion
		// below fails.
		for (int i = 0; i < 100 && next == null; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			next = shadowOf(activity).peekNextStartedActivity();
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		for (String table : new String[] {year, "mymark", "sms", "seat_sms"}) {
			assertTrue(table, dao.tabIsExist(table));
		}
	}
}
