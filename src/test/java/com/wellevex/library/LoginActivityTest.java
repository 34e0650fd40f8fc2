/*
 * Robolectric tests that drive the account screens by clicking views, then check toasts, the
 * started intents, the "seatinfo" preferences returned by Servers.prefs, and the current Bmob
 * user. SMS codes are read back from log lines tagged BmobSMS. Each test uses its own phone
 * numbers so that accounts created by earlier tests do not collide. The helpers at the end wrap
 * finding, clicking and typing into views.
 */
package com.wellevex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.library.usercenter.BindEAActivity;
import com.wellevex.library.utils.MyUser;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from the login screen: register, log in, forgot password, phone check, guide. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * The test expects the first row of the school chooser to carry this name, and signUp stores
	 * the same value.
	 */
	static final String SCHOOL = "南京审计学院";

	@Test
	public void registerWithSchoolAndSmsCodeOpensBinding() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.activity_login_regist);
		// next pops the intent the click started, and RegistActivity is built from it so its
		// extras arrive.
		ActivityController<RegistActivity> regCtl = Robolectric.buildActivity(RegistActivity.class, next(login)).setup();
		RegistActivity reg = regCtl.get();
		click(reg, R.id.activity_regist_regist);
		// An empty form is rejected with this toast.
		assertEquals("请输入正确的注册信息", ShadowToast.getTextOfLatestToast());

		click(reg, R.id.activity_regist_schoollayout);
		ChooseSchoolActivity choose = Robolectric.buildActivity(ChooseSchoolActivity.class, next(reg)).setup().get();
		shadowOf((ListView) choose.findViewById(R.id.activity_chooseschool_listview)).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.school_save).performClick();
		assertTrue(choose.isFinishing());
		// The registration screen is paused and resumed before the check, so the chosen school is
		// expected to show after resume.
		regCtl.pause().resume();
		assertEquals(SCHOOL, text(reg, R.id.activity_regist_schooltv));

		String phone = "13900000031";
		set(reg, R.id.activity_regist_username, phone);
		set(reg, R.id.activity_regist_password, "pw31");
		click(reg, R.id.activity_regist_getcode);
		idle(0);
		Button getcode = (Button) reg.findViewById(R.id.activity_regist_getcode);
		// The label reads 60 or 59 depending on whether the first countdown tick has run, and the
		// button stays unclickable throughout.
		assertTrue(getcode.getText().toString().matches("(59|60)秒"));
		assertFalse(getcode.isClickable());
		// Advancing the clock 61 s runs past the whole countdown.
		idle(61000);
		assertEquals("获取验证码", getcode.getText().toString());
		assertTrue(getcode.isClickable());

		String code = smsCode(phone);
		set(reg, R.id.activity_regist_code, wrong(code));
		click(reg, R.id.activity_regist_regist);
		idle(0);
		assertEquals("验证码不正确，请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());

		set(reg, R.id.activity_regist_code, code);
		click(reg, R.id.activity_regist_regist);
		idle(0);
		Intent bind = next(reg);
		assertEquals(BindEAActivity.class.getName(), bind.getComponent().getClassName());
		// A successful registration stores the phone as the username.
		assertEquals(phone, Servers.prefs().getString("username", null));
		BindEAActivity bindEA = Robolectric.buildActivity(BindEAActivity.class, bind).setup().get();
		// The binding screen offers the skip key and hides the back key. The test also expects
		// both account screens to finish.
		assertEquals(View.VISIBLE, bindEA.findViewById(R.id.activity_bindea_jump).getVisibility());
		assertEquals(View.GONE, bindEA.findViewById(R.id.activity_bindea_back).getVisibility());
		assertTrue(login.isFinishing() && reg.isFinishing());
		MyUser user = (MyUser) BmobUser.getCurrentUser(reg);
		assertEquals(SCHOOL, user.getSchool());
		// No account may hold the typed password in its "pwd" field.
		assertEquals(0, accountsWith("pwd", "pw31")); // 服务器上不存明文密码

		// 别人已注册的号码：注册被拒并告知，不进入绑定
		signUp("13900000032", "other32", "13900000032");
		// Built without an intent, because this screen is opened directly.
		reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		set(reg, R.id.activity_regist_username, "13900000032");
		set(reg, R.id.activity_regist_password, "pw32");
		click(reg, R.id.activity_regist_getcode);
		set(reg, R.id.activity_regist_code, smsCode("13900000032"));
		click(reg, R.id.activity_regist_regist);
		idle(0);
		assertEquals("注册失败，该号码可能已被注册", ShadowToast.getTextOfLatestToast());
		assertNull(next(reg));
	}

	@Test
	public void loginReadsSchoolBackAndOpensGuideOnce() throws Exception {
		// This account is registered without a phone number.
		signUp("13900000041", "right41", null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pwd = (EditText) login.findViewById(R.id.activity_login_password);
		// The eye icon switches the field to visible text, and a second tap switches it back to a
		// hidden password.
		click(login, R.id.activity_login_password_image);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		click(login, R.id.activity_login_password_image);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

		assertEquals(null, login("13900000041", "wrong"));
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		// The first successful login opens the guide. After the guide stores
		// FirstLoadActivity.version, the same login opens MainActivity.
		assertEquals(GuidViewActivity.class.getName(), login("13900000041", "right41"));
		assertEquals(SCHOOL, Servers.prefs().getString("school", null));
		assertEquals("right41", Servers.prefs().getString("password", null));

		GuidViewActivity guide = Robolectric.buildActivity(GuidViewActivity.class).setup().get();
		click(guide, R.id.activity_guidview_start);
		assertEquals(FirstLoadActivity.version, Servers.prefs().getString("version", null));
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), login("13900000041", "right41"));
	}

	@Test
	public void forgotPasswordSetsNewOneBySmsCode() throws Exception {
		String phone = "13900000051";
		signUp(phone, "old51", phone);
		// Logging out makes the reset run with no current user.
		BmobUser.logOut(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.activity_login_forgetpassword);
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next(login)).setup().get();
		// An empty form is rejected before any code is sent.
		click(forget, R.id.activity_forgetpassword_reset);
		assertEquals("请输入正确的请求信息", ShadowToast.getTextOfLatestToast());
		set(forget, R.id.activity_forgetpassword_username, phone);
		click(forget, R.id.activity_forgetpassword_getcode);
		set(forget, R.id.activity_forgetpassword_code, smsCode(phone));
		set(forget, R.id.activity_forgetpassword_newpassword, "new51");
		click(forget, R.id.activity_forgetpassword_reset);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(forget.isFinishing());
		// The new password replaces the stored one.
		assertEquals("new51", Servers.prefs().getString("password", null));

		assertEquals(null, login(phone, "old51"));
		assertTrue(login(phone, "new51") != null);
	}

	@Test
	public void phoneVerificationSendsAndChecksCode() throws Exception {
		Intent forgetpwd = new Intent().putExtra("forgetpwd", true);
		PhoneNumberVerifiedActivity forget = Robolectric.buildActivity(PhoneNumberVerifiedActivity.class, forgetpwd).setup().get();
		// The "forgetpwd" extra shows the hint, and back then leads to ForgetPasswordActivity.
		assertEquals(View.VISIBLE, forget.findViewById(R.id.forget_hint_view).getVisibility());
		click(forget, R.id.back_button);
		assertEquals(ForgetPasswordActivity.class.getName(), next(forget).getComponent().getClassName());

		String phone = "13900000061";
		// The stored username is expected to be prefilled in the phone field.
		Servers.prefs().edit().putString("username", phone).commit();
		PhoneNumberVerifiedActivity verify = Robolectric.buildActivity(PhoneNumberVerifiedActivity.class).setup().get();
		assertEquals(View.GONE, verify.findViewById(R.id.forget_hint_view).getVisibility());
		assertEquals(phone, text(verify, R.id.phone_number_edit));
		click(verify, R.id.send_code_button);
		idle(0);
		assertFalse(verify.findViewById(R.id.send_code_button).isClickable());
		set(verify, R.id.code_edit, wrong(smsCode(phone)));
		click(verify, R.id.verify_button);
		assertEquals("验证码不正确，请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(verify.isFinishing());
		set(verify, R.id.code_edit, smsCode(phone));
		click(verify, R.id.verify_button);
		assertTrue(verify.isFinishing());
		// A correct code writes the phone into the separate "appinfo" preferences under
		// code_success.
		assertEquals(phone, verify.getSharedPreferences("appinfo", Context.MODE_PRIVATE).getString("code_success", null));
	}

	/** Logs in on a new login screen; the class of the screen it opens, null when none. */
	static String login(String username, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(login, R.id.activity_login_username, username);
		set(login, R.id.activity_login_password, password);
		click(login, R.id.activity_login_login);
		idle(0);
		Intent next = shadowOf(login).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static void signUp(String username, String password, String phone) {
		MyUser user = new MyUser();
		user.setUsername(username);
		user.setPassword(password);
		user.setMobilePhoneNumber(phone);
		user.setSchool(SCHOOL);
		user.signUp(RuntimeEnvironment.getApplication(), new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
				// A failed sign-up fails the test with the server's message.
				throw new AssertionError(msg);
			}
		});
	}

	/** How many accounts of the sign-in stand-in have this value in this field. */
	static int accountsWith(String field, String value) {
		// found[0] is read as soon as findObjects returns. It stays 0 unless onSuccess ran before
		// then.
		final int[] found = { 0 };
		BmobQuery<MyUser> query = new BmobQuery<MyUser>();
		query.addWhereEqualTo(field, value);
		query.findObjects(RuntimeEnvironment.getApplication(), new FindListener<MyUser>() {
			public void onSuccess(List<MyUser> users) {
				found[0] = users.size();
			}

			public void onError(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		return found[0];
	}

	/** The last SMS code the sign-in stand-in sent to this phone. */
	static String smsCode(String phone) {
		String code = null;
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BmobSMS");
		for (ShadowLog.LogItem item : logs) {
			// The whole message must match. "code 123456 for 13900000031" yields "123456".
			Matcher m = Pattern.compile("code (\\d{6}) for " + phone).matcher(item.msg);
			if (m.matches()) {
				code = m.group(1);
			}
		}
		// The last match wins. The result is null if no code was logged for this phone.
		return code;
	}

	static String wrong(String code) {
		// Only the first digit changes: a leading 1 becomes 0 and anything else becomes 1.
		// "123456" becomes "023456" and "523456" becomes "123456".
		return code.charAt(0) == '1' ? "0" + code.substring(1) : "1" + code.substring(1);
	}

	static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// intent or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void set(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle(long ms) {
		// The looper clock advances by ms, running each task that falls due. idle(0) runs only
		// what is due now.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
