/*
 * Checks how Signature compares SQL types and domain types, judges a mapping from input names to
 * signatures, and enumerates the possible assignments of source columns to target signatures. The
 * helper sig passes an empty fourth argument and the given domain types.
 */
package de.tum.in.fipm.base.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.Signature.Match;
import de.tum.in.fipm.base.data.Signature.Necessity;
import de.tum.in.fipm.base.data.Signature.Weakness;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class SignatureTest {

	static Signature sig(String name, boolean necessary, String sqlType,
			String... types) {
		return new Signature(name, necessary, sqlType, "", types);
	}

	@Test
	public void matchingFollowsTheTypeHierarchies() {
		Signature num = sig("a", true, "NUM", "ANY");
		Signature integer = sig("b", true, "INT", "ANY");
		Signature varchar = sig("c", true, "VARCHAR", "ANY");
		Signature any = sig("d", true, "ANY", "ANY");

		// NUM and INT lie on one path of the SQL type hierarchy, so ONSAMEPATH accepts them in
		// either direction. INT and VARCHAR do not, while ANY accepts VARCHAR.
		assertTrue(num.matches(integer, Weakness.ONSAMEPATH));
		assertTrue(integer.matches(num, Weakness.ONSAMEPATH));
		assertFalse(integer.matches(varchar, Weakness.ONSAMEPATH));
		assertTrue(varchar.matches(any, Weakness.ONSAMEPATH));

		// Under DESCENDANT the same pair that matched above is refused, so in that mode the order
		// of the two types matters.
		assertFalse(integer.matchesSQLType(num, Weakness.DESCENDANT));

		Signature state = sig("e", true, "INT", "STA");
		Signature game = sig("f", true, "INT", "GAM");
		// With equal SQL types, the domain types still decide: STA against GAM fails, STA against
		// STA passes and STA against ANY passes.
		assertFalse(state.matches(game, Weakness.ONSAMEPATH));
		assertTrue(state.matches(sig("g", true, "INT", "STA"),
				Weakness.ONSAMEPATH));
		assertTrue(state.matches(integer, Weakness.ONSAMEPATH));
	}

	@Test
	public void mappingsOfAnInputAreChecked() {
		Signature x = sig("x", true, "NUM", "ANY");
		Signature label = sig("label", false, "TXT", "ANY");
		// The boolean true is what sets feature apart from x here: numbered keys such as
		// feature###0 are accepted for it, while x###0 makes the whole mapping NOMATCH.
		Signature feature = new Signature("feature", Necessity.MUST, "NUM", "",
				true, new String[] { "ANY" });
		List<Signature> input = Arrays.asList(x, label, feature);

		Hashtable<String, Signature> m = new Hashtable<String, Signature>();
		m.put("x", sig("time", true, "INT", "ANY"));
		// With only x mapped the result is UNUSEDELEMENT; adding the two numbered feature entries
		// turns it into MATCH, so the unmapped feature was what held it back.
		assertSame(Match.UNUSEDELEMENT, Signature.matches(input, m));
		m.put("feature###0", sig("a", true, "FLOAT", "ANY"));
		m.put("feature###1", sig("b", true, "INT", "ANY"));
		assertSame(Match.MATCH, Signature.matches(input, m));
		m.put("label", sig("c", true, "INT", "ANY"));
		// label expects TXT, and an INT signature gives NOMATCH even though label is not
		// necessary.
		assertSame(Match.NOMATCH, Signature.matches(input, m));
		m.remove("label");
		m.put("x###0", sig("time", true, "INT", "ANY"));
		assertSame(Match.NOMATCH, Signature.matches(input, m));

		List<Signature> output = Arrays.asList(sig("a", true, "INT"), feature);
		// The numbered name feature###2 resolves to the feature signature, and "b" names nothing
		// in output, giving null.
		assertSame(feature, Signature.findSignature("feature###2", output));
		assertNull(Signature.findSignature("b", output));
	}

	@Test
	public void possibleMappingsAssignDistinctMatchingColumns() {
		// Source columns INT, VARCHAR and FLOAT are matched against targets NUM (necessary) and
		// TXT (not necessary).
		Vector<Signature> source = new Vector<Signature>(Arrays.asList(sig(
				"t", true, "INT", "ANY"), sig("name", true, "VARCHAR", "ANY"),
				sig("v", true, "FLOAT", "ANY")));
		List<Signature> target = Arrays.asList(sig("x", true, "NUM", "ANY"),
				sig("label", false, "TXT", "ANY"));

		Vector<Hashtable<String, String>> mappings = Signature
				.getPossibleMappings(source, target, Weakness.DESCENDANT);
		// x -> t or v; label -> name or unmapped
		assertEquals(4, mappings.size());
		for (Hashtable<String, String> mapping : mappings)
			assertTrue(mapping.get("x").equals("t")
					|| mapping.get("x").equals("v"));
		// No source column fits DATE, and x is necessary, so not even a partial mapping is
		// returned.
		assertTrue(Signature.getPossibleMappings(source,
				Arrays.asList(sig("x", true, "DATE", "ANY")),
				Weakness.DESCENDANT).isEmpty());
	}
}
