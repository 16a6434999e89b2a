/* Stand-in for the Alipay SDK (not served). */
package com.alipay.share.sdk.openapi;

public interface IAPApi {
	boolean isZFBAppInstalled();

	boolean sendReq(BaseReq req);
}
