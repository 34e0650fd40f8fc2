/*
 * Empty Serializable base class holding only a fixed serialVersionUID.
 */
package com.wellevex.library.seatview.model;

import java.io.Serializable;

public class BaseMo implements Serializable{

	private static final long serialVersionUID = -6726765348119986275L;
	
}
