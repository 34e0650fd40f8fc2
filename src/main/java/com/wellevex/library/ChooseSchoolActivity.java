/*
 * Shows a one-entry school list and asks, in a dialog, whether to keep the tapped school.
 * Confirming writes the name into the "seatinfo" preferences under "school" and closes the
 * activity. The other button only closes the dialog. FirstLoadActivity later reads that stored
 * value to choose its update request.
 */
package com.wellevex.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.library.adapters.SchoolAdapter;

import java.util.ArrayList;

/**
 * 修改学校的页面
 */
public class ChooseSchoolActivity extends Activity implements OnItemClickListener{
	private ListView activity_chooseschool_listview;
	private ArrayList<String> school_list;//学校的列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which comes a few lines later; the framework throws if a
		// window feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		school_list = new ArrayList<String>();
		school_list.add("南京审计学院");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_chooseschool);
		activity_chooseschool_listview = (ListView) findViewById(R.id.activity_chooseschool_listview);
		activity_chooseschool_listview.setAdapter(new SchoolAdapter(this, school_list));
		activity_chooseschool_listview.setOnItemClickListener(this);
	}
	//点击列表项弹出的内容
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The name is read back from the tapped row's TextView rather than from school_list by
		// position, so it is exactly what SchoolAdapter rendered.
		TextView tv = (TextView) view.findViewById(R.id.school_list_item);
		final String school = tv.getText().toString();
		//自定义窗口,询问用户是否修改学校
		final Dialog dialog = new Dialog(ChooseSchoolActivity.this);
		dialog.setTitle("你选择的是：" + school);
		// With cancel turned off, the back key does nothing, so the dialog closes only through the
		// two buttons looked up below.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.chooseschoolactivity_dialog);
		dialog.show();
		// These lookups work only because setContentView has already given the dialog its layout.
		TextView exit = (TextView)dialog.findViewById(R.id.school_exit);
		TextView save = (TextView)dialog.findViewById(R.id.school_save);
	    exit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		save.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//把选择的结果存到SharedPreferences
				SharedPreferences sp = getSharedPreferences("seatinfo",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("school", school);
				editor.commit();
				//关闭ChooseSchoolActivity
				finish();
			}});
	}
	
}
