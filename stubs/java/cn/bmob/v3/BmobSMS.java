package cn.bmob.v3;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

/**
 * Stand-in for the Bmob SMS service. A request makes a random 6-digit code for the number
 * (replacing any earlier one) and, in place of the SMS, logs it with tag "BmobSMS" (android.util.Log)
 * and on System.out, as "code 123456 for 13800000000" ("BmobSMS: code ..." on System.out).
 * A wrong code is error 207.
 */
public class BmobSMS {

	private static final String TAG = "BmobSMS";
	// 手机号 -> 最近发出的验证码
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();
	private static int lastSmsId = 0;

	public static void requestSMSCode(Context context, String phone, String template,
			RequestSMSCodeListener listener) {
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		codes.put(phone, code);
		lastSmsId++;
		// 短信的替身：写到日志
		String line = "code " + code + " for " + phone;
		Log.i(TAG, line);
		System.out.println(TAG + ": " + line);
		listener.done(lastSmsId, null);
	}

	public static void verifySmsCode(Context context, String phone, String code,
			VerifySMSCodeListener listener) {
		if (code != null && code.equals(codes.get(phone))) {
			listener.done(null);
		} else {
			listener.done(new BmobException(207, "code error."));
		}
	}

	// 验证码是发给哪个手机号的，没有时为null
	static String phoneOf(String code) {
		for (Map.Entry<String, String> e : codes.entrySet()) {
			if (e.getValue().equals(code)) {
				return e.getKey();
			}
		}
		return null;
	}
}
