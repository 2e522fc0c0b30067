package com.lormebex;

import java.util.Base64;

/**
 * Stand-in for the barcode SDK's result decryption, which is not served. The scanner stand-in
 * hands each result over as the Base64 of its bytes; this returns those bytes, or null when there
 * is no result or it is not Base64. Nothing is decrypted.
 */
public final class MWDecrypt {
	public static byte[] DecryptResult(String rawData, String key) {
		try {
			return rawData == null ? null : Base64.getDecoder().decode(rawData);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
