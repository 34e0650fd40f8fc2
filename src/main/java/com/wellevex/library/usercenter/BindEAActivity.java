/*
 * Lets the user bind a school academic-system account: it checks the entered credentials against
 * the login site of the school saved in preferences, stores the returned student information, and
 * then moves on. onClick dispatches the buttons, and the bind button picks getinfo_NS or
 * getinfo_NJIT by school. Each of those shows a progress dialog and does the network work on a new
 * thread. The worker threads never touch views; they send a CHANGEUI code to myHandler, which
 * hides the dialog and then shows a toast or navigates. The "jump" extra from the launching Intent
 * decides whether binding may be skipped and where success leads.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.GuidViewActivity;
import com.wellevex.library.LoginActivity;
import com.wellevex.library.R;
import com.wellevex.library.RegistActivity;
import com.wellevex.library.utils.JsoupAnalytical;
import com.wellevex.library.utils.Utils;
import com.wellevex.library.views.CustomProgressDialog;
import com.wellevex.library.webservice.WebService;

public class BindEAActivity extends Activity implements OnClickListener {
	/**
	 * Message codes sent from the worker threads to myHandler: 0 bad credentials, 1 success, 2
	 * server error, 3 personal info could not be read, 4 unexpected page from the server.
	 */
	protected static final int CHANGEUI0 = 0;
	protected static final int CHANGEUI1 = 1;
	protected static final int CHANGEUI2 = 2;
	protected static final int CHANGEUI3 = 3;
	protected static final int CHANGEUI4 = 4;
	private Button activity_bindea_bind;
	private TextView activity_bindea_jump;
	private TextView activity_bindea_attention;
	private EditText activity_bindea_username;
	private EditText activity_bindea_password;
	private ImageView activity_bindea_image;
	private ImageView activity_bindea_back;
	/**
	 * Password visibility state toggled by the eye image: 0 masked, 1 shown.
	 */
	private int FLAG = 0;
	private String username;
	private String password;
	private JsoupAnalytical jsoupAnalytical;
	/**
	 * Read from the launching Intent; true means binding can be skipped and success goes to
	 * GuidViewActivity instead of UserInfoActivity.
	 */
	private Boolean jump = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jump = this.getIntent().getExtras().getBoolean("jump");

		setContentView(R.layout.activity_bindeaactivity);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		init();
	}

	public void init() {
		activity_bindea_bind = (Button) findViewById(R.id.activity_bindea_bind);
		activity_bindea_jump = (TextView) findViewById(R.id.activity_bindea_jump);
		activity_bindea_attention = (TextView) findViewById(R.id.activity_bindea_attention);
		activity_bindea_username = (EditText) findViewById(R.id.activity_bindea_username);
		activity_bindea_password = (EditText) findViewById(R.id.activity_bindea_password);
		activity_bindea_image = (ImageView) findViewById(R.id.activity_bindea_image);
		activity_bindea_back = (ImageView) findViewById(R.id.activity_bindea_back);

		activity_bindea_bind.setOnClickListener(this);
		activity_bindea_image.setOnClickListener(this);
		activity_bindea_back.setOnClickListener(this);

		// Only the skippable flow shows the skip link and its notice and hides the back arrow;
		// otherwise the link gets no click listener and stays hidden.
		if (jump) {  //可以跳过
			//已经进入了主界面，所以结束前面的activity
			LoginActivity.instance.finish();
			RegistActivity.instance.finish();
			activity_bindea_jump.setOnClickListener(this);
			activity_bindea_jump.setVisibility(View.VISIBLE);
			activity_bindea_attention.setVisibility(View.VISIBLE);
			activity_bindea_back.setVisibility(View.GONE);
		} else {  //无法跳过
			activity_bindea_jump.setVisibility(View.GONE);
			activity_bindea_attention.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		final SharedPreferences seatinfo = getSharedPreferences("seatinfo", Activity.MODE_PRIVATE);
		final WebService webservice=new WebService();
		switch (v.getId()) {
		case R.id.activity_bindea_back:
			this.finish();
			break;
		// Skipping still fetches binder info on a background thread, without waiting for it,
		// before opening GuidViewActivity and closing this screen.
		case R.id.activity_bindea_jump:
			new Thread(){
				@Override
				public void run() {
					webservice.getBinderinfo(getApplicationContext());
				}
			}.start();
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), GuidViewActivity.class);
			this.startActivity(intent);
			this.finish();
			break;
		case R.id.activity_bindea_image:
			// FLAG alternates 0 → 1 → 0, so each tap flips the field between visible text and
			// masked password input and swaps the icon to match.
			if (FLAG == 0) {
				activity_bindea_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				activity_bindea_image.setImageDrawable(getResources()
						.getDrawable(R.drawable.visible));
				FLAG++;
			} else if (FLAG == 1) {
				activity_bindea_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				activity_bindea_image.setImageDrawable(getResources()
						.getDrawable(R.drawable.unvisible));
				FLAG--;
			}
			break;
		case R.id.activity_bindea_bind:
			
			// An empty username or password only shows a toast; no request is made.
			if (TextUtils.isEmpty(activity_bindea_username.getText())|| TextUtils.isEmpty(activity_bindea_password.getText())) {
				Toast.makeText(this, "请输入正确的账号密码", Toast.LENGTH_SHORT).show();
			}else{
				// The school name saved under "school" in seatinfo selects the login flow; any
				// other school name leads to no request.
				String school=seatinfo.getString("school", null);
				if(school.equals("南京审计学院")){
					getinfo_NS();
				}else if (school.equals("南京工程学院")) {
					getinfo_NJIT();
				}
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * change views; every branch hides the progress dialog shown before the worker thread started.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGEUI0: //账号或密码错误
				Toast.makeText(getApplicationContext(), "账号或密码错误", Toast.LENGTH_SHORT).show();
				CustomProgressDialog.hideProgressDialog();
				break;
			// On success with jump, the guide screen opens; otherwise the existing
			// UserInfoActivity and SetMyInfoActivity instances are finished and a new
			// UserInfoActivity is started.
			case CHANGEUI1:
				CustomProgressDialog.hideProgressDialog();
				Intent intent=new Intent();
				if(jump){
					intent.setClass(getApplicationContext(), GuidViewActivity.class);
				}else{
					intent.setClass(getApplicationContext(), UserInfoActivity.class);
					UserInfoActivity.activity_userinfo.finish();
					SetMyInfoActivity.activity_setinfo.finish();
				}
				startActivity(intent);
				finish();
				break;
			case CHANGEUI2: //服务器错误
				Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
				CustomProgressDialog.hideProgressDialog();
				break;
			case CHANGEUI3: //认证失败，返回为空
				Toast.makeText(getApplicationContext(), "获取个人信息错误", Toast.LENGTH_SHORT).show();
				CustomProgressDialog.hideProgressDialog();
				break;
			case CHANGEUI4: //返回html文件，所以服务器有问题
				Toast.makeText(getApplicationContext(), "服务器首页错误", Toast.LENGTH_SHORT).show();
				CustomProgressDialog.hideProgressDialog();
				break;
			}
		}
	};

	/**
	 * Logs in through WebService.getmainhtml and interprets its string result: "200" is a bad
	 * password, more than 100 characters is the main page, "erro" is a server failure, "0" is an
	 * empty response, and anything else is an error page. The student id is appended to the main
	 * page URL.
	 */
	private void getinfo_NJIT() {
		username = activity_bindea_username.getText().toString().trim();
		password = activity_bindea_password.getText().toString().trim();
		final String mainUrl = "http://jwxt.njit.edu.cn/xs_main.aspx?xh="+ username;
		// 看一下有无网络
		Utils utils = new Utils();
		// Without a network connection only a toast is shown and no thread starts.
		if (utils.isNetworkConnected(getApplicationContext())) {
			CustomProgressDialog.showProgressDialog(this, "绑定教务网中...");
			new Thread() {
				public void run() {
					WebService webService = new WebService();
					jsoupAnalytical = new JsoupAnalytical();
					// 得到原始文档
					String mainhtml = webService.getmainhtml(username, password,"http://jwxt.njit.edu.cn/default2.aspx", mainUrl);
					if (mainhtml .equals("200") ) { //密码错误
						Message msg = new Message();
						msg.what = CHANGEUI0;
						myHandler.sendMessage(msg);
					}else if (mainhtml.length() > 100) { 
						//拿到用户信息网页，准备保存
						String studentinfo_url = jsoupAnalytical.getUserInfoUrl(mainhtml);// 得到个人信息地址
						// 根据获取的个人信息地址获取的邮箱和头像等
						String student_info = WebService.student_info(username,password,"http://jwxt.njit.edu.cn/default2.aspx", mainUrl,studentinfo_url);
						// The personal info URL is pulled from the main page and fetched. A
						// non-null page that saveStudentInfo does not accept with 200 turns
						// success into CHANGEUI3, while a null page leaves CHANGEUI1.
						Message msg = new Message();
						msg.what = CHANGEUI1;
						if(student_info!=null && jsoupAnalytical.saveStudentInfo(getApplicationContext(),student_info)!=200){
							msg.what = CHANGEUI3; //个人信息页读不出
						}
						myHandler.sendMessage(msg);
					} else if (mainhtml.equals("erro")) { // 服务器访问出错
						Message msg = new Message();
						msg.what = CHANGEUI2;
						myHandler.sendMessage(msg);
					} else if (mainhtml.equals("0")) { // 认证信息出错，无返回，可能是服务器问题
						Message msg = new Message();
						msg.what = CHANGEUI3;
						myHandler.sendMessage(msg);
					} else { // 返回文件为出错文件
						Message msg = new Message();
						msg.what = CHANGEUI4;
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(), "无网络连接，请检查网络设置",	Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Follows the same flow as getinfo_NJIT against the other school's site, but the returned page
	 * already holds the student info, so it is saved directly. A save result other than 200 is
	 * reported as bad credentials, and every result that is neither a long page nor "200" maps to
	 * a server error.
	 */
	private void getinfo_NS() {
		username = activity_bindea_username.getText().toString().trim();
		password = activity_bindea_password.getText().toString().trim();
		// 看一下有无网络
		Utils utils = new Utils();
		if (utils.isNetworkConnected(getApplicationContext())) {
			CustomProgressDialog.showProgressDialog(this, "绑定教务网中...");
			new Thread() {
				public void run() {
					WebService webService = new WebService();
					jsoupAnalytical = new JsoupAnalytical();
					// 得到原始文档
					String mainhtml =webService.getmainhtml_NS(username, password,"http://jwc.nau.edu.cn/",
									"http://jwc.nau.edu.cn/Students/StudentIndex.aspx");
					// Testing length first does not change the outcome: "200" has 3 characters and
					// can never pass the 100-character test.
					if (mainhtml.length() > 100) { //密码正确，直接提取信息
						// 拿到用户信息网页，准备保存
						int saveresult = jsoupAnalytical.saveStudentInfo_NS(getApplicationContext(),mainhtml);
						if (saveresult == 200) {
							Message msg = new Message();
							msg.what = CHANGEUI1;
							myHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = CHANGEUI0;
							myHandler.sendMessage(msg);
						}
					} else if (mainhtml.equals("200")) { //密码错误
						System.out.println(2);
						Message msg = new Message();
						msg.what = CHANGEUI0;
						myHandler.sendMessage(msg);
					} else { // 返回文件为出错文件
						System.out.println(3);
						Message msg = new Message();
						msg.what = CHANGEUI2;
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(), "无网络连接，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}
}
