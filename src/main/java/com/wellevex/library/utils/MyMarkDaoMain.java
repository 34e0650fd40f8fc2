/*
 * Holds one reservation as read back by LibraryDao.findAllMark: room, floor, seat, day of year,
 * start and finish times and total time, with plain getters and setters and no validation. It has
 * no mark_id or year field, so an object alone does not identify which mymark row it came from.
 */
package com.wellevex.library.utils;

//预约信息实体类
public class MyMarkDaoMain {
	//楼层
	private String floor;
	//教室名称
	private String roomname;
	//座位号
	private int seat_number;
	//年的第几天
	private int day_y;
	//预约起始时间-小时
	private int starthour;
	//起始时间-分钟
	private int startminute;
	//结束时间-小时
	private int finishhour;
	//结束时间-分钟
	private int finishminute;
	//总预约时间
	private long totaltime;

	/**
	 * Argument order matches the findAllMark call; the four time values are all ints, so swapping
	 * start and finish still compiles.
	 */
	public MyMarkDaoMain(String floor, String roomname, int seat_number,
			int day_y, int starthour, int startminute, int finishhour,
			int finishminute, long totaltime) {
		super();
		this.floor = floor;
		this.roomname = roomname;
		this.seat_number = seat_number;
		this.day_y = day_y;
		this.starthour = starthour;
		this.startminute = startminute;
		this.finishhour = finishhour;
		this.finishminute = finishminute;
		this.totaltime = totaltime;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public int getSeat_number() {
		return seat_number;
	}

	public void setSeat_number(int seat_number) {
		this.seat_number = seat_number;
	}

	public int getDay_y() {
		return day_y;
	}

	public void setDay_y(int day_y) {
		this.day_y = day_y;
	}

	public int getStarthour() {
		return starthour;
	}

	public void setStarthour(int starthour) {
		this.starthour = starthour;
	}

	public int getStartminute() {
		return startminute;
	}

	public void setStartminute(int startminute) {
		this.startminute = startminute;
	}

	public int getFinishhour() {
		return finishhour;
	}

	public void setFinishhour(int finishhour) {
		this.finishhour = finishhour;
	}

	public int getFinishminute() {
		return finishminute;
	}

	public void setFinishminute(int finishminute) {
		this.finishminute = finishminute;
	}

	public long getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(long totaltime) {
		this.totaltime = totaltime;
	}

}
