package com.wellato.binarydatamanager.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills templates from input values.
 */
public final class TemplateUtil {
	/**
	 * Replaces each ${key} of the template whose key the input holds with its value; other
	 * placeholders stay. The result is under "processedTemplate".
	 */
	public static HashMap<String, Object> populateJSONTemplate(String template, Map<String, Object> input) {
		String processed = template;
		for (Map.Entry<String, Object> entry : input.entrySet()) {
			// Entries apply in the input map's order, so a value that itself holds a ${key} may be
			// replaced by a later entry. A null value becomes the text "null".
			processed = processed.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("processedTemplate", processed);
		return result;
	}
}
