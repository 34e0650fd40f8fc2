/*
 * Runs the sign-up screen, where a phone number serves as both username and mobile number. The
 * code button asks Bmob to text a code and starts a countdown on that button. The register button
 * signs up a MyUser, carrying the school chosen earlier. After sign-up it posts CHANGE_UI, which
 * runs SMS-code verification, and a passed check posts VERIFY_CODE. That handler opens
 * BindEAActivity only when both the "sign_success" and "code_success" markers sit in the
 * "seatinfo" preferences, which also supply the school. So sign-up must come before verification.
 */
package com.wellevex.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

import com.wellevex.library.homepage.BaseWebActivity;
import com.wellevex.library.usercenter.BindEAActivity;
import com.wellevex.library.utils.MyUser;
import com.wellevex.library.utils.TimeCount;
import com.wellevex.library.webservice.WebService;

public class RegistActivity extends Activity implements View.OnClickListener {
	private RelativeLayout activity_regist_schoollayout;
	private TextView activity_regist_schooltv;
	private TextView activity_regist_agreement;
	private EditText activity_regist_username;
	private EditText activity_regist_password;
	private EditText activity_regist_code;
	private Button activity_regist_regist;
	private Button activity_regist_getcode;
	private ImageView activity_regist_image;
	private ImageView activity_regist_back;
	/**
	 * Countdown bound to the get-code button; a new one is built after each successful code
	 * request.
	 */
	private TimeCount time;
	/**
	 * Static, so the live screen can be reached without a reference; onDestroy clears it only
	 * while it still points at this instance, so a newer instance stays set.
	 */
	public static RegistActivity instance;
	/**
	 * Username and Password are captured in testSignUp and saved later by the VERIFY_CODE branch,
	 * so the saved values are the ones used at sign-up, not whatever the fields hold afterwards.
	 */
	private String Username;
	private String Password;
	public static boolean codeflag = false;
	public static boolean registflag = false;
	/**
	 * CHANGE_UI is posted after sign-up and triggers code verification; VERIFY_CODE is posted
	 * after the code passes and leads to the next screen.
	 */
	protected static final int VERIFY_CODE = 0;
	protected static final int CHANGE_UI = 1;
	/**
	 * 0 means the password is masked and 1 means it is shown; each tap on the eye image flips it.
	 */
	int FLAG = 0;

