package com.wellevex.library.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.wellevex.library.R;

/**
 * 方法描述：通用网页界面，标题栏显示传入的"title"，网页加载传入的"url"
 * 
 * @see BaseWebActivity
 */
public class BaseWebActivity extends Activity implements OnClickListener {
	private TextView activity_basewebview_back;// 返回键
	private TextView activity_basewebview_title;// 标题
	private WebView activity_basewebview_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basewebview);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		activity_basewebview_back = (TextView) findViewById(R.id.activity_basewebview_back);
		activity_basewebview_title = (TextView) findViewById(R.id.activity_basewebview_title);
		activity_basewebview_webview = (WebView) findViewById(R.id.activity_basewebview_webview);
		activity_basewebview_back.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");
		String url = bundle.getString("url");
		activity_basewebview_title.setText(title);
		activity_basewebview_webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面内打开，不跳到浏览器
		activity_basewebview_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		activity_basewebview_webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_basewebview_back:
			BaseWebActivity.this.finish();
			break;
		}
	}
}
