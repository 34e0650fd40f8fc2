/*
 * Drives the seat-choosing screen and its room picker, each test logging in as a user of one
 * school after the servers start. One test follows the title click into the floor and room lists,
 * checks the rows and the floor/room preferences a choice writes, returns to the map, and covers a
 * room whose map cannot be downloaded. The other taps map cells through Servers.touch to select,
 * deselect, refuse a taken seat and drag, then books the picked seat and checks the preferences
 * and server state it leaves behind.
 */
package com.wellevex.library.seatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.library.R;
import com.wellevex.library.Servers;
import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.views.SeatTableView;
import com.wellevex.library.webservice.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseSeatActivityTest {
	@Before
	public void setUp() throws Exception {
		Servers.startSeat();
		Servers.login("1301010101", "secret", "南京审计学院");
		Servers.mainScreen();
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	// 标题栏打开选自习室，选楼层、房间后回到选座界面显示该房间的座位图
	@Test
	public void titleOpensRoomSelectAndTheChosenRoomIsLoaded() throws Exception {
		ActivityController<ChooseSeatActivity> seat = Servers.chooseSeat("一楼", "东区自习室");
		// Clicking the title only records a started intent; the picker is then built from that
		// intent by hand.
		seat.get().findViewById(R.id.activity_chooseseat_title).performClick();
		Intent next = shadowOf(seat.get()).getNextStartedActivity();
		assertEquals(RoomSlectActivity.class.getName(), next.getComponent().getClassName());

		RoomSlectActivity select = Robolectric.buildActivity(RoomSlectActivity.class, next).setup().get();
		ListView floors = (ListView) select.findViewById(R.id.activity_roomslect_listfloor);
		ListView rooms = (ListView) select.findViewById(R.id.activity_roomslect_listroom);
		assertEquals("一楼 二楼", texts(floors, R.id.floor));
		assertEquals("东区自习室 西区自习室", texts(rooms, R.id.room));
		// Picking the second floor swaps the room list to that floor's rooms and already stores
		// floor and room before any room is clicked.
		click(floors, 1);
		assertEquals("北区阅览室", texts(rooms, R.id.room));
		assertEquals("二楼北区阅览室", Servers.prefs().getString("floor", "") + Servers.prefs().getString("room", ""));
		click(floors, 0);
		click(rooms, 1);
		assertEquals("一楼西区自习室", Servers.prefs().getString("floor", "") + Servers.prefs().getString("room", ""));
		// Clicking a room closes the picker.
		assertTrue(select.isFinishing());

		// Pausing and resuming makes the choosing screen read the room now stored in preferences.
		seat.pause().resume();
		Servers.drawSeats(seat.get());
		assertEquals("西区自习室", ((TextView) seat.get().findViewById(R.id.activity_chooseseat_room)).getText().toString());
		// The chosen room's map is kept in a local table under this name.
		assertTrue(new LibraryDao(RuntimeEnvironment.getApplication()).tabIsExist("nau_west_1"));

		// 还没存楼层时第一次打开：选中的楼层行就是房间列表所在的那层
		Servers.prefs().edit().remove("floor").commit();
		select = Robolectric.buildActivity(RoomSlectActivity.class).setup().get();
		floors = (ListView) select.findViewById(R.id.activity_roomslect_listfloor);
		rooms = (ListView) select.findViewById(R.id.activity_roomslect_listroom);
		assertEquals("北区阅览室", texts(rooms, R.id.room));
		// selected returns the index of the highlighted floor row, or -1 when none has a
		// background.
		assertEquals(1, selected(floors));

		// 换到座位图下载不成的房间（服务器连不上）：座位图清空，点它不出错
		click(rooms, 0);
		Servers.stop();
		seat.pause().resume();
		// Waits until the latest dialog is no longer showing before touching the map.
		Servers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Servers.touch(seat.get(), 0, 0, 0, 0);
		// The failed load leaves zero rows, and the touch before this must not throw.
		assertEquals(0, ((SeatTableView) seat.get().findViewById(R.id.seatviewcont)).getRowSize());
	}

	// 点空座位选中、再点取消、已占座位选不了、拖动不算点击并平移座位图；确定后向服务器预约并打开我的座位
	@Test
	public void tapsPickOneFreeSeatAndConfirmBooksIt() throws Exception {
		// Another user books seat 2 first so it shows as taken.
		assertEquals(200, new WebService().QuerySeat(1, "1301010102", "一楼", "东区自习室", 2));
		ChooseSeatActivity activity = Servers.chooseSeat("一楼", "东区自习室").get();
		TextView seat = (TextView) activity.findViewById(R.id.activity_chooseseat_seat);
		View ok = activity.findViewById(R.id.activity_chooseseat_makesure);
		// Confirming with nothing selected only shows a toast and books nothing.
		ok.performClick();
		assertEquals("你还没有选择座位哦~~~", ShadowToast.getTextOfLatestToast());

		Servers.touch(activity, 0, 1, 0, 0); // 2 号座已被别人预约
		assertEquals("请选择座位", seat.getText().toString());
		// Tapping the same free seat twice selects it and then clears the selection again.
		Servers.touch(activity, 0, 0, 0, 0);
		assertEquals("1座", seat.getText().toString());
		Servers.touch(activity, 0, 0, 0, 0);
		assertEquals("请选择座位", seat.getText().toString());
		// The last two arguments of touch are a drag offset in pixels; a nonzero offset makes the
		// gesture a drag, not a tap.
		Servers.touch(activity, 0, 2, 15, 0); // 拖动：不选座，座位图右移 15 px
		assertEquals("请选择座位", seat.getText().toString());
		Servers.touch(activity, 0, 5, 0, -5); // 向上拖动也不算点
		assertEquals("请选择座位", seat.getText().toString());
		Servers.touch(activity, 0, 5, 0, 0); // 第 6 列中点此时落在第 5 列（4 号座）
		assertEquals("4座", seat.getText().toString());

		ok.performClick();
		// Booking finishes asynchronously, so the test waits for the screen to close.
		Servers.waitFor(() -> activity.isFinishing());
		assertEquals(MySeatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// myseatcode 1 is the booked but not yet confirmed state, shown as "等待确认" in the user
		// centre.
		assertEquals(1, Servers.prefs().getInt("myseatcode", 0));
		assertEquals(4, Servers.prefs().getInt("seatnumber", 0));
		// The -3 defaults make a missing key fail visibly; 0,4 is row 0, column 4.
		assertEquals("0,4", Servers.prefs().getInt("seat_i", -3) + "," + Servers.prefs().getInt("seat_j", -3));
		assertEquals("东区自习室", Servers.prefs().getString("room_selected", ""));
		// A different user gets 400 for seat 4, so the server holds it for this user.
		assertEquals(400, new WebService().QuerySeat(1, "1301010103", "一楼", "东区自习室", 4));
		// 占着座时再打开座位图：底栏显示这个座
		ChooseSeatActivity held = Servers.chooseSeat("一楼", "东区自习室").get();
		assertEquals("4座", ((TextView) held.findViewById(R.id.activity_chooseseat_seat)).getText().toString());

		// 只用 context 在代码里建的座位图也画得出
		SeatTableView view = new SeatTableView(held);
		view.setDefWidth(20);
		view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Builds each row from the adapter with a null convert view and joins the given TextView's
	 * text with single spaces; an empty adapter yields an empty string.
	 */
	private static String texts(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(i > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The floor row that FloorAdapter highlights (the only one with a background). */
	private static int selected(ListView floors) {
		for (int i = 0; i < floors.getAdapter().getCount(); i++) {
			// A freshly built row carries whatever background the adapter gives the current
			// selection.
			if (floors.getAdapter().getView(i, null, floors).getBackground() != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Hands the list a freshly built row, its position and id 0, so the item click listener runs
	 * as it would for a tap.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}
}
