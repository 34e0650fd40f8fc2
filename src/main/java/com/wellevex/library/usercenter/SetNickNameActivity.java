/*
 * Edits the user's nickname, kept under key "nickname" in the private "seatinfo" preferences.
 * onCreate loads the stored value into the text field, and the save button writes the field back
 * and closes the screen. Leaving by the back image or by the hardware back key compares the field
 * with the stored value. If they match, the activity simply finishes; if not, a dialog asks
 * whether to save first. Both exit paths build the same dialog and share the save and exit fields.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.R;

/**
 * 设置昵称界面
 * 
 * 
 */
public class SetNickNameActivity extends Activity implements OnClickListener {

	private ImageView activity_setnickname_back;
	private EditText activity_setnickname_nickname;
	private TextView activity_setnickname_save;
	/**
	 * Reassigned each time a confirmation dialog is built, so they always refer to the buttons of
	 * the most recent dialog.
	 */
	private TextView save, exit;

	/**
	 * 方法描述：创建一个activity，指定一个布局文件，定义一个标签，增加imageview的监听器
	 * 
	 * @see SetNickNameActivity#onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setnickname);
		// The translucent status flag lets the layout draw under the status bar.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		activity_setnickname_back = (ImageView) findViewById(R.id.activity_setnickname_back);
		activity_setnickname_nickname = (EditText) findViewById(R.id.activity_setnickname_nickname);
		activity_setnickname_save = (TextView) findViewById(R.id.activity_setnickname_save);

		SharedPreferences sp = getSharedPreferences("seatinfo", MODE_PRIVATE);
		// When no nickname is stored the default is a single space, so the field starts as " "
		// rather than empty.
		String nick = sp.getString("nickname", " ");
		activity_setnickname_nickname.setText(nick);

		activity_setnickname_back.setOnClickListener(this);
		activity_setnickname_save.setOnClickListener(this);
	}

	/**
	 * 方法描述：设置控件点击事件
	 * 
	 * @param v控件
	 * @see SetNickNameActivity#onClick
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("seatinfo", MODE_PRIVATE);
		// Created on every click but used only on the save paths; it is final so the anonymous
		// dialog listeners can capture it.
		final Editor editor = sp.edit();
		switch (v.getId()) {
		case R.id.activity_setnickname_back:
			String nickname = sp.getString("nickname", " ");
			// Uses the same " " default as onCreate, so an untouched field with nothing stored
			// counts as unchanged and the screen closes without asking.
			if (activity_setnickname_nickname.getText().toString()
					.equals(nickname)) {
				SetNickNameActivity.this.finish();
			} else {
				final Dialog dialog = new Dialog(SetNickNameActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Not cancelable, so back or an outside tap cannot dismiss it; the user must
				// choose exit or save.
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.userinfoactivity_dialog);
				dialog.show();
				TextView dialog_text = (TextView) dialog
						.findViewById(R.id.dialog_text);
				dialog_text.setText("昵称已更改是否保存");
				exit = (TextView) dialog.findViewById(R.id.exit);
				save = (TextView) dialog.findViewById(R.id.save);
				exit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						SetNickNameActivity.this.finish();
					}
				});
				save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Reads the field when save is tapped, not when the dialog was built.
						editor.putString("nickname",
								activity_setnickname_nickname.getText()
										.toString());
						editor.commit();
						SetNickNameActivity.this.finish();
					}
				});
			}
			break;
		case R.id.activity_setnickname_save:
			// Stores the field as typed, including an empty string; nothing is checked before
			// writing.
			editor.putString("nickname", activity_setnickname_nickname
					.getText().toString());
			editor.commit();
			// The application context keeps the toast valid after this activity finishes on the
			// next line.
			Toast.makeText(getApplicationContext(), "保存昵称成功", Toast.LENGTH_SHORT).show();
			SetNickNameActivity.this.finish();
			break;
		}
	}

	/**
	 * 方法描述：对按键事件的重写
	 * 
	 * @param 键盘类型
	 *            ，事件
	 * @see SetNickNameActivity#onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SharedPreferences sp = getSharedPreferences("seatinfo", MODE_PRIVATE);
		final Editor editor = sp.edit();
		// Only the ACTION_DOWN of the back key is handled here; every other key goes to the
		// default handling below.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 昵称未更改时直接退出
			if (activity_setnickname_nickname.getText().toString()
					.equals(sp.getString("nickname", " "))) {
				SetNickNameActivity.this.finish();
				return true;
			}
			final Dialog dialog = new Dialog(SetNickNameActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.userinfoactivity_dialog);
			dialog.show();
			TextView dialog_text = (TextView) dialog
					.findViewById(R.id.dialog_text);
			dialog_text.setText("昵称已更改是否保存");
			exit = (TextView) dialog.findViewById(R.id.exit);
			save = (TextView) dialog.findViewById(R.id.save);
			exit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					SetNickNameActivity.this.finish();
				}
			});
			save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					editor.putString("nickname",
							activity_setnickname_nickname.getText().toString());
					editor.commit();
					SetNickNameActivity.this.finish();
				}
			});
			// The key is consumed even while the dialog is open, so the activity stays until the
			// user picks exit or save.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
