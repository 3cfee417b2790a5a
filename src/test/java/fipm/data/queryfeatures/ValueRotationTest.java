/*
 * Checks ValueRotation through the FeatureInput helpers. The feature turns rows of (label, count),
 * grouped by their context, into one row per context with one column per label. counts builds the
 * input and tags each row with its context, and calculate runs the feature with the mapping and
 * with the game column as the grouping. One test traces a full rotation; the other triggers the
 * error raised when a later group holds a label that the first group lacks.
 */
package fipm.data.queryfeatures;

import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.calculate;
import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.column;
import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.context;
import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.feature.QueryFeatureData;

import java.util.Arrays;

import org.junit.Test;

/**
 * ValueRotation: one row per group, one column per identifier of the first
 * group.
 */
public class ValueRotationTest {

	/** the mapping as the SemanticsDialog gives it for the multiple input */
	private static final String[] MAPPING = { "Identifier###0", "label",
			"Value", "count" };

	/**
	 * The grouping column passed to calculate, so that rows are grouped by their context.
	 */
	private static final String GAME = QueryFeatureData.GAME_COLUMN_NAME;

	/**
	 * Row i gets contexts[i], so contexts needs at least one entry per row.
	 */
	private static QueryResult counts(ContextData[] contexts, Object[]... rows) {
		QueryResult in = result(new String[] { "label", "count" }, rows);
		for (int row = 0; row < rows.length; row++)
			in.setContext(row, contexts[row]);
		return in;
	}

	@Test
	public void valuesOfEveryGroupBecomeOneRowWithAColumnPerIdentifier() {
		ContextData c1 = context("c1"), c2 = context("c2"), c3 = context("c3");
		// The groups are: c1 holds a 1 and b 2; c2 holds b 20 and then a 10; c3 holds only a 100.
		// Because c2 lists its labels in reverse order, the test shows that values are matched by
		// label, not by position.
		QueryResult in = counts(new ContextData[] { c1, c1, c2, c2, c3 },
				new Object[] { "a", 1 }, new Object[] { "b", 2 }, new Object[] {
						"b", 20 }, new Object[] { "a", 10 }, new Object[] {
						"a", 100 });
		QueryResult out = calculate(new ValueRotation(), in, MAPPING, GAME);
		// The output starts with Value and Group, followed by one Value-[label] column for each
		// label of the first group: a, then b.
		assertEquals(Arrays.asList("Value", "Group", "Value-[a]", "Value-[b]"),
				out.getColumnNames());
		assertArrayEquals(new Object[] { 0, 1, 2 }, column(out, "Group"));
		assertArrayEquals(new Object[] { 1, 10, 100 }, column(out, "Value-[a]"));
		// c3 has no b, so its cell is null.
		assertArrayEquals(new Object[] { 2, 20, null }, column(out, "Value-[b]"));
		// Each output row keeps the context of its group.
		assertArrayEquals(new Object[] { c1, c2, c3 }, new Object[] {
				out.getContext(0), out.getContext(1), out.getContext(2) });
	}

	@Test(expected = IllegalArgumentException.class)
	public void identifiersMissingInTheFirstGroupAreRejected() {
		ContextData c1 = context("c1"), c2 = context("c2");
		// c1 holds only a, while c2 also holds b, a label with no column; this must raise
		// IllegalArgumentException.
		calculate(new ValueRotation(), counts(new ContextData[] { c1, c2, c2 },
				new Object[] { "a", 1 }, new Object[] { "a", 10 },
				new Object[] { "b", 20 }), MAPPING, GAME);
	}
}
