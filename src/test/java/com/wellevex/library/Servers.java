package com.wellevex.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellevex.library.utils.MyUser;

import cn.bmob.v3.listener.SaveListener;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.PortalServer;
import stubs.SeatServer;

/** Test helper: the stand-in servers, a user logged in as LoginActivity leaves one, and waiting. */
public final class Servers {
	public static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));
	private static SeatServer seat;
	private static PortalServer portal;

	/** Starts the seat server at the seat.server address, from the seed data with these lines (key=value) replaced. */
	public static void startSeat(String... settings) throws Exception {
		stop();
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(STUBS, "seat-server.txt").toPath(), StandardCharsets.UTF_8)) {
			for (String setting : settings) {
				if (line.startsWith(setting.substring(0, setting.indexOf('=') + 1))) {
					line = setting;
				}
			}
			lines.add(line);
		}
		File data = File.createTempFile("seat-server", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), lines, StandardCharsets.UTF_8);
		seat = SeatServer.start(URI.create(System.getProperty("seat.server")).getPort(), data);
	}

	/** Starts the school-portal stand-in on port 80, where the portals' host names lead (stubs/hosts). */
	public static void startPortal() throws Exception {
		portal = PortalServer.start(80, new File(STUBS, "portal-accounts.txt"));
	}

	public static void stop() {
		if (seat != null) {
			seat.stop();
			seat = null;
		}
		if (portal != null) {
			portal.stop();
			portal = null;
		}
	}

	/** Signs a user up with the sign-in stand-in and stores what LoginActivity stores after a login. */
	public static void login(String username, String password, String school) {
		final Context context = RuntimeEnvironment.getApplication();
		final MyUser user = new MyUser();
		user.setUsername(username);
		user.setPassword(password);
		user.setSchool(school);
		final SaveListener done = new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		};
		user.signUp(context, new SaveListener() {
			public void onSuccess() {
			}

			// 账号在进程内存里，同一 JVM 中先前的测试已注册过它：登录
			public void onFailure(int code, String msg) {
				user.login(context, done);
			}
		});
		prefs().edit().putString("username", username).putString("password", password)
				.putString("school", school).putString("version", FirstLoadActivity.version).commit();
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
	}

	/** Runs the main looper and lets the app's threads work until the condition holds (at most 10 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
