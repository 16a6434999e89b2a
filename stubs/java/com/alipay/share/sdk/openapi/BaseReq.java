/* Stand-in for the Alipay SDK (not served). */
package com.alipay.share.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
