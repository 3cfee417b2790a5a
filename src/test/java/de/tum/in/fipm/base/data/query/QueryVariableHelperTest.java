/*
 * Checks that ${NAME} placeholders in query text are found, replaced from a map of values, and
 * detected when some remain.
 */
package de.tum.in.fipm.base.data.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

public class QueryVariableHelperTest {

	@Test
	public void variablesAreFoundAndSetWhenTheyHaveValues() {
		String text = "SELECT * ${FROM} WHERE a=${A} AND b='${B}' AND c=${A}";
		// A occurs twice, but getVariables returns a set, so it yields three names.
		assertEquals(new HashSet<String>(Arrays.asList("FROM", "A", "B")),
				QueryVariableHelper.getVariables(text));

		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("A", 5);
		values.put("B", null);
		values.put("X", "unused");
		// Only A is replaced, at both places. B, whose value is null, and FROM, which has no
		// entry, stay as placeholders, and the unused key X changes nothing, so variables remain.
		String set = QueryVariableHelper.setVariables(text, values);
		assertEquals("SELECT * ${FROM} WHERE a=5 AND b='${B}' AND c=5", set);
		assertTrue(QueryVariableHelper.hasVariables(set));

		// The value $1\x contains characters that are special in regex replacement strings; the
		// expected text shows it is inserted literally.
		values.put("B", "$1\\x");
		values.put("FROM", "FROM t");
		set = QueryVariableHelper.setVariables(text, values);
		assertEquals("SELECT * FROM t WHERE a=5 AND b='$1\\x' AND c=5", set);
		assertFalse(QueryVariableHelper.hasVariables(set));
	}
}
