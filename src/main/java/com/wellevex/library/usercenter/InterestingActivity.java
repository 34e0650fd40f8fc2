/*
 * Shows a selectable list of interest options for one category, named by the "Title" extra, and
 * saves the chosen items to the seatinfo preferences. init loads earlier picks stored under keys
 * Title+0 to Title+4 into checked_list. It then gives that same list object, together with the
 * category's options from resources, to InterestingAdapter. The confirm button writes checked_list
 * back, so the adapter's selection and what gets saved are one list.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.library.R;
import com.wellevex.library.adapters.InterestingAdapter;

import java.util.ArrayList;
import java.util.List;

public class InterestingActivity extends Activity implements OnClickListener {

	private TextView activity_interesting_makesure;
	private TextView activity_interesting_title;
	private TextView activity_interesting_exit;
	private ListView activity_interesting_listview;
	private String title;
	private List<String> checked_list;
	private List<String> interesting_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_interesting);
		// Tapping outside the window does not finish the activity; only the confirm and exit
		// buttons do.
		setFinishOnTouchOutside(false);
		init();
	}

	public void init() {
		SharedPreferences sp = getSharedPreferences("seatinfo",Activity.MODE_PRIVATE);
		interesting_list=new ArrayList<String>();
		checked_list=new ArrayList<String>();
		activity_interesting_listview = (ListView) findViewById(R.id.activity_interesting_listview);
		activity_interesting_title = (TextView) findViewById(R.id.activity_interesting_title);
		title = this.getIntent().getExtras().getString("Title");
		// Empty values are skipped, so stored keys 0 and 2 with a blank key 1 load as a two-item
		// list.
		for (int j = 0; j < 5; j++) {
			if(!sp.getString(title+j, "").equals("")){
				checked_list.add(sp.getString(title+j, ""));
			}
		}
		
		activity_interesting_title.setText(title);
		activity_interesting_makesure = (TextView) findViewById(R.id.activity_interesting_makesure);
		activity_interesting_exit = (TextView)findViewById(R.id.activity_interesting_exit);
		activity_interesting_makesure.setOnClickListener(this);
		activity_interesting_exit.setOnClickListener(this);
		String[] itembook = this.getResources().getStringArray(R.array.interesting_book);
		String[] itemmusic = this.getResources().getStringArray(R.array.interesting_music);
		String[] itemfood = this.getResources().getStringArray(R.array.interesting_food);
		String[] itemfilm = this.getResources().getStringArray(R.array.interesting_film);
		String[] itemother = this.getResources().getStringArray(R.array.interesting_other);

		// The title must exactly equal one of the five category names; any other title leaves the
		// list without an adapter and without options.
		if (title.equals("书籍")) {
			for (int i = 0; i < itembook.length; i++) {
				interesting_list.add(itembook[i]);
			}
			activity_interesting_listview.setAdapter(new InterestingAdapter(this,interesting_list,checked_list));
		} else if (title.equals("音乐")) {
			for (int i = 0; i < itemmusic.length; i++) {
				interesting_list.add(itemmusic[i]);
			}
			activity_interesting_listview.setAdapter(new InterestingAdapter(this,interesting_list,checked_list));
		} else if (title.equals("美食")) {
			for (int i = 0; i < itemfood.length; i++) {
				interesting_list.add(itemfood[i]);
			}
			activity_interesting_listview.setAdapter(new InterestingAdapter(this,interesting_list,checked_list));
		} else if (title.equals("电影")) {
			for (int i = 0; i < itemfilm.length; i++) {
				interesting_list.add(itemfilm[i]);
			}
			activity_interesting_listview.setAdapter(new InterestingAdapter(this,interesting_list,checked_list));
		} else if (title.equals("其他")) {
			for (int i = 0; i < itemother.length; i++) {
				interesting_list.add(itemother[i]);
			}
			activity_interesting_listview.setAdapter(new InterestingAdapter(this,interesting_list,checked_list));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_interesting_makesure:
			SharedPreferences sp = getSharedPreferences("seatinfo",Activity.MODE_PRIVATE);
			Editor editor = sp.edit();
			// All five old keys are removed before rewriting, so deselected items disappear and
			// the remaining ones are renumbered from 0. For example, items stored at keys 0 and 2
			// come back as keys 0 and 1.
			for(int j = 0; j<5;j++){
				editor.remove(title+j);
				editor.commit();
			}
			for(int i = 0;i<checked_list.size();i++){
				String item = checked_list.get(i);
				editor.putString(title+i, item);
			}
			editor.commit();
			finish();
			break;
		// Exit leaves the stored choices untouched.
		case R.id.activity_interesting_exit:
			this.finish();
			break;
		}
	}
}
