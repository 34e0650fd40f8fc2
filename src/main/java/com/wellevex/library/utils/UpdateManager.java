package com.wellevex.library.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并打开系统安装界面。
 * 文件存到 SD卡/library/ 下，文件名取下载链接的最后一段。
 */
public class UpdateManager {
	private Context context;
	private String link;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String link) {
		this.context = context;
		this.link = link;
	}

	// 开始下载，带进度条
	public void checkUpdateInfo() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			public void run() {
				final File apk = download();
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (apk != null) {
							install(apk);
						} else {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		}.start();
	}

	// 下载到本地，失败返回null
	private File download() {
		HttpURLConnection conn = null;
		try {
			String name = link.substring(link.lastIndexOf('/') + 1);
			File dir = new File(Environment.getExternalStorageDirectory(),
					"library");
			dir.mkdirs();
			File apk = new File(dir, name);
			conn = (HttpURLConnection) new URL(link).openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != 200) {
				return null;
			}
			int total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[4096];
				int len;
				int count = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					count += len;
					if (total > 0) {
						final int progress = (int) (count * 100L / total);
						handler.post(new Runnable() {
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
				}
			} finally {
				fos.close();
				is.close();
			}
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 打开系统安装界面
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
