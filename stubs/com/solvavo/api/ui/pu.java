package com.solvavo.api.ui;

import android.graphics.Color;

/** Stand-in for the platform's colour parser. */
public final class pu {
	/** "RRGGBB" or "AARRGGBB", with or without "#", into an ARGB int; throws on anything else. */
	public static int aJ(Object color) {
		String text = (String) color;
		return Color.parseColor(text.startsWith("#") ? text : "#" + text);
	}
}
