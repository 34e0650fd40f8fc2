package cn.bmob.v3;

import android.content.Context;

/**
 * Stand-in for the Bmob sign-in SDK's entry point: keeps the application key it is given.
 * The accounts and SMS codes live in process memory (BmobUser, BmobSMS).
 */
public class Bmob {

	static String appId;

	public static void initialize(Context context, String applicationId) {
		appId = applicationId;
	}
}
