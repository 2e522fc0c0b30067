package animation;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Converts script values to Java types and loads the app's property files.
 */
public final class LuaValueConverter {
	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_DOUBLE = 1;
	public static final int TYPE_STRING = 2;

	/**
	 * Type 0 gives a Boolean, 1 a Double, 2 a String; null when the value is nil or does not
	 * convert, e.g. "12" gives 12.0 and "x" no Double.
	 */
	public static Object convert(Object value, int type) {
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		switch (type) {
			case TYPE_BOOLEAN:
				if (value instanceof Boolean) {
					return value;
				}
				String text = value.toString();
				// Only "true" or "false" in any case converts; "yes" or "1" gives null.
				return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false") ? Boolean.valueOf(text) : null;
			case TYPE_DOUBLE:
				if (value instanceof Number) {
					// Any boxed number widens to Double, e.g. Integer 3 gives 3.0.
					return ((Number) value).doubleValue();
				}
				try {
					// Surrounding whitespace is trimmed first, so " 12 " gives 12.0.
					return Double.valueOf(value.toString().trim());
				} catch (NumberFormatException e) {
					return null;
				}
			case TYPE_STRING:
				// Only strings, numbers and booleans convert; tables and other values give null.
				return value instanceof String || value instanceof Number || value instanceof Boolean ? value.toString() : null;
			default:
				return null;
		}
	}

	public static Object toType(Object value, int type) {
		return convert(value, type);
	}

	public static Object toBoolean(Object value) {
		return convert(value, TYPE_BOOLEAN);
	}

	/**
	 * The named file from the app's assets, or null when it cannot be read.
	 */
	public static Properties loadProperties(String name) {
		Properties properties = new Properties();
		// The stream is closed whether or not loading succeeds.
		try (InputStream in = KonyApplication.getAppContext().getAssets().open(name)) {
			properties.load(in);
			return properties;
		} catch (IOException e) {
			return null;
		}
	}
}
