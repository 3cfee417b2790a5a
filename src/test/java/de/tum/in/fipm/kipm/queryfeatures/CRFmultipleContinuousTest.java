package de.tum.in.fipm.kipm.queryfeatures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.QueryResult;

import org.junit.Test;

/**
 * CRFmultipleContinuous trains a CRF on the numeric feature columns, one
 * sequence per group, and labels every row of them.
 */
public class CRFmultipleContinuousTest {

	@Test
	public void labelsEveryRowOfGroupsOfAnySize() {
		// three episodes of 3, 4 and 2 rows, each from its own experiment
		QueryResult in = FeatureInput.result(new String[] { "ep", "class", "f" },
				new Object[] { 0, "x", 1.0 }, new Object[] { 0, "x", 1.5 }, new Object[] { 0, "y", 9.0 },
				new Object[] { 1, "x", 1.0 }, new Object[] { 1, "y", 8.5 }, new Object[] { 1, "y", 9.0 },
				new Object[] { 1, "y", 9.5 }, new Object[] { 2, "x", 2.0 }, new Object[] { 2, "y", 8.0 });
		for (int row = 0; row < in.getRowCount(); row++)
			in.setContext(row, FeatureInput.context("experiment" + in.getElement(row, 0)));
		QueryResult out = FeatureInput.calculate(new CRFmultipleContinuous(), in,
				new String[] { "class", "class", "feature###0", "f" }, "ep");
		assertArrayEquals(FeatureInput.column(in, "class"), FeatureInput.column(out, "class"));
		for (int row = 0; row < in.getRowCount(); row++)
			assertEquals(in.getContext(row).getName(), out.getContext(row).getName());
	}
}
