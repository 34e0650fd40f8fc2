/*
 * Lets the user pick a floor and then a room, and saves the choice in the "seatinfo" preferences
 * under the keys "floor" and "room". init loads every room from LibraryDao and groups the Chinese
 * room names into one list per floor, indexed by the numeric floor minus one. It then uses the
 * saved floor, or the last floor read on first use, to choose which floor row and room list to
 * show. Tapping a floor swaps in that floor's rooms and saves the floor with its first room;
 * tapping a room saves it and closes the screen.
 */
package com.wellevex.library.seatview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.library.R;
import com.wellevex.library.adapters.FloorAdapter;
import com.wellevex.library.adapters.RoomAdapter;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.RoomNamesDaoMain;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择楼层和房间，并存储到sharepush中
 */
public class RoomSlectActivity extends Activity implements AdapterView.OnItemClickListener{
	private ListView activity_roomslect_listfloor;
	private ListView activity_roomslect_listroom;
	/**
	 * Labels in floor order, so label i names the floor whose rooms sit in lists[i]; both click
	 * paths map a label back to that index.
	 */
	private String[] floors;
	private List<String> floorlist;
	private List<String> roomlist_1;
	private List<String> roomlist_2;
	private List<String> roomlist_3;
	private List<String> roomlist_4;
	private List<String> roomlist_5;
	private List<String> roomlist_6;
	private List<String> roomlist_7;
	private List<String> roomlist_8;
	private List<String> roomlist_9;
	private List<String> roomlist_10;
	private List<String> roomlist_11;
	private List<String> roomlist_12;
	/**
	 * One slot per floor; init fills slot numericFloor-1 only for floors found in the database.
	 */
	private List<String>[] lists=new List[]{roomlist_1,roomlist_2,roomlist_3,roomlist_4,roomlist_5,roomlist_6,roomlist_7,roomlist_8,roomlist_9,roomlist_10,roomlist_11,roomlist_12};
	/**
	 * Every room row from the database, one row per room, so a floor repeats once for each of its
	 * rooms.
	 */
	private List<RoomNamesDaoMain> roominfo_list;
	private List<RoomNamesDaoMain> floorroom_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_roomslect);
		this.setFinishOnTouchOutside(false);// 点击界面外不销毁activity.
		init();
	}
	
	public void init(){
		SharedPreferences sp = getSharedPreferences("seatinfo", MODE_PRIVATE);
		WindowManager wm = this.getWindowManager();
		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();             
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.width = width;//定义宽度
		getWindow().setAttributes(lp);
		floors=new String[]{"一楼","二楼","三楼","四楼","五楼","六楼","七楼","八楼","九楼","十楼","十一楼","十二楼",};
		String floor=sp.getString("floor", "no_floor");
		int floor_=0;//要显示房间的楼层下标
		
		//根据sharepush的floor是否为no_floor 判断是不是第一次打开roomslect界面
		if(floor!="no_floor"){
			
					//根据sharepush里面存储的floor值得到floor_
				    for(int i=0;i<floors.length;i++){
					   // If the saved label matches none of the twelve, floor_ stays 0 and the
					   // first slot of lists is shown.
					   if (floor.equals(floors[i])) {
						    floor_=i;
					        }
				    }
				    
				    LibraryDao libraryDao = new LibraryDao(RoomSlectActivity.this);
					roominfo_list=libraryDao.findAllRoom();
					floorlist=new ArrayList<>();	
					//通过数据库查询楼层和对应的房间名并且存储到floorlist和lists中	
					for(int i=0;i<roominfo_list.size();i++){
						int fl=roominfo_list.get(i).getEng_floor();
						String fl_ch=roominfo_list.get(i).getChinese_floor();
						// floorlist.contains makes each floor load once; a floor with three rooms
						// triggers one floorRooms query, not three.
						if(floorlist.contains(fl_ch)){
							
						}else{
							floorlist.add(fl_ch);
							
							floorroom_list=libraryDao.floorRooms(fl);
							// Numeric floor 3 lands in lists[2], matching floors[2].
							lists[fl-1]=new ArrayList<>();
							
							for(int j=0;j<floorroom_list.size();j++){
								String chinese_roomname=floorroom_list.get(j).getChinese_roomname();
								lists[fl-1].add(chinese_roomname);
							}
						} 
					}
		}else{
			LibraryDao libraryDao = new LibraryDao(RoomSlectActivity.this);
			roominfo_list=libraryDao.findAllRoom();
			floorlist=new ArrayList<>();
			for(int i=0;i<roominfo_list.size();i++){
				int fl=roominfo_list.get(i).getEng_floor();
				String fl_ch=roominfo_list.get(i).getChinese_floor();
				if(floorlist.contains(fl_ch)){
					
				}else{
					floorlist.add(fl_ch);
					
					floorroom_list=libraryDao.floorRooms(fl);
					lists[fl-1]=new ArrayList<>();
					
					for(int j=0;j<floorroom_list.size();j++){
						String chinese_roomname=floorroom_list.get(j).getChinese_roomname();
						lists[fl-1].add(chinese_roomname);
					}
					floor_=fl-1;//获取数据库里面的最后一层的值
					
					//将最后一层数值存放到sharepush中
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("floor", fl_ch);
					edit.commit();
					floor = fl_ch;// 选中行与显示的房间同为这一层
				} 
			}
			
		}
		// index is a position in floorlist, which follows database order, while floor_ indexes
		// floors and lists.
		int index=0;
		//根据sp里面满足条件的floor把值赋给index，也就是ListView上选中的位置。
		for(int i=0;i<floorlist.size();i++){
			// With no match, index stays 0.
			if (floor.equals(floorlist.get(i))) {
				index=i;
			}
		}
	
	    activity_roomslect_listfloor=(ListView) findViewById(R.id.activity_roomslect_listfloor);
	    activity_roomslect_listfloor.setAdapter(new FloorAdapter(RoomSlectActivity.this, floorlist, index));
	    activity_roomslect_listfloor.setOnItemClickListener(this);
	   
	    activity_roomslect_listroom=(ListView) findViewById(R.id.activity_roomslect_listroom);
	    activity_roomslect_listroom.setAdapter(new RoomAdapter(RoomSlectActivity.this, lists[floor_]));
	    activity_roomslect_listroom.setOnItemClickListener(new MyonItemClick());
	}
	//floor的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		int floor_en = 0;
		// The floor is read from the row's text rather than taken from position, because position
		// counts rows in floorlist while lists follows the floors order.
		TextView tv=(TextView) view.findViewById(R.id.floor);
		String floor_ch=tv.getText().toString();
		for(int i=0;i<floors.length;i++){
			   if (floor_ch.equals(floors[i])) {
				   floor_en=i;
			     }
		  }
		
		// A new FloorAdapter is built with the tapped position.
		activity_roomslect_listfloor.setAdapter(new FloorAdapter(RoomSlectActivity.this, floorlist,position));
		activity_roomslect_listroom.setAdapter(new RoomAdapter(RoomSlectActivity.this, lists[floor_en]));
		// The floor's first room becomes the stored room, so a floor change never keeps a room
		// from another floor.
		String room = lists[floor_en].get(0).toString();
		//点击floor把当前的楼层和对应的第一个房间名储存到sharepush中
		SharedPreferences sp = getSharedPreferences("seatinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("floor", floor_ch);
		editor.putString("room", room);
		editor.commit();
	}
	
	//room的点击事件
	public class MyonItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView tv=(TextView) view.findViewById(R.id.room);
			String room = tv.getText().toString();
			SharedPreferences sp = getSharedPreferences("seatinfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("room", room);
			editor.commit();
			// The screen closes only after the commit, so the room is already stored when it
			// closes.
			RoomSlectActivity.this.finish();
		}
		
	}

}
