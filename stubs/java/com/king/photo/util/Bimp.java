/* Stand-in for the album picker's list of chosen pictures. */
package com.king.photo.util;

import java.util.ArrayList;

public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
