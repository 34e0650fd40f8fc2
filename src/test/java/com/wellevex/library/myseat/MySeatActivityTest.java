/*
 * Tests MySeatActivity on both sides of check-in. setUp starts the seat server, signs in, opens
 * the main screen, books seat 6 through Servers.book and builds the activity. The first test
 * checks the deadline text, the seat and room labels and the QR code contents. It then gives the
 * seat up twice: once after the server has dropped the booking, then after rebooking it. The
 * second test scans the QR code and sends the check-in push to a created TimeService. It then
 * releases the seat, first failing and then succeeding, and checks the recorded study time and
 * mark. Small helpers read a label, the local seat state and a toast condition.
 */
package com.wellevex.library.myseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.library.MainActivity;
import com.wellevex.library.R;
import com.wellevex.library.Servers;
import com.wellevex.library.service.TimeService;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.MyMarkDaoMain;
import com.wellevex.library.webservice.WebService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// 我的座位，签到前（二维码、退选）和签到后（开始时间、释放）
@RunWith(RobolectricTestRunner.class)
public class MySeatActivityTest {
	private static final String USER = "1301010101";
	private final LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());
	private final SharedPreferences sp = Servers.prefs();
	private MySeatActivity activity;

	@Before
	public void setUp() throws Exception {
		Servers.startSeat();
		Servers.login(USER, "secret", "南京审计学院");
		Servers.mainScreen();
		Servers.book("一楼", "东区自习室", 1, 0); // 6 号座，第 7 格
		activity = Robolectric.buildActivity(MySeatActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void beforeCheckInShowsTheQrCodeAndCancelGivesTheSeatBack() throws Exception {
		// 9:40 预约、时限 30 分钟：期限存为 9 点 70 分
		sp.edit().putInt("limithour", 9).putInt("selectminute", 40).putInt("limitminute", 70).commit();
		// Rebuilt so the activity reads the limits just written; 70 minutes past 9 is shown as
		// 10:10.
		activity = Robolectric.buildActivity(MySeatActivity.class).setup().get();
		assertEquals("请于9:40~10:10之间确认座位", text(R.id.fragment_beforvalidate_time));
		assertEquals("6号座位", text(R.id.fragment_beforvalidate_seat));
		assertEquals("一楼东区自习室", text(R.id.fragment_beforvalidate_room));
		// The QR payload is user, floor, room, seat number and the stored user_cid, joined by
		// commas.
		assertEquals(USER + ",一楼,东区自习室,6," + sp.getString("user_cid", null),
				Servers.qrCode((ImageView) activity.findViewById(R.id.fragment_beforvalidate_image)));

		// 服务器上已没有这个预约：退选失败，手机上仍是已预约
		new WebService().release_seat(1, USER, "一楼", "东区自习室", 6);
		// Servers.confirm taps the button, confirms the dialog and waits until the failure toast
		// appears.
		Servers.confirm(activity.findViewById(R.id.fragment_beforvalidate_giveup), toast("退选失败"));
		assertEquals(1, sp.getInt("myseatcode", 0));

		// Rebooks the seat on the server so the second give-up can succeed.
		assertEquals(200, new WebService().QuerySeat(1, USER, "一楼", "东区自习室", 6));
		Servers.confirm(activity.findViewById(R.id.fragment_beforvalidate_giveup), () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(0, sp.getInt("myseatcode", -1));
		// The seat position key is removed, so the default -3 comes back.
		assertEquals(-3, sp.getInt("seat_i", -3));
		assertEquals(0, seatState());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Another user can now book seat 6, which shows the server freed it.
		assertEquals(200, new WebService().QuerySeat(1, "1301010102", "一楼", "东区自习室", 6));
	}

	@Test
	public void checkInShowsTheStartTimeAndReleaseRecordsTheSession() throws Exception {
		// Scanning the code that was shown does the library-side check-in.
		Servers.scan(Servers.qrCode((ImageView) activity.findViewById(R.id.fragment_beforvalidate_image)));
		// 图书馆服务器推送“已签到”（jump）：计时服务确认，我的座位换成签到后的界面
		Robolectric.buildService(TimeService.class).create();
		// The payload has msg_type jump and a selector equal to the signed-in user, delivered by
		// broadcast to the push receiver.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.WqvFp18PjI9wFvUCASbAt9")
				.putExtra("payload", ("{\"msg_type\":\"jump\",\"selector\":\"" + USER + "\",\"verification\":\"0\"}").getBytes()));
		// The release button exists only on the after-check-in screen, so its appearance shows the
		// switch happened.
		Servers.waitFor(() -> activity.findViewById(R.id.activity_myseat_release) != null);
		// The start time comes from lasthour and lastminute, stored at check-in.
		assertEquals("开始于" + sp.getInt("lasthour", -1) + "点" + sp.getInt("lastminute", -1) + "分",
				text(R.id.fragment_aftervalidate_time));
		// A value of 2 marks a checked-in seat.
		assertEquals(2, sp.getInt("myseatcode", 0));
		assertEquals(1, dao.findAllMark().size());

		// 服务器上已没有这个座位：释放不成，仍在使用中
		new WebService().release_seat(1, USER, "一楼", "东区自习室", 6);
		// The server no longer holds the seat, so release fails; the wait ends once the dialog
		// closes.
		Servers.confirm(activity.findViewById(R.id.activity_myseat_release), () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, sp.getInt("myseatcode", 0));

		assertEquals(200, new WebService().QuerySeat(1, USER, "一楼", "东区自习室", 6));
		// 90 minutes in milliseconds: 90 × 60 × 1000 = 5,400,000.
		long minutes90 = 90 * 60 * 1000L;
		// Back-dates the session start by 90 minutes and sets an earlier total of 60000 ms, so the
		// session's share of sum can be measured.
		sp.edit().putLong("lasttime", System.currentTimeMillis() - minutes90).putLong("sum", 60000).commit();
		Servers.confirm(activity.findViewById(R.id.activity_myseat_release), () -> activity.isFinishing());
		assertEquals(0, sp.getInt("myseatcode", -1));
		// Subtracting the earlier 60000 ms leaves this session; the bounds allow up to one extra
		// minute of test time.
		long sum = sp.getLong("sum", 0) - 60000;
		assertTrue(sum + "", sum >= minutes90 && sum < minutes90 + 60000);
		MyMarkDaoMain mark = dao.findAllMark().get(0);
		// The mark's total uses the same bounds, and its finish time must equal
		// thishour:thisminute.
		assertTrue(mark.getTotaltime() + "", mark.getTotaltime() >= minutes90 && mark.getTotaltime() < minutes90 + 60000);
		assertEquals(sp.getInt("thishour", -1) + ":" + sp.getInt("thisminute", -1),
				mark.getFinishhour() + ":" + mark.getFinishminute());
		assertEquals(0, seatState());
		// Another user can book seat 6 again after the release.
		assertEquals(200, new WebService().QuerySeat(1, "1301010102", "一楼", "东区自习室", 6));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int seatState() {
		// Reads the state of seat 6 from the local room table.
		return dao.findAllMap("select * from nau_east_1 where seat_number=6").get(0).getSeat_state();
	}

	/**
	 * A wait condition that holds once the latest toast equals the given text.
	 */
	private static Callable<Boolean> toast(String text) {
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}
}
