/* Stand-in for the Weibo SDK (not served). */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {
	public WebpageObject mediaObject;
	public ImageObject imageObject;

	public void toBundle(Bundle b) {
		if (mediaObject != null) {
			b.putString("_weibo_web_identify", mediaObject.identify);
			b.putString("_weibo_web_title", mediaObject.title);
			b.putString("_weibo_web_description", mediaObject.description);
			b.putString("_weibo_web_url", mediaObject.actionUrl);
			b.putString("_weibo_web_text", mediaObject.defaultText);
			b.putByteArray("_weibo_web_thumb", mediaObject.thumbData);
		}
		if (imageObject != null) {
			b.putByteArray("_weibo_image", imageObject.imageData);
		}
	}
}
