/*
 * Turns server JSON responses into local data, written either to SQLite through LibraryDao or to
 * the "seatinfo" preferences. Most parsers expect a top-level object with a "data" array. On
 * JSONException some drop the target table and others only log. onekey_select makes sure the
 * chosen room's seat table exists, fetching it through WebService if needed. It then marks the
 * seat taken, turns its number into a row and column, and saves the booking window. The scalar
 * getters return 0, "" or null when parsing fails.
 */
package com.wellevex.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellevex.library.webservice.WebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAnalytical {
	/**
	 * Rows of the selected room's seat table. Kept only to find maxColumn in onekey_select.
	 */
	private List<RoomMapDaoMain> seatinfo_List;
	/**
	 * Seats per row: the last row's seat_number divided by 100 with integer division. A value of
	 * 1234 gives 12.
	 */
	private int maxColumn;

	// 解析Json数据---get_roommap
	public void Analytical(Context context, String result, String tableName) {
		// Every element is parsed before anything is inserted. A JSONException in any element
		// therefore stops the whole batch from being inserted.
		LibraryDao ld = new LibraryDao(context);
		try {
			List<RoomMapDaoMain> roommap_list = new ArrayList<RoomMapDaoMain>();// 创建新的对象
			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");

			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
				int library = jsonObj.getInt("library");
				int floor = jsonObj.getInt("floor");

				int number = jsonObj.getInt("number");
				int seats = jsonObj.getInt("seats");
				int seat_number = jsonObj.getInt("seat_number");
				int seat_state = jsonObj.getInt("seat_state");
				RoomMapDaoMain rmdm = new RoomMapDaoMain(library, floor, number,
						seats, seat_number, seat_state);
				roommap_list.add(rmdm);
			}
			// 批量插入座位信息
			ld.addRoomMap(tableName, roommap_list);
		} catch (JSONException e) {
			// Drops the whole table, including rows stored before this response.
			ld.deleteTable(tableName);// 删除数据库中的表
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	// 解析Json数据---update_seat_states
	public void getseat_state(Context context, String result, String tableName) {
		LibraryDao ld = new LibraryDao(context);
		try {
			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
			int[] seat_state = new int[jsonObjs.length()];
			int[] seat_number = new int[jsonObjs.length()];
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
				seat_number[i] = jsonObj.getInt("seat_number");
				seat_state[i] = jsonObj.getInt("seat_state");
			}
			ld.updateSeat_StatebySeatNumber(tableName, seat_state, seat_number);
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	// 解析Json数据---get_room_names
	public void getTableNames(Context context, String result, String tableName) {
		LibraryDao ld = new LibraryDao(context);
		try {
			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
				String chinese_roomname = jsonObj.getString("chinese_roomname");
				String chinese_floor = jsonObj.getString("chinese_floor");
				String eng_roomname = jsonObj.getString("eng_roomname");
				int eng_floor = jsonObj.getInt("eng_floor");
				ld.addRoomNames(tableName, chinese_roomname, chinese_floor,
						eng_roomname, eng_floor);
			}
		} catch (JSONException e) {
			ld.deleteTable(tableName);// 删除数据库中的表
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	// 解析Json数据---get_recommend_room
	public void getrecommendroom(Context context, String result) {
		LibraryDao ld = new LibraryDao(context);
		try {
			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
				String chinese_roomname = jsonObj.getString("chinese_roomname");
				String chinese_floor = jsonObj.getString("chinese_floor");
				String pic_link = jsonObj.getString("pic_link");
				int num = jsonObj.getInt("num");
				int sum = jsonObj.getInt("sum");
				ld.addCommendRoom("recommendroomnames", chinese_roomname,
						chinese_floor, pic_link, num, sum);
			}
		} catch (JSONException e) {
			ld.deleteTable("recommendroomnames");
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	// 解析Json数据---recommend_room_state
	public void recommendroom_state(Context context, String result) {
		LibraryDao ld = new LibraryDao(context);
		try {
			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
				String chinese_roomname = jsonObj.getString("chinese_roomname");
				String chinese_floor = jsonObj.getString("chinese_floor");
				int num = jsonObj.getInt("num");
				int sum = jsonObj.getInt("sum");
				ld.updateCommendRoom("recommendroomnames", chinese_roomname,
						chinese_floor, num, sum);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	// 解析Json数据---一键选座，保存所选座位和预约时间
	public void onekey_select(Context context, String result) {
		SharedPreferences seatinfo = context.getSharedPreferences("seatinfo",
				Context.MODE_PRIVATE);
		String school = seatinfo.getString("school", null);
		LibraryDao ld = new LibraryDao(context);
		WebService webService = new WebService();
		try {

			JSONObject jsonobj = new JSONObject(result).getJSONObject("data");
			String room = jsonobj.getString("chinese_roomname");
			String floor = jsonobj.getString("floor");
			int[] seat_number = new int[1];
			seat_number[0] = jsonobj.getInt("seat_number");
			int[] seat_state = new int[1];
			// The chosen seat is written with state 1 by updateSeat_StatebySeatNumber after the
			// row and column are worked out.
			seat_state[0] = 1;

			// The seat table name is looked up from the Chinese room name and floor.
			String eng_roomname = ld.find_EngRoomname(room, floor);
			// This DDL is used only when the table is missing.
			String createtable = "create table " + eng_roomname
					+ " (id integer primary key autoincrement,"
					+ "library  varchar(20),floor  varchar(20),"
					+ "number  varchar(20),seats  varchar(20),"
					+ "seat_number  varchar(20),"
					+ "seat_state varchar(20))";
			String getseatinfo = "select * from " + eng_roomname;
			int seat_i;
			int seat_j;

			// Both branches compute seat_i and seat_j the same way. The else branch first creates
			// the table and asks WebService for the room map, using code 1 or 2 depending on the
			// school.
			if (ld.tabIsExist(eng_roomname)) {
				seatinfo_List = ld.findAllMap(getseatinfo);
				maxColumn = seatinfo_List.get(seatinfo_List.size() - 1)
						.getSeat_number() / 100;
				int number = ld.findNumber(eng_roomname, seat_number[0]);
				// number is 1-based: with number 27 and maxColumn 12 this gives seat_i 26 / 12 = 2 and
				// seat_j 26 % 12 = 2; number 24 (last column) gives 1 and 11.
				seat_i = (number - 1) / maxColumn;
				seat_j = (number - 1) % maxColumn;
			} else {
				ld.createTable(createtable);
				// For any school other than these two, nothing is requested and the new table is
				// left as created.
				if (school.equals("南京审计学院")) {
					webService.getseatmap(1,
							eng_roomname, context, room, floor);
				} else if (school.equals("南京工程学院")) {
					webService.getseatmap(2,
							eng_roomname, context, room, floor);
				}
				seatinfo_List = ld.findAllMap(getseatinfo);
				maxColumn = seatinfo_List.get(seatinfo_List.size() - 1)
						.getSeat_number() / 100;
				int number = ld.findNumber(eng_roomname, seat_number[0]);
				seat_i = (number - 1) / maxColumn;
				seat_j = (number - 1) % maxColumn;
			}

			ld.updateSeat_StatebySeatNumber(eng_roomname, seat_state,
					seat_number);
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int thishour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int limitetime = seatinfo.getInt("limitetime", 0);
			int opentime = seatinfo.getInt("opentime", 0);
			int min = minute;
			// Seconds since midnight, ignoring seconds. 8:30 gives 30600, which is compared with
			// opentime.
			int seconds = thishour * 60 * 60 + min * 60;
			int limithour;
			int limitminute;
			// 开馆前选座时，按开馆时间计算
			if (seconds < opentime) {
				limithour = opentime / 3600;
				// opentime / 60 - opentime / 3600 * 60 is the minutes past the hour. For 30600
				// this is 510 - 480 = 30.
				limitminute = opentime / 60 - opentime / 3600 * 60 + limitetime;
				minute = opentime / 60 - opentime / 3600 * 60;
			} else {
				limithour = thishour;
				limitminute = minute + limitetime;
			}

			SharedPreferences.Editor seatinfo_edit = seatinfo.edit();
			seatinfo_edit.putInt("seat_i", seat_i);
			seatinfo_edit.putInt("seat_j", seat_j);
			seatinfo_edit.putString("room", room);
			seatinfo_edit.putString("room_selected", room);
			seatinfo_edit.putString("floor", floor);
			seatinfo_edit.putString("floor_selected", floor);
			seatinfo_edit.putInt("seatnumber", seat_number[0]);
			seatinfo_edit.putString("seat", seat_number[0] + "座");
			seatinfo_edit.putInt("limithour", limithour);
			seatinfo_edit.putInt("selectminute", minute);
			seatinfo_edit.putInt("limitminute", limitminute);
			// commit writes synchronously, so the values are stored when this method returns.
			seatinfo_edit.commit();
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	// 为request_code赋值
	public int getRequestCode(String result) {
		int code = 0;
		try {
			code = new JSONObject(result).getInt("code");
		} catch (JSONException e) {
			System.out.println("Jsons parse error code!");
			e.printStackTrace();
		}
		return code;
	}

	/** 解析推送通知，判断消息类型 */
	public String getPushType(String result) {
		String msg_type = "";
		try {
			msg_type = new JSONObject(result).getString("msg_type");
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return msg_type;
	}

	/** 短信推送通知 */
	public String smsPush(String result, String selector) {
		String back = "";
		try {
			JSONObject jsonobj = new JSONObject(result);
			back = jsonobj.getString(selector);
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return back;
	}

	/** 返回广告的链接和图片 */
	public void getBinderinfo(Context context, String result) {
		SharedPreferences seatinfo = context.getSharedPreferences("seatinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = seatinfo.edit();
		try {
			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
				String jump_link = jsonObj.getString("jump_link");
				String pic_link = jsonObj.getString("pic_link");
				editor.putString("jump_link" + i, jump_link);
				editor.putString("pic_link" + i, pic_link);
				editor.commit();

			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	/** 返回开馆时间 */
	public int getOpenCloseTime(Context context, String result, String time_type) {
		int opentime = 0;
		try {
			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
			JSONObject jsonObj = (JSONObject) jsonObjs.get(0);
			opentime = jsonObj.getInt(time_type);
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return opentime;
	}

	/** 返回版本信息和更新信息 */
	public String getUpdateParameter(String result, String selector) {
		String back;
		try {
			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
			JSONObject jsonObj = (JSONObject) jsonObjs.get(0);
			back = jsonObj.getString(selector);
		} catch (JSONException e) {
			back = null;
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

		return back;
	}

	/** 返回预约时常上限 */
	public int getLimiteTime(String result, String selector) {
		int limiteTime = 0;
		try {
			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
			JSONObject jsonObj = (JSONObject) jsonObjs.get(0);
			limiteTime = jsonObj.getInt(selector);
			limiteTime = limiteTime / 60;
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return limiteTime;
	}
}
