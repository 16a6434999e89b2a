/* Stand-in for the Weibo SDK (not served). */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	@Override
	public void toBundle(Bundle b) {
		b.putString("_weibo_transaction", transaction);
		multiMessage.toBundle(b);
	}
}
