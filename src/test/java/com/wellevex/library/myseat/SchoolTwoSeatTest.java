/*
 * Checks that for a user of the school whose seat states and cancellation go through the second
 * library, reopening a downloaded seat map shows a booking made afterwards on library 2, and that
 * giving up a booked seat from the my-seat screen returns to the main screen and frees the seat on
 * that library.
 */
package com.wellevex.library.myseat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.wellevex.library.MainActivity;
import com.wellevex.library.R;
import com.wellevex.library.Servers;
import com.wellevex.library.seatview.ChooseSeatActivity;
import com.wellevex.library.webservice.WebService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 南京工程学院的用户，座位状态和退选走的是第二个图书馆
@RunWith(RobolectricTestRunner.class)
public class SchoolTwoSeatTest {
	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void seatStatesAndCancelUseTheSecondLibrary() throws Exception {
		Servers.startSeat();
		Servers.login("208130101", "secret", "南京工程学院");
		Servers.mainScreen();
		Servers.chooseSeat("一楼", "电子阅览室"); // 座位图下到手机上
		// Another user takes seat 1 on library 2 after the map is already on the phone, so only a
		// fresh state query can show it as taken.
		assertEquals(200, new WebService().QuerySeat(2, "208130102", "一楼", "电子阅览室", 1));
		ChooseSeatActivity map = Servers.chooseSeat("一楼", "电子阅览室").get(); // 再打开只取座位状态
		Servers.touch(map, 0, 0, 0, 0); // 1 号座已被别人预约
		// The taken seat cannot be selected, so the bottom bar keeps its prompt instead of showing
		// "1座".
		assertEquals("请选择座位", ((TextView) map.findViewById(R.id.activity_chooseseat_seat)).getText().toString());

		Servers.book("一楼", "电子阅览室", 0, 1);
		MySeatActivity seat = Robolectric.buildActivity(MySeatActivity.class).setup().get();
		// The second argument is the condition to wait for after confirming: that the my-seat
		// screen has started another activity.
		Servers.confirm(seat.findViewById(R.id.fragment_beforvalidate_giveup), () -> shadowOf(seat).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(seat).getNextStartedActivity().getComponent().getClassName());
		// A different user can now book seat 2 (row 0, column 1, the one booked above) on library
		// 2, so the release reached that server.
		assertEquals(200, new WebService().QuerySeat(2, "208130103", "一楼", "电子阅览室", 2));
	}
}
