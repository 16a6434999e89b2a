/* Stand-in for the WeChat open SDK (not served): see stubs/README in the project README. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {
	String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
