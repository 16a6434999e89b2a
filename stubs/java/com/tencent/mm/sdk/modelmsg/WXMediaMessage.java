/* Stand-in for the WeChat open SDK (not served): see stubs/README in the project README. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public Object mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}

	void toBundle(Bundle b) {
		b.putString("_wx_title", title);
		b.putString("_wx_description", description);
		b.putByteArray("_wx_thumb", thumbData);
		// Only webpage and image objects are written; the SDK has each media object serialize
		// itself.
		if (mediaObject instanceof WXWebpageObject) {
			b.putString("_wx_webpageurl", ((WXWebpageObject) mediaObject).webpageUrl);
		} else if (mediaObject instanceof WXImageObject) {
			b.putString("_wx_imagepath", ((WXImageObject) mediaObject).imagePath);
		}
	}
}
