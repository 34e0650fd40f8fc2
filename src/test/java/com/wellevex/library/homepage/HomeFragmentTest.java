/*
 * Tests HomeFragment inside MainActivity against a seat server started for each test, signing in a
 * new account each time. The banner test fetches the pictures through WebService.getBinderinfo,
 * waits for three loaded images, then checks the indicator dot and the link each page opens,
 * before and after the timed flip. The rooms test waits for three recommended rooms to be stored
 * and reads the list rows. It then takes a seat under another user and pulls the list down while
 * holding the seat server's lock. It checks that the refresh completes only after the lock is
 * released, then taps a row. Helpers read the indicator from recorded canvas calls and read row
 * texts by view id.
 */
package com.wellevex.library.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.library.MainActivity;
import com.wellevex.library.R;
import com.wellevex.library.Servers;
import com.wellevex.library.seatview.ChooseSeatActivity;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.views.ViewFlow;
import com.wellevex.library.webservice.WebService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

/** The home banner and the recommended rooms of HomeFragment, in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	/**
	 * Static so it keeps counting across the tests of this class: the first account is "13010103"
	 * + 0 = 130101030, the next 130101031.
	 */
	private static int users; // the sign-in stand-in keeps accounts for the whole run
	private final LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		Servers.startSeat();
		Servers.login("13010103" + users++, "secret", "南京审计学院");
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void bannerShowsStoredPicturesFlipsAndOpensLinks() throws Exception {
		// what FirstLoadActivity.testLogin fetches before MainActivity
		new WebService().getBinderinfo(RuntimeEnvironment.getApplication());
		// MainActivity is built only after the banner pictures and links have been fetched, as the
		// app does on startup.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewFlow flow = (ViewFlow) activity.findViewById(R.id.viewflow);
		// A child without a drawable is still loading, so this returns false early; the count must
		// also be exactly 3 before the banner counts as ready.
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < flow.getChildCount(); i++) {
					if (((ImageView) flow.getChildAt(i)).getDrawable() == null) {
						return false;
					}
				}
				return flow.getChildCount() == 3;
			}
		});
		// Before any flip, dot 0 is filled and page 0 opens jump_link0.
		assertEquals(0, filledDot(activity));
		assertEquals(Servers.prefs().getString("jump_link0", null), tapOpens(activity, flow));

		// the timer flips to the next page after 3 s
		final View first = flow.getSelectedView();
		// Advances the main looper's clock by 3 s so the flip timer fires without real waiting;
		// the page change may still land later, hence the poll.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return flow.getSelectedView() != first;
			}
		});
		// After one flip, dot 1 is filled and the page opens jump_link1.
		assertEquals(1, filledDot(activity));
		assertEquals(Servers.prefs().getString("jump_link1", null), tapOpens(activity, flow));
	}

	@Test
	public void roomsShowCountsRefreshOnPullAndOpenChooseSeat() throws Exception {
		final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The room table is filled in the background after MainActivity starts; the test waits
		// until three recommended rooms are stored.
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dao.tabIsExist("recommendroomnames") && dao.findRecommendRooms().size() == 3;
			}
		});
		activity.findViewById(R.id.homepage).performClick(); // a new HomeFragment reads the stored rooms
		// Lets the new fragment's posted work run so the list has rows to read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		final ListView list = (ListView) activity.findViewById(R.id.homepage_room_list);
		// Child 0 is the pull-down header, so the first room is child 1, with 0 of 22 seats taken.
		assertRow(list.getChildAt(1), "东区自习室", "一楼", "0", "/22");
		assertEquals(1 + 3, list.getCount()); // the pull-down header and the three rooms

		// someone else takes a seat, then the user pulls the list down while the server is slow to answer
		assertEquals(200, new WebService().QuerySeat(1, "1301019999", "一楼", "东区自习室", 1));
		// The same pattern as the label; the time is taken before and after the refresh so that a
		// minute boundary crossed during the wait still matches one of them.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String before = format.format(new Date());
		final TextView label = (TextView) list.findViewById(R.id.time_view);
		// The doubled backslashes put \d into the regex; the label matches only after a completed
		// refresh.
		final String refreshed = "最近更新:\\d{4}年\\d{2}月\\d{2}日  \\d{2}:\\d{2}";
		synchronized (Servers.seatServer()) { // the stand-in answers nothing while this is held
			long t = SystemClock.uptimeMillis();
			// The gesture starts near the top and drags 990 pixels down before lifting, which
			// triggers the pull refresh.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1000, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 1000, 0));
			// About 3 s of both looper time and real time, enough for the request to finish if the
			// server were not blocked.
			for (int i = 0; i < 30; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
			}
			assertFalse("the refresh completed before the server answered", label.getText().toString().matches(refreshed));
		}
		// Once the lock is released the server answers and the label must switch shortly.
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return label.getText().toString().matches(refreshed);
			}
		});
		String after = format.format(new Date());
		String shown = label.getText().toString();
		assertTrue(shown, shown.equals("最近更新:" + before) || shown.equals("最近更新:" + after));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the list lays out its new rows
		View row = list.getChildAt(1);
		assertRow(row, "东区自习室", "一楼", "1", "/22"); // this pull's count

		// Position 1 is the first room, since the header takes 0; the click stores room and floor
		// and opens ChooseSeatActivity.
		list.performItemClick(row, 1, 0);
		assertEquals("东区自习室", Servers.prefs().getString("room", null));
		assertEquals("一楼", Servers.prefs().getString("floor", null));
		assertEquals(ChooseSeatActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the banner's current page and returns the url BaseWebActivity is opened with. */
	private static String tapOpens(Activity activity, ViewFlow flow) {
		flow.getSelectedView().performClick();
		// getNextStartedActivity consumes the recorded start, so a later tap reads its own intent
		// rather than this one.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("", web.getStringExtra("title")); // HomeFragment gives the banner no titles
		return web.getStringExtra("url");
	}

	/** Draws the CircleFlowIndicator: three dots, returns which one is filled. */
	private static int filledDot(Activity activity) {
		// A small canvas is enough because only the recorded circle calls are inspected, not
		// pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
		activity.findViewById(R.id.viewflowindic).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Exactly three circles are expected, one per banner page.
		assertEquals(3, drawn.getCirclePaintHistoryCount());
		int filled = -1;
		// If more than one circle were filled the last would win; -1 means none was.
		for (int i = 0; i < 3; i++) {
			if (drawn.getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL) {
				filled = i;
			}
		}
		return filled;
	}

	private static void assertRow(View row, String room, String floor, String taken, String total) {
		assertEquals(room, text(row, R.id.recommendroom_roomname));
		assertEquals(floor, text(row, R.id.recommendroom_floor));
		assertEquals(taken, text(row, R.id.recommendroom_slectedseats));
		assertEquals(total, text(row, R.id.recommendroom_totalseats));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
