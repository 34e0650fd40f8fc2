package com.wellevex.library;

import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;

import com.wellevex.library.utils.TimeCount;

/**
 * 手机验证界面：验证码发出后发送按钮开始倒计时，失败时提示
 */
public class SendCodeListener extends RequestSMSCodeListener {

	private PhoneNumberVerifiedActivity activity;

	public SendCodeListener(PhoneNumberVerifiedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void done(Integer smsId, BmobException ex) {
		if (ex != null) {// 验证码发送失败
			Toast.makeText(activity.getApplicationContext(),
					"errorCode = " + ex.getErrorCode() + ",errorMsg = "
							+ ex.getLocalizedMessage() + smsId,
					Toast.LENGTH_SHORT).show();
		} else {
			TimeCount time = new TimeCount(60000, 1000, activity.sendCodeButton);
			time.start();
		}
	}
}
