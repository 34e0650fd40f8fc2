/*
 * Shows a seat the user has reserved but not yet confirmed. It renders the confirmation time
 * window and a QR code built from the user and seat details. While resumed, broadcasts either move
 * the screen on to AfterValidateFragment once the code is scanned, or return to MainActivity when
 * the seat is released. The give-up button confirms with a dialog and calls the release web
 * service on a worker thread. On success it clears local seat state: release() also records usage
 * time when the seat was put on hold, giveup() only frees the seat.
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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.wellevex.library.MainActivity;
import com.wellevex.library.R;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.Utils;
import com.wellevex.library.webservice.WebService;
import com.zxing.encoding.EncodingHandler;

import java.util.Calendar;
import java.util.Date;

public class BeforeValidateFragment extends Fragment implements OnClickListener{
	private TextView fragment_beforvalidate_time,fragment_beforvalidate_seat,fragment_beforvalidate_room,yes,no,tv;
	private ImageView fragment_beforvalidate_image;
	private Button fragment_beforvalidate_giveup;
	private String username,room,floor;
	private int seatnumber;
	protected static final int CHANGEUI = 0;
	private LibraryDao ld;
    public static StringBuilder payloadData = new StringBuilder();
    public static FragmentManager fm;
	public static FragmentTransaction ft;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmeng_beforevalidate, container, false);
		
		fragment_beforvalidate_time  = (TextView) view.findViewById(R.id.fragment_beforvalidate_time);
		fragment_beforvalidate_image = (ImageView) view.findViewById(R.id.fragment_beforvalidate_image);
		fragment_beforvalidate_room = (TextView) view.findViewById(R.id.fragment_beforvalidate_room);
		fragment_beforvalidate_seat = (TextView) view.findViewById(R.id.fragment_beforvalidate_seat);	
		fragment_beforvalidate_giveup = (Button) view.findViewById(R.id.fragment_beforvalidate_giveup);
		
		init();		//初始化数据
		fragment_beforvalidate_giveup.setOnClickListener(this);
		return view;
	}
	
	
	/**
	 * The same two actions are registered whether or not the network is up; when offline, a toast
	 * is also shown.
	 */
	public void onResume() {  
	    super.onResume();  
	    Utils utils =new Utils();
	    if(utils.isNetworkConnected(getActivity())){
    	    IntentFilter filter = new IntentFilter();  
    	    filter.addAction("com.wellevex.library.jump");    
    	    filter.addAction("com.wellevex.library.releaseseat");
    	    getActivity().registerReceiver(receiver, filter);
    	    
	    }else{
	    	IntentFilter filter = new IntentFilter();  
    	    filter.addAction("com.wellevex.library.jump");    
    	    filter.addAction("com.wellevex.library.releaseseat");
    	    getActivity().registerReceiver(receiver, filter);
	    	Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
	    }
		
	};
	public void onDestroy() {  
	    super.onDestroy();    
	    getActivity().unregisterReceiver(receiver);
	};
	
	//利用广播接收生成的二维码是否被扫过，扫描过就跳到AfterValidate
	final BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {		
			// The action string picks the branch; any other action falls through the switch
			// unhandled.
			String action = intent.getAction();
			switch (action) {
			// A released seat ends this screen and returns to MainActivity.
			case "com.wellevex.library.releaseseat":
				Intent i = new Intent();
				getActivity().finish();
				i.setClass(getActivity(), MainActivity.class);
				startActivity(i);
				break;
			// The scan was confirmed, so the same container now shows AfterValidateFragment;
			// commitAllowingStateLoss tolerates arrival after state is saved.
			case "com.wellevex.library.jump":
				fm=getFragmentManager();
			    ft = fm.beginTransaction();
    		    ft.replace(R.id.activity_myseat_maintext, new AfterValidateFragment());			     	    
    		    ft.commitAllowingStateLoss();
				break;
			}
		}
		
	};
	//放弃预约
	@Override
	public void onClick(View v) {
		Utils utils =new Utils();
		if(utils.isNetworkConnected(getActivity())){
			final Dialog dialog=new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.userinfoactivity_dialog);
			tv=(TextView) dialog.findViewById(R.id.dialog_text);
			tv.setText("你确定要退选这个座位吗？");
			dialog.show();
			
			no=(TextView) dialog.findViewById(R.id.exit);
			no.setText("保留");
			yes=(TextView) dialog.findViewById(R.id.save);
			yes.setText("退选");
			no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			yes.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// result() makes a blocking web service call, so it runs off the UI thread.
					new Thread(){
						public void run(){
							boolean weresult = result();
							if(weresult){
								dialog.dismiss();
								// remakesure picks the cleanup path. When true, release() also
								// accounts usage time and writes a record; otherwise giveup() only
								// frees the seat and clears the coordinates.
								boolean remakesure = getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE).getBoolean("remakesure", false);
								if(remakesure){
									release();
								}else{
									giveup();
								}
								// MainActivity is started after the local cleanup has committed
								// its preference changes.
								Intent intent = new Intent();
								intent.setClass(getActivity(), MainActivity.class);
								startActivity(intent);
							}else{
								dialog.dismiss();
								// Toast 只能在主线程显示
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getActivity(), "退选失败", Toast.LENGTH_SHORT).show();
									}
								});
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
	 * Loads the user, room, floor and seat from "seatinfo", fills the labels, and draws the QR
	 * code that the scanner checks.
	 */
	public void init(){
		SharedPreferences si = getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		String selectname = null;	
		boolean remakesure = si.getBoolean("remakesure", false);
		this.username = si.getString("username", "");
		this.room = si.getString("room_selected", "");
		this.floor = si.getString("floor_selected", "");
		
		// A seat that was put on hold shows a request to confirm again, in place of the time
		// window.
		if(remakesure){
			fragment_beforvalidate_time.setText("你的座位已经被暂离，请重新确认座位");
		}else{
			// limitminute may exceed 59. Anything from 60 up is shown in the next hour, while the
			// window start always uses limithour with selectminute.
			int limithour = si.getInt("limithour", 0);
			int limitminute = si.getInt("limitminute", 0);
			int selectminute = si.getInt("selectminute", 0);
    		// Exactly 60 becomes the top of the next hour: limithour 9 and selectminute 30 give
    		// "9:30~10:00".
    		if(limitminute== 60){
    			int time = limithour+1;
    			limitminute = limitminute - 60;
    			if(selectminute<10){
    				fragment_beforvalidate_time.setText("请于"+limithour+":0"+selectminute+"~"+time+":00之间确认座位");
    		 	}else{
    		 		fragment_beforvalidate_time.setText("请于"+limithour+":"+selectminute+"~"+time+":00之间确认座位");
    		 	}  			
    		}else if(limitminute>=70){
    			int time = limithour+1 ;
    			limitminute = limitminute - 60;
    			if(selectminute<10){
    				fragment_beforvalidate_time.setText("请于"+limithour+":0"+selectminute+"~"+time+":"+limitminute+"之间确认座位");
    		 	}else{
    		 		fragment_beforvalidate_time.setText("请于"+limithour+":"+selectminute+"~"+time+":"+limitminute+"之间确认座位");
    		 	}
    			
    		}else if(limitminute>60 && limitminute<70){
    			int time = limithour+1;
    			limitminute = limitminute - 60;
    			if(selectminute<10){
    				fragment_beforvalidate_time.setText("请于"+limithour+":0"+selectminute+"~"+time+":0"+limitminute+"之间确认座位");
    			}else{
    				fragment_beforvalidate_time.setText("请于"+limithour+":"+selectminute+"~"+time+":0"+limitminute+"之间确认座位");
    			}
    		}else{
    			if(selectminute<10){
    				fragment_beforvalidate_time.setText("请于"+limithour+":0"+selectminute+"~"+limithour+":"+limitminute+"之间确认座位");
    		 	}else{
    		 		fragment_beforvalidate_time.setText("请于"+limithour+":"+selectminute+"~"+limithour+":"+limitminute+"之间确认座位");
    		 	}
    		}  
		}
		
		fragment_beforvalidate_room.setText(floor+room);
		seatnumber = si.getInt("seatnumber", -1);
		selectname = seatnumber+"号座位"; 
		String user_cid=si.getString("user_cid", null);
		fragment_beforvalidate_seat.setText(selectname);
		// The QR payload joins username, floor, room, seat number and user_cid with commas, in
		// that order.
		String CodeData = username+","+floor+","+room+","+seatnumber+","+user_cid;
		
		//生成二维码
		try {
			// The code is rendered at size 600; if encoding fails, the stack trace is printed and
			// the image stays empty.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(CodeData, 600);
			fragment_beforvalidate_image.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Frees the seat in the local database with the same row-major index as release(), resets
	 * myseatcode to 0, drops the seat coordinates and finishes the activity. No usage time is
	 * recorded.
	 */
	public void giveup(){
		SharedPreferences si=getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);	
		String room=si.getString("room_selected", "");
		String floor=si.getString("floor_selected", "");
		int maxCloum=si.getInt("maxcloum", 0);
		int seat_i=si.getInt("seat_i",0);
		int seat_j=si.getInt("seat_j",0);
		int seat=(seat_i)*maxCloum+seat_j+1;
		ld=new LibraryDao(getActivity());
		String tableName=ld.find_EngRoomname(room, floor);
		ld.updateSeat_State(tableName,0,seat);
		
		Editor siEditor = si.edit();
    	siEditor.putInt("myseatcode", 0);
    	siEditor.remove("seat_i");
    	siEditor.remove("seat_j");
    	siEditor.remove("seat");	
    	siEditor.commit();
		getActivity().finish();
	}
	/**
	 * Also resets "remakesure" to false and increments mark_id, after writing a usage record whose
	 * elapsed time comes from "lasttime" (0 ms when that key is absent).
	 */
	public void release(){
		SharedPreferences si=getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);	
		String room=si.getString("room_selected", "");
		String floor=si.getString("floor_selected", "");
		int maxCloum=si.getInt("maxcloum", 0);
		int seat_i=si.getInt("seat_i",0);
		int seat_j=si.getInt("seat_j",0);
		int seat=(seat_i)*maxCloum+seat_j+1;
		ld=new LibraryDao(getActivity());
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
		long lasttime=si.getLong("lasttime", thistime);
		long sumtime=si.getLong("sum", 0);
		long time=thistime-lasttime;
		sumtime+=time;
		
		Editor siEditor = si.edit();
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
    	
    	int mark_id=si.getInt("mark_id", 0);
    	ld.updateMyMark("mymark", new Object[]{thishour,thisminute,time,mark_id});
    	siEditor.putInt("mark_id", mark_id+1);
    	
    	siEditor.commit();
		getActivity().finish();
	}
	/**
	 * Sends the username and seat number loaded by init(). Only the two known school names trigger
	 * a request; otherwise it returns false.
	 */
	public boolean result(){
	       WebService webservice = new WebService();   	 
	       SharedPreferences si=getActivity().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);	
	       String school = si.getString("school", null);
	       boolean result = false;
	       if(school.equals("南京审计学院")){
	    	   result = webservice.release_seat(1,this.username,this.floor,this.room,this.seatnumber);
	       }else if(school.equals("南京工程学院")){
	    	   result = webservice.release_seat(2,this.username,this.floor,this.room,this.seatnumber);
	       }
	       return result;
	   }
}
