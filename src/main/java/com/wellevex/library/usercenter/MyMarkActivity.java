/*
 * Lists the user's seat marks from LibraryDao through MyMarkAdapter and closes when the back arrow
 * is tapped.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellevex.library.R;
import com.wellevex.library.adapters.MyMarkAdapter;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.MyMarkDaoMain;

import java.util.List;

public class MyMarkActivity extends Activity {

	private ListView activity_mymark_listview;
	private ImageView activity_mymark_back;
	/**
	 * Receives this activity as its context at construction, before onCreate.
	 */
	LibraryDao ld=new LibraryDao(this);
	private List<MyMarkDaoMain> mark_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymark);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		activity_mymark_listview=(ListView) findViewById(R.id.activity_mymark_listview);
		init();
	}

	private void init() {
		activity_mymark_back = (ImageView)findViewById(R.id.activity_mymark_back);
		activity_mymark_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Loaded once in onCreate; the list is not refreshed while the activity stays open.
		mark_list=ld.findAllMark();
		// An empty list gets no adapter, which leaves the ListView blank, and a toast tells the
		// user that no seat has been chosen yet.
		if(mark_list.size()!=0){
			activity_mymark_listview.setAdapter(new MyMarkAdapter(this,mark_list));
		}else{
			Toast.makeText(this, "你还没有在图书馆选过座位哦", Toast.LENGTH_SHORT).show();
		}
	}
}
