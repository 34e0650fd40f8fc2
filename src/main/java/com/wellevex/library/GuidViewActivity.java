package com.wellevex.library;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * 方法描述：新版本引导界面，点击"开始体验"记下当前版本号并进入主界面
 * 
 * @see GuidViewActivity
 */
public class GuidViewActivity extends Activity implements OnClickListener {
	private Button activity_guidview_start;// 开始体验按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidview);
		activity_guidview_start = (Button) findViewById(R.id.activity_guidview_start);
		activity_guidview_start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_guidview_start:
			// 记下版本号，同一版本不再显示引导界面
			SharedPreferences sp = getSharedPreferences("seatinfo",
					MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("version", FirstLoadActivity.version);
			editor.commit();
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		}
	}
}
