/*
 * Plain data holder pairing a room's Chinese name and floor label with an English room name and a
 * numeric floor. Callers fill it through the four-argument constructor or build it empty and use
 * the setters.
 */
package com.wellevex.library.utils;

public class RoomNamesDaoMain {
	
	private String chinese_roomname;
	private String chinese_floor;
	private String eng_roomname;
	/**
	 * Unlike chinese_floor, which is a String label, the English floor is stored as an int.
	 */
	private int eng_floor;
	
	/**
	 * Leaves the names null and eng_floor zero until set.
	 */
	public RoomNamesDaoMain(){}
	
	public RoomNamesDaoMain(String chinese_roomname, String chinese_floor,
			String eng_roomname, int eng_floor) {
		super();
		this.chinese_roomname = chinese_roomname;
		this.chinese_floor = chinese_floor;
		this.eng_roomname = eng_roomname;
		this.eng_floor = eng_floor;
	}
	public String getChinese_roomname() {
		return chinese_roomname;
	}
	public void setChinese_roomname(String chinese_roomname) {
		this.chinese_roomname = chinese_roomname;
	}
	public String getChinese_floor() {
		return chinese_floor;
	}
	public void setChinese_floor(String chinese_floor) {
		this.chinese_floor = chinese_floor;
	}
	public String getEng_roomname() {
		return eng_roomname;
	}
	public void setEng_roomname(String eng_roomname) {
		this.eng_roomname = eng_roomname;
	}
	public int getEng_floor() {
		return eng_floor;
	}
	public void setEng_floor(int eng_floor) {
		this.eng_floor = eng_floor;
	}

}
