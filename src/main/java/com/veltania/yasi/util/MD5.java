/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
 */
package com.veltania.yasi.util;

import java.security.MessageDigest;

/**
 * MD5摘要：UTF-8字节，小写十六进制
 */
public class MD5 {

	public static String md5Encode(String str) throws Exception {
		byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff turns the signed byte into 0–255, so the byte -1 prints as "ff" rather than
			// as a negative number.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
