/*
 * Runs Gradient, ScaleFeature, ShiftFeature, SumFeature and Thresholding through
 * FeatureInput.calculate on one five-row input split into two contexts and grouped by the game
 * column. Each OUT column is compared with hand-computed values. The parameter columns th, f and s
 * hold the same value in every row. Only y=3.0 is above the threshold 2.5.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.calculate;
import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.column;
import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.context;
import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.result;
import static org.junit.Assert.assertArrayEquals;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.feature.QueryFeatureData;

import org.junit.Test;

/**
 * Gradient, ScaleFeature, ShiftFeature, SumFeature and Thresholding: one
 * output value per input row, the constants read from the first row.
 */
public class ArithmeticFeaturesTest {

	private static final String GAME = QueryFeatureData.GAME_COLUMN_NAME;

	private static double[] numbers(QueryResult qr) {
		double[] result = new double[qr.getRowCount()];
		for (int row = 0; row < result.length; row++)
			result[row] = ((Number) qr.getElement(row, "OUT")).doubleValue();
		return result;
	}

	@Test
	public void eachFeatureComputesOneRowPerInputRowInItsContext() {
		QueryResult in = result(new String[] { "y", "a", "b", "th", "f", "s" },
				new Object[] { 1.0, 1, 2, 2.5, 100.0, -1.5 },
				new Object[] { 1.5, 3, 4.5, 2.5, 100.0, -1.5 },
				new Object[] { 3.0, -1, 1, 2.5, 100.0, -1.5 },
				new Object[] { 2.5, 0, 0, 2.5, 100.0, -1.5 },
				new Object[] { 2.0, 2, 2, 2.5, 100.0, -1.5 });
		ContextData c1 = context("c1"), c2 = context("c2");
		// Rows 0 to 2 belong to c1 and rows 3 and 4 to c2.
		for (int row = 0; row < 5; row++)
			in.setContext(row, row < 3 ? c1 : c2);

		QueryResult gradient = calculate(new Gradient(), in, new String[] {
				"IN", "y" }, GAME);
		// The gradient starts again in each context, with 0 for a group's first row. For c1, y
		// 1.0, 1.5, 3.0 gives 0, 0.5, 1.5, and for c2, y 2.5, 2.0 gives 0, -0.5. The output rows
		// keep the contexts of the input.
		assertArrayEquals(new double[] { 0, 0.5, 1.5, 0, -0.5 },
				numbers(gradient), 1e-9);
		assertArrayEquals(new Object[] { c1, c1, c1, c2, c2 }, new Object[] {
				gradient.getContext(0), gradient.getContext(1),
				gradient.getContext(2), gradient.getContext(3),
				gradient.getContext(4) });
		// Scaling multiplies y by f=100, for example 1.5 gives 150.
		assertArrayEquals(new double[] { 100, 150, 300, 250, 200 },
				numbers(calculate(new ScaleFeature(), in, new String[] { "IN",
						"y", "FACTOR", "f" }, GAME)), 1e-9);
		// Shifting adds s=-1.5, for example 3.0 gives 1.5.
		assertArrayEquals(new double[] { -0.5, 0, 1.5, 1, 0.5 },
				numbers(calculate(new ShiftFeature(), in, new String[] { "IN",
						"y", "SHIFT", "s" }, GAME)), 1e-9);
		// The sum a+b gives 1+2=3, 3+4.5=7.5, -1+1=0, 0+0=0 and 2+2=4.
		assertArrayEquals(new double[] { 3, 7.5, 0, 0, 4 },
				numbers(calculate(new SumFeature(), in, new String[] { "A",
						"a", "B", "b" }, GAME)), 1e-9);
		// a value equal to the threshold is not above it
		assertArrayEquals(new Object[] { "BELOW2.5", "BELOW2.5", "ABOVE_2.5",
				"BELOW2.5", "BELOW2.5" }, column(calculate(new Thresholding(),
				in, new String[] { "IN", "y", "THRESHOLD", "th" }, GAME), "OUT"));
	}
}
