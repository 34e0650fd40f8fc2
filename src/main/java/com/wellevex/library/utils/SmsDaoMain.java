package com.wellevex.library.utils;

//一条系统通知（sms表）
public class SmsDaoMain {
	private String title;
	private String content;
	private String url;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	public SmsDaoMain(String title, String content, String url, int year,
			int month, int day, int hour, int minute) {
		this.title = title;
		this.content = content;
		this.url = url;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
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
