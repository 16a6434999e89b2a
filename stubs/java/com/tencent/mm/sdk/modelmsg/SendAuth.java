/* Stand-in for the WeChat open SDK (not served): see stubs/README in the project README. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putString("_wx_scope", scope);
			b.putString("_wx_state", state);
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void fromBundle(Bundle b) {
			super.fromBundle(b);
			code = b.getString("_wx_code");
			state = b.getString("_wx_state");
		}
	}
}
