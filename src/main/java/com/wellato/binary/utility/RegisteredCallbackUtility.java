/*
 * Holds one success and one error callback, shared by every blob job. Each new registration
 * replaces both, and the getters return null until the first registration.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;

/**
 * The script's universal success and error callbacks for blob jobs.
 */
public final class RegisteredCallbackUtility {
	private static Function successCallback;
	private static Function errorCallback;

	/**
	 * Both are always replaced together, so passing null for one clears it.
	 */
	public static void setUniversalCallbackHandlers(Function success, Function error) {
		successCallback = success;
		errorCallback = error;
	}

	public static Function getUniversalSucessCallbackHandler() {
		return successCallback;
	}

	public static Function getUniversalErrorCallbackHandler() {
		return errorCallback;
	}
}
