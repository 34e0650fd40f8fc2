/*
 * Checks the new-version path of FirstLoadActivity and the download that follows. Before each test
 * the seat server is started with version values of 2.0, a school is stored and any Bmob user is
 * logged out. The dialog helper polls until the latest showing dialog carries a given text.
 * assertInstallerStarted polls until an activity start is recorded, then checks it is a
 * package-install view of the downloaded file. One test covers Wi-Fi, where the first confirm
 * downloads at once and one outdated table is dropped. The other covers mobile data, which asks a
 * second time, and the "later" button, which goes to LoginActivity.
 */
package com.wellevex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.wellevex.library.utils.LibraryDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The new-version dialog of FirstLoadActivity and UpdateManager's download and installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * Robolectric's application context, shared by the DAO, the connectivity service and the
	 * logout.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The server answers with these values: androd_version makes startup see a newer app, and
		// chi_eng_updata is the key whose change drops the roomnames table in the Wi-Fi test.
		Servers.startSeat("androd_version=2.0", "chi_eng_updata=2.0");
		Servers.prefs().edit().putString("school", "南京审计学院").commit();
		// No user is signed in, so declining the update leads to LoginActivity.
		BmobUser.logOut(app);
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	@Test
	public void updateOnWifiDropsChangedTableThenInstallsDownload() throws Exception {
		LibraryDao dao = new LibraryDao(app);
		// Both tables are created empty beforehand so the test can tell which one the update check
		// drops.
		dao.createTable("create table roomnames (id integer primary key)");
		dao.createTable("create table recommendroomnames (id integer primary key)");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network set to connected Wi-Fi, the first dialog's update button starts
		// the download without the mobile-data question.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity activity = Robolectric.buildActivity(FirstLoadActivity.class).setup().get();
		Dialog dialog = dialog("发现新版本，请更新享受更完美的应用体验");
		// chi_eng_updata changed: its table is dropped; sug_room_updata did not: its table stays
		assertFalse(dao.tabIsExist("roomnames"));
		assertTrue(dao.tabIsExist("recommendroomnames"));
		assertEquals("2.0", Servers.prefs().getString("chi_eng_updata", null));
		// R.id.save is the confirming button of the dialog layout.
		dialog.findViewById(R.id.save).performClick();
		assertInstallerStarted(activity);
	}

	@Test
	public void onMobileDataUpdateAsksFirstAndLaterGoesToLogin() throws Exception {
		Activity activity = Robolectric.buildActivity(FirstLoadActivity.class).setup().get();
		// Without this test setting Wi-Fi, the first confirm opens a second dialog instead of
		// downloading.
		dialog("发现新版本，请更新享受更完美的应用体验").findViewById(R.id.save).performClick();
		Dialog confirm = dialog("当前网络为移动数据，更新可能会产生额外的数据费用，是否现在更新？");
		// Nothing has started yet: the download waits for the second confirmation.
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
		confirm.findViewById(R.id.save).performClick();
		assertInstallerStarted(activity);

		// A second launch in the same test shows the dialog again, this time to decline it.
		activity = Robolectric.buildActivity(FirstLoadActivity.class).setup().get();
		TextView later = (TextView) dialog("发现新版本，请更新享受更完美的应用体验").findViewById(R.id.exit);
		assertEquals("下次吧", later.getText().toString());
		later.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Polls until the latest dialog is showing with this exact dialog_text; matching the text
	 * tells the new-version dialog from the mobile-data one, which uses the same button ids.
	 */
	private static Dialog dialog(final String text) throws Exception {
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing()
						&& text.equals(((TextView) d.findViewById(R.id.dialog_text)).getText().toString());
			}
		});
		// Read again after the wait, because waitFor only reports that the condition held.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Waits for any recorded start, then consumes it with getNextStartedActivity. It checks that
	 * the start is an ACTION_VIEW install of library/woqu.apk under external storage, and that the
	 * file's bytes are what the server serves for version 2.0.
	 */
	private static void assertInstallerStarted(final Activity activity) throws Exception {
		Servers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "library/woqu.apk"), apk);
		assertEquals("stand-in update package, version 2.0\n",
				new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}
}
