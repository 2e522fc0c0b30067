package com.solvavo.api.ui;

import android.content.res.Resources;

/** Stand-in for the platform's skin: the background colour a view is painted with. */
public class gq {
	public final int backgroundColor;

	public gq(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/** Density-independent pixels into pixels on this screen. */
	public static int cb(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
