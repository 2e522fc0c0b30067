package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;

/**
 * Small conversions and checks of the sync library.
 */
public final class CommonUtils {
	public static boolean isNullOrEmptyString(String value) {
		return KNYCommonUtility.isNullOrEmptyString(value);
	}

	/**
	 * The value as a whole number, e.g. 429.0 gives 429; throws for text that is no number or a
	 * negative one.
	 */
	public static int convertObjectToPositiveInteger(Object value) throws NumberFormatException {
		// The cast truncates toward zero, so 429.9 gives 429 and -0.5 gives 0, which passes the
		// check; a null value becomes the text "null" and throws.
		int number = (int) Double.parseDouble(String.valueOf(value));
		if (number < 0) {
			throw new NumberFormatException("Not a positive number: " + value);
		}
		return number;
	}
}
