/* Stand-in for the Alipay SDK (not served). */
package com.alipay.share.sdk.openapi;

public class APWebPageObject {
	public String webpageUrl;
}
