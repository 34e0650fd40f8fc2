/*
 * Changes the signed-in user's password in two chained Bmob calls. onClick checks that all three
 * fields are filled in and that the new password matches the confirmation. It then calls reset,
 * which asks Bmob to change the current user's password. When that succeeds, updatepwd sends an
 * update of a MyUser object keyed by the current user's objectId. The screen closes only after
 * both calls succeed. A failure at either step shows a failure toast and leaves the screen open.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.wellevex.library.R;
import com.wellevex.library.utils.MyUser;

/**
 * 修改密码界面
 */
public class ResetPassWordActivity extends Activity implements View.OnClickListener {
	private EditText activity_resetpwd_oldpwd,activity_resetpwd_newpwd,activity_resetpwd_makesurepwd;
	private Button activity_resetpwd_makesure;
	private ImageView activity_resetpwd_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_resetpassword);
		this.getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
		this.init();
	}
	
	public void init(){
		this.activity_resetpwd_back=(ImageView)findViewById(R.id.activity_resetpwd_back);
		this.activity_resetpwd_oldpwd=(EditText)findViewById(R.id.activity_resetpwd_oldpwd);
		this.activity_resetpwd_newpwd=(EditText)findViewById(R.id.activity_resetpwd_newpwd);
		this.activity_resetpwd_makesurepwd=(EditText)findViewById(R.id.activity_resetpwd_makesurepwd);
		this.activity_resetpwd_makesure=(Button)findViewById(R.id.activity_resetpwd_makesure);
		
		this.activity_resetpwd_back.setOnClickListener(this);
		this.activity_resetpwd_makesure.setOnClickListener(this);
	}
	/**
	 * newpwd is final so the anonymous listener can capture it and pass it on to the second step.
	 */
	public void reset(String  oldpwd,final String newpwd){
		BmobUser.updateCurrentUserPassword(getApplicationContext(),oldpwd, newpwd, new UpdateListener() {

			@Override
			public void onSuccess() {
				updatepwd(newpwd);
			}
			
			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(getApplicationContext(), "密码重置失败",Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Runs only from the first call's success callback, so it assumes a current user exists; a
	 * null from getCurrentUser would throw at getObjectId.
	 */
	public void updatepwd(final String newpwd){
		MyUser newUser=new MyUser();
		BmobUser bmobUser = BmobUser.getCurrentUser(ResetPassWordActivity.this);
		// No fields are set on newUser here, so the update carries only what MyUser holds by
		// default, addressed by the current user's objectId.
		newUser.update(ResetPassWordActivity.this, bmobUser.getObjectId(), new UpdateListener() {
		    @Override
		    public void onSuccess() {
		    	Toast.makeText(getApplicationContext(), "密码重置成功",Toast.LENGTH_SHORT).show();
	    		ResetPassWordActivity.this.finish();
		    }

			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(getApplicationContext(), "密码重置失败",Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_resetpwd_back:
				finish();
				break;
			case R.id.activity_resetpwd_makesure:
				String oldpwd=this.activity_resetpwd_oldpwd.getText().toString().trim();
				String newpwd=this.activity_resetpwd_newpwd.getText().toString().trim();
				String makesure=this.activity_resetpwd_makesurepwd.getText().toString().trim();
				// Values are trimmed first, so whitespace-only input counts as empty. Emptiness is
				// checked before matching: "abc" with an empty confirmation shows the fill-in
				// message, not the mismatch message.
				if(!oldpwd.isEmpty()&&!newpwd.isEmpty()&&!makesure.isEmpty()){
					if(newpwd.equals(makesure)){
						this.reset(oldpwd, newpwd);
						
					}else{
						Toast.makeText(getApplicationContext(), "确认密码与新密码不一致请重新输入",Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "请输入正确的重置信息",Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
		
	}
	

}
