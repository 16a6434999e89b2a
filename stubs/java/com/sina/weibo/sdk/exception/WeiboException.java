/* Stand-in for the Weibo SDK (not served). */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String msg) {
		super(msg);
	}
}
