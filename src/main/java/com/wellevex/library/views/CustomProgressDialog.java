package com.wellevex.library.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局的进度对话框：同一时间只显示一个，登录和绑定教务网时使用
 */
public class CustomProgressDialog {
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String message) {
		// 先关掉上一个，避免叠加
		hideProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
