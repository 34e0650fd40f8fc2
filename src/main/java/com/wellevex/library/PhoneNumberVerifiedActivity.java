/*
 * Lets the user enter a phone number, request an SMS code for it through BmobSMS and then submit
 * that code for verification. onCreate reads the forgetpwd extra and prefills the number from the
 * seatinfo preferences. It also routes every button to onClick, which dispatches by view id to
 * sendSmsCode, verifyCode or the back handling. The results of both SMS calls go to listener
 * objects built with this activity. The forgetPwd flag decides whether the hint is shown and where
 * the back button leads.
 */
package com.wellevex.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;

import com.wellevex.library.utils.CommonHelper;

public class PhoneNumberVerifiedActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	CommonHelper helper;
	Button sendCodeButton;
	private Button verifyButton;
	private ImageView backButton;
	private TextView forgetHintView;
	
	/**
	 * Set once in onCreate from the forgetpwd extra. When true, the hint view is shown and back
	 * opens ForgetPasswordActivity instead of only closing this screen.
	 */
	Boolean forgetPwd = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// In forget-password mode, back starts ForgetPasswordActivity and then finishes this
			// activity, so this screen is not left underneath it.
			if(forgetPwd){
				Intent intent = new Intent(PhoneNumberVerifiedActivity.this,
						ForgetPasswordActivity.class);
				startActivity(intent);
				finish();
			}else{
				this.finish();
			}		
			break;
		case R.id.send_code_button:
			sendSmsCode();
			break;
		case R.id.verify_button:
			verifyCode();
		default:
			break;
		}		
	}
	
	private void sendSmsCode(){
		String phoneNumber = phoneEdit.getText().toString();
		// An empty number skips the network request and only shows a toast. Any non-empty text is
		// sent exactly as typed, with no format check, under a fixed template name.
		if (!TextUtils.isEmpty(phoneNumber)) {
			BmobSMS.requestSMSCode(PhoneNumberVerifiedActivity.this, phoneNumber, "注册模板", new SendCodeListener(PhoneNumberVerifiedActivity.this));				
		}else{
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void verifyCode() {
		// In this method the appinfo preferences are used only by being handed to the verify
		// listener.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("appinfo", Context.MODE_PRIVATE);
		
		String phoneNumber = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		
		// If the phone or code field is empty, a toast is shown and no verify request is made.
		if (TextUtils.isEmpty(phoneNumber) | TextUtils.isEmpty(code) | TextUtils.isEmpty(code)) {
			Toast.makeText(getApplicationContext(), "请输入正确的注册内容1", Toast.LENGTH_SHORT).show();
		}else{
			BmobSMS.verifySmsCode(PhoneNumberVerifiedActivity.this, phoneNumber, code, new VerifyCodeListener(PhoneNumberVerifiedActivity.this, sp));			
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_number_verify);

		// Without extras the flag keeps its default of false. Bundle.getBoolean also yields false
		// when the key is missing.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			forgetPwd = bundle.getBoolean("forgetpwd");
		}
		
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
				"seatinfo", Context.MODE_PRIVATE);
		
		// The value stored under username is treated as the phone number and put into the phone
		// field below.
		String user_id = sharedPreferences.getString("username", null);
		
		forgetHintView = (TextView) findViewById(R.id.forget_hint_view);
		if (forgetPwd) {				
			forgetHintView.setVisibility(View.VISIBLE);
		}else{
			forgetHintView.setVisibility(View.GONE);
		}
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		phoneEdit = (EditText) findViewById(R.id.phone_number_edit);	
		phoneEdit.setText(user_id);
		codeEdit = (EditText) findViewById(R.id.code_edit);
		sendCodeButton = (Button) findViewById(R.id.send_code_button);	
		verifyButton = (Button) findViewById(R.id.verify_button);
		sendCodeButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);

	}

}
