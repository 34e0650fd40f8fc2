/*
 * Serializable holder for a seat's status, row, column and number.
 */
package com.wellevex.library.seatview.model;

public class SeatMo extends BaseMo {

	public int status;
	
	public int row;
	
	public int column;
	
	public int number;
}
