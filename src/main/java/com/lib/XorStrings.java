/*
 * XORs each char of a String argument, working back from the last char and alternating keys 'g'
 * and 'G', so a three-char input uses g, G, g. isDebugBuild always returns false.
 */
package com.lib;

/**
 * Decodes XOR-obfuscated string values at runtime.
 */
public final class XorStrings {

	public static boolean isDebugBuild() {
		return false;
	}

	public static String xorDecode(Object x) {
		String encoded = (String) x;
		char[] decoded = new char[encoded.length()];
		for (int i = encoded.length() - 1; i >= 0; i--) {
			decoded[i] = (char) (encoded.charAt(i) ^ 'g');
			i--;
			if(i < 0) {
				break;
			}
			decoded[i] = (char) (encoded.charAt(i) ^ 'G');
		}
		String result = new String(decoded);
		return result;
	}

}
