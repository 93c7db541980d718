/*
 * Holds a class-name tag and an updateValue method taking a string.
 */
package com.torvirex.utils;

public class HttpRequestUI {
	public static String _TAG = HttpRequestUI.class.getSimpleName();

	public void updateValue(String pValue) {

	}

}
