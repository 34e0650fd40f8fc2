/*
 * Reads and writes the app's local SQLite database through LibrarySQLiteOpenHelper. Every method
 * opens the database, runs its statements and closes it before returning, so no connection is kept
 * between calls. Insert and update methods take the table name from the caller. Most finders read
 * fixed tables (roomnames, mymark, sms, seat_sms, recommendroomnames) or run caller-supplied SQL,
 * mapping each row into an entity object. Tables can be created, dropped and checked for at run
 * time.
 */
package com.wellevex.library.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

//查询，添加，删除，更改数据库
public class LibraryDao {
	/**
	 * Created once per dao; each method asks it for a database and closes that database itself
	 * before returning.
	 */
	private LibrarySQLiteOpenHelper helper;

	public LibraryDao(Context context) {
		helper = new LibrarySQLiteOpenHelper(context);

	}

	// 添加教室名称
	public void addRoomNames(String tablename, String chinese_roomname,
			String chinese_floor, String eng_roomname, int eng_floor) {
		// SQLiteDatabase.insert returns the new row id, or -1 on failure without throwing; none of
		// the add methods return it.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("chinese_roomname", chinese_roomname);
		values.put("chinese_floor", chinese_floor);
		values.put("eng_roomname", eng_roomname);
		values.put("eng_floor", eng_floor);
		db.insert(tablename, null, values);
		db.close();

	}
	
	//添加推荐教室信息
	public void addCommendRoom(String tablename, String chinese_roomname,
				String chinese_floor, String pic_link,int num,int sum) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("chinese_roomname", chinese_roomname);
			values.put("chinese_floor", chinese_floor);
			values.put("pic_link", pic_link);
			// num and sum are later changed in place by updateCommendRoom, which finds the row by
			// chinese_roomname and chinese_floor.
			values.put("num", num);
			values.put("sum", sum);
			
