/*
 * Background service that watches a reserved library seat by listening for minute ticks and
 * push-message broadcasts, keeping all state in the "seatinfo" SharedPreferences and the local
 * LibraryDao tables. On each tick, myseatcode picks the path. With code 1 (away), once the clock
 * reaches limithour:limitminute, a worker thread asks the server for the seat state and then
 * confirms (makesured) or gives up (giveup). With code 2, once more than 300 seconds have passed
 * since offtime, the seat is released on the server (results) and locally (release). Push payloads
 * are saved as notices, or are passed to myHandler, which moves myseatcode between 2 and 1 and
 * back.
 */
package com.wellevex.library.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.wellevex.library.R;
import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.utils.JsonAnalytical;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.webservice.WebService;

import java.util.Calendar;
import java.util.Date;

public class TimeService extends Service {
	/**
	 * Handler message codes: LEAVE is sent while myseatcode is 2, JUMP while it is 1.
	 */
	protected static final int LEAVE = 0;
	protected static final int JUMP = 1;
	private Calendar cal=null;
	/**
	 * Read in onCreate and refreshed on each tick; the handler compares a push's selector against
	 * it.
	 */
	private String username;
	/**
	 * Replaced with a new LibraryDao before each use.
	 */
	private LibraryDao ld;
	private String floor;
	private String roomname;
	private int seatnumber;
	/**
	 * Static and never cleared here, so it grows by one line for every push payload received.
	 */
	public static StringBuilder payloadData = new StringBuilder();

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			SharedPreferences seatinfo = getApplicationContext().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
			cal=Calendar.getInstance();  
			cal.setTimeInMillis(System.currentTimeMillis());
			
			// Values as used here: 0 no seat, 1 marked away, 2 signed in.
			int myseatcode = seatinfo.getInt("myseatcode", 0);//用户座位标记
			int limithour = seatinfo.getInt("limithour", 0);//暂离的时间限制-小时
			int limitminute = seatinfo.getInt("limitminute", 0);//暂离的时间限制-分钟
			
