package de.tum.in.fipm.base.data.query;

import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the variables of query statements, written as ${NAME}.
 */
public class QueryVariableHelper {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	/**
	 * @return the names of the variables in the text
	 */
	public static HashSet<String> getVariables(String text) {
		HashSet<String> result = new HashSet<String>();
		Matcher m = VARIABLE.matcher(text);
		while (m.find())
			result.add(m.group(1));
		return result;
	}

	/**
	 * Replaces every variable that has a non-null value; the others stay.
	 */
	public static String setVariables(String text,
			Map<String, ? extends Object> values) {
		StringBuffer result = new StringBuffer();
		Matcher m = VARIABLE.matcher(text);
		while (m.find()) {
			Object value = values.get(m.group(1));
			m.appendReplacement(result, Matcher.quoteReplacement(value == null
					? m.group() : String.valueOf(value)));
		}
		m.appendTail(result);
		return result.toString();
	}

	/**
	 * @return Are there variables left in the text?
	 */
	public static boolean hasVariables(String text) {
		return VARIABLE.matcher(text).find();
	}
}
