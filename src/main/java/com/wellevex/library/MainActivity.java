/*
 * Hosts the main screen after login, swapping HomeFragment and UserFragment into one container
 * from two bottom tabs. Setup in onCreate stores the push client id, fetches time limits and
 * opening and closing times on a background thread, starts TimeService, creates a storage folder,
 * and makes sure the local room tables exist and are filled. istoday then rolls daily and monthly
 * counters, archiving the accumulated time into a per-year table, and either releases a reserved
 * seat or, once its time limit has passed, asks the server whether to confirm or release it.
 * Nearly all state is shared with other screens through the "seatinfo" preferences.
 */
package com.wellevex.library;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.homepage.HomeFragment;
import com.wellevex.library.service.TimeService;
import com.wellevex.library.usercenter.UserFragment;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.webservice.WebService;
import com.igexin.sdk.PushManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener {
	private ImageView mainactivity_homepage_icon_image;
	private ImageView mainactivity_usercenter_icon_image;
	private TextView mainactivity_homepage_icon_text;
	private TextView mainactivity_usercenter_icon_text;
	private LinearLayout homepage;
	private LinearLayout usercenter;
	/**
	 * Static handles set during onCreate; transaction relies on fm, so it may only be called after
	 * initView has run.
	 */
	public static MainActivity instance;
	public static FragmentManager fm;
	public static FragmentTransaction ft;
	protected static int width;
	protected static int height;
	/**
	 * Reassigned by istoday, giveup and makesured, each creating a fresh LibraryDao.
	 */
	LibraryDao dao;
	WebService webservice;
	// 建立反馈模块
	FeedbackAgent fb;
	/**
	 * Time of the last Back press that showed the exit toast; starting at 1000 makes the first
	 * press always show the toast, since the current time minus 1000 is far above 1500.
	 */
	private long exitTime = 1000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;

		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"seatinfo", Context.MODE_PRIVATE);
		// The same editor is later used from the background thread, which commits the opening and
		// closing times after the network calls return.
		final Editor edit = sp.edit();
		String Clientid = PushManager.getInstance().getClientid(
				getApplicationContext());
		edit.putString("user_cid", Clientid);
		edit.commit();

		webservice = new WebService();
		// 启动线程下载服务器管理员所设之时间限制
		new Thread() {
			public void run() {
				// Network calls run here, off the main thread; their results reach preferences
				// only through the commit below.
				webservice.getLimiteTime(MainActivity.this, 1);
				// 获取开馆，闭馆时间
				int opentime = webservice.getOpenCloseTime(MainActivity.this,
						"in_time");
				int offtime = webservice.getOpenCloseTime(MainActivity.this,
						"off_time");
				edit.putInt("opentime", opentime);
				edit.putInt("offtime", offtime);
				edit.commit();
			};
		}.start();

		initView();

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen size in pixels is kept in static fields for other classes in this package.
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;

		// 启动计时服务
		Intent startservice = new Intent(this, TimeService.class);
		this.startService(startservice);

		// 判断文件夹状况
		isDirExist();

		// 下载教室信息
		downloadroomnames();
		// 下载推荐书屋信息
		recommendroomnames();

		// 判断是否到了第二天
		istoday();

		// 建立反馈模块
		setUpUmengFeedback();
	}

	private void initView() {
		mainactivity_homepage_icon_image = (ImageView) findViewById(R.id.mainactivity_homepage_icon_image);
		mainactivity_usercenter_icon_image = (ImageView) findViewById(R.id.mainactivity_usercenter_icon_image);
		mainactivity_homepage_icon_text = (TextView) findViewById(R.id.mainactivity_homepage_icon_text);
		mainactivity_usercenter_icon_text = (TextView) findViewById(R.id.mainactivity_usercenter_icon_text);

		homepage = (LinearLayout) findViewById(R.id.homepage);
		usercenter = (LinearLayout) findViewById(R.id.usercenter);
		homepage.setOnClickListener(this);
		usercenter.setOnClickListener(this);

		// The manager is kept static so transaction can be called from anywhere once this screen
		// exists.
		fm = getFragmentManager();
		ft = fm.beginTransaction();
		ft.replace(R.id.maintext, new HomeFragment());
		ft.commit();

		mainactivity_homepage_icon_image.setImageDrawable(getResources()
				.getDrawable(R.drawable.homepage_icon_selected));
		mainactivity_usercenter_icon_image.setImageDrawable(getResources()
				.getDrawable(R.drawable.usercenter_icon_unselected));
		mainactivity_homepage_icon_text.setTextColor(getResources().getColor(
				R.color.blue_back));
		mainactivity_usercenter_icon_text.setTextColor(getResources().getColor(
				R.color.gray_text));
	}

	/**
	 * Each call starts and commits a new transaction that replaces whatever fragment fills the
	 * container; nothing is added to the back stack, so Back never restores the previous fragment.
	 */
	public static void transaction(int containerViewId, Fragment fragment) {
		ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage:
			mainactivity_homepage_icon_image.setImageDrawable(getResources()
					.getDrawable(R.drawable.homepage_icon_selected));
			mainactivity_usercenter_icon_image.setImageDrawable(getResources()
					.getDrawable(R.drawable.usercenter_icon_unselected));
			mainactivity_homepage_icon_text.setTextColor(getResources()
					.getColor(R.color.blue_back));
			mainactivity_usercenter_icon_text.setTextColor(getResources()
					.getColor(R.color.gray_text));
			// A new fragment instance is built on every tab tap, so tab state is not kept between
			// switches.
			transaction(R.id.maintext, new HomeFragment());
			break;
		case R.id.usercenter:
			mainactivity_homepage_icon_image.setImageDrawable(getResources()
					.getDrawable(R.drawable.homepage_icon_unselected));
			mainactivity_usercenter_icon_image.setImageDrawable(getResources()
					.getDrawable(R.drawable.usercenter_icon_selected));
			mainactivity_homepage_icon_text.setTextColor(getResources()
					.getColor(R.color.gray_text));
			mainactivity_usercenter_icon_text.setTextColor(getResources()
					.getColor(R.color.blue_back));
			transaction(R.id.maintext, new UserFragment());
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the path gotolibrary/user under external storage and creates any missing folders; a
	 * false result from mkdirs is not checked.
	 */
	public static void isDirExist() {
		String mPhotoPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ "gotolibrary"
				+ "/"
				+ "user";
		File mPhotoFile = new File(mPhotoPath);
		if (!mPhotoFile.exists()) {
			try {
				mPhotoFile.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Double-press exit: a press more than 1500 ms after the last toast shows it again, a
			// quicker one finishes and ends the process. Example: toast at t, next press at t+1000
			// exits, at t+2000 shows the toast again.
			if ((System.currentTimeMillis() - this.exitTime) > 1500) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				System.exit(0);
			}
		} else {
			// Keys other than a Back press-down keep the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 判断是否到了第二天或者是否到了新的一个月
	public void istoday() {
		// The stored date defaults to today, so with nothing stored neither the day nor the month
		// counts as changed.
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"seatinfo", Context.MODE_PRIVATE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int thisyear = calendar.get(Calendar.YEAR);
		int thismonth = calendar.get(Calendar.MONTH);
		int thisday = calendar.get(Calendar.DATE);
		int lastyear = sp.getInt("lastyear", thisyear);
		int lastday = sp.getInt("lastday", thisday);
		int lastmonth = sp.getInt("lastmonth", thismonth);
		long totaltime = sp.getLong("sum", 0l);
		int starthour = sp.getInt("starthour", 0);
		int startminute = sp.getInt("startminute", 0);
		int day_y = sp.getInt("day_y", calendar.get(Calendar.DAY_OF_YEAR)); // 保存昨天的当年中的天数
		int finalhour = sp.getInt("thishour", 0);
		int finalminute = sp.getInt("thisminute", 0);

		dao = new LibraryDao(getApplicationContext());

		Editor editor;
		// A new day of the month writes yesterday's total time and its start and end times into
		// the table "L" plus the stored year, clears the counters, records today as lastday and
		// releases any held seat.
		if (thisday != lastday) {
			// 保存至数据库
			Object[] obj = { totaltime, starthour, startminute, finalhour,
					finalminute, day_y };
			dao.updateTime("L" + lastyear, obj);

			// 修改sp中数据
			editor = sp.edit();
			editor.remove("sum");
			editor.remove("thistime");
			editor.remove("lasttime");
			editor.remove("lastyear");
			editor.remove("lastmonth");
			editor.putInt("lastday", thisday);
			editor.remove("lasthour");
			editor.remove("lastminute");
			// 放弃座位
			giveup();

			editor.commit();
		} else {
			// myseatcode is 0 after giveup and 2 after makesured; 1 is the only value that
			// triggers the server check below.
			int myseatcode = sp.getInt("myseatcode", 0);
			int limithour = sp.getInt("limithour", 0);
			int limitminute = sp.getInt("limitminute", 0);

			if (myseatcode == 1) {
				// 启动线程向服务器查探是否该预约状态转为签到状态

				final String username = sp.getString("username", "");
				final String roomname = sp.getString("room_selected", "");
				final String floor = sp.getString("floor_selected", "");
				final int seatnumber = sp.getInt("seatnumber", -1);

				final WebService webservice = new WebService();
				// Carries whole minutes into the hour once, e.g. a limit stored as 9:75 becomes
				// 10:15.
				if (limitminute >= 60) {
					limithour += 1;
					limitminute -= 60;
				}
					// 过了期限（不论分钟是否进位）：问服务器是已签到还是该放弃
					if (((calendar.get(Calendar.HOUR_OF_DAY) == limithour && calendar
							.get(Calendar.MINUTE) >= limitminute) | ((calendar
							.get(Calendar.HOUR_OF_DAY) > limithour))))
						new Thread() {
							public void run() {
								// Runs only once the limit has passed: with limit 10:15, a time of
								// 10:20 or 11:00 qualifies, 10:10 does not. A 200 from the server
								// confirms the seat, 400 releases it, anything else only logs.
								int seatstate = webservice.QueryMySeatState(
										getApplicationContext(), username,
										floor, roomname, seatnumber);
								System.out.println(seatstate);
								if (seatstate == 200)
									// 更改状态
									makesured();
								else if (seatstate == 400)
									// 放弃座位
									giveup();
								else
									System.out.println("服务器无法访问");
							};
						}.start();
			}

			// A changed month on the same day-of-month also archives to the yearly table, with the
			// day of year raised by one, then resets counters, stores the new month and drops
			// lastday.
			if (thismonth != lastmonth) {
				// 保存至数据库
				Object[] obj = { totaltime, starthour, startminute, finalhour,
						finalminute, day_y + 1 };
				dao.updateTime("L" + lastyear, obj);
				editor = sp.edit();
				editor.remove("sum");
				editor.remove("thistime");
				editor.remove("lasttime");
				editor.remove("lastyear");
				editor.putInt("lastmonth", thismonth);
				editor.remove("lastday");
				editor.remove("lasthour");
				editor.remove("lastminute");
				editor.commit();
			}

		}
	}

	// 下面方法用于建立反馈模块
	private void setUpUmengFeedback() {
		// Syncs feedback, turns on its push notices and enables the push agent, in that order.
		fb = new FeedbackAgent(this);
		fb.sync();
		fb.openFeedbackPush();
		PushAgent.getInstance(this).enable();
	}

	// 下面方法用于下载教室信息
	private void downloadroomnames() {
		// Runs only when the roomnames table is missing: a thread creates it and fetches rooms for
		// school code 1 or 2, chosen by the stored school name. Any other name fetches nothing,
		// yet the table now exists, so later launches skip this.
		final SharedPreferences sp = getApplicationContext()
				.getSharedPreferences("seatinfo", Context.MODE_PRIVATE);

		final String school = sp.getString("school", null);
		final LibraryDao dao = new LibraryDao(getApplicationContext());
		final WebService webService = new WebService();
		if (!dao.tabIsExist("roomnames")) {
			new Thread() {

				public void run() {
					dao.createTable("create table roomnames (id integer primary key autoincrement,"
							+ "chinese_roomname varchar(20),"
							+ "chinese_floor varchar(20),"
							+ "eng_roomname varchar(20),"
							+ "eng_floor varchar(20))");
					if (school.equals("南京审计学院")) {
						webService.getroomnames(1, "roomnames",
								getApplicationContext());
					} else if (school.equals("南京工程学院")) {
						webService.getroomnames(2, "roomnames",
								getApplicationContext());
					}
				};
			}.start();
		}
	}

	// 从服务器下载推荐书屋信息
	private void recommendroomnames() {
		final SharedPreferences sp = getApplicationContext()
				.getSharedPreferences("seatinfo", Context.MODE_PRIVATE);

		final String school = sp.getString("school", null);
		final LibraryDao dao = new LibraryDao(getApplicationContext());
		final WebService webService = new WebService();
		// An existing table gets only a state refresh; a missing one is created and filled in
		// full, using the same school-to-code choice as downloadroomnames.
		if (dao.tabIsExist("recommendroomnames")) {
			new Thread() {
				public void run() {
					if (school.equals("南京审计学院")) {
						webService.recommendroomnames_state(1,
								"recommendroomnames", getApplicationContext());
					} else if (school.equals("南京工程学院")) {
						webService.recommendroomnames_state(2,
								"recommendroomnames", getApplicationContext());
					}
				};
			}.start();
		} else {
			new Thread() {
				public void run() {
					dao.createTable("create table recommendroomnames (id integer primary key autoincrement,"
							+ "chinese_roomname varchar(20),"
							+ "chinese_floor varchar(20),"
							+ "pic_link varchar(20),"
							+ "num varchar(20),"
							+ "sum varchar(20))");
					if (school.equals("南京审计学院")) {
						webService.getrecommendroomnames(1,
								"recommendroomnames", getApplicationContext());
					} else if (school.equals("南京工程学院")) {
						webService.getrecommendroomnames(2,
								"recommendroomnames", getApplicationContext());
					}
				};
			}.start();
		}
	}

	// 放弃该座位
	public void giveup() {
		// Releases the held seat locally; nothing happens unless both the row and the column are
		// stored.
		SharedPreferences seatinfo = getApplicationContext()
				.getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		String room = seatinfo.getString("room_selected", "");
		String floor = seatinfo.getString("floor_selected", "");
		int maxCloum = seatinfo.getInt("maxcloum", 0);
		int seat_i = seatinfo.getInt("seat_i", -1);
		int seat_j = seatinfo.getInt("seat_j", -1);
		if (seat_i != -1 && seat_j != -1) {
			// Row and column map to a 1-based seat number, e.g. maxcloum 8, seat_i 2, seat_j 3
			// gives 2*8+3+1 = 20.
			int number = seat_i * maxCloum + seat_j + 1;

			// 存入数据库
			dao = new LibraryDao(getApplicationContext());
			String eng_roomname = dao.find_EngRoomname(room, floor);
			// Marks that seat as state 0 in the room's local table, found by its English name.
			dao.updateSeat_State(eng_roomname, 0, number);

			// 移除sp中数据
			Editor editor = seatinfo.edit();
			editor.putInt("myseatcode", 0);
			editor.remove("seat_i");
			editor.remove("seat_j");
			editor.remove("seat");
			editor.commit();
		}
	}

	// 确定预约座位
	public void makesured() {
		// Marks the seat as signed in (code 2) at once; when remakesure is set, the only other
		// step is to clear it, with no new timing or mark.
		SharedPreferences seatinfo = getApplicationContext()
				.getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		seatinfo.edit().putInt("myseatcode", 2).commit();// 已签到
		boolean remakesure = seatinfo.getBoolean("remakesure", false);
		if (!remakesure) {

			// 确定座位，设定时间，位置，座位标记
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			long makesuretime = new Date().getTime();
			int makesureyear = calendar.get(Calendar.YEAR);
			int makesuremonth = calendar.get(Calendar.MONTH);
			int makesureday_y = calendar.get(Calendar.DAY_OF_YEAR);
			int makesureday = calendar.get(Calendar.DATE);
			int makesurehour = calendar.get(Calendar.HOUR_OF_DAY);
			int makesurem = calendar.get(Calendar.MINUTE);
			Editor editor = seatinfo.edit();
			// If time has already built up (sum is not 0), the session start hour and minute are
			// left as they are; otherwise this confirmation also becomes the start.
			if (seatinfo.getLong("sum", 0l) != 0l) {
				editor.putLong("lasttime", makesuretime);
				editor.putInt("lastyear", makesureyear);
				editor.putInt("lastmonth", makesuremonth);
				editor.putInt("lastday", makesureday);
				editor.putInt("lasthour", makesurehour);
				editor.putInt("lastminute", makesurem);

				editor.putInt("day_y", makesureday_y);
			} else {
				editor.putLong("lasttime", makesuretime);
				editor.putInt("lastyear", makesureyear);
				editor.putInt("lastmonth", makesuremonth);
				editor.putInt("lastday", makesureday);
				editor.putInt("lasthour", makesurehour);
				editor.putInt("lastminute", makesurem);
				editor.putInt("starthour", makesurehour);
				editor.putInt("startminute", makesurem);

				editor.putInt("day_y", makesureday_y);
			}

			int mark_id = seatinfo.getInt("mark_id", 1);
			String tablename = "mymark";
			String room = seatinfo.getString("room_selected", "");
			String floor = seatinfo.getString("floor_selected", "");
			int seatnumber = seatinfo.getInt("seatnumber", -1);
			dao = new LibraryDao(getApplicationContext());
			// Adds a row to mymark for this seat and confirmation time, with its remaining
			// counters at zero.
			dao.addMyMark(tablename, mark_id, floor, room, seatnumber,
					makesureyear, makesureday_y, makesurehour, makesurem, 0, 0,
					0l);
			// Stores mark_id, so after the first confirmation the key holds at least the default
			// 1.
			editor.putInt("mark_id", mark_id);

			editor.commit();
		} else {
			seatinfo.edit().putBoolean("remakesure", false).commit();// 暂离后已重新确认
		}
	}

}
