/*
 * Drives SettingActivity under Robolectric, using LoginActivityTest's static helpers to sign up,
 * fill fields, click and read the next started intent. One test walks the change-password screen
 * from a mismatched confirmation, through a wrong old password, to success. It then checks which
 * password still logs in. The other test logs out and checks that the current user and the saved
 * credentials are gone, that the open screens finish, and that a fresh launch routes to
 * LoginActivity.
 */
package com.wellevex.library;

import static com.wellevex.library.LoginActivityTest.click;
import static com.wellevex.library.LoginActivityTest.login;
import static com.wellevex.library.LoginActivityTest.next;
import static com.wellevex.library.LoginActivityTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellevex.library.usercenter.ResetPassWordActivity;
import com.wellevex.library.usercenter.SettingActivity;

import cn.bmob.v3.BmobUser;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from the settings screen: change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Runs after every test, failed or not, so servers a test started are stopped before the next
	 * one begins.
	 */
	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void changePasswordNeedsRightOldAndMatchingNew() throws Exception {
		// Signing up first gives the password screen an account whose old password is known.
		LoginActivityTest.signUp("13900000251", "old251", null);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.activity_setting_changepassword);
		// The reset screen is built from the intent the settings click recorded, so it receives
		// whatever extras SettingActivity put on it.
		ResetPassWordActivity reset = Robolectric.buildActivity(ResetPassWordActivity.class, next(setting)).setup().get();
		set(reset, R.id.activity_resetpwd_oldpwd, "old251");
		set(reset, R.id.activity_resetpwd_newpwd, "new251");
		set(reset, R.id.activity_resetpwd_makesurepwd, "new252");
		// The confirmation differs from the new password, so only the mismatch toast is expected.
		click(reset, R.id.activity_resetpwd_makesure);
		assertEquals("确认密码与新密码不一致请重新输入", ShadowToast.getTextOfLatestToast());
		set(reset, R.id.activity_resetpwd_oldpwd, "bad251");
		set(reset, R.id.activity_resetpwd_makesurepwd, "new251");
		// New and confirmation now match but the old password is wrong: the failure toast shows
		// and the screen stays open for another try.
		click(reset, R.id.activity_resetpwd_makesure);
		assertEquals("密码重置失败", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());

		set(reset, R.id.activity_resetpwd_oldpwd, "old251");
		// Only the old password is corrected; the other two fields keep their earlier values, and
		// this is enough for success, after which the screen finishes.
		click(reset, R.id.activity_resetpwd_makesure);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.isFinishing());
		assertEquals(0, LoginActivityTest.accountsWith("pwd", "new251")); // 服务器上不存明文密码
		// login returns the class name of the screen opened after signing in, or null when
		// refused: the old password must now be refused and the new one must reach
		// GuidViewActivity.
		assertNull(login("13900000251", "old251"));
		assertEquals(GuidViewActivity.class.getName(), login("13900000251", "new251"));
	}

	@Test
	public void logOutClearsUserAndStartLandsOnLogin() throws Exception {
		// A signed-in user with a school is needed so MainActivity comes up logged in.
		Servers.startSeat();
		Servers.login("13900000241", "pw241", LoginActivityTest.SCHOOL);
		// MainActivity is built first so the test can check that logging out from settings
		// finishes it as well as the settings screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.activity_setting_logout);
		assertNull(BmobUser.getCurrentUser(setting));
		// Neither saved credential key may remain after logout.
		assertFalse(Servers.prefs().contains("username") || Servers.prefs().contains("password"));
		assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());
		assertTrue(main.isFinishing() && setting.isFinishing());

		// The launcher decides where to go asynchronously, so the test polls until a start is
		// recorded before reading it.
		final FirstLoadActivity start = Robolectric.buildActivity(FirstLoadActivity.class).setup().get();
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(start).peekNextStartedActivity() != null;
			}
		});
		assertEquals(LoginActivity.class.getName(), next(start).getComponent().getClassName());
	}
}
