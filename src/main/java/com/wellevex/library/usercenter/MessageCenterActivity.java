/*
 * Summarises the newest system message and the newest seat message from LibraryDao on the message
 * center screen, and opens the full lists on tap. The last element of each list is treated as the
 * newest. Its time is shown as hour:minute when it falls on today's date and as year/month/day
 * otherwise. Empty lists show placeholder text instead.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevex.library.R;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.SeatSmsDaoMain;
import com.wellevex.library.utils.SmsDaoMain;

import java.util.Calendar;
import java.util.List;

public class MessageCenterActivity extends Activity implements OnClickListener {
	private RelativeLayout activity_msgcenter_seatmsglayout;
	private RelativeLayout activity_msgcenter_systemmsglayout;
	private TextView systemmsg_content;
	private TextView systemmsg_time;
	private TextView seatmsg_time;
	private TextView seatmsg_content;
	private List<SmsDaoMain> sms_list;
	private List<SeatSmsDaoMain> seatmsg_list;
	private ImageView activity_smscenter_back;
	/**
	 * Receives the activity instance as its context when the activity object is constructed, which
	 * is before onCreate runs.
	 */
	LibraryDao ld = new LibraryDao(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecenter);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		systemmsg_content = (TextView) findViewById(R.id.systemmsg_content);
		systemmsg_time = (TextView) findViewById(R.id.systemmsg_time);
		seatmsg_time = (TextView) findViewById(R.id.seatmsg_time);
		seatmsg_content = (TextView) findViewById(R.id.seatmsg_content);

		sms_list = ld.findAllMsg();// 系统消息
		if (sms_list.size() > 0) {
			// Only the last entry is displayed, so the DAO's list order decides which message
			// counts as the latest.
			String content = sms_list.get(sms_list.size() - 1).getContent();
			int year = sms_list.get(sms_list.size() - 1).getYear();
			int month = sms_list.get(sms_list.size() - 1).getMonth();
			int day = sms_list.get(sms_list.size() - 1).getDay();
			int hour = sms_list.get(sms_list.size() - 1).getHour();
			int minute = sms_list.get(sms_list.size() - 1).getMinute();
			String minutes;
			// Minutes are zero-padded so 9 hours 5 minutes reads 9:05, not 9:5; hours are not
			// padded.
			if(minute < 10){
				minutes = "0"+minute;
			}else{
				minutes = ""+minute;
			}
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int thisyear = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added before comparing with the stored month;
			// day, month and year must all match for the short time format.
			int thismonth = calendar.get(Calendar.MONTH) + 1;
			int thisday = calendar.get(Calendar.DATE);
			if (thisday == day && thismonth == month && thisyear == year) {
				systemmsg_time.setText(hour + ":" + minutes);
			} else {
				systemmsg_time
						.setText(year + "/" + month + "/" + day);
			}
			systemmsg_content.setText(content);
		}else{
			systemmsg_content.setText("暂无系统消息");
		}

		// Repeats the system message logic for seat messages.
		seatmsg_list = ld.findAllSeatMsg();// 座位消息
		if(seatmsg_list.size()>0){
			
			int year = seatmsg_list.get(seatmsg_list.size() - 1).getYear();
			int month = seatmsg_list.get(seatmsg_list.size() - 1).getMonth();
			int day = seatmsg_list.get(seatmsg_list.size() - 1).getDay();
			int hour = seatmsg_list.get(seatmsg_list.size() - 1).getHour();
			int minute = seatmsg_list.get(seatmsg_list.size() - 1).getMinute();
			String minutes;
			if(minute < 10){
				minutes = "0"+minute;
			}else{
				minutes = ""+minute;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int thisyear = calendar.get(Calendar.YEAR);
			int thismonth = calendar.get(Calendar.MONTH) + 1;
			int thisday = calendar.get(Calendar.DATE);
			if (thisday == day && thismonth == month && thisyear == year) {
				seatmsg_time.setText(hour + ":" + minutes);
			} else {
				seatmsg_time.setText(year + "/" + month + "/" + day);
			}
			String content = seatmsg_list.get(seatmsg_list.size() - 1).getSeat();
			// The seat field is placed into a fixed notice saying the seat was marked as
			// temporarily away and must be rescanned before it is released automatically.
			String info =   "你位于" + content+ "的座位由于长时间无人使用已" + "被管理员表为暂离，请在系统自动退选前重新扫码确认。否则你将被拉入黑名单";
			seatmsg_content.setText(info);
		}else{
			// With no seat messages the time view is blanked; the system message branch leaves its
			// time view as laid out.
			seatmsg_time.setText("");
			seatmsg_content.setText("暂无消息");
		}
		
		activity_msgcenter_systemmsglayout = (RelativeLayout) findViewById(R.id.activity_msgcenter_systemmsglayout);
		activity_msgcenter_systemmsglayout.setOnClickListener(this);
		activity_msgcenter_seatmsglayout = (RelativeLayout) findViewById(R.id.activity_msgcenter_seatmsglayout);
		activity_msgcenter_seatmsglayout.setOnClickListener(this);
		activity_smscenter_back = (ImageView) findViewById(R.id.activity_smscenter_back);
		activity_smscenter_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves both navigation branches; the back button only finishes.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.activity_smscenter_back:
			this.finish();
			break;
		// Tapping either summary opens its full list screen, and this activity stays on the back
		// stack.
		case R.id.activity_msgcenter_systemmsglayout:
			intent.setClass(getApplicationContext(), SystemMsgActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_msgcenter_seatmsglayout:
			intent.setClass(getApplicationContext(), SeatMsgActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
