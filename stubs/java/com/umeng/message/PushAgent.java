package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK: one agent per process; enable() only records that push is on.
 */
public class PushAgent {

	private static PushAgent instance;
	private boolean enabled = false;

	public static PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}
}
