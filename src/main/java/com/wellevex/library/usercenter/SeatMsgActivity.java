/*
 * Lists seat messages read from the local seat_sms table through LibraryDao. A clear-all control
 * drops and recreates that table and empties the list shown. A receiver for
 * "com.wellevex.library.refreshseatmsg" reloads the list from the database whenever that broadcast
 * arrives. The receiver is registered at the end of onCreate and unregistered in onDestroy.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.R;
import com.wellevex.library.adapters.SeatMsgAdapter;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.SeatSmsDaoMain;

import java.util.List;

/**
 * 消息显示界面
 * 数据来源于本地数据库LibraryDao
 *
 */
public class SeatMsgActivity extends Activity implements View.OnClickListener{
	private ListView activity_seatmsg_listview;
	private LibraryDao ld;
	private List<SeatSmsDaoMain> seatmsg_list;
	private ImageView activity_seatmsg_back;
	private SeatMsgAdapter adapter;
	private TextView activity_seatmsg_clearall;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_seatmsg);
		this.getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
		this.ld=new LibraryDao(getApplicationContext());
		activity_seatmsg_back=(ImageView)findViewById(R.id.activity_seatmsg_back);
		activity_seatmsg_back.setOnClickListener(this);

		activity_seatmsg_clearall=(TextView)findViewById(R.id.activity_seatmsg_clearall);
		activity_seatmsg_clearall.setOnClickListener(this);
		
		activity_seatmsg_listview=(ListView)findViewById(R.id.activity_seatmsg_listview);
		seatmsg_list=ld.findAllSeatMsg();
		adapter=new SeatMsgAdapter(this, seatmsg_list);
		// When the list is empty no adapter is attached and a toast appears; the list view stays
		// blank until a refresh broadcast or clear-all sets an adapter.
		if(seatmsg_list.size()>0){
			activity_seatmsg_listview.setAdapter(adapter);			
		}else{
			Toast.makeText(getApplicationContext(), "暂无消息", Toast.LENGTH_SHORT).show();
		}
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.wellevex.library.refreshseatmsg");
		this.registerReceiver(receiver, filter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_seatmsg_back:
			this.finish();
			break;
		case R.id.activity_seatmsg_clearall:
			// Dropping and then recreating with the same schema empties the table while keeping it
			// available; later reads and inserts would fail if the create step were skipped.
			ld.deleteTable("seat_sms");
			ld.createTable("create table seat_sms(id integer primary key autoincrement,seat varchar(20),year varchar(20),month varchar(20),day varchar(20),hour varchar(20),minute varchar(20))");
			// The in-memory list and a fresh adapter are reset too, because deleting rows does not
			// change the already-loaded list.
			seatmsg_list.clear();
			activity_seatmsg_listview.setAdapter(new SeatMsgAdapter(SeatMsgActivity.this, seatmsg_list));
			break;
		default:
			break;
		}
		
	}
	/**
	 * Created as a field initializer, so it already exists when onCreate registers it and
	 * onDestroy unregisters it.
	 */
	final BroadcastReceiver receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// seatmsg_list is then replaced by a newly loaded list, so a later clear-all clears
			// this new list.
			seatmsg_list.clear();
			ld=new LibraryDao(getApplicationContext());
			seatmsg_list=ld.findAllSeatMsg();
			activity_seatmsg_listview.setAdapter(new SeatMsgAdapter(SeatMsgActivity.this, seatmsg_list));
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}
}
