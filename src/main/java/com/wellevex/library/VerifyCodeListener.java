package com.wellevex.library;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.VerifySMSCodeListener;

/**
 * 手机验证界面：验证码正确时把验证过的手机号记入 appinfo（code_success）并关闭界面，不正确时提示
 */
public class VerifyCodeListener extends VerifySMSCodeListener {

	private PhoneNumberVerifiedActivity activity;
	private SharedPreferences sp;

	public VerifyCodeListener(PhoneNumberVerifiedActivity activity, SharedPreferences sp) {
		this.activity = activity;
		this.sp = sp;
	}

	@Override
	public void done(BmobException ex) {
		if (ex == null) {
			EditText phoneEdit = (EditText) activity.findViewById(R.id.phone_number_edit);
			Editor editor = sp.edit();
			editor.putString("code_success", phoneEdit.getText().toString());
			editor.commit();
			activity.finish();
		} else {
			Toast.makeText(activity.getApplicationContext(),
					"验证码不正确，请输入正确的验证码", Toast.LENGTH_SHORT).show();
		}
	}
}