	/**
	 * Built with the no-argument constructor during construction, so it runs on the main thread's
	 * looper; the network callbacks post messages here rather than acting directly.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VERIFY_CODE:
				SharedPreferences sp = getApplicationContext()
						.getSharedPreferences("seatinfo",
								Context.MODE_PRIVATE);
				String sign_success = sp.getString("sign_success", null);
				String code_success = sp.getString("code_success", null);
				// Both markers must be present: one written by a successful sign-up and one by a
				// successful code check.
				if ((sign_success != null) & (code_success != null)) {
					Editor editor = sp.edit();
					editor.putString("username", Username);
					editor.putString("password", Password);
					// commit writes synchronously, so the credentials are stored before the next
					// screen starts.
					editor.commit();
					Bundle bundle = new Bundle();
					bundle.putBoolean("jump", true);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(getApplicationContext(),
							BindEAActivity.class);
					startActivity(intent);
				}
				break;
			case CHANGE_UI:
				verifySmsCode();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		instance = this;

		Window window = getWindow();
		// Translucent status bar
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		activity_regist_schoollayout = (RelativeLayout) findViewById(R.id.activity_regist_schoollayout);
		activity_regist_schooltv = (TextView) findViewById(R.id.activity_regist_schooltv);
		activity_regist_agreement = (TextView) findViewById(R.id.activity_regist_agreement);
		activity_regist_username = (EditText) findViewById(R.id.activity_regist_username);
		activity_regist_password = (EditText) findViewById(R.id.activity_regist_password);
		activity_regist_code = (EditText) findViewById(R.id.activity_regist_code);
		activity_regist_regist = (Button) findViewById(R.id.activity_regist_regist);
		activity_regist_getcode = (Button) findViewById(R.id.activity_regist_getcode);
		activity_regist_image = (ImageView) findViewById(R.id.activity_regist_image);
		activity_regist_back = (ImageView) findViewById(R.id.activity_regist_back);

		activity_regist_schoollayout.setOnClickListener(this);
		activity_regist_back.setOnClickListener(this);
		activity_regist_image.setOnClickListener(this);
		activity_regist_regist.setOnClickListener(this);
		activity_regist_getcode.setOnClickListener(this);
		activity_regist_agreement.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {// 不再持有已销毁的界面
			instance = null;
		}
	}

	/**
	 * If no school was picked, school is null and is sent as such.
	 */
	private void testSignUp() {
		final SharedPreferences sp = getSharedPreferences("seatinfo",
				Context.MODE_PRIVATE);
		final String school = sp.getString("school", null);
		MyUser myUser = new MyUser();
		Username = activity_regist_username.getText().toString();
		Password = activity_regist_password.getText().toString();
		myUser.setUsername(Username);
		myUser.setPassword(Password);
		myUser.setMobilePhoneNumber(Username);
		myUser.setSchool(school);
		myUser.signUp(this, new SaveListener() {
			@Override
			public void onSuccess() {
				Editor editor = sp.edit();
				// Remembers which number signed up, so a later retry after a failed code can skip
				// straight to verification through the failure branch below.
				editor.putString("sign_success", Username);
				editor.commit();
				Message msg = new Message();
				msg.what = CHANGE_UI;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int code, String msg) {
				// 此号码先前已在本界面注册成功（只是验证码没通过）：账号已在，接着验证
				if (Username.equals(sp.getString("sign_success", null))) {
					Message msg1 = new Message();
					msg1.what = CHANGE_UI;
					myHandler.sendMessage(msg1);
				} else {
					// Every other failure, whatever its code, shows this message.
					Toast.makeText(getApplicationContext(), "注册失败，该号码可能已被注册",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void requestSmsCode() {
		String number = activity_regist_username.getText().toString();
		if (!TextUtils.isEmpty(number)) {
			// Does nothing but toast when the number is empty.
			BmobSMS.requestSMSCode(this, number, "注册模板",
					new RequestSMSCodeListener() {

						@Override
						public void done(Integer smsId, BmobException ex) {
							if (ex != null) {
								Toast.makeText(
										getApplicationContext(),
										"errorCode = "
												+ ex.getErrorCode()
												+ ",errorMsg = "
												+ ex.getLocalizedMessage()
												+ smsId, Toast.LENGTH_SHORT)
										.show();
							} else {
								// 60000 ms in total with a 1000 ms tick gives 60 ticks on the
								// button before it resets.
								time = new TimeCount(60000, 1000,
										activity_regist_getcode);
								time.start();
							}
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), "请输入手机号码",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-reads all three fields at call time, because it runs later from the handler. With
	 * non-short-circuit "|", every check is evaluated and any empty field stops the request.
	 */
	private void verifySmsCode() {
		final SharedPreferences sp = getSharedPreferences("seatinfo",
				Context.MODE_PRIVATE);
		String password = activity_regist_password.getText().toString();
		final String number = activity_regist_username.getText().toString();
		String codes = activity_regist_code.getText().toString();
		if (TextUtils.isEmpty(number) | TextUtils.isEmpty(password)
				| TextUtils.isEmpty(codes)) {
			Toast.makeText(getApplicationContext(), "请输入正确的注册内容1",
					Toast.LENGTH_SHORT).show();
		} else {
			BmobSMS.verifySmsCode(this, number, codes,
					new VerifySMSCodeListener() {
						@Override
						public void done(BmobException ex) {
							if (ex == null) {
								Editor editor = sp.edit();
								// Stores the verified number as the second marker that the
								// VERIFY_CODE branch checks.
								editor.putString("code_success", number);
								editor.commit();
								Message msg = new Message();
								msg.what = VERIFY_CODE;
								myHandler.sendMessage(msg);
							} else {
								Toast.makeText(getApplicationContext(),
										"验证码不正确，请输入正确的验证码", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// A new intent and bundle are made on each click, though only some cases use them.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.activity_regist_back:
			finish();
			break;
		case R.id.activity_regist_schoollayout:
			intent.setClass(getApplicationContext(), ChooseSchoolActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_regist_getcode:
			requestSmsCode();
			break;
		case R.id.activity_regist_image:
			// Example: FLAG 0 switches to visible text with the visible icon and sets FLAG to 1;
			// the next tap restores masking and sets it back to 0.
			if (FLAG == 0) {
				activity_regist_password
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				activity_regist_image.setImageDrawable(getResources()
						.getDrawable(R.drawable.visible));
				FLAG += 1;
			} else if (FLAG == 1) {
				activity_regist_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				activity_regist_image.setImageDrawable(getResources()
						.getDrawable(R.drawable.unvisible));
				FLAG -= 1;
			}
			break;
		case R.id.activity_regist_agreement:
			bundle.putString("title", "软件协议与隐私");
			// The page address is WebService.SERVER followed by a fixed path.
			bundle.putString("url", WebService.SERVER + "/common/web_woqu/license.html");
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), BaseWebActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_regist_regist:
			String username = activity_regist_username.getText().toString();
			String password = activity_regist_password.getText().toString();
			String code = activity_regist_code.getText().toString();
			// The same emptiness test runs again in verifySmsCode; here it keeps an empty code
			// from reaching sign-up at all.
			if (TextUtils.isEmpty(username) | TextUtils.isEmpty(password)
					| TextUtils.isEmpty(code)) {
				Toast.makeText(getApplicationContext(), "请输入正确的注册信息",
						Toast.LENGTH_SHORT).show();
			} else {
				testSignUp();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Re-reads the school each time the screen returns, so a choice made in ChooseSchoolActivity
	 * appears here; the text turns black only once a school exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"seatinfo", Context.MODE_PRIVATE);
		String school = sp.getString("school", null);
		if (school != null) {
			activity_regist_schooltv.setText(school);
			activity_regist_schooltv.setTextColor(getResources().getColor(
					R.color.black));
		}

	}
}
