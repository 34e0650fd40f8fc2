/*
 * Lists system messages kept in the local "sms" table through LibraryDao. onCreate loads every row
 * into sms_list, attaches a SystemMsgAdapter when the list is non-empty, and otherwise shows a
 * toast. Clear-all drops and rebuilds the table and empties the list. A tapped row is mapped to a
 * message in sms_list and opens its url in BaseWebActivity. sms_list is shared state between the
 * adapter, the clear action and the click handler.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.R;
import com.wellevex.library.adapters.SystemMsgAdapter;
import com.wellevex.library.homepage.BaseWebActivity;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.SmsDaoMain;

import java.util.List;

/**
 * 方法描述：系统消息页面
 * 
 * @see SystemMsgActivity
 */
public class SystemMsgActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private ImageView activity_systemmsg_back; //返回键
	private ListView activity_systemmsg_listview;//短信listview
	private TextView activity_systemmsg_clearall;//一键清空
	/**
	 * Built in onCreate with the application context; used for both loading and clearing.
	 */
	private LibraryDao ld;
	/**
	 * Feeds the adapter and is indexed by item clicks, so it must stay the same list the adapter
	 * shows.
	 */
	private List<SmsDaoMain> sms_list;

	/**
	 * 方法描述：创建一个activity，指定一个布局文件，创建监听器
	 * 
	 * @see SystemMsgActivity#onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemmsg);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ld = new LibraryDao(getApplicationContext());
		activity_systemmsg_back = (ImageView) findViewById(R.id.activity_systemmsg_back);
		activity_systemmsg_back.setOnClickListener(this);
		activity_systemmsg_clearall = (TextView) findViewById(R.id.activity_systemmsg_claerall);
		activity_systemmsg_clearall.setOnClickListener(this);
		activity_systemmsg_listview = (ListView) findViewById(R.id.activity_systemmsg_listview);
		sms_list = ld.findAllMsg();
		// With no messages no adapter is attached, so the list has no rows to tap until clear-all
		// sets an empty one.
		if(sms_list.size()>0){
		activity_systemmsg_listview.setAdapter(new SystemMsgAdapter(
				SystemMsgActivity.this, sms_list));
		}else{
			Toast.makeText(getApplicationContext(), "暂时没有什么系统消息", Toast.LENGTH_SHORT).show();
		}
		activity_systemmsg_listview.setOnItemClickListener(this);
	}

	/**
	 * 方法描述：设置点击事件
	 * 
	 * @param v控件事件
	 * @see SystemMsgActivity#onClick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_systemmsg_back:
			SystemMsgActivity.this.finish();
			break;
		case R.id.activity_systemmsg_claerall:
			// Clearing drops the sms table and recreates it with the same columns, so later
			// inserts still find it. Keep this schema in step with LibraryDao. The list is emptied
			// with it, so no deleted message stays on screen or can be opened.
			ld.deleteTable("sms");
			ld.createTable("create table sms (id integer primary key autoincrement,title varchar(20),content varchar(20),url varchar(20),year varchar(20),month varchar(20),day varchar(20),hour varchar(20),minute varchar(20))");
			sms_list.clear();
			activity_systemmsg_listview.setAdapter(new SystemMsgAdapter(SystemMsgActivity.this, sms_list));
			break;
		}
	}

	/**
	 * 方法描述：listview的点击事件响应函数
	 * 
	 * @param listview
	 *            父布局, view, postition位置，id
	 * @see SystemMsgActivity#onItemClick
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows count from the end of the list; with 3 messages, position 0 reads index 2 and
		// position 2 reads index 0.
		String url=sms_list.get(sms_list.size()-position-1).getUrl();
		String title=sms_list.get(sms_list.size()-position-1).getTitle();
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		// Passed as the "url" and "title" extras, the same keys the settings screen uses when
		// opening BaseWebActivity.
		bundle.putString("url", url);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		intent.setClass(SystemMsgActivity.this, BaseWebActivity.class);
		startActivity(intent);
	}
}
