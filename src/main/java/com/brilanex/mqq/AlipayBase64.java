package com.brilanex.mqq;

import android.util.Base64;

/** the Base64 that the Alipay order signing uses: the key in, the signature out */
public class AlipayBase64 {
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
