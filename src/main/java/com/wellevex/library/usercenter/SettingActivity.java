/*
 * Settings screen of the user center, where every row is routed by view id through one onClick
 * handler. Logout clears the Bmob cached user and the stored credentials, opens LoginActivity and
 * finishes both MainActivity.instance and this activity. Help, about and privacy open
 * BaseWebActivity with a "title" and a "url" built on WebService.SERVER. The rating row opens the
 * store page for this package. showShare sets up a ShareSDK share, and onDestroy stops the SDK.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.wellevex.library.LoginActivity;
import com.wellevex.library.MainActivity;
import com.wellevex.library.R;
import com.wellevex.library.homepage.BaseWebActivity;
import com.wellevex.library.webservice.WebService;

/**
 * 方法描述：该文件是设置Activity，在用户中心，相关设置由该界面实现
 * 
 * @see SettingActivity
 */
public class SettingActivity extends Activity implements OnClickListener {
	private TextView activity_setting_logout;// 退出当前登录按钮
	private ImageView activity_setting_back;// 退出设置界面按钮
	/**
	 * Rows for change password, help, about, rating and privacy, in that order.
	 */
	private RelativeLayout activity_setting_changepassword, activity_setting_help, activity_setting_about, activity_setting_score, activity_setting_privacy;// 修改密码模块//使用帮助//关于模块//评分模块//隐私模块

	/**
	 * 方法描述：创建一个activity，指定一个布局文件
	 * 
	 * @see SettingActivity#onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		activity_setting_logout = (TextView) findViewById(R.id.activity_setting_logout);
		activity_setting_back = (ImageView) findViewById(R.id.activity_setting_back);
		activity_setting_changepassword = (RelativeLayout) findViewById(R.id.activity_setting_changepassword);
		activity_setting_help = (RelativeLayout) findViewById(R.id.activity_setting_help);
		activity_setting_about = (RelativeLayout) findViewById(R.id.activity_setting_about);
		activity_setting_score = (RelativeLayout) findViewById(R.id.activity_setting_score);
		activity_setting_privacy = (RelativeLayout) findViewById(R.id.activity_setting_privacy);
		activity_setting_back.setOnClickListener(this); 
		activity_setting_logout.setOnClickListener(this);
		activity_setting_changepassword.setOnClickListener(this);
		activity_setting_help.setOnClickListener(this);
		activity_setting_about.setOnClickListener(this);
		activity_setting_score.setOnClickListener(this);
		activity_setting_privacy.setOnClickListener(this);
	}

	/**
	 * 方法描述：点击事件响应函数
	 * 
	 * 
	 * @see SettingActivity#onClick
	 */
	@Override
	public void onClick(View v) {
		// One intent and one bundle serve all branches; only the web-page branches fill the
		// bundle, and the rating branch builds its own intent.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.activity_setting_logout:
			SharedPreferences sp = getSharedPreferences("seatinfo",
					MODE_PRIVATE);
			BmobUser.logOut(getApplicationContext()); // 清除Bmob缓存用户对象
			Editor editor = sp.edit();
			// Only username and password are removed; other "seatinfo" keys, such as the nickname,
			// stay stored.
			editor.remove("username");
			editor.remove("password");
			editor.commit();
			intent.setClass(SettingActivity.this, LoginActivity.class);
			startActivity(intent);
			// Finishing the main screen as well keeps it off the back stack, so back from the
			// login screen does not return to it.
			MainActivity.instance.finish();
			SettingActivity.this.finish();
			break;
		case R.id.activity_setting_back:
			SettingActivity.this.finish();
			break;
		case R.id.activity_setting_changepassword:
			// Opens the password reset screen with no extras.
			intent.setClass(getApplicationContext(), ResetPassWordActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_help: 
			bundle.putString("title", "使用帮助");
			// Page address = WebService.SERVER followed by the help path; title and address reach
			// BaseWebActivity as the "title" and "url" extras.
			bundle.putString("url", WebService.SERVER + "/common/use_help/index.html");
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), BaseWebActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_about:
			bundle.putString("title", "关于我去");
			bundle.putString("url", WebService.SERVER + "/common/web_woqu/about_me.html");
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), BaseWebActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_score:
			// The market scheme with this app's package name targets its store listing; NEW_TASK
			// starts it in a separate task.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
			break;
		case R.id.activity_setting_privacy:
			bundle.putString("title", "软件协议与隐私");
			bundle.putString("url", WebService.SERVER + "/common/web_woqu/license.html");
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), BaseWebActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 方法描述：ShareSDK分享平台
	 * 
	 * 
	 * @see SettingActivity#showShare
	 */
	@SuppressWarnings("unused")
	private void showShare() {
		// 初始化分享SDK
		ShareSDK.initSDK(this);

		// Sets the share's title, text, link, image and site name, then shows the share UI with
		// this activity as context.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("来自学神的分享");
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText("我使用我去图书馆成功抢到了座位！");
		// Image path = external storage root + "/library/user/library_share.bmp".
		final String share_pic_path = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/"
				+ "library"
				+ "/"
				+ "user"
				+ "/"
				+ "library_share.bmp";
		oks.setImagePath(share_pic_path);
		oks.setUrl("http://sharesdk.cn");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		oks.show(this);
	}

	/**
	 * 方法描述：ShareSDK停止分享平台
	 * 
	 * 
	 * @see SettingActivity#onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, whether or not showShare initialised the SDK during this
		// activity's life.
		ShareSDK.stopSDK(this);
	}
}
