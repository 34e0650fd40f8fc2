/*
 * Checks the booking history screen with two records put straight into the database: a finished
 * one from yesterday and one from today that has not ended. The list must show today's first, with
 * its length counted up to now, and the older one with its stored length and times. The button on
 * each row then tries to book that seat again: the seat another user holds fails with a toast, and
 * the free one is booked and opens the my-seat screen with a 30-minute confirmation window.
 */
package com.wellevex.library.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.library.MainActivity;
import com.wellevex.library.R;
import com.wellevex.library.Servers;
import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.webservice.WebService;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// 我的预约记录（新的在前、学习时长），“继续”再约一次以前的座位
@RunWith(RobolectricTestRunner.class)
public class MyMarkActivityTest {
	@Before
	public void setUp() throws Exception {
		Servers.startSeat();
		Servers.login("1301010101", "secret", "南京审计学院");
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void historyListsNewestFirstAndBooksAPastSeatAgain() throws Exception {
		MainActivity main = Servers.mainScreen();
		Servers.chooseSeat("一楼", "东区自习室"); // 以前在这里选过座：手机上有这个房间的表
		Calendar now = Calendar.getInstance();
		// minute is the minute of the day, so 10:20 gives 620.
		int day = now.get(Calendar.DAY_OF_YEAR), minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Starts 61 minutes back, clamped at 0 just after midnight; at 10:20 start is 559, stored
		// as hour 9, minute 19.
		int start = Math.max(0, minute - 61);
		LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());
		// 6300000 ms is 105 minutes, shown as 1 hour 45 minutes for 8:30 to 10:15.
		dao.addMyMark("mymark", 1, "一楼", "东区自习室", 5, now.get(Calendar.YEAR), day - 1, 8, 30, 10, 15, 6300000L);
		// 今天的一次还没结束（结束时间 0:00）：时长算到现在
		dao.addMyMark("mymark", 2, "一楼", "东区自习室", 2, now.get(Calendar.YEAR), day, start / 60, start % 60, 0, 0, 0L);
		// Another user takes seat 2, so rebooking today's record must fail.
		assertEquals(200, new WebService().QuerySeat(1, "1301010102", "一楼", "东区自习室", 2));

		main.findViewById(R.id.usercenter).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.fragment_usercenter_marklayout).performClick();
		MyMarkActivity activity = Robolectric.buildActivity(MyMarkActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.activity_mymark_listview);
		View open = list.getAdapter().getView(0, null, list);
		// The list may be built a minute later than minute was read, so the length check accepts
		// either reading.
		int after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
		View past = list.getAdapter().getView(1, null, list);
		assertEquals("2", text(open, R.id.mymark_seatnumber));
		String length = text(open, R.id.mymark_totaltime_textview);
		// At 10:20 with start 559 this expects "学习时长：1小时1分".
		assertTrue(length, length.equals(length(minute - start)) || length.equals(length(after - start)));
		assertEquals("5", text(past, R.id.mymark_seatnumber));
		assertEquals("学习时长：1小时45分", text(past, R.id.mymark_totaltime_textview));
		assertTrue(text(past, R.id.mymark_timeinfo_textview).endsWith(" 8:30~10:15"));

		// 2 号座已被别人选走
		Servers.confirm(open.findViewById(R.id.mymark_chooseseat), () -> "座位已经被人选走了".equals(ShadowToast.getTextOfLatestToast()));
		SharedPreferences sp = Servers.prefs();
		assertEquals(0, sp.getInt("myseatcode", 0));

		// Set half an hour ahead of the current minute, wrapping at 60; the window checks below
		// still expect 30 minutes from the new booking.
		sp.edit().putInt("selectminute", (now.get(Calendar.MINUTE) + 30) % 60).commit(); // 上一次预约的分钟
		// Read just before the click; the window is compared with this time and with the time
		// after, in case the minute changes between them.
		Calendar booked = Calendar.getInstance();
		Servers.confirm(past.findViewById(R.id.mymark_chooseseat), () -> activity.isFinishing());
		assertEquals(1, sp.getInt("myseatcode", 0));
		View seat = Robolectric.buildActivity(MySeatActivity.class, shadowOf(activity).getNextStartedActivity()).setup()
				.get().findViewById(R.id.activity_myseat_maintext);
		assertEquals("一楼东区自习室", text(seat, R.id.fragment_beforvalidate_room));
		assertEquals("5号座位", text(seat, R.id.fragment_beforvalidate_seat));
		String window = text(seat, R.id.fragment_beforvalidate_time); // 这次预约起 30 分钟
		assertTrue(window, window.equals(window(booked)) || window.equals(window(Calendar.getInstance())));
		assertEquals("5座", sp.getString("seat", null));
		assertEquals("0,5", sp.getInt("seat_i", -3) + "," + sp.getInt("seat_j", -3)); // 5 号座在第 1 行最后一列
		assertEquals(400, new WebService().QuerySeat(1, "1301010103", "一楼", "东区自习室", 5));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * 105 minutes gives "学习时长：1小时45分".
	 */
	private static String length(int minutes) {
		return "学习时长：" + minutes / 60 + "小时" + minutes % 60 + "分";
	}

	/**
	 * At 9:50, end is 620, so the text is "请于9:50~10:20之间确认座位".
	 */
	private static String window(Calendar at) {
		int h = at.get(Calendar.HOUR_OF_DAY), m = at.get(Calendar.MINUTE), end = h * 60 + m + 30;
		return String.format("请于%d:%02d~%d:%02d之间确认座位", h, m, end / 60, end % 60);
	}
}
