package com.synodex.sdk.ads.util;

/**
 * The SDK's strings and stored config pass through here. No cipher is written in this project:
 * both directions return their argument unchanged, so decrypt("") is "" and a stored config reads
 * back as it was saved.
 */
public class CipherUtils {

	/**
	 * Null passes through as null.
	 */
	public static String encrypt(String text) {
		return text;
	}

	public static String decrypt(String text) {
		return text;
	}
}
