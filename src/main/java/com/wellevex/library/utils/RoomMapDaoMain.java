package com.wellevex.library.utils;

//座位图的一行：library, floor, number, seats, seat_number, seat_state
public class RoomMapDaoMain {
	private int library;
	private int floor;
	//位置编号
	private int number;
	//1有座位，其他无座位
	private int seats;
	//座位号
	private int seat_number;
	//座位状态
	private int seat_state;

	public RoomMapDaoMain(int library, int floor, int number, int seats,
			int seat_number, int seat_state) {
		this.library = library;
		this.floor = floor;
		this.number = number;
		this.seats = seats;
		this.seat_number = seat_number;
		this.seat_state = seat_state;
	}

	public int getLibrary() {
		return library;
	}

	public int getFloor() {
		return floor;
	}

	public int getNumber() {
		return number;
	}

	public int getSeats() {
		return seats;
	}

	public int getSeat_number() {
		return seat_number;
	}

	public int getSeat_state() {
		return seat_state;
	}

}
