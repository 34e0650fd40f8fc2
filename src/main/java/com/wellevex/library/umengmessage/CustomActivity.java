package com.wellevex.library.umengmessage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.wellevex.library.R;

import java.util.List;

/**
 * 方法描述：意见反馈界面，列出已发送的反馈，下方输入框发送新的反馈
 * 
 * @see CustomActivity
 */
public class CustomActivity extends Activity implements OnClickListener {
	private TextView activity_custom_back;// 返回键
	private ListView activity_custom_listview;// 已发送的反馈
	private EditText activity_custom_content;// 反馈输入框
	private Button activity_custom_send;// 发送按钮
	private FeedbackAgent agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		activity_custom_back = (TextView) findViewById(R.id.activity_custom_back);
		activity_custom_listview = (ListView) findViewById(R.id.activity_custom_listview);
		activity_custom_content = (EditText) findViewById(R.id.activity_custom_content);
		activity_custom_send = (Button) findViewById(R.id.activity_custom_send);
		activity_custom_back.setOnClickListener(this);
		activity_custom_send.setOnClickListener(this);
		agent = new FeedbackAgent(this);
		showReplies();
	}

	private void showReplies() {
		List<String> replies = agent.getReplies();
		activity_custom_listview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, replies));
		activity_custom_listview.setSelection(replies.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_custom_back:
			CustomActivity.this.finish();
			break;
		case R.id.activity_custom_send:
			String content = activity_custom_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "请输入反馈内容",
						Toast.LENGTH_SHORT).show();
			} else {
				agent.sendReply(content);
				activity_custom_content.setText("");
				showReplies();
				Toast.makeText(getApplicationContext(), "感谢您的反馈",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
