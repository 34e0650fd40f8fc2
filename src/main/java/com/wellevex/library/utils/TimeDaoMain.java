package com.wellevex.library.utils;

//L<year>表中某一天的自习时间记录
public class TimeDaoMain {
	//一年中的第几天
	private int day_y;
	private int year;
	private int month;
	private int day;
	//当天总时长（毫秒）
	private long totaltime;
	private int starthour;
	private int startminute;
	private int finalhour;
	private int finalminute;

	public TimeDaoMain(int day_y, int year, int month, int day,
			long totaltime, int starthour, int startminute, int finalhour,
			int finalminute) {
		this.day_y = day_y;
		this.year = year;
		this.month = month;
		this.day = day;
		this.totaltime = totaltime;
		this.starthour = starthour;
		this.startminute = startminute;
		this.finalhour = finalhour;
		this.finalminute = finalminute;
	}

	public long getTotaltime() {
		return totaltime;
	}

}
