package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's framework: only records whether it was started; the sharing itself is
 * done by OnekeyShare through Android's share chooser.
 */
public class ShareSDK {

	private static boolean started = false;

	public static void initSDK(Context context) {
		started = true;
	}

	public static void stopSDK(Context context) {
		started = false;
	}
}
