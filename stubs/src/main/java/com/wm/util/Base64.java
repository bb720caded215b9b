/*
 * Stand-in for the server's Base64, handed on to java.util.Base64.
 */
package com.wm.util;

public class Base64 {

	public static byte[] decode(byte[] encoded) {
		return java.util.Base64.getDecoder().decode(encoded);
	}
}
