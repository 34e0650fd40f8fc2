/*
 * Builds the user-center screen from the "seatinfo" SharedPreferences: it shows the username,
 * nickname, new-message icon, avatar, seat status and accumulated study time, and sends taps on
 * its rows to other activities. onCreateView inflates the layout, binds the views in init and
 * registers a BroadcastReceiver for the minute tick and two app-defined actions. onResume
 * refreshes the display and creates the Handler that the receiver posts to, so broadcasts depend
 * on onResume having run. onDestroy unregisters the receiver.
 */
package com.wellevex.library.usercenter;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.R;
import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.seatview.ChooseSeatActivity;
import com.wellevex.library.umengmessage.CustomActivity;
import com.wellevex.library.utils.JsonAnalytical;
import com.wellevex.library.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class UserFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout fragment_usercenter_messagelayout,
			fragment_usercenter_marklayout;
	private RelativeLayout fragment_usercenter_contactlayout;
	private LinearLayout fragment_usercenter_ranklayout;
	private LinearLayout fragment_usercenter_myseatlayout;
	private RelativeLayout fragment_usercenter_settinglayout;
	private RelativeLayout userinfo;
	private TextView fragment_usercenter_nickname, fragment_usercenter_username,
			fragment_usercenter_myseattext, usercenter_learntime;
	private ImageView fragment_usercenter_userimage;

	private ImageView fragment_usercenter_messageimage;
	/**
	 * Message codes that the receiver posts and the Handler built in onResume dispatches on.
	 */
	protected static final int CHANGE_UI = 0;
	protected static final int ERROR = 1;
	protected static final int JUMPTOBEFOR = 2;
	protected static final int NOSEAT = 3;
	/**
	 * Replaced on every onResume, and it captures the seat code read at that moment.
	 */
	private Handler handler;
	private Calendar cal = null;
	public static StringBuilder payloadData = new StringBuilder();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		init(view);
		IntentFilter intentFilter = new IntentFilter();
		// ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered in
		// code, so the study-time label is refreshed roughly every minute.
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction("com.wellevex.library.remakesure");
		intentFilter.addAction("com.wellevex.library.releaseseat");
		getActivity().registerReceiver(receiver, intentFilter);

		return view;
	}

	/**
	 * Binds each view and attaches this fragment as the shared click listener, which onClick
	 * dispatches by view id. The username is read only here, not in onResume, so it updates only
	 * when the view is recreated.
	 */
	public void init(View view) {
		fragment_usercenter_messageimage = (ImageView) view
				.findViewById(R.id.fragment_usercenter_messageimage);
		fragment_usercenter_messagelayout = (RelativeLayout) view
				.findViewById(R.id.fragment_usercenter_messagelayout);
		fragment_usercenter_marklayout = (RelativeLayout) view
				.findViewById(R.id.fragment_usercenter_marklayout);
		fragment_usercenter_username = (TextView) view
				.findViewById(R.id.fragment_usercenter_username);
		fragment_usercenter_contactlayout = (RelativeLayout) view
				.findViewById(R.id.fragment_usercenter_contactlayout);
		usercenter_learntime = (TextView) view
				.findViewById(R.id.usercenter_learntime);
		fragment_usercenter_ranklayout = (LinearLayout) view
				.findViewById(R.id.fragment_usercenter_ranklayout);
		fragment_usercenter_nickname = (TextView) view
				.findViewById(R.id.fragment_usercenter_nickname);
		fragment_usercenter_userimage = (ImageView) view
				.findViewById(R.id.fragment_usercenter_userimage);
		fragment_usercenter_myseattext = (TextView) view
				.findViewById(R.id.fragment_usercenter_myseattext);
		fragment_usercenter_myseatlayout = (LinearLayout) view
				.findViewById(R.id.fragment_usercenter_myseatlayout);
		userinfo = (RelativeLayout) view
				.findViewById(R.id.fragment_usercenter_userinfo);
		fragment_usercenter_myseattext = (TextView) view
				.findViewById(R.id.fragment_usercenter_myseattext);
		fragment_usercenter_settinglayout = (RelativeLayout) view
				.findViewById(R.id.fragment_usercenter_settinglayout);

		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		// If nothing is stored, the empty-string default leaves the username label blank.
		String username = sharedPreferences.getString("username", "");
		fragment_usercenter_username.setText(username);

		fragment_usercenter_messagelayout.setOnClickListener(this);
		fragment_usercenter_settinglayout.setOnClickListener(this);
		fragment_usercenter_myseatlayout.setOnClickListener(this);
		fragment_usercenter_ranklayout.setOnClickListener(this);
		fragment_usercenter_contactlayout.setOnClickListener(this);
		fragment_usercenter_marklayout.setOnClickListener(this);
		userinfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.fragment_usercenter_userinfo:
			intent.setClass(getActivity(), UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_usercenter_messagelayout:
			intent.setClass(getActivity(), MessageCenterActivity.class);
			startActivity(intent);
			// Clearing this flag makes onResume show the plain message icon when the user returns
			// from the message center.
			editor.putBoolean("newmsg", false);
			editor.commit();
			break;
		case R.id.fragment_usercenter_marklayout:
			intent.setClass(getActivity(), MyMarkActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_usercenter_contactlayout:
			intent.setClass(getActivity(), CustomActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_usercenter_ranklayout:
			intent.setClass(getActivity(), RankTimeActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_usercenter_myseatlayout:
			Utils utils = new Utils();
			if (utils.isNetworkConnected(getActivity())) {
				// -3 is the "not stored" default. Only when both coordinates are missing does the
				// user go to seat selection. For example, seat_i=5 with seat_j absent gives 5 and
				// -3, so MySeatActivity opens.
				int seat_x = sharedPreferences.getInt("seat_i", -3);
				int seat_y = sharedPreferences.getInt("seat_j", -3);
				if (seat_x == -3 && seat_y == -3) {
					Toast.makeText(getActivity(), "你还没有选择座位哦，亲~~~", Toast.LENGTH_SHORT)
							.show();
					intent.setClass(getActivity(), ChooseSeatActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(getActivity(), MySeatActivity.class);
					startActivity(intent);
				}
			} else {
				// Neither seat screen opens without a network connection.
				Toast.makeText(getActivity(), "无网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.fragment_usercenter_settinglayout:
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		final boolean remakesure = sharedPreferences.getBoolean("remakesure",
				false);
		final boolean newmsg = sharedPreferences.getBoolean("newmsg", false);
		// newmsg picks the icon variant that marks unread messages.
		if(newmsg){			
	        fragment_usercenter_messageimage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.fragment_usercenter_message1));

		}else{
	        fragment_usercenter_messageimage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.fragment_usercenter_message));
	
		}
		super.onResume();
		String nickname = sharedPreferences.getString("nickname", "暂未设置昵称");
		fragment_usercenter_nickname.setText(nickname);
		initImage();
		// 0 means no seat chosen, 1 means waiting for confirmation (shown as temporarily away once
		// remakesure is set) and 2 means arrived at the seat. A missing value falls into case 0.
		final int myseatcode = sharedPreferences.getInt("myseatcode", 0);
		// Final alias so the anonymous Handler below can read the same preferences.
		final SharedPreferences sharedPreferences2 = sharedPreferences;
		long sumtime;
		long lasttime;
		long thistime;
		switch (myseatcode) {
		case 0:
			fragment_usercenter_myseattext.setText("暂未选座");
			sumtime = sharedPreferences.getLong("sum", 0);
			// "sum" is stored in milliseconds. For example, 5,400,000 ms becomes 5400 s, then h=1
			// and m=(5400-3600)/60=30, which gives "1小时30分".
			sumtime = sumtime / 1000;
			int h0 = (int) (sumtime / (3600));
			int m0 = (int) ((sumtime - h0 * 3600) / 60);
			String timestr0 = h0 + "小时" + m0 + "分";
			usercenter_learntime.setText(timestr0);
			break;
		case 1:
			fragment_usercenter_myseattext.setText("等待确认");
			if (remakesure) {
				fragment_usercenter_myseattext.setText("座位暂离");
				lasttime = sharedPreferences.getLong("lasttime",
						new Date().getTime());
				sumtime = sharedPreferences.getLong("sum", 0);
				thistime = new Date().getTime();
				// The running total is the stored sum plus the time since "lasttime", all in ms,
				// then converted to seconds. For example, a sum of 600,000 plus 1,200,000 elapsed
				// gives 1800 s, shown as 0 h 30 min. A missing lasttime defaults to now, so only
				// the sum counts.
				int time = (int) ((thistime - lasttime + sumtime) / 1000);
				int h = time / 3600;
				int m = (time - h * 3600) / 60;
				String timestr = h + "小时" + m + "分";
				usercenter_learntime.setText(timestr);
			} else {
				sumtime = sharedPreferences.getLong("sum", 0);
				sumtime = sumtime / 1000;
				int h1 = (int) (sumtime / (3600));
				int m1 = (int) ((sumtime - h1 * 3600) / 60);
				String timestr1 = h1 + "小时" + m1 + "分";
				usercenter_learntime.setText(timestr1);
			}
			break;
		case 2:
			fragment_usercenter_myseattext.setText("已到座位");
			lasttime = sharedPreferences.getLong("lasttime",
					new Date().getTime());
			sumtime = sharedPreferences.getLong("sum", 0);
			thistime = new Date().getTime();
			int time = (int) ((thistime - lasttime + sumtime) / 1000);
			int h = time / 3600;
			int m = (time - h * 3600) / 60;
			String timestr = h + "小时" + m + "分";
			usercenter_learntime.setText(timestr);
			break;
		default:
			break;
		}
		// Created on the main thread in onResume, so its messages run there and can touch the text
		// views. The receiver sends through whichever Handler the latest onResume assigned.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				long lasttime, sumtime;
				long thistime;
				cal = Calendar.getInstance();
				// The receiver always sends arg1=2, so this live update runs only if the seat code
				// read at the last onResume was 2. A later change in the preferences is not seen
				// until the next resume.
				if (msg.what == CHANGE_UI && msg.arg1 == myseatcode) {
					System.out.println("收到信息");
					lasttime = sharedPreferences2
							.getLong("lasttime", new Date().getTime());
					sumtime = sharedPreferences2.getLong("sum", 0);
					System.out.println(sumtime);
					thistime = new Date().getTime();
					int time = (int) ((thistime - lasttime + sumtime) / 1000);
					int h = time / 3600;
					int m = (time - h * 3600) / 60;
					String timestr = h + "小时" + m + "分";
					usercenter_learntime.setText(timestr);
				} else if (msg.what == CHANGE_UI && cal.get(Calendar.HOUR_OF_DAY) == 0
						&& cal.get(Calendar.MINUTE) == 0) {
					lasttime = sharedPreferences2.getLong("lasttime",
							new Date().getTime());
					sumtime = sharedPreferences2.getLong("sum", 0);
					thistime = new Date().getTime();
					int time = (int) ((thistime - lasttime + sumtime) / 1000);
					int h = time / 3600;
					int m = (time - h * 3600) / 60;
					String timestr = h + "小时" + m + "分";
					usercenter_learntime.setText(timestr);
				} else if (msg.what == JUMPTOBEFOR) {
					fragment_usercenter_myseattext.setText("座位暂离");
				} else if (msg.what == NOSEAT) {
					fragment_usercenter_myseattext.setText("暂未选座");
				}
			}
		};
	}

	public void initImage() {
		// The avatar is read from library/user/userimage.bmp under external storage.
		String myJpgPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ "library"
				+ "/"
				+ "user"
				+ "/"
				+ "userimage.bmp";
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeFile(myJpgPath, options);
		// decodeFile returns null when the file is missing or cannot be decoded, and in that case
		// the layout's default image stays.
		if (bm != null) {
			fragment_usercenter_userimage.setImageBitmap(bm);

		}
	}

	/**
	 * Every delivered action is turned into a Message and handled by the Handler built in
	 * onResume, so the text views are only updated from that Handler. The time tick posts
	 * CHANGE_UI with arg1 = 2, the seat code for "arrived at seat".
	 */
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			switch (intent.getAction()) {
			case Intent.ACTION_TIME_TICK:
				msg.what = CHANGE_UI;
				msg.arg1 = 2;
				handler.sendMessage(msg);
				break;
			case "com.wellevex.library.remakesure":
				// Reads the "json" extra and asks JsonAnalytical.smsPush for its "selector" and
				// "verification" values. The status changes only when the selector matches the
				// stored username and the verification is "1".
				JsonAnalytical jsonAnalytical = new JsonAnalytical();
				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("seatinfo",
								Context.MODE_PRIVATE);
				String username = sharedPreferences.getString("username", "");
				String payload = intent.getExtras().getString("json");
				String selector = jsonAnalytical.smsPush(payload, "selector");
				String verification = jsonAnalytical.smsPush(payload,
						"verification");
				if (selector.equals(username) && verification.equals("1")) {
					msg.what = JUMPTOBEFOR;
					handler.sendMessage(msg);
				}
				break;
			// A released seat resets the status text to "not chosen" through the NOSEAT branch.
			case "com.wellevex.library.releaseseat":
				msg.what = NOSEAT;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		// Removes the receiver registered in onCreateView, which stops tick and seat broadcasts
		// from reaching a destroyed fragment's Handler.
		getActivity().unregisterReceiver(receiver);
	}
}
