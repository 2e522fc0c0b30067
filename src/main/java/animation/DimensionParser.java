/*
 * Checks and converts dimension strings for canvas shapes: hasUnitSuffix tests that a string is a
 * number, optionally followed by a unit from the given list, and parseDimension turns a dp, px,
 * percent or unitless string into an int, returning 0 when the number does not convert.
 */
package animation;

import com.solvavo.api.ui.gq;

public final class DimensionParser {
	public static boolean hasUnitSuffix(String str, String[] units) {
		for(String unit : units) {
			// The first matching unit ends the search, so later units are never tried, and the
			// suffix test ignores case: if units holds px, "12PX" is checked as "12".
			if(str.toLowerCase().endsWith(unit)) {
				Object number = str.substring(0, str.length() - unit.length());
				return LuaValueConverter.convert(number, LuaValueConverter.TYPE_DOUBLE) != null;
			}
		}

		return LuaValueConverter.convert(str, LuaValueConverter.TYPE_DOUBLE) != null;
	}

	/**
	 * A percentage is truncated before scaling: with pWidth 300, "50%" gives 150 and "12.5%" gives
	 * 300*12/100 = 36.
	 */
	public static int parseDimension(String dStr, int pWidth) {
		int dim = 0;
		Object number;
		if(dStr.toLowerCase().endsWith("dp")) {
			number = LuaValueConverter.convert(dStr.substring(0, dStr.length() - 2), LuaValueConverter.TYPE_DOUBLE);
			if(number != null) {
				dim = gq.cb(((Double)number).intValue());
			}
		} else if(dStr.toLowerCase().endsWith("px")) {
			number = LuaValueConverter.convert(dStr.substring(0, dStr.length() - 2), LuaValueConverter.TYPE_DOUBLE);
			if(number != null) {
				dim = ((Double)number).intValue();
			}
		} else if(dStr.toLowerCase().endsWith("%")) {
			number = LuaValueConverter.convert(dStr.substring(0, dStr.length() - 1), LuaValueConverter.TYPE_DOUBLE);
			if(number != null) {
				dim = pWidth * ((Double)number).intValue() / 100;
			}
		} else {
			number = LuaValueConverter.convert(dStr, LuaValueConverter.TYPE_DOUBLE);
			if(number != null) {
				dim = gq.cb(((Double)number).intValue());
			}
		}

		return dim;
	}
}
