/*
 * Tests the home page's random-assign one-key booking against the seat server. Each test starts
 * the server, signs in a fixed user and opens MainActivity. oneKey clears recorded toasts, taps
 * the booking entry and confirms its dialog through Servers.confirm. It waits for either the
 * expected toast or a recorded activity start and returns the started intent. The first test fills
 * every seat but one across three rooms so the server's pick is known, books twice and checks that
 * a late answer after leaving the home page opens nothing. The second test checks each refusal
 * message.
 */
package com.wellevex.library.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.wellevex.library.MainActivity;
import com.wellevex.library.R;
import com.wellevex.library.Servers;
import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.webservice.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// 首页“随机分配”一键选座
@RunWith(RobolectricTestRunner.class)
public class OneKeyBookingTest {
	/**
	 * Both tests book and release seats as this account, which setUp signs in.
	 */
	private static final String USER = "1301010101";
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Servers.startSeat();
		Servers.login(USER, "secret", "南京审计学院");
		main = Servers.mainScreen();
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void oneKeyBookingOpensMySeatWithTheSeatTheServerPicked() throws Exception {
		// 别人占满了其余座位，只剩东区 5 号座（第 1 行最后一列）：服务器只能分到它
		String[][] rooms = {{"一楼", "东区自习室"}, {"一楼", "西区自习室"}, {"二楼", "北区阅览室"}};
		// room[1] + n only serves as a distinct user name per seat; rooms[0] is compared by
		// identity, since the loop variable is that same array object.
		for (String[] room : rooms) {
			for (int n = 1; n <= 22; n++) {
				if (room != rooms[0] || n != 5) {
					new WebService().QuerySeat(1, room[1] + n, room[0], room[1], n);
				}
			}
		}
		LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());
		SharedPreferences sp = Servers.prefs();
		for (int round = 0; round < 2; round++) { // 第一次手机上还没有该房间的表，第二次已有
			// Nothing creates nau_east_1 before the first booking, so round 0 expects it absent
			// and round 1 expects it present.
			assertEquals(round == 1, dao.tabIsExist("nau_east_1"));
			Intent next = oneKey(null);
			assertEquals(MySeatActivity.class.getName(), next.getComponent().getClassName());
			// A value of 1 marks a booked seat that is not yet checked in.
			assertEquals(1, sp.getInt("myseatcode", 0));
			assertEquals("一楼东区自习室5", sp.getString("floor_selected", "") + sp.getString("room_selected", "")
					+ sp.getInt("seatnumber", 0));
			// Seat 5 sits at row index 0, column index 5; the -3 default would show a missing key.
			assertEquals("0,5", sp.getInt("seat_i", -3) + "," + sp.getInt("seat_j", -3));
			assertEquals("5座", sp.getString("seat", null));
			// The local table marks the seat as taken, state 1.
			assertEquals(1, dao.findAllMap("select * from nau_east_1 where seat_number=5").get(0).getSeat_state());
			// 在别的终端退了座
			new WebService().release_seat(1, USER, "一楼", "东区自习室", 5);
			// The local booked state is cleared too, so the next round starts as not booked.
			sp.edit().putInt("myseatcode", 0).commit();
		}

		// 等服务器回话时离开了首页（换到个人中心）：回话到了也不出错
		sp.edit().remove("room_selected").commit();
		// While the seat server's lock is held the booking request cannot be answered, so the
		// switch to the user center happens first.
		synchronized (Servers.seatServer()) {
			main.findViewById(R.id.usercenter_book_layout).performClick();
			// Confirms the booking dialog that the tap opened.
			ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
			Thread.sleep(300); // 请求已发出，在等服务器
			main.findViewById(R.id.usercenter).performClick();
			ShadowLooper.idleMainLooper();
		}
		// room_selected was removed beforehand, so its reappearance shows that the delayed answer
		// was handled.
		Servers.waitFor(() -> sp.contains("room_selected"));
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		// The answer was stored, yet no screen opens because the user has left the home page.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void oneKeyRefusalsShowTheirMessages() throws Exception {
		// Restarting the server with an option changes what it refuses; here the user is on the
		// blacklist.
		Servers.startSeat("blacklist=" + USER);
		assertNull(oneKey("你已经被拉入黑名单,请联系管理员"));
		// Restarting with in_time set gives the not-yet-open refusal.
		Servers.startSeat("in_time=86400");
		assertNull(oneKey("现在还不是开馆时间，要不要这么拼？"));
		// 没存学校：不发请求，等待框照样关掉并提示失败
		Servers.prefs().edit().remove("school").commit();
		assertNull(oneKey("选座的同学太多了！！服务器已经累瘫了"));
		Servers.prefs().edit().putString("school", "南京审计学院").commit();
		Servers.startSeat();
		// The user already holds a seat in another room, booked outside the app, so the server
		// refuses and myseatcode stays 0.
		assertEquals(200, new WebService().QuerySeat(1, USER, "一楼", "西区自习室", 1));
		assertNull(oneKey("你已在其他终端选择了座位，请先退选"));
		assertEquals(0, Servers.prefs().getInt("myseatcode", 0));
	}

	// 点“随机分配”再点“好的”，等到弹出 toast（给出时）或打开下一个界面；返回打开的界面
	private Intent oneKey(String toast) throws Exception {
		// Clears earlier toasts so a message from a previous call cannot satisfy this wait.
		ShadowToast.reset();
		Servers.confirm(main.findViewById(R.id.usercenter_book_layout), () -> toast == null
				? shadowOf(main).peekNextStartedActivity() != null : toast.equals(ShadowToast.getTextOfLatestToast()));
		return shadowOf(main).getNextStartedActivity();
	}
}
