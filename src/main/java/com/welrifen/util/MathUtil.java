/*
 * Clamp helpers: floor raises num up to a lower bound, and ceil lowers num down to an upper bound.
 */
package com.welrifen.util;

public class MathUtil {

	public static int floor(int num, int floor) {
		return num < floor ? floor : num;
	}
	
	public static int ceil(int num, int ceiling) {
		return num > ceiling ? ceiling : num;
	}
	
	
}
