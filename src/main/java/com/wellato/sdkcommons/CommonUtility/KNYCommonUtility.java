package com.wellato.sdkcommons.CommonUtility;

/**
 * Small checks shared by the SDK.
 */
public final class KNYCommonUtility {
	public static boolean isNullOrEmptyString(String value) {
		// Whitespace-only text is not empty here, and gives false.
		return value == null || value.isEmpty();
	}
}
