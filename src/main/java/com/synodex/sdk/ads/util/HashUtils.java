/*
 * Returns the MD5 of a text's UTF-8 bytes as 32 lowercase hex digits, zero-padded because
 * BigInteger drops leading zeros.
 */
package com.synodex.sdk.ads.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 功能：MD5摘要，用于判断配置是否变化
 */
public class HashUtils {

	public static String hash(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