			db.insert(tablename, null, values);
			db.close();

		
	}

	// 添加预约记录
	public void addTime(String tablename, int day_y, int year, int month,
			int day, long totaltime, int starthour, int startminute,
			int finalhour, int finalminute) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// updateTime later finds rows by day_y alone, so every row sharing a day_y is updated
		// together.
		values.put("day_y", day_y);
		values.put("year", year);
		values.put("month", month);
		values.put("day", day);
		values.put("totaltime", totaltime);
		values.put("starthour", starthour);
		values.put("startminute", startminute);
		values.put("finalhour", finalhour);
		values.put("finalminute", finalminute);
		db.insert(tablename, null, values);
		db.close();
	}

	// 添加座位信息
	public void addRoomMap(String tablename, List<RoomMapDaoMain> roommap_list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// One ContentValues is reused: each pass overwrites the same six keys, so every insert
		// writes only the current item's values.
		ContentValues values = new ContentValues();
		// All inserts run in one transaction committed once at the end, which is much faster than
		// one commit per row; an empty list commits nothing.
		db.beginTransaction();
		for (int i = 0; i < roommap_list.size(); i++) {
			values.put("library", roommap_list.get(i).getLibrary());
			values.put("floor", roommap_list.get(i).getFloor());
			values.put("number", roommap_list.get(i).getNumber());
			values.put("seats", roommap_list.get(i).getSeats());
			values.put("seat_number", roommap_list.get(i).getSeat_number());
			values.put("seat_state", roommap_list.get(i).getSeat_state());
			db.insert(tablename, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// 添加预约信息
	public void addMyMark(String tablename, int mark_id, String floor,
			String roomname, int seatnumber, int year, int day_y,
			int starthour, int startminute, int finishhour, int finishminute,
			long totaltime) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("roomname", roomname);
		values.put("floor", floor);
		values.put("seat_number", seatnumber);
		// mark_id is the key updateMyMark matches on.
		values.put("mark_id", mark_id);
		values.put("year", year);
		values.put("day_y", day_y);
		values.put("starthour", starthour);
		values.put("startminute", startminute);
		values.put("finishhour", finishhour);
		values.put("finishminute", finishminute);
		values.put("totaltime", totaltime);
		db.insert(tablename, null, values);
		db.close();
	}

	//添加通知
	public void addMsg(String table, String title, String content, String url,
			int year, int month, int day, int hour, int minute) {
		// Rows added here are read back by findAllMsg only from the table named sms.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		values.put("url", url);
		values.put("year", year);
		values.put("month", month);
		values.put("day", day);
		values.put("hour", hour);
		values.put("minute", minute);
		db.insert(table, null, values);
		db.close();
	}
	
	//添加座位相关的通知
	public void addSeatMsg(String table, String seat,int year, 
			int month, int day, int hour, int minute) {
		// Rows added here are read by findAllSeatMsg from seat_sms, whose id column deletemsg uses
		// to remove one; the id column is not written here.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("seat", seat);
		values.put("year", year);
		values.put("month", month);
		values.put("day", day);
		values.put("hour", hour);
		values.put("minute", minute);
		db.insert(table, null, values);
		db.close();
	}
	
	
	

	// 创建表
	public void createTable(String sql) {
		// Runs any statement text given, not only CREATE TABLE; the caller supplies the full SQL.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sql);
		db.close();

	}

	// 删除表
	public void deleteTable(String table) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Throws if the table does not exist, since the statement has no IF EXISTS; check with
		// tabIsExist first when unsure.
		db.execSQL("drop table " + table);
		db.close();

	}

	// 删除通知
	public void deletemsg(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Always targets seat_sms, whatever table addSeatMsg was given; id comes from
		// SeatSmsDaoMain as returned by findAllSeatMsg.
		db.execSQL("delete from seat_sms where id=?",
				new Object[] { id });
		db.close();
	}

	// 更新推荐教室列表
	public void updateCommendRoom(String tablename, String chinese_roomname,
			String chinese_floor, int num, int sum) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every row matching both the room name and the floor gets the new num and sum; no match
		// changes nothing and inserts nothing.
		db.execSQL("update "+tablename+" set num=?,sum=? where chinese_roomname=? and chinese_floor=?",
				new Object[]{num, sum, chinese_roomname, chinese_floor});
		db.close();
		
	}
	
	
	// 更新seat_state
	public void updateSeat_State(String TableName, int seat_state, int number) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches on number, while updateSeat_StatebySeatNumber matches on seat_number; findNumber
		// and findSeatNumber convert between the two.
		db.execSQL("update " + TableName + " set seat_state=? where number=?",
				new Object[] { seat_state, number });
		db.close();
	}

	// 按seat_number批量更新seat_state
	public void updateSeat_StatebySeatNumber(String TableName,
			int[] seat_state, int[] seat_number) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The arrays are paired by index: seat_state {1, 0} with seat_number {12, 15} sets seat 12
		// to 1 and seat 15 to 0. If any update throws, including when seat_number is shorter than
		// seat_state, the transaction is never marked successful, so endTransaction rolls back
		// every update in the batch.
		db.beginTransaction();
		try {
			for (int i = 0; i < seat_state.length; i++) {
				db.execSQL("update " + TableName
						+ " set seat_state=? where seat_number=?", new Object[] {
						seat_state[i], seat_number[i] });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	// 更新time
	public void updateTime(String TableName, Object[] obj) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// obj must hold six values in this order: totaltime, starthour, startminute, finalhour,
		// finalminute, day_y. For example {t, 8, 0, 9, 30, 120} sets every row with day_y 120 to
		// run from 8:00 to 9:30 with total t.
		db.execSQL("update "
				+ TableName
				+ " set totaltime=?,starthour=?,startminute=?,finalhour=?,finalminute=? where day_y=?",
				obj);
		db.close();
	}

	// 更新myMark
	public void updateMyMark(String TableName, Object[] obj) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// obj order is finishhour, finishminute, totaltime, then mark_id; the start time and date
		// are left unchanged.
		db.execSQL(
				"update " + TableName
						+ " set finishhour=?,finishminute=?,totaltime=? where mark_id=?",
				obj);
		db.close();
	}

	// 检查table是否存在
	public boolean tabIsExist(String tableName) {

		boolean result = false;
		// The writable database is opened before the null check, so the null branch closes it too.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (tableName == null) {
			db.close();
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			// The name is trimmed before matching, so " seat " finds table seat; any error during
			// the query is swallowed and reported as false.
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return result;
	}

	// 执行查询并返回预约时间数据
	public List<TimeDaoMain> findAllTime(String sql) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<TimeDaoMain> timelist = new ArrayList<TimeDaoMain>();
		// The caller's query must select every column read below by name; rows become TimeDaoMain
		// objects in cursor order.
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int day_y = cursor.getInt(cursor.getColumnIndex("day_y"));
			int year = cursor.getInt(cursor.getColumnIndex("year"));
			int month = cursor.getInt(cursor.getColumnIndex("month"));
			int day = cursor.getInt(cursor.getColumnIndex("day"));
			long totaltime = cursor.getLong(cursor.getColumnIndex("totaltime"));
			int starthour = cursor.getInt(cursor.getColumnIndex("starthour"));
			int startminute = cursor.getInt(cursor
					.getColumnIndex("startminute"));
			int finalhour = cursor.getInt(cursor.getColumnIndex("finalhour"));
			int finalminute = cursor.getInt(cursor
					.getColumnIndex("finalminute"));
			TimeDaoMain time = new TimeDaoMain(day_y, year, month, day,
					totaltime, starthour, startminute, finalhour, finalminute);
			timelist.add(time);
		}
		cursor.close();
		db.close();
		return timelist;
	}

	// 执行查询并返回座位数据
	public List<RoomMapDaoMain> findAllMap(String sql) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<RoomMapDaoMain> seatinfo_list = new ArrayList<RoomMapDaoMain>();
		// Same contract as findAllTime: the SQL must return library, floor, number, seats,
		// seat_number and seat_state.
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int library = cursor.getInt(cursor.getColumnIndex("library"));
			int floor = cursor.getInt(cursor.getColumnIndex("floor"));
			int number = cursor.getInt(cursor.getColumnIndex("number"));
			int seats = cursor.getInt(cursor.getColumnIndex("seats"));
			int seat_number = cursor
					.getInt(cursor.getColumnIndex("seat_number"));
			int seat_state = cursor
					.getInt(cursor.getColumnIndex("seat_state"));
			RoomMapDaoMain seatinfo = new RoomMapDaoMain(library, floor, number,
					seats, seat_number, seat_state);
			seatinfo_list.add(seatinfo);
		}
		cursor.close();
		db.close();
		return seatinfo_list;
	}

	// 查找roomnames表的全部数据
	public List<RoomNamesDaoMain> findAllRoom() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<RoomNamesDaoMain> room_list = new ArrayList<RoomNamesDaoMain>();
		// Reads the fixed roomnames table, so addRoomNames rows appear here only when it was given
		// that table name.
		Cursor cursor = db.rawQuery("select * from roomnames", null);
		while (cursor.moveToNext()) {
			String chinese_roomname = cursor.getString(cursor
					.getColumnIndex("chinese_roomname"));
			String chinese_floor = cursor.getString(cursor
					.getColumnIndex("chinese_floor"));
			String eng_roomname = cursor.getString(cursor
					.getColumnIndex("eng_roomname"));
			int eng_floor = cursor.getInt(cursor.getColumnIndex("eng_floor"));
			RoomNamesDaoMain rndm = new RoomNamesDaoMain(chinese_roomname,
					chinese_floor, eng_roomname, eng_floor);
			room_list.add(rndm);
		}
		cursor.close();
		db.close();
		return room_list;

	}

	// 查找mymark表的全部数据
	public List<MyMarkDaoMain> findAllMark() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<MyMarkDaoMain> mark_list = new ArrayList<MyMarkDaoMain>();
		Cursor cursor = db.rawQuery("select * from mymark",
				null);
		// mark_id and year are stored but not read here, so the returned objects cannot be matched
		// back to rows for updateMyMark.
		while (cursor.moveToNext()) {
			String floor = cursor.getString(cursor.getColumnIndex("floor"));
			String roomname = cursor.getString(cursor
					.getColumnIndex("roomname"));
			int seat_number = cursor.getInt(cursor
					.getColumnIndex("seat_number"));
			int day_y = cursor.getInt(cursor.getColumnIndex("day_y"));
			int starthour = cursor.getInt(cursor.getColumnIndex("starthour"));
			int startminute = cursor.getInt(cursor
					.getColumnIndex("startminute"));
			int finishhour = cursor.getInt(cursor.getColumnIndex("finishhour"));
			int finishminute = cursor.getInt(cursor
					.getColumnIndex("finishminute"));
			long totaltime = cursor.getLong(cursor.getColumnIndex("totaltime"));
			MyMarkDaoMain mmdm = new MyMarkDaoMain(floor, roomname,
					seat_number, day_y, starthour, startminute, finishhour,
					finishminute, totaltime);
			mark_list.add(mmdm);
		}
		cursor.close();
		db.close();
		return mark_list;
	}

	// 查找通知
	public List<SmsDaoMain> findAllMsg() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<SmsDaoMain> sms_list = new ArrayList<SmsDaoMain>();
		// Reads the fixed sms table, so addMsg rows show up only when addMsg was given that table
		// name.
		Cursor cursor = db.rawQuery("select * from sms",
				null);
		while (cursor.moveToNext()) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int year = cursor.getInt(cursor.getColumnIndex("year"));
			int month = cursor.getInt(cursor.getColumnIndex("month"));
			int day = cursor.getInt(cursor.getColumnIndex("day"));
			int hour = cursor.getInt(cursor.getColumnIndex("hour"));
			int minute = cursor.getInt(cursor.getColumnIndex("minute"));
			SmsDaoMain sdm = new SmsDaoMain(title, content, url, year, month,
					day, hour, minute);
			sms_list.add(sdm);
		}
		cursor.close();
		db.close();
		return sms_list;
	}

	// 查找座位相关的通知
	public List<SeatSmsDaoMain> findAllSeatMsg() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<SeatSmsDaoMain> sms_list = new ArrayList<SeatSmsDaoMain>();
		Cursor cursor = db.rawQuery(
				"select * from seat_sms", null);
		while (cursor.moveToNext()) {
			String seat = cursor.getString(cursor.getColumnIndex("seat"));
			int year = cursor.getInt(cursor.getColumnIndex("year"));
			int month = cursor.getInt(cursor.getColumnIndex("month"));
			int day = cursor.getInt(cursor.getColumnIndex("day"));
			int hour = cursor.getInt(cursor.getColumnIndex("hour"));
			int minute = cursor.getInt(cursor.getColumnIndex("minute"));
			// id is read so a caller can pass it to deletemsg.
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			SeatSmsDaoMain ssdm = new SeatSmsDaoMain(id, seat, year, month,
					day, hour, minute);
			sms_list.add(ssdm);
		}
		cursor.close();
		db.close();
		return sms_list;
	}

	// 查找某层的room names
	public List<RoomNamesDaoMain> floorRooms(int floor) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<RoomNamesDaoMain> room_list = new ArrayList<RoomNamesDaoMain>();
		Cursor cursor = db.rawQuery(
				"select * from roomnames where eng_floor = " + floor, null);
		while (cursor.moveToNext()) {
			String chinese_roomname = cursor.getString(cursor
					.getColumnIndex("chinese_roomname"));
			String chinese_floor = cursor.getString(cursor
					.getColumnIndex("chinese_floor"));
			String eng_roomname = cursor.getString(cursor
					.getColumnIndex("eng_roomname"));
			int eng_floor = cursor.getInt(cursor.getColumnIndex("eng_floor"));
			RoomNamesDaoMain rndm = new RoomNamesDaoMain(chinese_roomname,
					chinese_floor, eng_roomname, eng_floor);
			room_list.add(rndm);
		}
		cursor.close();
		db.close();
		return room_list;
	}
	
	//查找推荐教室
	public List<RecommendRoomDaoMain> findRecommendRooms() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<RecommendRoomDaoMain> room_list = new ArrayList<RecommendRoomDaoMain>();
		// Reads all recommended rooms; each row keeps whatever num and sum updateCommendRoom last
		// set.
		Cursor cursor = db.rawQuery(
				"select * from recommendroomnames", null);
		while (cursor.moveToNext()) {
			String chinese_roomname = cursor.getString(cursor
					.getColumnIndex("chinese_roomname"));
			String chinese_floor = cursor.getString(cursor
					.getColumnIndex("chinese_floor"));
			String pic_link = cursor.getString(cursor.getColumnIndex("pic_link"));
			int num = cursor.getInt(cursor.getColumnIndex("num"));
			int sum = cursor.getInt(cursor.getColumnIndex("sum"));	
			
			RecommendRoomDaoMain rndm = new RecommendRoomDaoMain(chinese_roomname, chinese_floor, pic_link, num, sum);
			room_list.add(rndm);
		}
		cursor.close();
		db.close();
		return room_list;
	}

	// 查找 seat number
	public int findSeatNumber(String TableName, int number) {
		int seatnumber = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select seat_number from " + TableName
				+ " where number=" + number, null);
		// With several matches the last row the cursor returns wins; with none the result stays 0.
		// For example, two rows with number 5 and seat_number 3 then 7 give 7.
		while (cursor.moveToNext()) {
			seatnumber = cursor.getInt(cursor.getColumnIndex("seat_number"));
			System.out.println(seatnumber);
		}
		cursor.close();
		db.close();
		return seatnumber;
	}

	// 查找 number
	public int findNumber(String TableName, int seatnumber) {
		int number = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select number from " + TableName
				+ " where seat_number=" + seatnumber, null);
		// Same rule as findSeatNumber in reverse: the last match wins and no match returns 0, so a
		// missing row cannot be told apart from a stored 0.
		while (cursor.moveToNext()) {
			number = cursor.getInt(cursor.getColumnIndex("number"));
		}
		cursor.close();
		db.close();
		return number;
	}

	// 查找roomname
	public String find_EngRoomname(String chinese_roomname, String chinese_floor) {
		// Stays null when no row matches both names; if several do, the last one's eng_roomname is
		// returned.
		String eng_roomname = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from roomnames where "
				+ "chinese_roomname= ? " + "and "
				+ "chinese_floor=?", new String[] { chinese_roomname, chinese_floor });
		while (cursor.moveToNext()) {
			eng_roomname = cursor.getString(cursor
					.getColumnIndex("eng_roomname"));

		}
		cursor.close();
		db.close();
		return eng_roomname;
	}
}
