/*
 * Seeds the seat server with given times and logs a user in, then opens MainActivity. It waits
 * until the main screen has stored the time limits and saved the rooms and recommended rooms, and
 * checks their counts and values. It then places a portrait file, switches to the user-center tab
 * and back, and draws the whole window under native graphics so drawing the user center with that
 * portrait is exercised.
 */
package com.wellevex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.RecommendRoomDaoMain;
import com.wellevex.library.utils.RoomNamesDaoMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// 原生绘图（启动时写 PNG 的方式）下两个标签页来回切换，个人中心能画出来
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		// The test expects in_time 28800 to arrive as opentime 28800 and off_time 79200 as
		// offtime. scan_code_time 1200 is expected as limitetime 20, a sixtieth of it.
		Servers.startSeat("scan_code_time=1200", "in_time=28800", "off_time=79200");
		Servers.login("1301010101", "secret", "南京审计学院");
	}

	@After
	public void tearDown() {
		// The servers are stopped so that the next test starts from fresh data.
		Servers.stop();
	}

	@Test
	public void mainScreenDownloadsRoomsAndLimitsAndSwitchesTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());
		final SharedPreferences sp = Servers.prefs();
		// waitFor polls for at most 30 s and then fails.
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getInt("offtime", 0) == 79200 && dao.tabIsExist("recommendroomnames")
						&& !dao.findRecommendRooms().isEmpty();
			}
		});
		List<RoomNamesDaoMain> rooms = dao.findAllRoom();
		// The seed data holds three rooms, and three are recommended.
		assertEquals(3, rooms.size());
		assertTrue(rooms.toString(), names(rooms).contains("东区自习室"));
		List<RecommendRoomDaoMain> recommended = dao.findRecommendRooms();
		assertEquals(3, recommended.size());
		assertEquals(28800, sp.getInt("opentime", 0));
		assertEquals(20, sp.getInt("limitetime", 0));

		// 设置过头像（SetMyInfoActivity 存在 library/user/userimage.bmp）
		File portrait = new File(Environment.getExternalStorageDirectory(), "library/user/userimage.bmp");
		// The directories are created so the write works on fresh external storage.
		portrait.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(portrait)) {
			Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		main.findViewById(R.id.usercenter).performClick();
		// Idling lets the tab switch run before its views are checked.
		ShadowLooper.idleMainLooper();
		// The homepage list is gone, which shows the user-center tab replaced the homepage.
		assertNull(main.findViewById(R.id.homepage_room_list));
		assertEquals("暂未选座", ((TextView) main.findViewById(R.id.fragment_usercenter_myseattext)).getText().toString());
		View root = main.getWindow().getDecorView().getRootView();
		// Any exception thrown while drawing the user center fails the test.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		main.findViewById(R.id.homepage).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(main.findViewById(R.id.fragment_usercenter_myseattext));
		assertNotNull(main.findViewById(R.id.homepage_room_list));
	}

	/**
	 * The room names are joined with spaces for the contains check and its failure message.
	 */
	private static String names(List<RoomNamesDaoMain> rooms) {
		StringBuilder sb = new StringBuilder();
		for (RoomNamesDaoMain room : rooms) {
			sb.append(room.getChinese_roomname()).append(' ');
		}
		return sb.toString();
	}
}
