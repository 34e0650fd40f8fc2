package com.wellevex.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -B test -Dtest=StartApp`. Brings the stand-in servers up, launches the launcher
 * activity under Robolectric, lets the splash run its course and writes a PNG of each screen it shows
 * to target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Servers.startSeat();
		Servers.startPortal();
		File screens = new File("target/screens");
		screens.mkdirs();
		final Activity[] current = {Robolectric.buildActivity(FirstLoadActivity.class).setup().get()};
		for (int n = 1; current[0] != null; n++) {
			save(current[0], new File(screens, n + "-" + current[0].getClass().getSimpleName() + ".png"));
			final Intent[] next = new Intent[1];
			try {
				Servers.waitFor(new Callable<Boolean>() {
					public Boolean call() {
						next[0] = shadowOf(current[0]).getNextStartedActivity();
						return next[0] != null;
					}
				});
			} catch (AssertionError stays) {
				break;
			}
			current[0] = Robolectric.buildActivity(
					Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		}
		Servers.stop();
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
	}
}
