/*
 * Shows the seat the user has already confirmed and lets them give it up. The view is filled from
 * the "seatinfo" preferences. The release button asks for confirmation, then calls the web service
 * on a worker thread. On success it frees the seat in the local database, adds this session's
 * duration to the stored usage total, logs a record and closes the activity. While resumed, it
 * listens for "leave" push broadcasts meant for this user and swaps itself for
 * BeforeValidateFragment.
 */
package com.wellevex.library.myseat;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.R;
import com.wellevex.library.utils.JsonAnalytical;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.Utils;
import com.wellevex.library.webservice.WebService;

import java.util.Calendar;
import java.util.Date;

/**
 * Room, floor, seat and selector are captured in onCreateView so that result() can send them to
 * the web service later.
 */
public class AfterValidateFragment extends Fragment implements OnClickListener{
	private TextView fragment_aftervalidate_time,fragment_aftervalidate_room,fragment_aftervalidate_seat,yes,no,tv;
	private Button activity_myseat_release;
	private String room, floor,selector;
    private int seat;
    public static StringBuilder payloadData = new StringBuilder();
    private LibraryDao ld;
    public static FragmentManager fm;
	public static FragmentTransaction ft;
    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These are the same "seatinfo" preferences that release() and result() read and rewrite.
		SharedPreferences si = getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.fragmeng_aftervalidate, container, false);
		
		fragment_aftervalidate_time = (TextView) view.findViewById(R.id.fragment_aftervalidate_time);
		fragment_aftervalidate_room = (TextView) view.findViewById(R.id.fragment_aftervalidate_room);
		fragment_aftervalidate_seat = (TextView) view.findViewById(R.id.fragment_aftervalidate_seat);
		activity_myseat_release= (Button) view.findViewById(R.id.activity_myseat_release);
		
		room = si.getString("room_selected", "");
		floor = si.getString("floor_selected", "");
		fragment_aftervalidate_room.setText(floor+room);
		// A missing seat number defaults to -1, so the label then reads "-1号座位".
		seat = si.getInt("seatnumber", -1);
		// The stored username is kept as the selector that result() sends with the release
		// request.
		selector = si.getString("username", " ");
		fragment_aftervalidate_seat.setText(seat+"号座位");
		// Hour and minute are joined without zero padding: stored values 9 and 5 give "开始于9点5分".
		int hour = si.getInt("lasthour", 0);
		int minute = si.getInt("lastminute", 0);
		String time = "开始于"+hour+"点"+minute+"分";
		fragment_aftervalidate_time.setText(time);
		activity_myseat_release.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		Utils utils =new Utils();
		// The network check only decides whether the dialog appears; result() runs later, without
		// checking again.
		if(utils.isNetworkConnected(getActivity())){
			final Dialog dialog=new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.userinfoactivity_dialog);
			tv=(TextView) dialog.findViewById(R.id.dialog_text);
			tv.setText("你确定要释放这个座位吗？");
			dialog.show();
			
			no=(TextView) dialog.findViewById(R.id.exit);
			no.setText("保留");
			yes=(TextView) dialog.findViewById(R.id.save);
			yes.setText("释放");
			no.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {				
					dialog.dismiss();
				}
			});
			// Confirming the release does the rest of the work; declining only closes the dialog.
			yes.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					// result() makes a web service call, so it runs on a new thread rather than
					// the UI thread.
					new Thread(){
						public void run(){
							// On true, local state is released and the activity finishes. On
							// false, the dialog just closes and the user sees no message.
							boolean weresult = result();
							if(weresult){						
								dialog.dismiss();
								release();
								getActivity().finish();
							}else{
								dialog.dismiss();
							}					
						}
					}.start();
				}
			});
		}else{
			Toast.makeText(getActivity(), "无网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		
	}
	

	/**
	 * Receives the "com.wellevex.library.remakesure" broadcasts registered in onResume; the push
	 * payload arrives as a JSON string under the "json" extra.
	 */
	final BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();			
			String allJson=extras.getString("json");
			JsonAnalytical jsonAnalytical = new JsonAnalytical();
			String pushtype = jsonAnalytical.getPushType(allJson);
			// Only pushes of type "leave" are acted on; every other type is ignored.
			if(pushtype.equals("leave")){
				String username = getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE).getString("username", "");		
				String selector = jsonAnalytical.smsPush(allJson, "selector");
				String verification = jsonAnalytical.smsPush(allJson, "verification");
				// The push must name the stored username as selector and carry verification "1".
				// The fragment is then replaced with BeforeValidateFragment.
				// commitAllowingStateLoss lets the swap happen even after the activity has saved
				// its state.
				if(selector.equals(username) && verification.equals("1")){
					fm=getFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.activity_myseat_maintext, new BeforeValidateFragment());			     	    
					ft.commitAllowingStateLoss();
				}
			}
		}		
	};
	
	public void onDestroy() {  
	    super.onDestroy();    
	    getActivity().unregisterReceiver(receiver);
	};
	/**
	 * Registers the receiver. It also sets myseatcode to 2, so MySeatActivity opens this fragment
	 * the next time it starts.
	 */
	public void onResume() {  
	    super.onResume();  
	    IntentFilter filter = new IntentFilter();  
	    filter.addAction("com.wellevex.library.remakesure");
	    getActivity().registerReceiver(receiver, filter);
	    SharedPreferences si = getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
    	Editor siEditor = si.edit();	
    	siEditor.putInt("myseatcode", 2);
    	siEditor.commit();
	};	
	
	/**
	 * Marks the seat free in the local database, adds the elapsed session time to the usage total,
	 * stores the release timestamp, writes a usage record, then finishes the activity.
	 */
	public void release(){
		SharedPreferences si=getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);	
		String room=si.getString("room_selected", "");
		String floor=si.getString("floor_selected", "");
		int maxCloum=si.getInt("maxcloum", 0);
		int seat_i=si.getInt("seat_i",0);
		int seat_j=si.getInt("seat_j",0);
		// Row-major, 1-based index: with maxcloum 8, seat_i 2 and seat_j 3, the seat is 2*8+3+1 =
		// 20.
		int seat=(seat_i)*maxCloum+seat_j+1;
		ld=new LibraryDao(getActivity());
		// The room and floor names are mapped to a table name, and state 0 is written for that
		// seat number.
		String tableName=ld.find_EngRoomname(room, floor);
		ld.updateSeat_State(tableName,0,seat);
		
