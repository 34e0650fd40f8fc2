package com.wellevex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.RecommendRoomDaoMain;
import com.wellevex.library.utils.RoomNamesDaoMain;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		Servers.startSeat("scan_code_time=1200", "in_time=28800", "off_time=79200");
		Servers.login("1301010101", "secret", "南京审计学院");
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void mainScreenDownloadsRoomsAndLimits() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		final LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());
		final SharedPreferences sp = Servers.prefs();
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getInt("offtime", 0) == 79200 && dao.tabIsExist("recommendroomnames")
						&& !dao.findRecommendRooms().isEmpty();
			}
		});
		List<RoomNamesDaoMain> rooms = dao.findAllRoom();
		assertEquals(3, rooms.size());
		assertTrue(rooms.toString(), names(rooms).contains("东区自习室"));
		List<RecommendRoomDaoMain> recommended = dao.findRecommendRooms();
		assertEquals(3, recommended.size());
		assertEquals(28800, sp.getInt("opentime", 0));
		assertEquals(20, sp.getInt("limitetime", 0));
	}

	private static String names(List<RoomNamesDaoMain> rooms) {
		StringBuilder sb = new StringBuilder();
		for (RoomNamesDaoMain room : rooms) {
			sb.append(room.getChinese_roomname()).append(' ');
		}
		return sb.toString();
	}
}
