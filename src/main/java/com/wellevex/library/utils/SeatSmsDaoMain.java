package com.wellevex.library.utils;

//一条座位相关的通知（seat_sms表）
public class SeatSmsDaoMain {
	//seat_sms表的id，LibraryDao.deletemsg 按它删除
	private int id;
	private String seat;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	public SeatSmsDaoMain(int id, String seat, int year, int month, int day,
			int hour, int minute) {
		this.id = id;
		this.seat = seat;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
	}

	public int getId() {
		return id;
	}

	public String getSeat() {
		return seat;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

}
