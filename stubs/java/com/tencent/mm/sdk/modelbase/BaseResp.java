/* Stand-in for the WeChat open SDK (not served): see stubs/README in the project README. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** the WeChat client's answer, read from the Intent it opens the app with */
public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void fromBundle(Bundle b) {
		errCode = b.getInt("_wx_errcode");
		errStr = b.getString("_wx_errstr");
		transaction = b.getString("_wx_transaction");
	}
}
