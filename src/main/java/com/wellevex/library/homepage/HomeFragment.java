/*
 * Runs the home screen: an auto-scrolling banner built from three image and link URLs in the
 * "seatinfo" preferences, a pull-to-refresh list of recommended rooms read from LibraryDao, and
 * tiles for choosing a seat or booking a random one. A random booking runs its server request on a
 * plain thread and hands the result code to myHandler, which updates "seatinfo" and opens
 * MySeatActivity or shows a toast. A list refresh fetches in GetDataTask and rebuilds the list on
 * the UI thread. "seatinfo" is the shared state: school and username steer requests, and
 * myseatcode blocks a second booking.
 */
package com.wellevex.library.homepage;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.MyApplication;
import com.wellevex.library.R;
import com.wellevex.library.adapters.ImagePagerAdapter;
import com.wellevex.library.adapters.RecommendroomAdapter;
import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.seatview.ChooseSeatActivity;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.RecommendRoomDaoMain;
import com.wellevex.library.utils.Utils;
import com.wellevex.library.views.CircleFlowIndicator;
import com.wellevex.library.views.PullToRefreshListView;
import com.wellevex.library.views.PullToRefreshListView.OnRefreshListener;
import com.wellevex.library.views.ViewFlow;
import com.wellevex.library.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements OnClickListener,
		OnItemClickListener {
	PopupWindow morePop;
	private LinearLayout usercenter_chooseseat_layout, usercenter_book_layout;
	/**
	 * Shown just before the booking thread starts. Every resultCode branch of CHANGEUI dismisses
	 * it.
	 */
	private ProgressDialog progressDialog = null;

	protected int mScreenWidth;
	protected int mScreenHeight;
	/**
	 * imageUrlList and linkUrlArray are filled in step in init, so the image at index i pairs with
	 * the link at index i. titleList is passed to the banner adapter but never filled here.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	private ArrayList<String> linkUrlArray = new ArrayList<String>();
	private ArrayList<String> titleList = new ArrayList<String>();
	private CircleFlowIndicator mFlowIndicator;
	private ViewFlow mViewFlow;
	private TextView tv_lost;
	private List<String> LibraryName_list;
	private TextView tv, no, yes;
	private DisplayImageOptions options;
	private ImageLoader imageloader;
	private List<String> Recommendroom_list;
	/**
	 * room_list and Recommendroom_list hold the same rooms in the same order. Recommendroom_list
	 * keeps only each room's picture link.
	 */
	private List<RecommendRoomDaoMain> room_list;
	private LibraryDao ld;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * The one message myHandler handles; the worker threads send it.
	 */
	protected static final int CHANGEUI = 0;
	
	/**
	 * Created on the UI thread, so handleMessage runs there even when the seat request thread
	 * posts to it. Only CHANGEUI is handled.
	 */
	Handler myHandler=new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			Bundle data=msg.getData();
			int resultCode = data.getInt("resultCode");
			switch (msg.what) {
			case CHANGEUI:
				// The fragment may have left its activity (for example on rotation) while the
				// request ran; there is then no screen to update.
				if(getActivity()==null){
					break;
				}
				SharedPreferences seatinfo = getActivity()
						.getSharedPreferences("seatinfo",
								Context.MODE_PRIVATE);
				// Storing myseatcode 1 makes the booking button refuse new requests for as long as
				// the value stays non-zero.
				if(resultCode==200){
					 Editor editor = seatinfo.edit();
					 editor.putInt("myseatcode", 1);
					 editor.commit();
					 progressDialog.dismiss();
					 Intent intent=new Intent();
					 intent.setClass(getActivity(), MySeatActivity.class);
					 startActivity(intent);
				}else if(resultCode==303){
					progressDialog.dismiss();
					Toast.makeText(getActivity(), "你已在其他终端选择了座位，请先退选", Toast.LENGTH_SHORT)
					.show();
				}else if(resultCode==410){
					progressDialog.dismiss();
					Toast.makeText(getActivity(), "现在还不是开馆时间，要不要这么拼？", Toast.LENGTH_SHORT)
					.show();
				}else if(resultCode==550){
					progressDialog.dismiss();
					Toast.makeText(getActivity(), "你已经被拉入黑名单,请联系管理员", Toast.LENGTH_SHORT)
					.show();
				}else{
					progressDialog.dismiss();
					Toast.makeText(getActivity(), "选座的同学太多了！！服务器已经累瘫了", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			}
			
		};
    };

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		tv_lost = (TextView) view.findViewById(R.id.tv_lost);
		mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) view
				.findViewById(R.id.viewflowindic);
		usercenter_chooseseat_layout=(LinearLayout)view.findViewById(R.id.usercenter_chooseseat_layout);
		usercenter_book_layout=(LinearLayout)view.findViewById(R.id.usercenter_book_layout);
		pullToRefreshListView=(PullToRefreshListView)view.findViewById(R.id.homepage_room_list);

		// init must run after the views are looked up, because it configures mViewFlow and
		// mFlowIndicator and sets the choose-seat tile's listener.
		init();
		usercenter_book_layout.setOnClickListener(this);
		
		//数据刷新监听器
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Index 0 is the only index GetDataTask does any work for.
				new GetDataTask(getActivity(),0).execute();
			}
		});
		
		// The first adapter shows the rooms that init read from LibraryDao. No server request is
		// made until the user pulls to refresh.
		pullToRefreshListView.setAdapter(new RecommendroomAdapter(getActivity(), Recommendroom_list, imageloader,options));
		
		pullToRefreshListView.setOnItemClickListener(new MyOnItemClickListener());
		return view;

	}
	private void init(){
		SharedPreferences seatinfo = getActivity()
				.getSharedPreferences("seatinfo", Context.MODE_PRIVATE);
		ld = new LibraryDao(getActivity());

		LibraryName_list = new ArrayList<String>();
		LibraryName_list.add("田鼠图书馆");
		LibraryName_list.add("黑狗图书馆");
		LibraryName_list.add("TMD图书馆");
		LibraryName_list.add("安迪图书馆");
		
		Recommendroom_list=new ArrayList<String>();
		// Rooms come from the local LibraryDao store, so the list fills without waiting for the
		// network.
		room_list=ld.findRecommendRooms();
		for(int i=0;i<room_list.size();i++){
			Recommendroom_list.add(room_list.get(i).getPic_link());
		}
		
		options = new DisplayImageOptions.Builder() .showStubImage(R.drawable.loading_background) 
		        .showImageForEmptyUri(R.drawable.loading_background) 
		        .showImageOnFail(R.drawable.loading_background) 
		        .cacheInMemory(true) 
		        .cacheOnDisc(true) 
		        .displayer(new RoundedBitmapDisplayer(10))
		        .build();
	
		imageloader=MyApplication.imageLoader;
		// A key that was never saved yields null. The null is still added, so the banner always
		// gets exactly three entries.
		String image_url0=seatinfo.getString("pic_link0", null);
		String image_url1=seatinfo.getString("pic_link1", null);
		String image_url2=seatinfo.getString("pic_link2", null);
		
		String jump_link0=seatinfo.getString("jump_link0", null);
		String jump_link1=seatinfo.getString("jump_link1", null);
		String jump_link2=seatinfo.getString("jump_link2", null);

		imageUrlList.add(image_url0);
		imageUrlList.add(image_url1);
		imageUrlList.add(image_url2);

		linkUrlArray.add(jump_link0);
		linkUrlArray.add(jump_link1);
		linkUrlArray.add(jump_link2);

		initBanner(imageUrlList);
		usercenter_chooseseat_layout.setOnClickListener(this);
	}
	private void initBanner(ArrayList<String> imageUrlList) {
		mViewFlow.setAdapter(
				new ImagePagerAdapter(getActivity(), imageUrlList,linkUrlArray,titleList).setInfiniteLoop(true));
		// The side buffer equals the real image count, three here.
		mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数，
														// 我的ImageAdapter实际图片张数为3

		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(3000);
		// The starting position is a multiple of the list size, so with three URLs it is 3000.
		mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	@Override
	public void onClick(final View v) {
		// ld is replaced on every click. The Calendar built below is not read in this method.
		ld = new LibraryDao(getActivity());
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		switch (v.getId()) {
		case R.id.usercenter_chooseseat_layout:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChooseSeatActivity.class);
			startActivity(intent);
			break;
		case R.id.usercenter_book_layout:
			// The random booking first asks for confirmation in a title-less dialog. Only the
			// "yes" button starts a request.
			final Dialog dialog=new Dialog(getActivity());
			//去掉标题
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			//放入布局
			dialog.setContentView(R.layout.userinfoactivity_dialog);
			// tv, no and yes are fields that are overwritten each time this dialog is built.
			tv=(TextView)dialog.findViewById(R.id.dialog_text);
			tv.setText("系统将会随机为你分配一个座位");
			dialog.show();
				
			no=(TextView)dialog.findViewById(R.id.exit);
			no.setText("不了");
			yes=(TextView)dialog.findViewById(R.id.save);
			yes.setText("好的");
			
			no.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			yes.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils utils = new Utils();
					// Without a network connection no request is made and the dialog just closes
					// with a toast.
					if (utils.isNetworkConnected(getActivity())) {
						SharedPreferences seatinfo = getActivity()
								.getSharedPreferences("seatinfo",
										Context.MODE_PRIVATE);
						int myseatcode = seatinfo.getInt("myseatcode", 0);
						// 0, also the default when the key is absent, means no seat is held. Any
						// other value leads to the release-first toast.
						if(myseatcode==0){
							final String selector=seatinfo.getString("username", "");//学号
							final WebService webservice=new WebService();
							final String school = seatinfo.getString("school", null);
							// The progress dialog appears before the thread starts, so it is
							// already in progressDialog when myHandler dismisses it.
							progressDialog = ProgressDialog.show(getActivity(),
									"请稍等...", "服务器正在为您查询分配座位...", true);
							// The request blocks on the network, so it runs off the UI thread. Its
							// result reaches the UI only through myHandler.
							new Thread() {
								@Override
								public void run() {			
									// Only these two school names send a request, with codes 1 and
									// 2. Any other value, or none, sends no request and posts
									// resultCode 0, which the handler shows as a failure.
									if("南京审计学院".equals(school)){
										// The first school name maps to code 1 and the second to
										// code 2. getActivity() is read on this worker thread.
										int resultCode=webservice.onekey_select(1, getActivity(), selector);
										Bundle data=new Bundle();
										data.putInt("resultCode", resultCode);
										Message msg=new Message();
										msg.setData(data);
										msg.what=CHANGEUI;
										myHandler.sendMessage(msg);
									}else if("南京工程学院".equals(school)){
										int resultCode=webservice.onekey_select(2, getActivity(), selector);
										Bundle data=new Bundle();
										data.putInt("resultCode", resultCode);
										Message msg=new Message();
										msg.setData(data);
										msg.what=CHANGEUI;
										myHandler.sendMessage(msg);
									}else{
										Message msg=new Message();
										msg.what=CHANGEUI;
										myHandler.sendMessage(msg);
									}
								}
							}.start();
							// The confirmation dialog closes right away while the progress dialog
							// stays up until the result arrives.
							dialog.dismiss();
						}else{
							Toast.makeText(getActivity(), "请先退选或释放你的座位",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					} else {
						Toast.makeText(getActivity(), "无网络连接，请检查网络设置",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * Handles taps on recommended-room rows. It saves the row's room and floor text under "room"
	 * and "floor" in "seatinfo", then opens ChooseSeatActivity.
	 */
	private class MyOnItemClickListener implements OnItemClickListener {
		private TextView roomname, floor;
		private Editor editor;
		/**
		 * Initialised when the listener is built in onCreateView, while the fragment has an
		 * activity.
		 */
		SharedPreferences sp = getActivity().getSharedPreferences(
				"seatinfo", Context.MODE_PRIVATE);
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			roomname = (TextView) view.findViewById(R.id.recommendroom_roomname);
			floor=(TextView)view.findViewById(R.id.recommendroom_floor);
			// The room and floor come from the texts the row displays, not from room_list, so
			// ChooseSeatActivity gets exactly what the user saw.
			String room=roomname.getText().toString();
			String fl=floor.getText().toString();
			editor=sp.edit();
			editor.putString("room", room);
			editor.putString("floor", fl);
			editor.commit();
			
			Intent intent=new Intent();
			intent.setClass(getActivity(), ChooseSeatActivity.class);
			startActivity(intent);
		}

	}
	/**
	 * Handles a tap on a row holding libraryname_tv: the name becomes tv_lost's text and is saved
	 * under "libraryname".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击获取图书馆名称并更新布局
		TextView tv = (TextView) view.findViewById(R.id.libraryname_tv);
		String libraryname = tv.getText().toString();
		tv_lost.setText(libraryname);
		// 取消popupwindow
		morePop.dismiss();
		// 将图书馆名称数据保存到共享文件中
		SharedPreferences sp = getActivity().getSharedPreferences(
				"seatinfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("libraryname", libraryname);
		editor.commit();
	}
	/**
	 * Pull-to-refresh task. doInBackground asks the server for the recommended rooms' counts and
	 * stores them, then onPostExecute rebuilds the list from them on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Used only to read the school from "seatinfo". The fetch itself is given getActivity().
		 */
		private Context context;
		/**
		 * 0 means a refresh of the recommended-room list. Any other value does nothing in either
		 * phase.
		 */
		private int index;
		public GetDataTask(Context context,int index) {
			this.context=context;
			this.index=index;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			if(index==0){
				String school = context.getSharedPreferences("seatinfo", Context.MODE_PRIVATE).getString("school", null);
				WebService webService=new WebService();
				// A school other than the two known names sends no request, but onPostExecute
				// still reloads from LibraryDao and ends the refresh animation.
				if("南京审计学院".equals(school)){
					webService.recommendroomnames_state(1, "recommendroomnames", getActivity());
				}else if("南京工程学院".equals(school)){
					webService.recommendroomnames_state(2, "recommendroomnames", getActivity());
				}
			}
			// The result is always null; onPostExecute does not read it.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(index==0){
				// The server's counts are stored by now, so the list shows this refresh's rows.
				Recommendroom_list=new ArrayList<String>();
				room_list=ld.findRecommendRooms();
				for(int i=0;i<room_list.size();i++){
					Recommendroom_list.add(room_list.get(i).getPic_link());
				}
				// Each refresh installs a new adapter built from the reloaded list instead of
				// changing the old one.
				pullToRefreshListView.setAdapter(new RecommendroomAdapter(getActivity(), Recommendroom_list, imageloader,options));
				// The timestamp has a four-digit year, two-digit month and day, and 24-hour time.
				// It is passed to onRefreshComplete when the refresh ends.
				SimpleDateFormat formatter=new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
				String date = formatter.format(new Date());
				pullToRefreshListView.onRefreshComplete(date);
			} 
			super.onPostExecute(result);
		}
	}
}
