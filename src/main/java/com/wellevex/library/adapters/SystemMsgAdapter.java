/*
 * Binds a list of SmsDaoMain messages to list rows, newest first. Each row shows the title, the
 * content, and either the hour and minute (when the message is from today) or the full date.
 */
package com.wellevex.library.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.library.R;
import com.wellevex.library.utils.SmsDaoMain;

import java.util.Calendar;
import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {
	private Activity activity;
	private List<SmsDaoMain> sms_list;
    
	public SystemMsgAdapter(Activity activity, List<SmsDaoMain> sms_list) {
		this.activity=activity;
		this.sms_list=sms_list;
	}
	@Override
	public int getCount() {
		return sms_list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new row is inflated on every call.
		View view=activity.getLayoutInflater().inflate(R.layout.systemmsg_item, parent, false);
		TextView systemmsg_msgtitle_textview=(TextView)view.findViewById(R.id.systemmsg_msgtitle_textview);
		TextView systemmsg_msgtime_textview=(TextView)view.findViewById(R.id.systemmsg_msgtime_textview);
		TextView systemmsg_msgcontent_textview=(TextView)view.findViewById(R.id.systemmsg_msgcontent_textview);
		
		//获取消息详细信息（最新的消息排在最前）
		String title=sms_list.get(sms_list.size()-position-1).getTitle();
		// Positions read the list backwards: with 5 messages, position 0 reads index 4 and
		// position 4 reads index 0.
		String content=sms_list.get(sms_list.size()-position-1).getContent();
		int year=sms_list.get(sms_list.size()-position-1).getYear();
		int month=sms_list.get(sms_list.size()-position-1).getMonth();
		int day=sms_list.get(sms_list.size()-position-1).getDay();
		int hour=sms_list.get(sms_list.size()-position-1).getHour();
		String minutes;
		int minute=sms_list.get(sms_list.size()-position-1).getMinute();
		// Minutes below 10 get a leading zero, so hour 9 and minute 5 show as "9:05". The hour
		// itself is not padded.
		if(minute<10){
			minutes="0"+minute;
		}else{
			minutes=""+minute;
		}

		//获取当前时间
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int thisyear=calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January before it is compared with
		// the stored month.
		int thismonth=calendar.get(Calendar.MONTH)+1;
		int thisday=calendar.get(Calendar.DATE);
		
		systemmsg_msgtitle_textview.setText(title);
		systemmsg_msgcontent_textview.setText(content);
		// Day, month and year must all match today. A message from the same day of an earlier year
		// shows as year/month/day.
		if(thisday==day&&thismonth==month&&thisyear==year){
			systemmsg_msgtime_textview.setText(hour+":"+minutes);
		}else{
			systemmsg_msgtime_textview.setText(year+"/"+month+"/"+day);
		}
		
		
		return view;
	}
	

}
