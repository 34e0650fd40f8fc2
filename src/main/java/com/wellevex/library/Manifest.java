/*
 * Holds one permission-name string constant for the push service.
 */
package com.wellevex.library;

public final class Manifest {
	public static final class permission {
		public static final String getui = "getui.permission.GetuiService.com.example.getui";
	}
}
