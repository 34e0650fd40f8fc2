/*
 * Host activity for the my-seat screen. It reads myseatcode from "seatinfo" and places
 * BeforeValidateFragment for 1 or AfterValidateFragment for 2 into the main container. For any
 * other value, including the default 0, the container stays empty. The back image finishes the
 * activity.
 */
package com.wellevex.library.myseat;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wellevex.library.R;

public class MySeatActivity extends Activity implements OnClickListener{
	private ImageView back;
	public static FragmentManager fm;
	public static FragmentTransaction ft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myseat);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		back=(ImageView) findViewById(R.id.activity_myseat_back);
		back.setOnClickListener(this);
		SharedPreferences si=getSharedPreferences("seatinfo", Context.MODE_PRIVATE);	
		// The fragments themselves move between these states: AfterValidateFragment writes 2 on
		// resume, and a release or give-up writes 0.
		int myseatcode = si.getInt("myseatcode", 0);
		switch (myseatcode) {
		case 1:
			fm=getFragmentManager();
			ft = fm.beginTransaction();
			ft.replace(R.id.activity_myseat_maintext, new BeforeValidateFragment());
			ft.commit();
			break;
		case 2:
			fm=getFragmentManager();
			ft = fm.beginTransaction();
			ft.replace(R.id.activity_myseat_maintext, new AfterValidateFragment());
			ft.commit();
			break;

		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image is the only view routed to this listener; finishing returns to the
		// previous screen.
		case R.id.activity_myseat_back:
			finish();
			break;
		}
		
	}
}
