/*
 * Splash screen that fades in a logo, prepares local storage and then decides where the user goes.
 * onCreate registers push and Bmob, writes a share image once, and creates the yearly, booking and
 * message tables on background threads. When the 2-second fade ends, initUpdate checks the network
 * and the stored school, then fetches update JSON on a worker thread. It drops cached room tables
 * whose server version changed, then either offers an app update or calls testLogin, which routes
 * to MainActivity, GuidViewActivity or LoginActivity. Choices in the update dialog reach the main
 * thread through myhandler as UPDATE or NOTICE.
 */
package com.wellevex.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;

import com.wellevex.library.utils.JsonAnalytical;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.UpdateManager;
import com.wellevex.library.utils.Utils;
import com.wellevex.library.webservice.WebService;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 预加载的页面
 */
public class FirstLoadActivity extends Activity {
	/**
	 * Set to the running instance in onCreate so other code can reach it through the class.
	 */
	public static FirstLoadActivity firstload;
	public static String APPID = "YOUR_BMOB_APP_ID";
	public static boolean FLAG0 = false;
	/**
	 * Compared with the server's app version in initUpdate and with the stored "version"
	 * preference in testLogin.
	 */
	public static String version = "1.0";
	private ImageView welcomeImg = null;
	/**
	 * Starting at 1000 rather than the current time makes the first back press always show the
	 * hint, because the current time minus 1000 is far above 1500.
	 */
	private long exitTime = 1000;//双击+间隔时间启用
	private TextView tv, no, yes;
	/**
	 * Decoded from the logo resource in isDirExist and written to disk by savePic.
	 */
	private Bitmap bitmap;//分享用的图片
	/**
	 * Filled on the worker thread in initUpdate and read later by myhandler when it builds
	 * UpdateManager.
	 */
	private String downloadlink;
	/**
	 * Message codes for myhandler: UPDATE starts the download at once, while NOTICE first asks the
	 * user to accept mobile data use.
	 */
	protected static final int UPDATE = 0;
	protected static final int NOTICE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstload);
		PushManager.getInstance().initialize(this.getApplication());//个推
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		welcomeImg = (ImageView) this.findViewById(R.id.welcomeiv);
		AlphaAnimation anima = new AlphaAnimation(0.3f,1.0f); //自定义渐变动画
		anima.setDuration(2000);// 设置动画显示时间 
		welcomeImg.startAnimation(anima);
	    firstload = this;
	    // The listener's onAnimationEnd calls skip, so the whole update and login flow starts only
	    // after the 2000 ms fade.
	    anima.setAnimationListener(new AnimationImpl());
	    //配置appkey
		Bmob.initialize(getApplicationContext(), APPID);
		isDirExist();//如果不存在，创建文件夹
		// Table creation runs on its own threads and is not awaited, so it may still be running
		// when initUpdate starts.
		initdatabase();//建表
	}
	
	/**
	 * 界面加载完成后首先需要完成的操作
	 */
	
	public void initUpdate(){
		//获取数据库
    	final LibraryDao ld = new LibraryDao(getApplicationContext());
    	//获取当前用户的学校信息
    	final SharedPreferences sp = getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
    	// Null when no school has been saved, which sends the user straight to LoginActivity
    	// below.
    	final String school = sp.getString("school", null);
    	final WebService webservice=new WebService();
    	Utils utils = new Utils();
    	// Checked on the main thread; only the update request itself runs on the worker thread.
    	boolean network = utils.isNetworkConnected(getApplicationContext());
    	if(network){//网络连接正常
    		if(school != null){
	    		// Built here on the main thread and captured by the worker, which shows it later
	    		// through runOnUiThread.
	    		final Dialog dialog = new Dialog(FirstLoadActivity.this);
    			new Thread(){
    				public void run(){
    					String updatejson = null;
    					// Each known school maps to a request code; any other stored name leaves
    					// updatejson null and falls into the network-error branch below.
    					if(school.equals("南京审计学院")){
    						updatejson = webservice.getUpdateAPPJson(getApplicationContext(), 1);
    					}else if(school.equals("南京工程学院")){
    						updatejson = webservice.getUpdateAPPJson(getApplicationContext(), 2);	
    					}
	    				if(updatejson != null){
	    					//判断两个重要数据是否有更新
	    					//先解析更新的json串
	    					JsonAnalytical jsonAnalytical = new JsonAnalytical();
	    					//先取出汉字缩写的版本号和查询的数据
	    					String chi_eng = sp.getString("chi_eng_updata", "1.0");
	    					// The local version defaults to "1.0", so on first run a server value
	    					// of "1.0" keeps roomnames and any other value drops it. Worked:
	    					// stored "1.0" and server "1.1" delete the table and store "1.1", and
	    					// on the next run the two match.
	    					final String chi_eng_updata = jsonAnalytical.getUpdateParameter(updatejson, "chi_eng_updata");
	    					if(!chi_eng_updata.equals(chi_eng)){
	    						//说明数据库更新了,删除旧表,版本号默认是1.0
	    						if(ld.tabIsExist("roomnames")){//删除之前存在信息的表
	    		    				// Only the table is dropped and the new version stored;
	    		    				// nothing in this method refills it.
	    		    				ld.deleteTable("roomnames");
	    		    			}
	    						Editor editor = sp.edit();
	    						editor.putString("chi_eng_updata", chi_eng_updata);
	    						editor.commit();
	    					}
	    					String sug_room_updata = jsonAnalytical.getUpdateParameter(updatejson, "sug_room_updata");
	    					String sug_room = sp.getString("sug_room_updata", "1.0");
	    					// Same check for the recommended-rooms table, with its own preference
	    					// key and the same "1.0" default.
	    					if(!sug_room_updata.equals(sug_room)){
	    						//说明推荐的信息也更新了
	    						if(ld.tabIsExist("recommendroomnames")){//删除之前存在信息的表
	    		    				ld.deleteTable("recommendroomnames");
	    		    			}
	    						Editor editor = sp.edit();
	    						editor.putString("sug_room_updata", sug_room_updata);
	    						editor.commit();
	    					}
	    					String android_version = jsonAnalytical.getUpdateParameter(updatejson, "androd_version");
	    					// Any difference from the built-in version, higher or lower, counts as
	    					// an update.
	    					if(!android_version.equals(version)){
	    						downloadlink = jsonAnalytical.getUpdateParameter(updatejson, "androd_link");
	    						// Dialog work has to run on the main thread, so the worker hands
	    						// it over here and goes on to the log line below without waiting.
	    						runOnUiThread(new Runnable() {//弹窗提醒
									@Override
									public void run() {
										// requestWindowFeature has to come before setContentView
										// on this dialog.
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.setCancelable(false);
										dialog.setContentView(R.layout.userinfoactivity_dialog);
										tv = (TextView) dialog.findViewById(R.id.dialog_text);
										tv.setText("发现新版本，请更新享受更完美的应用体验");
										dialog.show();
										no = (TextView) dialog.findViewById(R.id.exit);
										no.setText("下次吧");
										yes = (TextView) dialog.findViewById(R.id.save);
										yes.setText("更新");
										no.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
												// Declining the update continues to the normal login
												// check.
												dialog.dismiss();
												//执行逻辑判断
												testLogin();
											}});
										yes.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
												//首先需要判断网络再更新,否则提示需要耗费移动数据，再询问是否继续
												Utils utils = new Utils();
												Message message = new Message();
												// On WiFi the download starts right away; on any
												// other connection NOTICE shows a second dialog
												// warning about mobile data first.
												boolean isWifi = utils.isWifi(FirstLoadActivity.this);
												if(isWifi == true){
													message.what = UPDATE;
													myhandler.sendMessage(message);
													dialog.dismiss();
												}else{//弹出再次确认的窗口
													message.what = NOTICE;
													myhandler.sendMessage(message);
													dialog.dismiss();
												}
											}});
									}
								});
	    						System.out.println("版本更新，弹窗提醒。根据downloadlink来更新");
	    					}else{//不更新，则需要判断用户是否登录
	    						// The versions match, so the login check runs with no dialog.
	    						testLogin();
	    					}
	    				}else{//获取更新信息失败，返回登录界面
	    					// A null result means the request failed or the school had no request
	    					// code; in either case the user is sent to LoginActivity.
	    					runOnUiThread(new Runnable(){
								    @Override
								public void run() {
									Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
									startActivity(new Intent(FirstLoadActivity.this, LoginActivity.class));
									finish();
								}});
	    					
	    				}
	    			}
	    		}.start();
	    	}else{//用户没存储学校信息,返回登录界面
	    		startActivity(new Intent(FirstLoadActivity.this, LoginActivity.class));
	    		finish();
	    	}
    	}else{//网络异常
    		Toast.makeText(getApplicationContext(), "无网络连接请检查网络设置", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(FirstLoadActivity.this, LoginActivity.class));
    		finish();
    	}
	}
	/**
	 * 存在信息，跳转界面。动画加载完成执行的动作
	 */
	private void skip() {
		//判断是否需要更新，处理提醒
		initUpdate();	
	}
	private class AnimationImpl implements AnimationListener {
		/**
		 * 动画开始初执行的操作
		 * */
		@Override
		public void onAnimationStart(Animation animation) {
			// The logo is set as the view's background when the fade begins, so it is visible from
			// the first frame of the animation.
			welcomeImg.setBackgroundResource(R.drawable.activity_firstload_image);
		}
		@Override
		public void onAnimationEnd(Animation animation) {
		    skip();
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	/**
	 * 判断用户是否登录并跳转页面
	 * */
	public void testLogin(){
		final WebService webservice = new WebService();
		SharedPreferences sp = this.getSharedPreferences("seatinfo",Context.MODE_PRIVATE);
		final BmobUser bmobuser = BmobUser.getCurrentUser(getApplicationContext());
		if(bmobuser != null){
    		//获取绑定信息
    		new Thread(){
    			public void run(){
    				// The binder info request runs in the background and is not awaited before the
    				// next screen opens.
    				webservice.getBinderinfo(getApplicationContext());
    			}
    		}.start();
    		// This local hides the static field, which is why the class name is written out on the
    		// next line. The default "0.0" never equals the built-in "1.0", so a user with no
    		// stored version goes to GuidViewActivity.
    		String version = sp.getString("version", "0.0");
    		if(version.equals(FirstLoadActivity.version)){
    			Intent intent = new Intent(this,MainActivity.class);
    			startActivity(intent);
    			finish();
    		}else{
    			Intent intent = new Intent(this,GuidViewActivity.class);
    			startActivity(intent);
    			finish();
    		}
    	}else{
    		startActivity(new Intent(FirstLoadActivity.this, LoginActivity.class));
    		finish();
    	}
	}
	
	/**
	 * 监听返回按钮,双击退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key-down is handled; returning true below consumes the event, so the default back
		// action of closing the activity does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Worked: presses 1000 ms apart exit the app. Presses 2000 ms apart only show the hint
			// again and reset the clock.
			if ((System.currentTimeMillis() - exitTime) > 1500) {//1.5秒内不操作就需要重新判断双击
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else{   
				finish();
				// System.exit ends the whole process, not just this activity.
				System.exit(0); 
	      }
	      return true;                                          
	   }
	   return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 判断文件夹是否存在
	 * */
	public void isDirExist(){
		// Decoded on every launch but written out only when the folder is missing, so an existing
		// folder whose image was deleted is not refilled.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		//判断是否存在此文件夹，第一次存在此文件夹就存下这个可以使用的图片,存储路径
		String mPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"library"+"/"+"user"; 
		File mPhotoFile = new File(mPhotoPath);
		if(!mPhotoFile.exists()){
			//先创建文件，再存文件
			try {
				mPhotoFile.mkdirs();  
				savePic(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 初始化表
	 */
	public void initdatabase(){
		final LibraryDao dao = new LibraryDao(getApplicationContext());
		//按照每日的时间段来创建表,此处是表的名字
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		final int year = calendar.get(Calendar.YEAR);
		// One table per calendar year, named L plus the current year, so each new year gets a
		// fresh table on its first launch.
		final String TableName = "L" + year;
		//首先得到当前的年份来定表,第一次时候要做到尽可能的准确
		if(!dao.tabIsExist(TableName)){//先判断表是否存在
			// The existence check runs on the main thread; creating and filling the table happens
			// on this worker.
			new Thread(){
				public void run(){
				// 用自己的 dao：与主线程共用一个时，主线程关库会关掉这里正在用的连接
				final LibraryDao dao = new LibraryDao(getApplicationContext());
				String sql = "create table " + TableName + "(" +
						"id integer primary key autoincrement," +
						"day_y"+"  varchar(20),"+
						"year"+"  varchar(20),"+
						"month"+"  varchar(20),"+
						"day"+"  varchar(20),"+
						"totaltime"+"  varchar(20),"+
						"starthour"+"  varchar(20),"+
						"startminute"+"  varchar(20),"+
						"finalhour"+"  varchar(20),"+
						"finalminute"+"  varchar(20))";
				dao.createTable(sql);
				// Nine rows with every field 0 go in before the daily rows.
				for(int j = 1;j<10;j++){//先插入9条空记录
					dao.addTime(TableName, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				}
				// The bound of 366 covers leap years. In a 365-day year, setting DAY_OF_YEAR to
				// 366 rolls the lenient calendar into the next year, and the year check below
				// skips that day.
				for(int i = 1;i<367;i++){//加日期，全部初始化时间为0
					calendar.set(Calendar.DAY_OF_YEAR,i);
					int y = calendar.get(Calendar.YEAR);
					if(y == year){//如果是一年中的每一天就加进表中
						int month = calendar.get(Calendar.MONTH) + 1;//月是从0到11
						int day = calendar.get(Calendar.DATE);//日是按照1到31来算
						// Each row stores the day index i as day_y, together with its year, month
						// and day, and zeros in every time field.
						dao.addTime(TableName, i, year, month, day, 0, 0, 0, 0, 0);
					}
				}
			}}.start();
		}
		// As with the yearly table, the check runs on the main thread and the creation runs on a
		// worker with its own dao.
		if(!dao.tabIsExist("mymark")){
			//创建存预约信息的表
			new Thread(){
				public void run(){
					final LibraryDao dao = new LibraryDao(getApplicationContext());
					String sql = "create table "+
							"mymark "+"(" +
							"id integer primary key autoincrement," +
							"mark_id"+"  varchar(20),"+
							"floor"+"  varchar(20),"+
							"roomname"+"  varchar(20),"+
							"seat_number"+"  varchar(20),"+
							"year"+"  varchar(20),"+
							"day_y"+"  varchar(20),"+
							"starthour"+"  varchar(20),"+
							"startminute"+"  varchar(20),"+
							"finishhour"+"  varchar(20),"+
							"finishminute"+"  varchar(20),"+
							"totaltime"+"  varchar(20))";
					dao.createTable(sql);
				}}.start();
		}
		new Thread(){
			public void run(){
				final LibraryDao dao = new LibraryDao(getApplicationContext());
				// Unlike the two tables above, these existence checks run inside the worker thread
				// too.
				if(!dao.tabIsExist("sms")){
					String sql = "create table " + "sms "+ "(" +
							"id integer primary key autoincrement," +
							"title varchar(20)," +"content varchar(20)," +
							"url varchar(20),"+"year varchar(20),"+"month varchar(20),"+"day varchar(20),"+"hour varchar(20),"+"minute varchar(20))";
					dao.createTable(sql);
				}
				if(!dao.tabIsExist("seat_sms")){
					String sql = "create table " + "seat_sms"+ "(" +
							"id integer primary key autoincrement," +
							"seat varchar(20)," +"year varchar(20)," +
							"month varchar(20),"+"day varchar(20),"+"hour varchar(20),"+"minute varchar(20))";
					dao.createTable(sql);
				}
			}}.start();
	}
	/**
	 * 存图片到指定的文件夹
	 * */
	public void savePic(Bitmap b){
		FileOutputStream fos = null;
		try {
			// This is the folder that isDirExist creates; if it were missing, opening the stream
			// would throw FileNotFoundException, which is caught below.
			String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"library"+"/"+"user"; 
			File f = new File(sdpath, "library_share.bmp");
			fos = new FileOutputStream(f);
			if (null != fos) { 
				// PNG is lossless, so the quality value 90 is ignored; the file holds PNG data
				// under a .bmp name.
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * handler框架代码实现
	 * */
	Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==UPDATE){
				//执行更新
				UpdateManager updateManager = new UpdateManager(FirstLoadActivity.this,downloadlink);
				updateManager.checkUpdateInfo();
			}
			if(msg.what==NOTICE){
				// A new dialog each time; the tv, no and yes fields are reassigned to its views.
				final Dialog dialog = new Dialog(FirstLoadActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);//不可用返回键取消
				dialog.setContentView(R.layout.userinfoactivity_dialog);
				tv = (TextView) dialog.findViewById(R.id.dialog_text);
				tv.setText("当前网络为移动数据，更新可能会产生额外的数据费用，是否现在更新？");
				dialog.show();
				no = (TextView) dialog.findViewById(R.id.exit);
				no.setText("等WiFi");
				yes = (TextView) dialog.findViewById(R.id.save);
				yes.setText("有钱任性");
				no.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Choosing to wait for WiFi skips the update for this launch and goes on
						// to the login check.
						dialog.dismiss();
						testLogin();
					}});
				yes.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
				    	//执行更新
						UpdateManager updateManager = new UpdateManager(FirstLoadActivity.this,downloadlink);
						updateManager.checkUpdateInfo();
					}});
		     }
	      }
   };
}
