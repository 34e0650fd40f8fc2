package com.wellevex.library.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.library.GuidViewActivity;
import com.wellevex.library.LoginActivity;
import com.wellevex.library.R;
import com.wellevex.library.RegistActivity;
import com.wellevex.library.Servers;
import com.wellevex.library.utils.JsoupAnalytical;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	/**
	 * Preferences handed out by Servers after login; tests seed values into them before building
	 * an activity and read them back to check what was saved.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		// The school given here is what the info page later shows as the school, as the first test
		// asserts.
		Servers.login("1301010101", "secret", "南京审计学院");
		sp = Servers.prefs();
		Servers.startPortal();
	}

	@After
	public void tearDown() {
		// Pairs with startPortal in setUp, so each test starts and stops its own portal.
		Servers.stop();
	}

	@Test
	public void profileEditsAreKeptAndShownOnReturn() throws Exception {
		sp.edit().putString("name", "王小明").putString("department", "会计学院").putString("professional", "会计学").commit();
		ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
		assertEquals("王小明", text(info.get(), R.id.activity_userinfo_name));
		assertEquals("南京审计学院", text(info.get(), R.id.activity_userinfo_school));
		assertEquals("会计学院", text(info.get(), R.id.activity_userinfo_department));
		assertEquals("会计学", text(info.get(), R.id.activity_userinfo_professional));
		// With no nickname saved the page shows a placeholder text, and with no gender saved the
		// gender image has no drawable at all.
		assertEquals("暂无昵称", text(info.get(), R.id.activity_userinfo_nickname));
		assertNull(((ImageView) info.get().findViewById(R.id.activity_userinfo_genderimage)).getDrawable());
		SetMyInfoActivity set = open(info.get(), R.id.activity_userinfo_setting, SetMyInfoActivity.class);

		// 昵称：改了不保存就退出有提示；选“退出”不存，选“保存”才存
		SetNickNameActivity nick = open(set, R.id.activity_setmyinfo_nicknamelayout, SetNickNameActivity.class);
		((EditText) nick.findViewById(R.id.activity_setnickname_nickname)).setText("小明");
		nick.findViewById(R.id.activity_setnickname_back).performClick();
		// Leaving with an edited, unsaved nickname opens a confirmation dialog instead of
		// finishing at once.
		assertEquals("昵称已更改是否保存", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertTrue(nick.isFinishing());
		// Choosing exit finishes the screen without writing, so the key is still absent.
		assertFalse(sp.contains("nickname"));
		nick = open(set, R.id.activity_setmyinfo_nicknamelayout, SetNickNameActivity.class);
		((EditText) nick.findViewById(R.id.activity_setnickname_nickname)).setText("小明");
		nick.findViewById(R.id.activity_setnickname_back).performClick();
		// Saving is not checked here; the new nickname is asserted on the info page after the
		// resume further down.
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		assertTrue(nick.isFinishing());

		// 性别
		set.findViewById(R.id.activity_setmyinfo_genderlayout).performClick();
		// Only the dialog choice is made here; the woman drawable is checked after the info page
		// resumes.
		ShadowDialog.getLatestDialog().findViewById(R.id.user_gender_woman).performClick();

		// 兴趣：最多五项，第六项被拒
		InterestingActivity interests = open(set, R.id.activity_setmyinfo_book, InterestingActivity.class);
		ListView list = (ListView) interests.findViewById(R.id.activity_interesting_listview);
		for (int i = 0; i < 6; i++) {
			// ListView only has child views for rows on screen, so the row is scrolled into view
			// before its checkbox is looked up.
			list.setSelection(i);
			// Lets the main looper run the layout pass that setSelection schedules; without it the
			// new rows may not exist yet.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Maps the adapter position to a child index, e.g. position 5 with first visible
			// position 2 is child 3.
			list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.interesting_item_checkbox).performClick();
		}
		assertEquals("选择超出上限", ShadowToast.getTextOfLatestToast());
		// The sixth click is refused, so its checkbox stays unchecked while the first five stay
		// chosen.
		assertFalse(((CheckBox) list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.interesting_item_checkbox)).isChecked());
		interests.findViewById(R.id.activity_interesting_makesure).performClick();
		assertEquals("心理学", sp.getString("书籍4", null));
		// The five picks are stored under keys ending 0 to 4, and nothing is written for a sixth.
		assertFalse(sp.contains("书籍5"));

		// 头像目录还不在：相机打不开、保存写不成，都有提示，不报成功
		set.findViewById(R.id.activity_setmyinfo_userimagelayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		assertEquals("打开相机失败", ShadowToast.getTextOfLatestToast());
		// A null here means the failed camera attempt started no activity at all.
		assertNull(shadowOf(set).getNextStartedActivity());
		set.findViewById(R.id.activity_myinfo_save).performClick();
		// Without the directory the save reports failure rather than success.
		assertEquals("保存头像失败", ShadowToast.getTextOfLatestToast());

		// 头像：相册取图、裁剪，退出时提示未保存，选“保存”写入 library/user/userimage.bmp
		new File(Environment.getExternalStorageDirectory(), "library/user").mkdirs(); // FirstLoadActivity.isDirExist 建的目录
		set.findViewById(R.id.activity_setmyinfo_userimagelayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The content URI is only passed along; the activity is expected to answer it by starting
		// a crop request.
		shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(set).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The cropped image comes back as a Bitmap in the "data" extra, here 150 by 150 pixels.
		shadowOf(set).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		File image = new File(Environment.getExternalStorageDirectory(), "library/user/userimage.bmp");
		// Receiving the crop result alone writes nothing to disk.
		assertFalse(image.exists());
		set.findViewById(R.id.activity_myinfo_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		assertTrue(set.isFinishing());
		// The file has been written only after choosing save in the back dialog.
		assertTrue(image.length() > 0);

		// The info activity is the one built at the start; these asserts pass only if it reloads
		// the saved values on resume rather than only when created.
		info.pause().resume();
		assertEquals("小明", text(info.get(), R.id.activity_userinfo_nickname));
		assertEquals(R.drawable.woman, shadowOf(((ImageView) info.get().findViewById(R.id.activity_userinfo_genderimage)).getDrawable()).getCreatedFromResId());
		// The first and fifth book slots show the first and fifth chosen interests, matching the
		// keys saved above.
		assertEquals("小说", text(info.get(), R.id.activity_mybook_tv0));
		assertEquals("心理学", text(info.get(), R.id.activity_mybook_tv4));
		// No music was chosen, so its first slot is empty.
		assertEquals("", text(info.get(), R.id.activity_mymusic_tv0));
		Bitmap shown = ((BitmapDrawable) ((ImageView) info.get().findViewById(R.id.activity_userinfo_userimage)).getDrawable()).getBitmap();
		// The avatar view must be loaded from the file just written, not from the bitmap held in
		// memory.
		assertEquals(image.getPath(), shadowOf(shown).getCreatedFromPath());
	}

	@Test
	public void bindingLogsInToTheSchoolPortalAndStoresTheStudent() throws Exception {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		SetMyInfoActivity set = open(info, R.id.activity_userinfo_setting, SetMyInfoActivity.class);
		// Before any binding the settings screen shows the unbound status.
		assertEquals("未绑定", text(set, R.id.activity_setmyinfo_jwbind));
		BindEAActivity bind = open(set, R.id.activity_setmyinfo_jwbindlayout, BindEAActivity.class);

		bind(bind, "1301010101", "");
		// An empty password is refused on the spot, so the toast is there without waiting.
		assertEquals("请输入正确的账号密码", ShadowToast.getTextOfLatestToast());
		bind(bind, "1301010101", "wrong");
		// A wrong password needs a round trip to the portal, so the toast appears later and has to
		// be awaited.
		waitForToast("账号或密码错误");
		// A failed login stores no student data.
		assertFalse(sp.contains("name"));
		bind(bind, "1301010101", "nau1234");
		Intent next = waitForStart(bind);
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		// A successful bind finishes the bind screen and both screens beneath it.
		assertTrue(bind.isFinishing() && info.isFinishing() && set.isFinishing());
		// Builds the info page from the very intent the bind screen started.
		UserInfoActivity shown = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
		assertEquals("王小明", text(shown, R.id.activity_userinfo_name));
		assertEquals("会计学院", text(shown, R.id.activity_userinfo_department));
		assertEquals("会计学", text(shown, R.id.activity_userinfo_professional));

		// 南京工程学院只能由存储的学校值到达；注册后绑定（jump），成功后进入引导页
		sp.edit().putString("school", "南京工程学院").commit();
		Robolectric.buildActivity(LoginActivity.class).setup();
		Robolectric.buildActivity(RegistActivity.class).setup();
		// Clears the static activity references left by the first part, so this bind starts with
		// no info or settings screen open.
		UserInfoActivity.activity_userinfo = null; // 新进程里注册后还没打开过资料页
		SetMyInfoActivity.activity_setinfo = null;
		bind = Robolectric.buildActivity(BindEAActivity.class, new Intent().putExtra("jump", true)).setup().get();
		// The stored school now picks the other portal, so the password that the first portal
		// accepted is refused here.
		bind(bind, "208130101", "nau1234");
		waitForToast("账号或密码错误");
		bind(bind, "208130101", "njit1234");
		// With the jump extra, success leads to the guide screen instead of the info page.
		assertEquals(GuidViewActivity.class.getName(), waitForStart(bind).getComponent().getClassName());
		assertEquals("张伟", sp.getString("name", null));
		assertEquals("计算机工程学院", sp.getString("department", null));
		assertEquals("软件工程", sp.getString("professional", null));
		// 个人信息页不是信息表（出错或会话过期的页面）：报失败，不抛出
		assertEquals(404, new JsoupAnalytical().saveStudentInfo(bind, "<html><body><table class=\"formlist\"></table></body></html>"));
		// A failed parse leaves the name stored by the successful bind in place.
		assertEquals("张伟", sp.getString("name", null));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view and builds the activity it starts. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		// Takes the next started intent off the queue, so consecutive opens each see their own; if
		// nothing was started the next line fails on null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void bind(BindEAActivity bind, String number, String password) {
		((EditText) bind.findViewById(R.id.activity_bindea_username)).setText(number);
		((EditText) bind.findViewById(R.id.activity_bindea_password)).setText(password);
		bind.findViewById(R.id.activity_bindea_bind).performClick();
	}

	private static void waitForToast(final String text) throws Exception {
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Clears the toast so a later wait for the same text cannot pass on this stale one, e.g.
		// the second "账号或密码错误" wait in the binding test.
		ShadowToast.reset();
	}

	private static Intent waitForStart(final Activity activity) throws Exception {
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Peeking leaves the intent queued so the line after the wait can still take it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}
}