				switch (intent.getAction()) {
				case Intent.ACTION_TIME_TICK:
					final WebService webservice = new WebService();
					username = seatinfo.getString("username", "");
					roomname = seatinfo.getString("room_selected", "");
					floor = seatinfo.getString("floor_selected", "");
					seatnumber = seatinfo.getInt("seatnumber", -1);
					// Seconds since midnight at minute resolution, e.g. 14:05 gives 3600*14+60*5 =
					// 50700.
					int second = 3600*cal.get(Calendar.HOUR_OF_DAY)+60*cal.get(Calendar.MINUTE);//当前时间(秒)
					// Compared with second below, so it must hold seconds since midnight.
					int offtime = seatinfo.getInt("offtime", 0);//暂离的时间(秒)
					
                    if (myseatcode==1) {
    					// The handler stores limitminute as minute plus the allowed away minutes,
    					// which can pass 59; e.g. hour 10, minute 80 becomes 11:20 here.
    					if(limitminute>=60){
    						limithour+=1;
    						limitminute-=60;
    					    // Matches only inside limithour, e.g. every tick from 11:20 to 11:59;
    					    // a 200 or 400 answer moves myseatcode off 1, which stops later
    					    // checks.
    					    if(cal.get(Calendar.HOUR_OF_DAY)==limithour && cal.get(Calendar.MINUTE)>=limitminute){
    					       // The server query is a network call, so it runs off the receiver's
    					       // thread.
    					       new Thread() {

    						    	@Override
    						    	public void run() {
    						    		int seatstate=webservice.QueryMySeatState(getApplicationContext(),
   					       						username,floor,roomname,seatnumber);//查询座位状态
    						    		System.out.println(seatstate+"座位状态码");
    						    		// 200 confirms the seat, 400 gives it up; any other code
    						    		// changes nothing, so the next tick in the same hour asks
    						    		// again.
    						    		if (seatstate==200) {
    						    			makesured();
										}else if (seatstate==400){
											System.out.println("放弃座位");
											giveup();
										}else {
											System.out.println("无法访问服务器");
										}
									}
								}.start();
    				    		
    					    }
					    }else{
					    	// Same deadline check when limitminute needed no carry into the next
					    	// hour.
					    	if(cal.get(Calendar.HOUR_OF_DAY)==limithour && cal.get(Calendar.MINUTE)>=limitminute){
								new Thread() {

    						    	@Override
    						    	public void run() {
    						    	    int seatstate=webservice.QueryMySeatState(getApplicationContext(),
   					       						username,floor,roomname,seatnumber);//查询座位状态
    						    	    if (seatstate==200) {
    					       				System.out.println(seatstate+"座位状态码");
    					       				makesured();
    						    	    }else if(seatstate==400){
    						    	    	System.out.println("放弃座位");
											giveup();
    						    	    }else {
    						    	    	System.out.println("无法访问服务器");
									    }
									}
    						    	
								}.start();
								
							}
					    }
					}else if(second>offtime+300 && myseatcode==2){//超过暂离时间5分钟后释放座位
								    // Worked case: offtime 50400 (14:00) needs second > 50700, so
								    // the 14:06 tick is the first to release.
								    new Thread() {
								    	@Override
								    	public void run() {
								    		results();//在服务器上释放座位
								    	}
								    }.start();
								    // Runs at once without waiting for the server thread; it sets
								    // myseatcode to 0, so this branch does not fire again on the
								    // next tick.
								    release();							
					}

					
					// Day rollover is checked only on the 00:00 tick.
					if(cal.get(Calendar.HOUR_OF_DAY)==0 && cal.get(Calendar.MINUTE)==0){
						istoday();
					}
					
					break;
				case "com.igexin.sdk.action.WqvFp18PjI9wFvUCASbAt9":
					JsonAnalytical jsonAnalytical=new JsonAnalytical();
					// Bytes are turned into a String with the platform default charset.
					byte[] payload = intent.getExtras().getByteArray("payload");
					if (payload != null) {
						String data = new String(payload);
						payloadData.append(data);
						payloadData.append("\n");
						System.out.println(data);
                        
						// "notice" pushes are stored as messages; all other types are routed by
						// myseatcode below.
						String msg_type=jsonAnalytical.getPushType(data);//从推送消息判断消息类型
						if(msg_type.equals("notice")){
							String title=jsonAnalytical.smsPush(data, "title");
							String content=jsonAnalytical.smsPush(data, "content");
							String url=jsonAnalytical.smsPush(data, "url");
							// Both title and url must be non-empty; content may be empty.
							if(!title.isEmpty()&&!url.isEmpty()){
								SharedPreferences.Editor editor=seatinfo.edit();
								editor.putBoolean("newmsg", true);
								
								//消息记录时间 —— Y-M-D-h-m
								int year=cal.get(Calendar.YEAR);
								// Calendar.MONTH is zero-based, hence the month+1 passed to
								// addMsg.
								int month=cal.get(Calendar.MONTH);
								int day=cal.get(Calendar.DATE);
								int hour=cal.get(Calendar.HOUR_OF_DAY);
								int minute=cal.get(Calendar.MINUTE);
								ld=new LibraryDao(getApplicationContext());
								ld.addMsg("sms", title, content, url, year, month+1, day, hour, minute);
								// The newmsg flag is committed only after the message row has been
								// added.
								editor.commit();
							}

						}
						else{
							
						// With myseatcode 0, non-notice pushes are dropped.
						if(myseatcode==2){//我的座位标记
							Message msg=new Message();
							msg.what=LEAVE;
							Bundle b=new Bundle();
							b.putString("json", data);
							msg.setData(b);
							// Queued to myHandler, which parses the JSON and changes the seat
							// state.
							myHandler.sendMessage(msg);
						}else if(myseatcode==1){
							
							Message msg=new Message();
							msg.what=JUMP;
							Bundle b=new Bundle();
							b.putString("json", data);
							msg.setData(b);
							myHandler.sendMessage(msg);
						}
						}
					}
					break;

				default:
					break;
				}
		}

	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK is delivered only to receivers registered at runtime, which is why the
		// receiver is registered here and not in the manifest.
		filter.addAction(Intent.ACTION_TIME_TICK);//动态注册广播接收者,接收广播
		filter.addAction("com.igexin.sdk.action.WqvFp18PjI9wFvUCASbAt9");
		registerReceiver(receiver, filter);
		SharedPreferences sp=getApplicationContext().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		username=sp.getString("username", "");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed, which keeps the
		// receiver registered.
		return Service.START_STICKY;
	}
	
	   /**
	    * Closes out a day. If the stored lastday differs from today, the day's totals are written
	    * to the table "L" plus lastyear and the per-day keys are cleared. If only the month
	    * differs, the keys are cleared without writing a record. A missing lastday, lastmonth or
	    * lastyear defaults to today's value, so with nothing stored neither branch runs.
	    */
	   public void istoday(){//判断是否零点
	   	     SharedPreferences sp= getApplicationContext().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
	   	     	Calendar calendar=Calendar.getInstance();  
	   			calendar.setTimeInMillis(System.currentTimeMillis());
	              	   	   
	   			int thisyear =calendar.get(Calendar.YEAR);//当前年份
	   			int thismonth = calendar.get(Calendar.MONTH);//当前月份从（0-11）算起
	   		    int thisday=calendar.get(Calendar.DAY_OF_MONTH);
	   		    
	   		    
	   			int lastday=sp.getInt("lastday", thisday);//上一天
	   			int lastmonth=sp.getInt("lastmonth", thismonth);//上个月
	   			int lastyear=sp.getInt("lastyear", thisyear);//上一年
	   			long totaltime=sp.getLong("sum", 0);
	   			int starthour=sp.getInt("starthour", 0);
	   			int startminute=sp.getInt("startminute", 0);
	   			// Defaults to today's day of the year when makesured has not stored one.
	   			int day_y=sp.getInt("day_y", calendar.get(Calendar.DAY_OF_YEAR));
	   			//总时间 几点开始学习 几分开始学习 几点离开 几分离开 day_y
	   			int finalhour=sp.getInt("thishour", 0);
	   			int finalminute=sp.getInt("thisminute", 0);
	   			ld=new LibraryDao(getApplicationContext());
	   			if(thisday!=lastday){
	   				//存储记录
	   				Object[] obj={totaltime,starthour,startminute,finalhour,finalminute,day_y};
	   				ld.updateTime("L"+lastyear, obj);
		   			SharedPreferences.Editor editor=sp.edit();
		   			editor.remove("sum");
		   			editor.remove("thistime");
		   			editor.remove("lasttime");
		   			editor.remove("lastyear");
		   			editor.remove("lastmonth");
		   			editor.remove("lasthour");
		   			editor.remove("lastminute");
		   			// Storing today's date makes a second call on the same day do nothing.
		   			editor.putInt("lastday", thisday);
		   			editor.commit();
	   			}
	   			else if(thismonth!=lastmonth){
	   				SharedPreferences.Editor editor=sp.edit();
		   			editor.remove("thistime");
		   			editor.remove("lasttime");
		   			editor.remove("lastyear");
		   			editor.putInt("lastmonth", thismonth);
		   			editor.remove("lastday");
		   			editor.remove("lasthour");
		   			editor.remove("lastminute");
		   			editor.remove("sum");
		   			editor.commit();
	   			}
	   }
	   /**
	    * Asks the server to release the seat, using code 1 or 2 chosen by the stored school name;
	    * any other school makes no call and returns false. The tick caller ignores the result.
	    */
	   public boolean results(){
		 WebService webservice=new WebService();
		 SharedPreferences sp=getApplicationContext().getSharedPreferences("seatinfo",Context.MODE_PRIVATE);
		 String school=sp.getString("school", null);
		 String username=sp.getString("username", "");
		 String floor=sp.getString("floor_selected", "");
		 String room=sp.getString("room_selected", "");
		 int seatnumber=sp.getInt("seatnumber", 0);
		 boolean result = false;
		 if(school.equals("南京审计学院"))
		 result=webservice.release_seat(1, username,floor,room, seatnumber);
		 else if(school.equals("南京工程学院"))
		 result=webservice.release_seat(2, username,floor,room, seatnumber);
		 return result;
	   }
	   /**
	    * Marks the seat as signed in (code 2). On a first sign-in (remakesure false), it stamps
	    * the sign-in time and adds a mymark row. On a return from an away period (remakesure
	    * true), it only clears the flag. Either way it then broadcasts the jump action.
	    */
	   public void makesured(){
		  SharedPreferences seatinfo = getApplicationContext().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		  // Committed at once, before the time bookkeeping below.
		  seatinfo.edit().putInt("myseatcode", 2).commit();//已签到
		  boolean remakesure=seatinfo.getBoolean("remakesure", false);
		  if(remakesure==false){
			   Calendar calendar=Calendar.getInstance();  
			   calendar.setTimeInMillis(System.currentTimeMillis());
			   
			   Date date=new Date();
			   long makesuretime=date.getTime();
			   int makesureyear=calendar.get(Calendar.YEAR);//记录的年份
			   int makesuremonth=calendar.get(Calendar.MONTH);//记录的月份
			   int makesureday_y=calendar.get(Calendar.DAY_OF_YEAR);//记录的一年过了多少天份
			   int makesureday=calendar.get(Calendar.DAY_OF_MONTH);//记录的几日份
			   int makesurehour=calendar.get(Calendar.HOUR_OF_DAY);//记录的小时
			   int makesurem=calendar.get(Calendar.MINUTE);//记录的分钟数
			  
			   
			   SharedPreferences.Editor editor=seatinfo.edit();
			   // When sum already holds time for the day, starthour and startminute keep the day's
			   // first sign-in; only the last* keys move.
			   if(seatinfo.getLong("sum",0)!=0){//已有累计时间时不更新开始时间
				   editor.putLong("lasttime", makesuretime);
				   editor.putInt("lastyear", makesureyear);
				   editor.putInt("lastmonth", makesuremonth);
				   editor.putInt("lastday", makesureday);
				   editor.putInt("lasthour", makesurehour);
				   editor.putInt("lastminute", makesurem);
				   
				   editor.putInt("day_y", makesureday_y);
			   }else{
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
			   // The mymark row starts with zero leave fields; release later fills it under the
			   // same mark_id and then increments it.
			   int mark_id=seatinfo.getInt("mark_id", 1);
	    		ld=new LibraryDao(getApplicationContext());
	    		String tablename="mymark";
	    		String room=seatinfo.getString("room_selected", "");
	    		String floor=seatinfo.getString("floor_selected", "");
	    		int seatnumber=seatinfo.getInt("seatnumber", -1);
	    		ld.addMyMark(tablename, mark_id,floor,room, seatnumber, makesureyear, makesureday_y, makesurehour, makesurem, 0, 0, 0L);
		        // Persisting the id lets release read the same value the row was created with.
		        editor.putInt("mark_id", mark_id);
		        editor.commit();
		  }else{
			  seatinfo.edit().putBoolean("remakesure", false).commit();//暂离后已重新确认
		  }
		  
		  // Called from both a worker thread and the handler; the broadcast tells other components
		  // that the seat was confirmed.
		  Intent intent = new Intent();
	      intent.setAction("com.wellevex.library.jump");
	      getApplicationContext().sendBroadcast(intent);
	   }
	   /**
	    * Frees the seat locally, adds the time since lasttime to the daily sum, stamps the this*
	    * leave keys, closes the open mymark row and moves mark_id on by one.
	    */
	   public void release(){//释放位置
		    SharedPreferences seatinfo=getApplicationContext().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
			String room=seatinfo.getString("room_selected", "");
			String floor=seatinfo.getString("floor_selected", "");
			int maxCloum=seatinfo.getInt("maxcloum", 0);
			int seat_i=seatinfo.getInt("seat_i", 0);
			int seat_j=seatinfo.getInt("seat_j", 0);
			// Row-major 1-based seat number, e.g. seat_i 2, seat_j 3, maxcloum 10 gives 2*10+3+1 =
			// 24.
			int number=seat_i*maxCloum+seat_j+1;
			ld=new LibraryDao(getApplicationContext());
			String eng_roomname=ld.find_EngRoomname(room, floor);
			// State 0 marks the seat free in that room's table; giveup does the same.
			ld.updateSeat_State(eng_roomname, 0, number);
			
			
			Calendar calendar=Calendar.getInstance();  
			calendar.setTimeInMillis(System.currentTimeMillis());
			long leavetime=new Date().getTime();//离开的时间
			int leaveyear=calendar.get(Calendar.YEAR);//离开的年份
			int leavemonth=calendar.get(Calendar.MONTH);//离开的月份
			int leaveday=calendar.get(Calendar.DAY_OF_MONTH);//离开的日份
			int leavehour=calendar.get(Calendar.HOUR_OF_DAY);//离开的小时
			int leavem=calendar.get(Calendar.MINUTE);//离开的分钟数
			
			
			// Defaults to leavetime, so with no sign-in recorded the added time is 0.
			long lasttime=seatinfo.getLong("lasttime", leavetime);//上次确认时所记录的时间
			long sumtime=seatinfo.getLong("sum", 0);
			// Milliseconds, e.g. signed in at 10:00 and leaving at 11:30 gives 5,400,000.
			long sum=leavetime-lasttime;
			sumtime+=sum;
			
			SharedPreferences.Editor editor=seatinfo.edit();
			// Code 0 stops both tick branches.
			editor.putInt("myseatcode", 0);
			editor.remove("seat_i");
			editor.remove("seat_j");
			editor.remove("seat");
			editor.putLong("sum", sumtime);
			editor.putLong("thistime", leavetime);
			editor.putInt("thisyear", leaveyear);
			editor.putInt("thismonth", leavemonth);
			editor.putInt("thisday", leaveday);
			editor.putInt("thishour", leavehour);
			editor.putInt("thisminute", leavem);
			editor.putBoolean("remakesure", false);
			
			int mark_id=seatinfo.getInt("mark_id", 0);
			// Order must match updateMyMark: leave hour, leave minute, elapsed ms, row id.
			Object[] obj={leavehour,leavem,sum,mark_id};
			ld.updateMyMark("mymark", obj);
			// The next sign-in creates its mymark row under the new id.
			editor.putInt("mark_id", mark_id+1);
			editor.commit();
	   }
	   /**
	    * Frees the seat the same way release does, but records no time and leaves mymark
	    * unchanged; it then broadcasts releaseseat.
	    */
	   public void giveup(){
		   	SharedPreferences seatinfo=getApplicationContext().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
			String room=seatinfo.getString("room_selected", "");
			String floor=seatinfo.getString("floor_selected", "");
			int maxCloum=seatinfo.getInt("maxcloum", 0);
			int seat_i=seatinfo.getInt("seat_i", 0);
			int seat_j=seatinfo.getInt("seat_j", 0);
			int number=seat_i*maxCloum+seat_j+1;
			ld=new LibraryDao(getApplicationContext());
			String eng_roomname=ld.find_EngRoomname(room, floor);
			ld.updateSeat_State(eng_roomname, 0, number);
			
			SharedPreferences.Editor editor=seatinfo.edit();
			editor.putBoolean("remakesure", false);
			editor.putInt("myseatcode", 0);
			editor.remove("seat_i");
			editor.remove("seat_j");
			editor.remove("seat");
			editor.commit();
			
			Intent intent = new Intent();
		    intent.setAction("com.wellevex.library.releaseseat");
		    getApplicationContext().sendBroadcast(intent);
	   }
	   /**
	    * The no-argument Handler binds to the looper of the thread that builds the service.
	    */
	   Handler myHandler=new Handler(){
		   
		   JsonAnalytical jsonAnalytical=new JsonAnalytical();
		   
		   @Override
		   public void handleMessage(android.os.Message msg) {//处理我的座位状态，接收推送修改状态数据库
			   SharedPreferences sp=getApplicationContext().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
			   SharedPreferences.Editor editor=sp.edit();
			   // LEAVE is accepted only when msg_type is "leave", selector equals username and
			   // verification is "1".
			   if(msg.what==LEAVE){
				   Bundle bundle=msg.getData();
				   String json=bundle.getString("json");
				    String msg_type=jsonAnalytical.smsPush(json, "msg_type");
					String selector=jsonAnalytical.smsPush(json, "selector");
					String verification=jsonAnalytical.smsPush(json, "verification");
					if(msg_type.equals("leave")&&selector.equals(username)){//确定消息的类型和发送对象
						if(verification.equals("1"))
					     {//验证码正确
						    ld=new LibraryDao(getApplicationContext());
						    Calendar calendar=Calendar.getInstance();
							calendar.setTimeInMillis(System.currentTimeMillis());
						    int year=calendar.get(Calendar.YEAR);//离开的年份
						    int month=calendar.get(Calendar.MONTH)+1;//离开的月份
						    int day=calendar.get(Calendar.DAY_OF_MONTH);//离开的日份
							int limithour=calendar.get(Calendar.HOUR_OF_DAY);//离开的小时
							int minute=calendar.get(Calendar.MINUTE);//离开的分钟数
							int limitetime=sp.getInt("limitetime", 0);//暂离的分钟数
							
							
							// Can exceed 59, e.g. 10:50 with 30 allowed minutes stores hour 10,
							// minute 80; the tick handler carries the excess into the hour.
							int limitminute=minute+limitetime;     
							
							String room=sp.getString("room_selected", "");
							String floor=sp.getString("floor_selected", "");
							int seatnumber=sp.getInt("seatnumber", -1);
							String seat=floor+room+seatnumber+"座";
							// Here month is already 1-based.
							ld.addSeatMsg("seat_sms", seat, year, month, day, limithour, minute);
						    editor.putBoolean("newmsg", true);
							editor.putInt("limithour", limithour);
							editor.putInt("limitminute", limitminute);
							// Code 1 starts the tick's deadline check; remakesure true makes the
							// next makesured skip creating a new mymark row.
							editor.putInt("myseatcode", 1);//标记为暂离
							editor.putBoolean("remakesure", true);//没有经过确认
							editor.commit();
						   
			    			
			    			Intent intent = new Intent();
			    			// The original bundle, including the JSON, goes with both the
			    			// broadcast and the activity launch.
			    			intent.putExtras(bundle);
			    			intent.setAction("com.wellevex.library.remakesure");
			    			getApplicationContext().sendBroadcast(intent);
			    			// The same Intent is reused after broadcasting; setting the class
			    			// makes the pending intent open MySeatActivity.
			    			intent.setClass(getApplicationContext(), MySeatActivity.class);
			    			// FLAG_CANCEL_CURRENT replaces any earlier pending intent with this
			    			// one.
			    			PendingIntent pendingintent=PendingIntent.getActivity(
			    					getApplicationContext(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
			    			
		    			    NotificationManager nm=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    			    Notification.Builder builder=new Notification.Builder(getApplicationContext());
		    			    builder.setContentTitle("我去图书馆").setContentText("你的座位已被标为暂离，请重新扫码")
		    			        .setSmallIcon(R.drawable.icon)
		    			        .setContentIntent(pendingintent)
		    			        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.push));
		    			    
		    			    Notification notification=builder.build();
		    			    notification.tickerText="图书馆座位被暂离";
		    			    notification.defaults = Notification.DEFAULT_SOUND;  
		    			    notification.defaults |= Notification.DEFAULT_VIBRATE;  
		    			    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    			    // Fixed id 0, so each new away notice replaces the previous one.
		    			    nm.notify(0, notification);
					      }
					}
			   }else if(msg.what==JUMP){
				   String json=msg.getData().getString("json");
				   String msg_type=jsonAnalytical.smsPush(json, "msg_type");
				   String selector=jsonAnalytical.smsPush(json, "selector");
				   String verification=jsonAnalytical.smsPush(json, "verification");
				   // JUMP is accepted only when msg_type is "jump", selector equals username and
				   // verification is "0".
				   if(msg_type.equals("jump")&&selector.equals(username)){
					   if(verification.equals("0")){
						   editor.putInt("myseatcode", 2);
						   editor.commit();
						   // Because the LEAVE path set remakesure, makesured only clears that
						   // flag here and adds no mymark row.
						   makesured();
						   Intent intent = new Intent();
					       intent.setAction("com.wellevex.library.jump");
					       getApplicationContext().sendBroadcast(intent);
					   }
				   }
			   }
		   }
	   };
}
