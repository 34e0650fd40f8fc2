/*
 * Shows a week of daily time totals from the local database as a chart, plus a text line with one
 * day's total and its change from the day before. onCreate registers a receiver for
 * "com.wellevex.library" broadcasts, init loads the rows and rounds them to hours for the chart,
 * and inittext(7) fills the text. The receiver later calls inittext with the broadcast's day
 * number to switch the text to another day. init must run before inittext because both read the
 * shared time_List.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.library.R;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.TimeDaoMain;
import com.wellevex.library.views.StatscsView;

import java.util.Calendar;
import java.util.List;

/**
 * 时间排行主界面
 * 使用StatscsView自定义View
 */
public class RankTimeActivity extends Activity {
	private ChangeRecevier receiver;
	private TextView activity_ranktime_raisetime,activity_ranktime_thistime;
	private ImageView activity_ranktime_back;
	private StatscsView statscsView;
	private LibraryDao dao;
	private List<TimeDaoMain> time_List;
	/**
	 * Seven rounded-hour values for the chart, taken from rows 1 to 7 of time_List; row 0 is only
	 * used as the day before row 1.
	 */
	private int[] lastData0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ranktime);
		this.getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
		// The receiver is registered before the views are looked up, so a broadcast arriving early
		// would reach inittext while the text views are still null.
		this.registRecevier();
		this.init();
		activity_ranktime_back=(ImageView)findViewById(R.id.activity_ranktime_back);
		activity_ranktime_raisetime=(TextView)findViewById(R.id.activity_ranktime_raisetime);
		activity_ranktime_thistime=(TextView)findViewById(R.id.activity_ranktime_thistime);
		statscsView=(StatscsView)findViewById(R.id.statscsView1);
		this.statscsView.updateThisData(lastData0);
		activity_ranktime_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RankTimeActivity.this.finish();				
			}
		});
		this.inittext(7);
	}
	public void registRecevier(){
		this.receiver = new ChangeRecevier();  
        IntentFilter filter = new IntentFilter();  
        filter.addAction("com.wellevex.library");  
        this.registerReceiver(this.receiver, filter);
	}
	public void init(){
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year=calendar.get(Calendar.YEAR);
		int day_y=calendar.get(Calendar.DAY_OF_YEAR);
		String tablename="L"+year;
		// BETWEEN is inclusive, so this asks for up to 8 rows. For example, on day 100 it reads
		// ids 101 to 108 of the table named after the current year, such as L2024 style names
		// built from the year.
		String sql="select * from "+tablename+" where id between "+(day_y+1)+" and "+(day_y+8);
		
		this.dao=new LibraryDao(getApplicationContext());
		this.time_List=dao.findAllTime(sql);
		
		lastData0=new int[7];
		
		// Starts at 1 so lastData0[i-1] stays within 0 to 6 when eight rows come back; any slot
		// without a row stays 0.
		for(int i=1;i<time_List.size();i++){
			TimeDaoMain time=this.time_List.get(i);
			long sum_long=time.getTotaltime()/1000;
			//从毫秒换算成小时
			int sum_int=(int)sum_long;
			int std_sh=0;
			int std_sm=0;
			std_sh=sum_int/3600;
			std_sm=(sum_int-3600*std_sh)/60;
			// Rounds to the nearest hour, and exactly 30 minutes rounds down. Example: 5,460,000
			// ms is 5460 s, which is 1 h with (5460-3600)/60 = 31 min, so it becomes 2.
			if(std_sm>30){
				std_sh=std_sh+1;
			}else{
				std_sh=std_sh+0;
			}		
				lastData0[i-1] = std_sh;

			}

	}
	/**
	 * Index i must be between 1 and 7 and needs i+1 rows in time_List, because element i-1 is the
	 * day compared against.
	 */
	public void inittext(int i){		
		long lasttotaltime=this.time_List.get(i-1).getTotaltime();
		long thistotaltime=this.time_List.get(i).getTotaltime();
		
		String thistime="";
		String raisetime="";
		long sum_long=thistotaltime/1000;
		//从毫秒换算成小时
		int sum_int=(int)sum_long;		
		int std_sh=0;
		int std_sm=0;
		std_sh=sum_int/3600;
		std_sm=(sum_int-3600*std_sh)/60;
		thistime=std_sh+"h "+std_sm+"min";
		
		// The sign is chosen here and the absolute difference is formatted. Example: this
		// 7,200,000 ms and last 9,000,000 ms gives "-0h 30min", while equal totals give "+0h
		// 0min".
		if(thistotaltime<lasttotaltime){
			long thisraise_long=(lasttotaltime-thistotaltime)/1000;
			int thisraise_int=(int)thisraise_long;
			int std_sthh=0;
			int std_stmm=0;
			std_sthh=thisraise_int/3600;
			std_stmm=(thisraise_int-3600*std_sthh)/60;
			
			raisetime="-"+std_sthh+"h "+std_stmm+"min";
		}else{
			long thisraise_long=(thistotaltime-lasttotaltime)/1000;
			int thisraise_int=(int)thisraise_long;
			int std_sthh=0;
			int std_stmm=0;
			std_sthh=thisraise_int/3600;
			std_stmm=(thisraise_int-3600*std_sthh)/60;
			
			raisetime="+"+std_sthh+"h "+std_stmm+"min";
		}
		
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int day_y=calendar.get(Calendar.DAY_OF_YEAR);
        // On the first day of the year both views show a fixed no-data message instead of the
        // computed strings.
        if(day_y==1){
        	RankTimeActivity.this.activity_ranktime_thistime.setText("新的一年还没有数据");
        	RankTimeActivity.this.activity_ranktime_raisetime.setText("新的一年还没有数据");
        }else{
		RankTimeActivity.this.activity_ranktime_thistime.setText(thistime);
		RankTimeActivity.this.activity_ranktime_raisetime.setText(raisetime);
        }
		
	}
	
	@Override
	public void onDestroy(){
		this.unregisterReceiver(this.receiver);
		this.receiver=null;
		super.onDestroy();
	}
	private class ChangeRecevier extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			// A missing "day" key reads as 0, which falls to the default branch, as does any value
			// outside 1 to 7.
			int code_int=bundle.getInt("day");
			switch (code_int) {
				case 1:
					RankTimeActivity.this.inittext(1);
					break;
				case 2:
					RankTimeActivity.this.inittext(2);
					break;
				case 3:
					RankTimeActivity.this.inittext(3);
					break;
				case 4:
					RankTimeActivity.this.inittext(4);
					break;
				case 5:
					RankTimeActivity.this.inittext(5);
					break;
				case 6:
					RankTimeActivity.this.inittext(6);
					break;	
				case 7:
					RankTimeActivity.this.inittext(7);
					break;						
			default:
				break;
			}
		}
		
	}
}
