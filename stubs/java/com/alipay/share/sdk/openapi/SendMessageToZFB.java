/* Stand-in for the Alipay SDK (not served). */
package com.alipay.share.sdk.openapi;

public class SendMessageToZFB {
	public static class Req extends BaseReq {
		public APMediaMessage message;
	}
}
