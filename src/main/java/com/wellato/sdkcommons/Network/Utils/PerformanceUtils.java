package com.wellato.sdkcommons.Network.Utils;

/**
 * Timing of operations.
 */
public final class PerformanceUtils {
	/**
	 * Milliseconds since the given System.currentTimeMillis() value.
	 */
	public static long getElapsedTimeSince(long startTime) {
		// Wall-clock time, so a clock change can make this negative.
		return System.currentTimeMillis() - startTime;
	}
}
