/*
 * Holds one seat record as five int values with plain getters and setters; the no-argument
 * constructor leaves every value at 0. The five-argument constructor takes floor first and number
 * second, and callers must keep that order because every parameter is an int.
 */
package com.wellevex.library.utils;

//座位实体类
public class LibraryDaoMain {
	//楼层
	private int floor;
	//位置编号
	private int number;
	private int library;
	//座位数目
	private int seats;
	private int seat_code;

	public LibraryDaoMain() {
	}

	public LibraryDaoMain(int floor, int number, int library, int seats,
			int seat_code) {
		super();
		this.number = number;
		this.floor = floor;
		this.library = library;
		this.seats = seats;
		this.seat_code = seat_code;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getLibrary() {
		return library;
	}

	public void setLibrary(int library) {
		this.library = library;
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

	public int getSeat_code() {
		return seat_code;
	}

	public void setSeat_code(int seat_code) {
		this.seat_code = seat_code;
	}

}
