/* Stand-in for the album picker's settings: how many pictures may be chosen, and its colours. */
package com.king.photo.util;

public class PublicWay {
	public static int num = 9;
	public static String colorback = "FFFFFF";
	public static String colortext = "000000";
}
