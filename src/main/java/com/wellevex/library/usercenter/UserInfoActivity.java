/*
 * Shows the user's profile from the "seatinfo" preferences. onCreate fills name, school,
 * department and major once through init. onResume re-reads the nickname, gender, avatar and the
 * five interest lists each time the screen comes to the front, so edits made on the screen behind
 * the settings icon appear when the user returns. getdata must run before initinteresting, because
 * initinteresting reads the arrays that getdata fills.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.library.R;

public class UserInfoActivity extends Activity implements View.OnClickListener {

	private TextView activity_userinfo_name, activity_userinfo_school,
			activity_userinfo_professional, activity_userinfo_department;
	private TextView activity_userinfo_nickname;
	private ImageView activity_userinfo_genderimage, activity_userinfo_setting,
			activity_userinfo_back;
	/**
	 * Static and set to the newest instance in onCreate; cleared when that instance is destroyed.
	 */
	public static Activity activity_userinfo;
	private ImageView activity_userinfo_userimage;
	/**
	 * Each array has five slots, one per index 0–4, filled by getdata. A missing key becomes "",
	 * so the slots never hold null.
	 */
	private String[] book, music, food, film, other;
	/**
	 * Five views per category, found again on each onResume. tvN shows slot N of the array with
	 * the same category name.
	 */
	private TextView activity_mybook_tv0, activity_mybook_tv1,
			activity_mybook_tv2, activity_mybook_tv3, activity_mybook_tv4,
			activity_mymusic_tv0, activity_mymusic_tv1, activity_mymusic_tv2,
			activity_mymusic_tv3, activity_mymusic_tv4, activity_myfood_tv0,
			activity_myfood_tv1, activity_myfood_tv2, activity_myfood_tv3,
			activity_myfood_tv4, activity_myfilm_tv0, activity_myfilm_tv1,
			activity_myfilm_tv2, activity_myfilm_tv3, activity_myfilm_tv4,
			activity_myother_tv0, activity_myother_tv1, activity_myother_tv2,
			activity_myother_tv3, activity_myother_tv4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// A translucent status bar lets the layout draw beneath the system status bar.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Set before init runs. onDestroy clears it only while it still points at this instance,
		// so a newer instance's reference is not lost.
		activity_userinfo = this;
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity_userinfo == this) {// 不再持有已销毁的界面
			activity_userinfo = null;
		}
	}

	/**
	 * Reads four profile strings, each defaulting to a single space, so every text view gets
	 * non-null text. init runs only from onCreate, so later changes to these four keys do not show
	 * until the activity is created again. Both icons are wired to this activity's onClick.
	 */
	public void init() {
		SharedPreferences seatinfo = getSharedPreferences("seatinfo", MODE_PRIVATE);
		String name = seatinfo.getString("name", " ");
		String department = seatinfo.getString("department", " ");
		String professional = seatinfo.getString("professional", " ");
		String school = seatinfo.getString("school", " ");

		activity_userinfo_professional = (TextView) findViewById(R.id.activity_userinfo_professional);// 专业

		activity_userinfo_department = (TextView) findViewById(R.id.activity_userinfo_department);// 院系

		activity_userinfo_name = (TextView) findViewById(R.id.activity_userinfo_name);// 姓名

		activity_userinfo_school = (TextView) findViewById(R.id.activity_userinfo_school);// 学校

		activity_userinfo_nickname = (TextView) findViewById(R.id.activity_userinfo_nickname);// 昵称

		activity_userinfo_genderimage = (ImageView) findViewById(R.id.activity_userinfo_genderimage);// 性别图标

		activity_userinfo_setting = (ImageView) findViewById(R.id.activity_userinfo_setting);// 设置图标

		activity_userinfo_back = (ImageView) findViewById(R.id.activity_userinfo_back);// 返回图标

		activity_userinfo_userimage = (ImageView) findViewById(R.id.activity_userinfo_userimage);// 用户头像

		activity_userinfo_professional.setText(professional);
		activity_userinfo_department.setText(department);
		activity_userinfo_name.setText(name);
		activity_userinfo_school.setText(school);

		activity_userinfo_setting.setOnClickListener(this);
		activity_userinfo_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other view id matches no case and does nothing.
		switch (v.getId()) {
		case R.id.activity_userinfo_setting: {
			Intent intent = new Intent();
			intent.setClass(UserInfoActivity.this, SetMyInfoActivity.class);
			// This activity is not finished here, so returning from the settings screen triggers
			// onResume, which refreshes the nickname, gender, avatar and interests.
			startActivity(intent);
		}
			break;
		case R.id.activity_userinfo_back:
			finish();
			break;
		}
	}

	/**
	 * Decodes the avatar from a fixed .bmp path under the external storage root. decodeFile
	 * returns null when the file is absent or cannot be decoded, and then the image view keeps
	 * whatever it showed before.
	 */
	public void initImage() {
		String myJpgPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + "library" + "/" + "user" + "/"
				+ "userimage" + ".bmp";
		Bitmap bm;
		// Default options, so the full-size bitmap is decoded on every resume.
		BitmapFactory.Options options = new BitmapFactory.Options();
		bm = BitmapFactory.decodeFile(myJpgPath, options);
		if (bm != null) {
			// 把图片加载到控件上
			activity_userinfo_userimage.setImageBitmap(bm);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order is required: initinteresting indexes book, music, food, film and other. Before
		// the first getdata call those arrays are null.
		getdata();
		initinteresting();
		SharedPreferences seatinfo = getSharedPreferences("seatinfo", MODE_PRIVATE);
		// These defaults appear until the user sets a nickname or gender.
		String nickname = seatinfo.getString("nickname", "暂无昵称");
		String gender = seatinfo.getString("gender", "未设置");

		initImage();
		activity_userinfo_nickname.setText(nickname);

		// Only the two listed gender values select an icon. Any other value, including the
		// default, clears the icon.
		if (gender.equals("男")) {
			activity_userinfo_genderimage.setImageDrawable(getResources()
					.getDrawable(R.drawable.man));
		} else if (gender.equals("女")) {
			activity_userinfo_genderimage.setImageDrawable(getResources()
					.getDrawable(R.drawable.woman));

		} else {
			activity_userinfo_genderimage.setImageDrawable(null);
		}

	}

	// 初始化感兴趣的内容
	public void initinteresting() {
		// The lookups repeat on every resume and return the same views each time, so the cost is
		// only the lookups themselves.
		activity_mybook_tv0 = (TextView) findViewById(R.id.activity_mybook_tv0);
		activity_mybook_tv1 = (TextView) findViewById(R.id.activity_mybook_tv1);
		activity_mybook_tv2 = (TextView) findViewById(R.id.activity_mybook_tv2);
		activity_mybook_tv3 = (TextView) findViewById(R.id.activity_mybook_tv3);
		activity_mybook_tv4 = (TextView) findViewById(R.id.activity_mybook_tv4);

		activity_mymusic_tv0 = (TextView) findViewById(R.id.activity_mymusic_tv0);
		activity_mymusic_tv1 = (TextView) findViewById(R.id.activity_mymusic_tv1);
		activity_mymusic_tv2 = (TextView) findViewById(R.id.activity_mymusic_tv2);
		activity_mymusic_tv3 = (TextView) findViewById(R.id.activity_mymusic_tv3);
		activity_mymusic_tv4 = (TextView) findViewById(R.id.activity_mymusic_tv4);

		activity_myfood_tv0 = (TextView) findViewById(R.id.activity_myfood_tv0);
		activity_myfood_tv1 = (TextView) findViewById(R.id.activity_myfood_tv1);
		activity_myfood_tv2 = (TextView) findViewById(R.id.activity_myfood_tv2);
		activity_myfood_tv3 = (TextView) findViewById(R.id.activity_myfood_tv3);
		activity_myfood_tv4 = (TextView) findViewById(R.id.activity_myfood_tv4);

		activity_myfilm_tv0 = (TextView) findViewById(R.id.activity_myfilm_tv0);
		activity_myfilm_tv1 = (TextView) findViewById(R.id.activity_myfilm_tv1);
		activity_myfilm_tv2 = (TextView) findViewById(R.id.activity_myfilm_tv2);
		activity_myfilm_tv3 = (TextView) findViewById(R.id.activity_myfilm_tv3);
		activity_myfilm_tv4 = (TextView) findViewById(R.id.activity_myfilm_tv4);

		activity_myother_tv0 = (TextView) findViewById(R.id.activity_myother_tv0);
		activity_myother_tv1 = (TextView) findViewById(R.id.activity_myother_tv1);
		activity_myother_tv2 = (TextView) findViewById(R.id.activity_myother_tv2);
		activity_myother_tv3 = (TextView) findViewById(R.id.activity_myother_tv3);
		activity_myother_tv4 = (TextView) findViewById(R.id.activity_myother_tv4);

		// Each slot gets its text and then its background. An empty slot stays blank with no flag
		// drawable behind it.
		activity_mybook_tv0.setText(book[0]);
		setbackground(activity_mybook_tv0, book[0]);
		activity_mybook_tv1.setText(book[1]);
		setbackground(activity_mybook_tv1, book[1]);
		activity_mybook_tv2.setText(book[2]);
		setbackground(activity_mybook_tv2, book[2]);
		activity_mybook_tv3.setText(book[3]);
		setbackground(activity_mybook_tv3, book[3]);
		activity_mybook_tv4.setText(book[4]);
		setbackground(activity_mybook_tv4, book[4]);

		activity_mymusic_tv0.setText(music[0]);
		setbackground(activity_mymusic_tv0, music[0]);
		activity_mymusic_tv1.setText(music[1]);
		setbackground(activity_mymusic_tv1, music[1]);
		activity_mymusic_tv2.setText(music[2]);
		setbackground(activity_mymusic_tv2, music[2]);
		activity_mymusic_tv3.setText(music[3]);
		setbackground(activity_mymusic_tv3, music[3]);
		activity_mymusic_tv4.setText(music[4]);
		setbackground(activity_mymusic_tv4, music[4]);

		activity_myfood_tv0.setText(food[0]);
		setbackground(activity_myfood_tv0, food[0]);
		activity_myfood_tv1.setText(food[1]);
		setbackground(activity_myfood_tv1, food[1]);
		activity_myfood_tv2.setText(food[2]);
		setbackground(activity_myfood_tv2, food[2]);
		activity_myfood_tv3.setText(food[3]);
		setbackground(activity_myfood_tv3, food[3]);
		activity_myfood_tv4.setText(food[4]);
		setbackground(activity_myfood_tv4, food[4]);

		activity_myfilm_tv0.setText(film[0]);
		setbackground(activity_myfilm_tv0, film[0]);
		activity_myfilm_tv1.setText(film[1]);
		setbackground(activity_myfilm_tv1, film[1]);
		activity_myfilm_tv2.setText(film[2]);
		setbackground(activity_myfilm_tv2, film[2]);
		activity_myfilm_tv3.setText(film[3]);
		setbackground(activity_myfilm_tv3, film[3]);
		activity_myfilm_tv4.setText(film[4]);
		setbackground(activity_myfilm_tv4, film[4]);

		activity_myother_tv0.setText(other[0]);
		setbackground(activity_myother_tv0, other[0]);
		activity_myother_tv1.setText(other[1]);
		setbackground(activity_myother_tv1, other[1]);
		activity_myother_tv2.setText(other[2]);
		setbackground(activity_myother_tv2, other[2]);
		activity_myother_tv3.setText(other[3]);
		setbackground(activity_myother_tv3, other[3]);
		activity_myother_tv4.setText(other[4]);
		setbackground(activity_myother_tv4, other[4]);

	}

	// 如果不为空，就加背景
	public void setbackground(TextView tv, String content) {
		// getdata defaults every slot to "", so an unset interest takes this branch and loses any
		// flag set on an earlier resume.
		if (content.equals("")) {
			tv.setBackground(null);
		} else {
			tv.setBackground(getResources().getDrawable(R.drawable.flag_01));
		}
	}

	/**
	 * Allocates fresh arrays on each call and reads 25 keys: a category word plus the index. For i
	 * = 3 it reads the five keys ending in "3" into slot 3 of each array.
	 */
	public void getdata() {
		book = new String[5];
		music = new String[5];
		food = new String[5];
		film = new String[5];
		other = new String[5];

		for (int i = 0; i < 5; i++) {
			SharedPreferences seatinfo = getSharedPreferences("seatinfo", MODE_PRIVATE);
			book[i] = seatinfo.getString("书籍" + i, "");
			music[i] = seatinfo.getString("音乐" + i, "");
			food[i] = seatinfo.getString("美食" + i, "");
			film[i] = seatinfo.getString("电影" + i, "");
			other[i] = seatinfo.getString("其他" + i, "");
		}
	}

}
