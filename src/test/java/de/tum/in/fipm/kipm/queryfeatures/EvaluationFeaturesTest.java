/*
 * Checks ClassificationEvaluation and ConfusionMatrix on one set of seven class and classified
 * pairs that labels splits over two contexts. The evaluation test groups by context and expects
 * one output row per context. The confusion matrix test passes no groups and expects one row per
 * class.
 */
package de.tum.in.fipm.kipm.queryfeatures;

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
 * ClassificationEvaluation and ConfusionMatrix on ground truth and
 * classifier output.
 */
public class EvaluationFeaturesTest {

	/**
	 * Rows 0-4 go to c1 and hold two mismatches, a as b and c as b; rows 5-6 go to c2 and all
	 * match.
	 */
	private static QueryResult labels(ContextData c1, ContextData c2) {
		QueryResult in = result(new String[] { "class", "classified" },
				new Object[] { "a", "a" }, new Object[] { "a", "b" },
				new Object[] { "b", "b" }, new Object[] { "b", "b" },
				new Object[] { "c", "b" }, new Object[] { "x", "x" },
				new Object[] { "x", "x" });
		for (int row = 0; row < in.getRowCount(); row++)
			in.setContext(row, row < 5 ? c1 : c2);
		return in;
	}

	@Test
	public void evaluationCountsWrongLinesAndLabelSequenceDistancePerGroup() {
		ContextData c1 = context("c1"), c2 = context("c2");
		// The evaluation takes its inputs under the names CLASS and CLASSIFIED.
		QueryResult out = calculate(new ClassificationEvaluation(), labels(c1,
				c2), new String[] { "CLASS", "class", "CLASSIFIED",
				"classified" }, QueryFeatureData.GAME_COLUMN_NAME);
		// c1: rows 2 and 5 wrong; sequences a b c and a b differ by one
		assertArrayEquals(new Object[] { 2, 0 }, column(out, "INCORRECT_LINES"));
		assertArrayEquals(new Object[] { 1, 0 }, column(out, "LABEL_SEQ_DIST"));
		// Output row 0 belongs to c1 and row 1 to c2, in the order the contexts first appear.
		assertEquals(c1, out.getContext(0));
		assertEquals(c2, out.getContext(1));
	}

	@Test
	public void confusionMatrixCountsEveryPairOfSortedClasses() {
		QueryResult out = calculate(new ConfusionMatrix(), labels(
				context("c1"), context("c2")), new String[] { "class", "class",
				"classified", "classified" });
		assertEquals(Arrays.asList("class", "occurances"), out.getColumnNames());
		// The classes come sorted, and this order is also the column order of each matrix row.
		assertArrayEquals(new Object[] { "a", "b", "c", "x" }, column(out,
				"class"));
		// Row i counts the predictions for true class i, each count padded to width five: a is
		// once a and once b, b is twice b, c is once b, and x is twice x.
		assertArrayEquals(new Object[] { "    1,     1,     0,     0",
				"    0,     2,     0,     0", "    0,     1,     0,     0",
				"    0,     0,     0,     2" }, column(out, "occurances"));
	}
}