// 释放座位计算我的记录		
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		Date date = new Date();
		long thistime=date.getTime();		//毫秒
		int thisyear = cal.get(Calendar.YEAR);
		int thismonth = cal.get(Calendar.MONTH);
		int thisday = cal.get(Calendar.DATE);
		int thishour=cal.get(Calendar.HOUR_OF_DAY);
		int thisminute=cal.get(Calendar.MINUTE);
		// If "lasttime" was never stored, it defaults to now, so the session adds 0 ms.
		long lasttime=si.getLong("lasttime", thistime);
		long sumtime=si.getLong("sum", 0);
		// The session length is in milliseconds and is added to the running "sum" total.
		long time=thistime-lasttime;
		sumtime+=time;
		
		Editor siEditor = si.edit();
    	// Resetting myseatcode to 0 makes MySeatActivity show neither fragment, and the stored
    	// seat coordinates are dropped.
    	siEditor.putInt("myseatcode", 0);
    	siEditor.remove("seat_i");
    	siEditor.remove("seat_j");
    	siEditor.remove("seat");
    	siEditor.putLong("sum", sumtime);
    	siEditor.putLong("thistime", thistime);
    	siEditor.putInt("thisyear", thisyear);
    	siEditor.putInt("thismonth", thismonth);
    	siEditor.putInt("thisday", thisday);
    	siEditor.putInt("thishour", thishour);
    	siEditor.putInt("thisminute", thisminute);
    	siEditor.putBoolean("remakesure", false);
    	
    	// The current mark_id keys the record written now. It is then incremented, so the next
    	// release writes to the following id.
    	int mark_id=si.getInt("mark_id", 0);
    	ld.updateMyMark("mymark", new Object[]{thishour,thisminute,time,mark_id});
    	siEditor.putInt("mark_id", mark_id+1);
    	
    	// commit() writes synchronously, so the new values are stored before the activity
    	// finishes.
    	siEditor.commit();
		getActivity().finish();
	}
	
	 /**
	  * Blocking call, meant for the worker thread in onClick.
	  */
	 public boolean result(){
    	 WebService webservice = new WebService();   	 
    	 SharedPreferences si=getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);	
    	 String school = si.getString("school", null);
    	 boolean result = false;
    	 // The stored school name picks service code 1 or 2. Any other school leaves result false
    	 // and makes no request.
    	 if(school.equals("南京审计学院")){
    		 result = webservice.release_seat(1,this.selector,this.floor,this.room,this.seat);
    	 }else if(school.equals("南京工程学院")){
    		 result = webservice.release_seat(2,this.selector,this.floor,this.room,this.seat);
    	 }
    	 return result;
    	 
     }
}
