/*
 * Drives the login screen: the user's name and password go to a Bmob user login, and on success
 * two things start at once, a background thread that fetches binding info and a query for the
 * user's MyUser record to get the school. When the query returns, the name, password and school
 * are committed to the "seatinfo" preferences, and the screen moves to MainActivity or
 * GuidViewActivity before finishing. A progress dialog is shown only when the network check
 * passes, and each terminal callback (login failure, query success, query error) hides it again.
 */
package com.wellevex.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.wellevex.library.utils.MyUser;
import com.wellevex.library.utils.Utils;
import com.wellevex.library.views.CustomProgressDialog;
import com.wellevex.library.webservice.WebService;

import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Button login;
	private TextView activity_login_forgetpassword;
	private TextView activity_login_regist;
	private EditText activity_login_username;
	/**
	 * Static handle to the live login screen for other classes; set in onCreate and cleared in
	 * onDestroy.
	 */
	public static LoginActivity instance;
	private EditText activity_login_password;
	private ImageView activity_login_password_image;
	/**
	 * Password visibility state for the eye icon: 0 means masked, 1 means shown; each tap moves it
	 * to the other value.
	 */
	private int FLAG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the handle only when it still points here, so a newer LoginActivity that already
		// replaced it is not wiped by this one's teardown.
		if (instance == this) {// 不再持有已销毁的界面
			instance = null;
		}
	}

	public void init() {
		login = (Button) findViewById(R.id.activity_login_login);
		activity_login_username = (EditText) findViewById(R.id.activity_login_username);
		activity_login_password = (EditText) findViewById(R.id.activity_login_password);
		activity_login_password_image = (ImageView) findViewById(R.id.activity_login_password_image);

		activity_login_forgetpassword = (TextView) findViewById(R.id.activity_login_forgetpassword);
		activity_login_regist = (TextView) findViewById(R.id.activity_login_regist);
		activity_login_forgetpassword.setOnClickListener(this);
		activity_login_regist.setOnClickListener(this);
		activity_login_password_image.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_password_image:
			if (FLAG == 0) {
				// Switching the input type rather than a transformation is what unmasks the text;
				// the icon is swapped to match so it always shows the current state.
				activity_login_password
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				activity_login_password_image.setImageDrawable(getResources()
						.getDrawable(R.drawable.visible));
				FLAG++;
			} else if (FLAG == 1) {
				activity_login_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				activity_login_password_image.setImageDrawable(getResources()
						.getDrawable(R.drawable.unvisible));
				FLAG--;
			}
			break;

		case R.id.activity_login_login:
			Utils utils = new Utils();
			// Offline, only a toast appears and no dialog is opened, so there is nothing to hide
			// on that path.
			if (utils.isNetworkConnected(getApplicationContext())) {
				CustomProgressDialog.showProgressDialog(this, "登录中...");
				testLogin();
			} else {
				Toast.makeText(getApplicationContext(), "无网络连接，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_login_forgetpassword:
			Intent intent = new Intent();
			intent.setClass(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_login_regist:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Reads both fields at the moment of the tap; the name is kept final so the success callback
	 * can hand the same value to getschool even if the field is edited meanwhile.
	 */
	private void testLogin() {
		final WebService webservice = new WebService();
		BmobUser bu = new BmobUser();

		final String Username = activity_login_username.getText().toString();
		String Password = activity_login_password.getText().toString();
		bu.setUsername(Username);
		bu.setPassword(Password);
		bu.login(this, new SaveListener() {

			@Override
			public void onSuccess() {
				// 登录获取绑定信息
				new Thread() {
					public void run() {
						// Runs off the main thread and is never awaited, so getschool below can
						// navigate away before the binding info has arrived.
						webservice.getBinderinfo(getApplicationContext());
					}
				}.start();
				// 获取学校信息
				getschool(Username);
			}

			@Override
			public void onFailure(int code, String msg) {
				// Any failure code, network errors included, is reported to the user as a wrong
				// name or password.
				CustomProgressDialog.hideProgressDialog();
				Toast.makeText(LoginActivity.this,"账号或密码错误", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Looks up the logged-in user's school by name; the matching MyUser row decides the school
	 * saved for later screens.
	 */
	private void getschool(final String username) {
		final Intent intent = new Intent();
		final SharedPreferences sp = getApplicationContext()
				.getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		BmobQuery<MyUser> query = new BmobQuery<MyUser>();

		query.addWhereEqualTo("username", username);
		// Only one row is needed because names are matched exactly.
		query.setLimit(1);
		query.findObjects(this, new FindListener<MyUser>() {

			@Override
			public void onSuccess(List<MyUser> bmobusers) {
				String school = "";
				// Keeps the school of the last row returned; an empty result leaves school as the
				// empty string, which is still saved.
				for (MyUser bmobuser : bmobusers) {
					school = bmobuser.getSchool();
				}
				// These values are read again from the views, not from the name captured in
				// testLogin.
				String username = activity_login_username.getText()
						.toString();
				String password = activity_login_password.getText()
						.toString();
				Editor editor = sp.edit();
				editor.putString("username", username);
				editor.putString("password", password);
				editor.putString("school", school);
				// commit writes synchronously, so the preferences are complete before the next
				// screen reads them.
				editor.commit();

				// 判断有没有发生版本更新，若更新了，则打开新版本新特性引导界面
				String version = sp.getString("version", "0.0");

				// A stored version that is missing (default "0.0") or differs from
				// FirstLoadActivity.version sends the user to the guide screen instead of the main
				// one.
				if (version.equals(FirstLoadActivity.version)) {
					intent.setClass(LoginActivity.this, MainActivity.class);
				} else {
					intent.setClass(LoginActivity.this, GuidViewActivity.class);
				}
				startActivity(intent);
				CustomProgressDialog.hideProgressDialog();
				// Finishing removes the login screen so Back from the next screen does not return
				// here.
				finish();
			}

			@Override
			public void onError(int code, String msg) {
				// On error the dialog closes and the user stays on the login screen to retry.
				System.out.println("获取学校信息失败");
				CustomProgressDialog.hideProgressDialog();
				Toast.makeText(LoginActivity.this, "获取学校信息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
