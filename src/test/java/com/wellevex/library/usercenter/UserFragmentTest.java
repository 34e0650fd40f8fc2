/*
 * Covers the user-centre tab of the main screen, the study-time chart and the day rollover that
 * files a finished day's time. Each test logs in after starting the servers; the chart and
 * rollover tests first let FirstLoadActivity build the year table, whose rows are addressed by day
 * of year. Preference keys carry the state between screens: myseatcode and remakesure select the
 * seat status text, sum and lasttime give the study time, and lastday, lastmonth, lastyear and
 * day_y mark the day whose sum is still open.
 */
package com.wellevex.library.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.TextView;

import com.wellevex.library.FirstLoadActivity;
import com.wellevex.library.MainActivity;
import com.wellevex.library.R;
import com.wellevex.library.Servers;
import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.seatview.ChooseSeatActivity;
import com.wellevex.library.service.TimeService;
import com.wellevex.library.umengmessage.CustomActivity;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.views.StatscsView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
	/**
	 * One hour and one minute in milliseconds.
	 */
	private static final long H = 3600000, M = 60000;
	private SharedPreferences sp;
	private final Calendar now = Calendar.getInstance();
	private final int today = now.get(Calendar.DAY_OF_YEAR);
	/**
	 * The year table's name: L followed by the current year.
	 */
	private final String table = "L" + now.get(Calendar.YEAR);

	@Before
	public void setUp() throws Exception {
		Servers.startSeat();
		Servers.login("1301010101", "secret", "南京审计学院");
		sp = Servers.prefs();
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void userCentreShowsSeatStatusAndStudyTimeAndOpensItsScreens() throws Exception {
		sp.edit().putString("nickname", "小明").putLong("sum", 2 * H + M).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Activity a = main.get();
		a.findViewById(R.id.usercenter).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1301010101", text(a, R.id.fragment_usercenter_username));
		assertEquals("小明", text(a, R.id.fragment_usercenter_nickname));
		// With no booking the status is "暂未选座" and the time is sum alone.
		assertEquals("暂未选座 2小时1分", status(a));
		sp.edit().putInt("myseatcode", 1).putLong("lasttime", System.currentTimeMillis() - 30 * M).commit();
		// Pausing and resuming makes the tab reread the preferences.
		main.pause().resume();
		// While waiting for confirmation the 30 minutes since lasttime are not counted.
		assertEquals("等待确认 2小时1分", status(a));
		sp.edit().putBoolean("remakesure", true).commit();
		main.pause().resume();
		// Once the seat is marked as left or confirmed, the time since lasttime is added: 2h1m +
		// 30m = 2h31m.
		assertEquals("座位暂离 2小时31分", status(a));
		sp.edit().putInt("myseatcode", 2).putBoolean("remakesure", false).commit();
		main.pause().resume();
		assertEquals("已到座位 2小时31分", status(a));
		// 每分钟的时间广播刷新学习时长
		sp.edit().putLong("sum", 3 * H + M).commit();
		// Only sum changes: 3h1m plus the same 30 minutes gives 3h31m.
		a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertEquals("已到座位 3小时31分", status(a));

		// Entries and expected screens pair up by index; the last entry, with no seat_i/seat_j
		// stored, opens the seat map and shows the toast checked below.
		int[] links = { R.id.fragment_usercenter_userinfo, R.id.fragment_usercenter_messagelayout,
				R.id.fragment_usercenter_marklayout, R.id.fragment_usercenter_contactlayout,
				R.id.fragment_usercenter_ranklayout, R.id.fragment_usercenter_settinglayout,
				R.id.fragment_usercenter_myseatlayout };
		Class<?>[] screens = { UserInfoActivity.class, MessageCenterActivity.class, MyMarkActivity.class,
				CustomActivity.class, RankTimeActivity.class, SettingActivity.class, ChooseSeatActivity.class };
		for (int i = 0; i < links.length; i++) {
			a.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals("你还没有选择座位哦，亲~~~", ShadowToast.getTextOfLatestToast());
		// With a stored seat position, the same entry opens the my-seat screen instead.
		sp.edit().putInt("seat_i", 0).putInt("seat_j", 2).commit();
		a.findViewById(R.id.fragment_usercenter_myseatlayout).performClick();
		assertEquals(MySeatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void studyChartDrawsTheLastSevenDaysAndTellsATappedDay() throws Exception {
		LibraryDao dao = makeTables();
		// ms[k]：k 天前那天的总时长（年初没有的日子为 0）
		long[] set = { 0, 2 * H + 45 * M, H + 10 * M, 5 * H, 0, 3 * H + 31 * M, 30 * M, 4 * H, 6 * H };
		long[] ms = new long[9];
		for (int k = 1; k <= 8; k++) {
			// Days before the first of the year have no row, so their total stays 0.
			if (today - k >= 1) {
				ms[k] = set[k];
				dao.updateTime(table, new Object[] { ms[k], 8, 0, 20, 0, today - k });
			}
		}
		RankTimeActivity rank = Robolectric.buildActivity(RankTimeActivity.class).setup().get();
		// Yesterday's total and its change from the day before: with 2h45m and 1h10m this reads
		// "2h 45min +1h 35min".
		assertEquals(day(ms[1]) + " " + change(ms[1], ms[2]), chartText(rank));

		StatscsView chart = (StatscsView) rank.findViewById(R.id.statscsView1);
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Two rectangles come first, then one per bar, so bar i is rectangle 2 + i.
		assertEquals(2 + 7, drawn.getRectPaintHistoryCount());
		// Bars stand on bottom and 20 hours reach y = 20; a 935 px tall chart gives bottom 800 and
		// unit 39, so a 3-hour bar's top is 683.
		float bottom = chart.getHeight() - 135, unit = (bottom - 20) / 20.0F;
		String labels = "", drawnLabels = "";
		for (int i = 0; i < 7; i++) {
			// Bar i shows the day 7 - i days ago: i = 0 is a week ago, i = 6 yesterday.
			assertEquals("bar " + i, (int) (bottom - hours(ms[7 - i]) * unit), drawn.getDrawnRect(2 + i).top, 0);
			Calendar d = Calendar.getInstance();
			d.add(Calendar.DATE, i - 7);
			// Days before the first of the year get an empty label, yesterday is "昨天", others
			// month/day.
			labels += today - 7 + i < 1 ? "," : i == 6 ? "昨天," : d.get(Calendar.MONTH) + 1 + "/" + d.get(Calendar.DATE) + ",";
			drawnLabels += drawn.getDrawnTextEvent(i).text + ",";
		}
		assertEquals(labels, drawnLabels);
		// The bubble for the selected day, yesterday, shows whole hours: 2h45m rounds up to "3h".
		assertEquals(hours(ms[1]) + "h", drawn.getDrawnTextEvent(7).text); // 选中昨天的气泡

		// 点第五根柱子（三天前）
		int column = chart.getWidth() / 8;
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, column * 5, 100, 0));
		ShadowLooper.idleMainLooper();
		// Three days ago has 5h and four days ago 0, so the text reads "5h 0min +5h 0min".
		assertEquals(day(ms[3]) + " " + change(ms[3], ms[4]), chartText(rank));
	}

	@Test
	public void dayRollOverWritesTheFinishedDayIntoTheYearTable() throws Exception {
		final LibraryDao dao = makeTables();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		if (day.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			day.add(Calendar.DATE, 2); // 元旦：取今年的另一天
		}
		// Leaves yesterday open with 90 minutes in sum.
		finishedDay(day, 90 * M);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Opening the main screen files the sum into that day's row, removes sum and records
		// today's date.
		assertEquals(90 * M, total(dao, day));
		assertFalse(sp.contains("sum"));
		assertEquals(now.get(Calendar.DATE), sp.getInt("lastday", 0));

		finishedDay(day, 150 * M);
		// TimeService's istoday files the next open day in the same way.
		Robolectric.buildService(TimeService.class).create().get().istoday();
		assertEquals(150 * M, total(dao, day));
		assertFalse(sp.contains("sum"));
	}

	private void finishedDay(Calendar day, long sum) {
		sp.edit().putInt("lastday", day.get(Calendar.DATE)).putInt("lastmonth", day.get(Calendar.MONTH))
				.putInt("lastyear", day.get(Calendar.YEAR)).putInt("day_y", day.get(Calendar.DAY_OF_YEAR))
				.putLong("sum", sum).commit();
	}

	private long total(LibraryDao dao, Calendar day) {
		// Looks up the row for the day by its day of year and returns its total.
		return dao.findAllTime("select * from " + table + " where day_y=" + day.get(Calendar.DAY_OF_YEAR)).get(0)
				.getTotaltime();
	}

	/** The start (FirstLoadActivity) makes table L<year>: 9 empty rows, then one a day. */
	private LibraryDao makeTables() throws Exception {
		Robolectric.buildActivity(FirstLoadActivity.class).create();
		final LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());
		// 9 rows plus one per day of the year, 374 in a leap year, so the wait ends only when all
		// are written.
		final int rows = 9 + now.getActualMaximum(Calendar.DAY_OF_YEAR);
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dao.tabIsExist(table) && dao.findAllTime("select * from " + table).size() == rows;
			}
		});
		return dao;
	}

	/** A bar's height in hours: more than half an hour rounds up. */
	private static long hours(long ms) {
		// 2h45m gives 2 + 1 = 3, while exactly 30 minutes past the hour does not round up.
		return ms / H + (ms % H / M > 30 ? 1 : 0);
	}

	private String chartText(Activity a) {
		return text(a, R.id.activity_ranktime_thistime) + " " + text(a, R.id.activity_ranktime_raisetime);
	}

	private String day(long ms) {
		// On the first day of the year there are no earlier days, so the screen shows the no-data
		// text.
		return today == 1 ? "新的一年还没有数据" : ms / H + "h " + ms % H / M + "min";
	}

	private String change(long ms, long before) {
		// "-" only when the day is below the one before; equal totals show "+0h 0min".
		return today == 1 ? "新的一年还没有数据" : (ms < before ? "-" : "+") + day(Math.abs(ms - before));
	}

	private static String status(Activity a) {
		// Joins the seat status text and the study time with one space.
		return text(a, R.id.fragment_usercenter_myseattext) + " " + text(a, R.id.usercenter_learntime);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
