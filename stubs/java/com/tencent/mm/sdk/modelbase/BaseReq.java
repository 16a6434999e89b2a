/* Stand-in for the WeChat open SDK (not served): see stubs/README in the project README. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** a request to the WeChat client; its fields travel as the Intent's extras */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt("_wx_type", getType());
		b.putString("_wx_transaction", transaction);
	}

	public void fromBundle(Bundle b) {
		transaction = b.getString("_wx_transaction");
	}
}
