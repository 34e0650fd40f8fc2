/*
 * Exercises the timing service and push handling after logging in, opening the main screen and
 * creating TimeService in setUp. The first test books a seat and drives the service with
 * ACTION_TIME_TICK broadcasts once the booking deadline is moved into the past, covering release
 * without check-in, confirmation after check-in and release after closing time, both in
 * preferences and on the server. The second sends push payloads and checks stored notices, the
 * jump to a confirmed seat and a leave message that applies to this user only. The third checks
 * that the main screen, opened past the deadline, confirms a booking that was checked in.
 */
package com.wellevex.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

// 计时服务（预约期限到时向服务器查签到、闭馆后在手机上和服务器上释放）；推送消息
@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {
	/**
	 * The logged-in user; push payloads name it in their selector field.
	 */
	private static final String USER = "1301010101";
	private final Application app = RuntimeEnvironment.getApplication();
	private final LibraryDao dao = new LibraryDao(app);
	private final SharedPreferences sp = Servers.prefs();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Servers.startSeat();
		Servers.login(USER, "secret", "南京审计学院");
		main = Servers.mainScreen();
		// Created once per test so the broadcasts sent below have a service to handle them.
		Robolectric.buildService(TimeService.class).create();
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void deadlineTickAsksTheServerAndClosingTimeReleases() throws Exception {
		// 没有签到：期限到后的时钟信号让服务器收回座位，手机上放弃
		Servers.book("一楼", "东区自习室", 0, 0);
		tickAfterDeadline();
		// The release happens asynchronously, so the test waits for its broadcast before checking
		// state.
		waitForBroadcast("com.wellevex.library.releaseseat");
		assertEquals(0, sp.getInt("myseatcode", -1));
		// Another user can book seat 1 again, so the server took the seat back too.
		assertEquals(200, new WebService().QuerySeat(1, "1301010102", "一楼", "东区自习室", 1));

		// 签到了（图书馆扫了二维码）：确认，记下开始时间和一条预约记录
		bookAndCheckIn();
		tickAfterDeadline();
		// With a check-in the service confirms instead, announcing it with the jump broadcast and
		// setting myseatcode 2.
		waitForBroadcast("com.wellevex.library.jump");
		assertEquals(2, sp.getInt("myseatcode", 0));
		assertEquals(1, dao.findAllMark().size());
		assertEquals("一楼东区自习室5", dao.findAllMark().get(0).getFloor() + dao.findAllMark().get(0).getRoomname()
				+ dao.findAllMark().get(0).getSeat_number());

		// 闭馆 5 分钟内仍在用；过了就释放
		Calendar now = Calendar.getInstance();
		// Seconds since midnight at minute precision, the unit of offtime. At 21:10, second is
		// 76200; offtime 75960 is 21:06, 4 minutes past closing and still in use, while 75840 is
		// 21:04, 6 minutes past, so the seat is released.
		int second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
		sp.edit().putInt("offtime", second - 240).commit();
		tick();
		assertEquals(2, sp.getInt("myseatcode", 0));
		// lasttime one hour back makes the released stretch add at least an hour to sum and to the
		// mark's total.
		sp.edit().putInt("offtime", second - 360).putLong("lasttime", System.currentTimeMillis() - 3600000).commit();
		tick();
		assertEquals(0, sp.getInt("myseatcode", -1));
		assertTrue(sp.getLong("sum", 0) >= 3600000);
		assertTrue(dao.findAllMark().get(0).getTotaltime() >= 3600000);
		// 服务器上也放了座：别人选得到它，本人能再预约
		Servers.waitFor(() -> new WebService().QuerySeat(1, "1301010103", "一楼", "东区自习室", 5) == 200);
		// Row 1, column 0 is seat 6; booking again succeeds and gives myseatcode 1.
		Servers.book("一楼", "东区自习室", 1, 0);
		assertEquals(1, sp.getInt("myseatcode", 0));
	}

	@Test
	public void pushMessagesStoreNoticesAndMarkTheSeatLeft() throws Exception {
		// A notice push is stored as a message and sets the newmsg flag.
		push("{\"msg_type\":\"notice\",\"title\":\"闭馆通知\",\"content\":\"今晚九点闭馆\",\"url\":\"http://lib.example/n1\"}");
		assertEquals("今晚九点闭馆", dao.findAllMsg().get(0).getContent());
		assertTrue(sp.getBoolean("newmsg", false));

		Servers.book("一楼", "东区自习室", 1, 0);
		// A jump push naming this user confirms the seat, giving myseatcode 2.
		push("{\"msg_type\":\"jump\",\"selector\":\"" + USER + "\",\"verification\":\"0\"}");
		assertEquals(2, sp.getInt("myseatcode", 0));
		// The my-seat screen and the user-centre tab are opened now so their texts can be checked
		// after the leave push.
		MySeatActivity seat = Robolectric.buildActivity(MySeatActivity.class).setup().get();
		main.findViewById(R.id.usercenter).performClick();
		ShadowLooper.idleMainLooper();
		// 别人的暂离消息不算
		push("{\"msg_type\":\"leave\",\"selector\":\"1301010102\",\"verification\":\"1\"}");
		assertEquals(2, sp.getInt("myseatcode", 0));

		// A leave push for this user returns to the unconfirmed state, asks for reconfirmation,
		// stores a seat message and posts one notification.
		push("{\"msg_type\":\"leave\",\"selector\":\"" + USER + "\",\"verification\":\"1\"}");
		assertEquals(1, sp.getInt("myseatcode", 0));
		assertTrue(sp.getBoolean("remakesure", false));
		assertEquals("一楼东区自习室6座", dao.findAllSeatMsg().get(0).getSeat());
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
		assertEquals("你的座位已经被暂离，请重新确认座位",
				((TextView) seat.findViewById(R.id.fragment_beforvalidate_time)).getText().toString());
		assertEquals("座位暂离", ((TextView) main.findViewById(R.id.fragment_usercenter_myseattext)).getText().toString());
	}

	// 打开主界面时预约期限已过（分钟未进位）：先问服务器，已签到就确认，不在手机上放弃
	@Test
	public void mainScreenAfterTheDeadlineAsksTheServer() throws Exception {
		bookAndCheckIn();
		// The deadline is the top of the current hour, already passed, so the main screen has to
		// ask the server.
		sp.edit().putInt("limithour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).putInt("limitminute", 0).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Confirmation writes one booking record, so its appearance shows the server's check-in
		// answer was used.
		Servers.waitFor(() -> dao.findAllMark().size() == 1);
		assertEquals(2, sp.getInt("myseatcode", 0));
	}

	// 预约东区 5 号座，图书馆扫了二维码；我的座位已关上，确认只靠计时服务或主界面
	private void bookAndCheckIn() throws Exception {
		Servers.book("一楼", "东区自习室", 0, 5);
		ActivityController<MySeatActivity> seat = Robolectric.buildActivity(MySeatActivity.class).setup();
		// The code shown in the QR image is passed to Servers.scan, as the library's scan would.
		Servers.scan(Servers.qrCode((ImageView) seat.get().findViewById(R.id.fragment_beforvalidate_image)));
		seat.pause().stop().destroy();
	}

	// 预约期限（limithour:limitminute）设为本小时整点，即已过
	private void tickAfterDeadline() {
		sp.edit().putInt("limithour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).putInt("limitminute", 0).commit();
		tick();
	}

	private void tick() {
		// Sends the time tick and drains the main looper so the receivers have run before the
		// caller asserts.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
	}

	private void push(String payload) {
		// The payload travels as bytes in the "payload" extra; draining the looper lets the
		// handling finish first.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.WqvFp18PjI9wFvUCASbAt9").putExtra("payload", payload.getBytes()));
		ShadowLooper.idleMainLooper();
	}

	private void waitForBroadcast(String action) throws Exception {
		Servers.waitFor(() -> {
			// Scans every broadcast recorded so far and returns true on the first whose action
			// matches; this is the condition handed to Servers.waitFor.
			for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
				if (action.equals(intent.getAction())) {
					return true;
				}
			}
			return false;
		});
	}
}
