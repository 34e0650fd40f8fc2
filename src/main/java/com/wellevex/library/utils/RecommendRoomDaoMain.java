/*
 * Plain data holder for a room's Chinese name, Chinese floor label, a picture link and two integer
 * counts, num and sum. It has no behaviour beyond its constructors and accessors, so callers
 * either fill it through the five-argument constructor or build it empty and use the setters.
 */
package com.wellevex.library.utils;

public class RecommendRoomDaoMain {

	private String chinese_roomname;
	private String chinese_floor;
	private String pic_link;
	private int num;
	private int sum;
	
	/**
	 * The no-argument constructor leaves the three strings null and both counts zero until the
	 * setters run.
	 */
	public RecommendRoomDaoMain(){}
	public RecommendRoomDaoMain(String chinese_roomname, String chinese_floor,
			String pic_link, int num, int sum) {
		super();
		this.chinese_roomname = chinese_roomname;
		this.chinese_floor = chinese_floor;
		this.pic_link = pic_link;
		this.num = num;
		this.sum = sum;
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
	public String getPic_link() {
		return pic_link;
	}
	public void setPic_link(String pic_link) {
		this.pic_link = pic_link;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getSum() {
		return sum;
	}
	public void setSum(int sum) {
		this.sum = sum;
	}
	
	
}
