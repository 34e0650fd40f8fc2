/*
 * Opens the screens reachable from the user centre without the main screen: the message centre
 * with its two lists, the settings entries that open web pages and the store rating link, and the
 * feedback screen. Message rows are put into tables the test creates, one old and one current
 * entry in each, so newest-first order and deletion can be checked both in the lists and in the
 * database. Only the settings test starts the servers, and it stops them before the rating check,
 * which needs just the started intent.
 */
package com.wellevex.library.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.wellevex.library.R;
import com.wellevex.library.Servers;
import com.wellevex.library.homepage.BaseWebActivity;
import com.wellevex.library.umengmessage.CustomActivity;
import com.wellevex.library.utils.LibraryDao;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Screens the user centre opens: messages, settings pages and rating, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	private final LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());

	@Test
	public void messagesShowNewestFirstOpenPageDeleteAndClear() throws Exception {
		// the tables FirstLoadActivity makes, and what TimeService stores from pushes
		dao.createTable("create table sms (id integer primary key autoincrement,title varchar(20),content varchar(20),url varchar(20),year varchar(20),month varchar(20),day varchar(20),hour varchar(20),minute varchar(20))");
		dao.createTable("create table seat_sms(id integer primary key autoincrement,seat varchar(20),year varchar(20),month varchar(20),day varchar(20),hour varchar(20),minute varchar(20))");
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1.
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DATE);
		dao.addMsg("sms", "旧通知", "上周的内容", "http://example.org/old", 2020, 3, 4, 10, 7);
		dao.addMsg("sms", "新通知", "今天的内容", "http://example.org/new", y, m, d, 9, 5);
		dao.addSeatMsg("seat_sms", "一楼东区自习室3号", 2020, 3, 4, 10, 7);
		dao.addSeatMsg("seat_sms", "二楼北区阅览室7号", y, m, d, 9, 5);

		Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		// The centre previews the newest entries, with the minute padded to two digits.
		assertEquals("今天的内容", text(centre, R.id.systemmsg_content));
		assertEquals("9:05", text(centre, R.id.systemmsg_time));
		assertTrue(text(centre, R.id.seatmsg_content).contains("二楼北区阅览室7号"));
		centre.findViewById(R.id.activity_msgcenter_systemmsglayout).performClick();
		assertEquals(SystemMsgActivity.class.getName(), nextStarted().getComponent().getClassName());

		Activity system = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		ListView list = (ListView) system.findViewById(R.id.activity_systemmsg_listview);
		// Rows are read from the list's children, so index 0 is the first row shown: newest first.
		assertEquals("新通知", text(list.getChildAt(0), R.id.systemmsg_msgtitle_textview));
		assertEquals("今天的内容", text(list.getChildAt(0), R.id.systemmsg_msgcontent_textview));
		assertEquals("上周的内容", text(list.getChildAt(1), R.id.systemmsg_msgcontent_textview));
		// An older message shows its date as year/month/day without padding.
		assertEquals("2020/3/4", text(list.getChildAt(1), R.id.systemmsg_msgtime_textview));
		// Clicking a message opens the web screen with that message's title and url as extras.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent web = nextStarted();
		assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("新通知", web.getStringExtra("title"));
		assertEquals("http://example.org/new", web.getStringExtra("url"));
		system.findViewById(R.id.activity_systemmsg_claerall).performClick();
		// Advances the main looper by 100 ms before checking, so anything the clear schedules on
		// it within that time has run.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(0, list.getChildCount()); // 清空后列表里也没有了
		assertEquals(0, dao.findAllMsg().size());

		Activity seat = Robolectric.buildActivity(SeatMsgActivity.class).setup().get();
		list = (ListView) seat.findViewById(R.id.activity_seatmsg_listview);
		assertTrue(text(list.getChildAt(0), R.id.seatmsg_item_seatinfo).contains("二楼北区阅览室7号"));
		// Deleting the first row removes the newest seat message; the old one stays in the list
		// and in the table.
		list.getChildAt(0).findViewById(R.id.seatmsg_item_delete).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(1, list.getChildCount());
		assertTrue(text(list.getChildAt(0), R.id.seatmsg_item_seatinfo).contains("一楼东区自习室3号"));
		assertEquals(1, dao.findAllSeatMsg().size());
		seat.findViewById(R.id.activity_seatmsg_clearall).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(0, list.getChildCount());
		assertEquals(0, dao.findAllSeatMsg().size());
	}

	@Test
	public void settingsOpenHelpAboutPrivacyPagesAndRating() throws Exception {
		Servers.startSeat();
		// The finally block stops the servers even when an assertion fails.
		try {
			Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			Intent help = page(settings, R.id.activity_setting_help, "使用帮助");
			page(settings, R.id.activity_setting_about, "关于我去");
			page(settings, R.id.activity_setting_privacy, "软件协议与隐私");

			Activity web = Robolectric.buildActivity(BaseWebActivity.class, help).setup().get();
			assertEquals("使用帮助", text(web, R.id.activity_basewebview_title));
			WebView view = (WebView) web.findViewById(R.id.activity_basewebview_webview);
			assertEquals(help.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		} finally {
			Servers.stop();
		}
		// A fresh settings screen, with the servers already stopped.
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.activity_setting_score).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The data must be the market details URI for this app's package.
		assertEquals(Uri.parse("market://details?id=com.wellevex.library"), store.getData());
	}

	@Test
	public void feedbackSendsTypedMessageAndRefusesEmpty() {
		Activity custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
		EditText box = (EditText) custom.findViewById(R.id.activity_custom_content);
		ListView list = (ListView) custom.findViewById(R.id.activity_custom_listview);
		// Whitespace-only text is refused with a toast and adds nothing to the list.
		box.setText("  ");
		custom.findViewById(R.id.activity_custom_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());

		box.setText("自习室的空调太冷了");
		custom.findViewById(R.id.activity_custom_send).performClick();
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// After sending, the box is cleared, the text appears in the list and is among
		// FeedbackAgent's replies.
		assertEquals("", box.getText().toString());
		assertEquals(1, list.getCount());
		assertEquals("自习室的空调太冷了", list.getItemAtPosition(0));
		assertEquals("[自习室的空调太冷了]",
				new FeedbackAgent(RuntimeEnvironment.getApplication()).getReplies().toString());
	}

	/** Clicks a settings entry; checks BaseWebActivity gets the title and a page the stand-in serves. */
	private static Intent page(Activity settings, int entry, String title) throws Exception {
		settings.findViewById(entry).performClick();
		Intent web = nextStarted();
		assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra("title"));
		// Opens an HTTP connection to the url extra and requires 200, then returns the intent so
		// the caller can start the web page from it.
		HttpURLConnection conn = (HttpURLConnection) new URL(web.getStringExtra("url")).openConnection();
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
		return web;
	}

	private static Intent nextStarted() {
		// Reads from the application's shadow, which records starts from every activity here; each
		// call takes the next recorded start, so calls must follow the clicks in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
