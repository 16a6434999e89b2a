/* Stand-in for the Weibo SDK (not served). */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {
	public String transaction;

	public abstract void toBundle(Bundle b);
}
