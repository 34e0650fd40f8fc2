/*
 * Resets a forgotten password by SMS code through Bmob. The user enters a phone number and
 * requests a code, which starts a 60-second countdown on the request button. The code and a new
 * password are then sent with resetPasswordBySMSCode. On success the new password is saved to the
 * "seatinfo" preferences, and the current user, if any, is updated. An eye icon toggles the
 * new-password field between hidden and visible.
 */
package com.wellevex.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.UpdateListener;

import com.wellevex.library.utils.MyUser;
import com.wellevex.library.utils.TimeCount;

/**
 * 找回密码的页面(修改新的页面，和更改密码相同)
 */
public class ForgetPasswordActivity extends Activity implements OnClickListener{
	private ImageView activity_forgetpassword_back;//返回键
	private ImageView activity_forgetpassword_image;//显示密码
	private EditText activity_forgetpassword_username;//账号
	private EditText activity_forgetpassword_code;//验证码
	private EditText activity_forgetpassword_newpassword;//新密码
	private Button activity_forgetpassword_getcode;//获取验证码
	private Button activity_forgetpassword_reset;//重置密码
	/**
	 * 0 means the new password is hidden and 1 means it is visible; onClick flips it between these
	 * two values only.
	 */
	int FLAG = 0;
	/**
	 * Created only after a code has been sent successfully.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		init();
	}
	/**
	 * 初始化页面
	 * */
	public void init(){
		activity_forgetpassword_back = (ImageView) findViewById(R.id.activity_forgetpassword_back);
		activity_forgetpassword_image = (ImageView) findViewById(R.id.activity_forgetpassword_image);
		activity_forgetpassword_username = (EditText) findViewById(R.id.activity_forgetpassword_username);
		activity_forgetpassword_code = (EditText) findViewById(R.id.activity_forgetpassword_code);
		activity_forgetpassword_newpassword = (EditText) findViewById(R.id.activity_forgetpassword_newpassword);
		activity_forgetpassword_getcode = (Button) findViewById(R.id.activity_forgetpassword_getcode);
		activity_forgetpassword_reset = (Button) findViewById(R.id.activity_forgetpassword_reset);
		activity_forgetpassword_back.setOnClickListener(this);
		activity_forgetpassword_image.setOnClickListener(this);
		activity_forgetpassword_getcode.setOnClickListener(this);
		activity_forgetpassword_reset.setOnClickListener(this);
	}
	
	private void requestSmsCode() {
		String number = activity_forgetpassword_username.getText().toString();
		// An empty number is rejected here without calling Bmob.
		if(!TextUtils.isEmpty(number)){
			// The third argument names the SMS template that Bmob uses for the message.
			BmobSMS.requestSMSCode(ForgetPasswordActivity.this, number,"重置密码", new RequestSMSCodeListener() {
		        @Override
		        public void done(Integer smsId,BmobException ex) {
		            if(ex!=null){//验证码发送失败
		            	Toast.makeText(getApplicationContext(), "errorCode = " + ex.getErrorCode() +
		            		    ",errorMsg = " + ex.getLocalizedMessage()+smsId, Toast.LENGTH_SHORT).show();
		            }else{
		        		//设置定时
		        		time = new TimeCount(60000, 1000,activity_forgetpassword_getcode);
		        		time.start();
		            }
		        }
		    });
		}else{
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_forgetpassword_back://完成返回的处理
			finish();
			break;
		case R.id.activity_forgetpassword_getcode://完成获取验证码的处理
			requestSmsCode();
			break;
		case R.id.activity_forgetpassword_image://处理显示密码
			if(FLAG==0){
				// VISIBLE_PASSWORD shows the typed text; the branch below switches back to
				// TYPE_TEXT_VARIATION_PASSWORD to mask it again.
				activity_forgetpassword_newpassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				activity_forgetpassword_image.setImageDrawable(getResources().getDrawable(R.drawable.visible));
				FLAG++;
			}else if(FLAG==1){
				activity_forgetpassword_newpassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				activity_forgetpassword_image.setImageDrawable(getResources().getDrawable(R.drawable.unvisible));
				FLAG--;
			}
			break;
		case R.id.activity_forgetpassword_reset:
			//重置密码
			restpassword();
			break;
		default:
			break;
		}
	}
	private void restpassword() {
		SharedPreferences sp = getSharedPreferences("seatinfo",Context.MODE_PRIVATE);
		final Editor editor = sp.edit();
		String code = activity_forgetpassword_code.getText().toString().trim();
		final String Password = activity_forgetpassword_newpassword.getText().toString().trim();
		boolean copy = false;
		// Both the code and the new password must be non-empty after trimming. The single &
		// evaluates both sides, which gives the same result here because neither side has side
		// effects.
		copy = (code.isEmpty()==false)&(Password.isEmpty()==false);
		if(copy){//判断用户输入的数据是否符合条件
			// Only the code and the new password are sent; the phone number typed above is not
			// passed.
			MyUser.resetPasswordBySMSCode(ForgetPasswordActivity.this, code, Password, new ResetPasswordByCodeListener() {
				@Override
				public void done(BmobException ex) {
					if(ex==null){
						// On success the remote user is updated, the new password is cached
						// locally under "password", and the screen closes.
						Toast.makeText(getApplicationContext(), "重置密码成功", Toast.LENGTH_SHORT).show();
						//直接更新用户的信息
						updatepwd(Password);
						//更新数据
						editor.putString("password", Password);
						editor.commit();
						finish();
					}else{
						Toast.makeText(getApplicationContext(), "重置密码失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			Toast.makeText(getApplicationContext(), "请输入正确的请求信息", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 网络更新信息(找回密码后跟新的数据)
	 * */
	public void updatepwd(String newpwd){
		// A new MyUser with no fields set here is sent as the update for the current user's object
		// id.
		MyUser newUser = new MyUser();
		BmobUser bmobUser = BmobUser.getCurrentUser(ForgetPasswordActivity.this);
		if(bmobUser == null){//未登录时没有可更新的用户
			return;
		}
		// The callback only shows a toast; restpassword stores the password and calls finish
		// without waiting for it.
		newUser.update(ForgetPasswordActivity.this, bmobUser.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				Toast.makeText(getApplicationContext(), "密码重置成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(getApplicationContext(), "密码重置失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
