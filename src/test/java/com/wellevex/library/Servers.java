package com.wellevex.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.seatview.ChooseSeatActivity;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.MyUser;
import com.wellevex.library.views.SeatTableView;

import cn.bmob.v3.listener.SaveListener;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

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

	/** The seat-server stand-in: it answers one request at a time, under its own lock, so none while a test holds it. */
	public static Object seatServer() {
		return seat;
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
		user.signUp(context, new SaveListener() {
			public void onSuccess() {
			}

			// 账号在进程内存里，同一 JVM 中先前的测试已注册过它：登录即可
			public void onFailure(int code, String msg) {
				user.login(context, new SaveListener() {
					public void onSuccess() {
					}

					public void onFailure(int code, String msg) {
						throw new AssertionError(msg);
					}
				});
			}
		});
		prefs().edit().putString("username", username).putString("password", password)
				.putString("school", school).putString("version", FirstLoadActivity.version).commit();
	}

	/** Starts the app as a logged-in user does: the splash (FirstLoadActivity) makes the tables and opens
	 * MainActivity, which downloads the rooms and limits; waits for that (not for the day table L<year>,
	 * which the splash goes on filling) and returns MainActivity. */
	public static MainActivity mainScreen() throws Exception {
		final FirstLoadActivity splash = Robolectric.buildActivity(FirstLoadActivity.class).setup().get();
		final LibraryDao dao = new LibraryDao(RuntimeEnvironment.getApplication());
		waitFor(() -> splash.isFinishing() && dao.tabIsExist("seat_sms") && dao.tabIsExist("mymark"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		waitFor(() -> prefs().getInt("limitetime", 0) > 0 && dao.findAllRoom().size() == 3 /* the seed's rooms */);
		return main;
	}

	/** Opens ChooseSeatActivity on a room (as a tap on a recommended room does) and waits until its seat map is
	 * downloaded, then draws it once (Robolectric draws nothing by itself; the view learns its seat width there). */
	public static ActivityController<ChooseSeatActivity> chooseSeat(String floor, String room) throws Exception {
		prefs().edit().putString("floor", floor).putString("room", room).commit();
		ActivityController<ChooseSeatActivity> controller = Robolectric.buildActivity(ChooseSeatActivity.class).setup();
		drawSeats(controller.get());
		return controller;
	}

	/** Waits until ChooseSeatActivity has (re)loaded its seat map, then draws it. */
	public static void drawSeats(ChooseSeatActivity activity) throws Exception {
		final SeatTableView view = (SeatTableView) activity.findViewById(R.id.seatviewcont);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && view.getRowSize() > 0);
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger on the seat map: down on cell (row, col), moved by (dx, dy) pixels, up. */
	public static void touch(ChooseSeatActivity activity, int row, int col, float dx, float dy) {
		SeatTableView view = (SeatTableView) activity.findViewById(R.id.seatviewcont);
		float w = view.getSeatWidth(), x = (col + 0.5f) * w, y = (row + 0.5f) * w;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0 || dy != 0) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Books seat (row, col) of a room as a user does (tap it, 确定) and waits until MySeatActivity is opened. */
	public static void book(String floor, String room, int row, int col) throws Exception {
		final ChooseSeatActivity activity = chooseSeat(floor, room).get();
		touch(activity, row, col, 0, 0);
		activity.findViewById(R.id.activity_chooseseat_makesure).performClick();
		waitFor(() -> activity.isFinishing() && shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName().equals(MySeatActivity.class.getName()));
	}

	/** The text of the QR code an ImageView shows, read as a scanner reads it (a pure code on the screen). */
	public static String qrCode(ImageView image) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** The library's QR scanner (a path of the seat-server stand-in) reads a code: checks that booking in. */
	public static String scan(String code) throws Exception {
		URL url = new URL(System.getProperty("seat.server") + "/library1/scan/index.php?code="
				+ URLEncoder.encode(code, "UTF-8"));
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Taps a button that asks first, taps the dialog's right-hand key (R.id.save), and waits until done holds. */
	public static void confirm(View button, Callable<Boolean> done) throws Exception {
		button.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		waitFor(done);
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
	}

	/** Runs the main looper and lets the app's threads work until the condition holds (at most 30 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
