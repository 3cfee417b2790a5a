/*
 * Checks DiscretizeJointAngles and ExtremeHandPoses on four frames built by frames: every joint
 * column listed in DiscretizeJointAngles.jointnames is filled, frames 0-2 go to context c1 and
 * frame 3 to c2. Both features run through FeatureInput.calculate with each column mapped to an
 * input of its own name, grouped by context. The expected values are worked from the frame values.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.calculate;
import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.column;
import static de.tum.in.fipm.kipm.queryfeatures.FeatureInput.context;
import static org.junit.Assert.assertArrayEquals;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.feature.QueryFeatureData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * DiscretizeJointAngles and ExtremeHandPoses on four frames of the 84 joint
 * coordinates, the last frame in a second context.
 */
public class PoseFeaturesTest {

	/**
	 * Per FeatureInput.calculate, grouping by this column groups by context.
	 */
	private static final String GAME = QueryFeatureData.GAME_COLUMN_NAME;

	/** finger tips left (fil) and right (fir) of the four frames */
	private static final double[][] FIL = { { 1, 0, 0 }, { 0, 2, 0 },
			{ 0, 0, 2 }, { 5, 5, 5 } };

	private static final double[][] FIR = { { 2, 0, 0 }, { 1, 1, 0 },
			{ 0, 0, 3 }, { 5, 5, 5 } };

	/**
	 * Shared by frames and the context assertions.
	 */
	private static final ContextData C1 = context("c1"), C2 = context("c2");

	/**
	 * Frame r has the value r * (k + 1) in the k-th joint column, except for
	 * the finger tips.
	 */
	private static QueryResult frames() {
		QueryResult in = new QueryResult();
		List<String> mapping = new ArrayList<String>();
		for (String col : new String[] { "EPISODE_NR", "OCCURRENCE_NR",
				"INSTANCE_NR", "time" }) {
			in.addColumn(col, "INT");
			mapping.add(col);
			mapping.add(col);
		}
		// Joint columns start at index 4, after the episode, occurrence, instance and time
		// columns.
		for (String joint : DiscretizeJointAngles.jointnames) {
			in.addColumn(joint, "DOUBLE");
			mapping.add(joint);
			mapping.add(joint);
		}
		for (int r = 0; r < 4; r++) {
			int row = in.addRow(-1);
			in.setElement(row, 0, 7);
			in.setElement(row, 1, 1);
			in.setElement(row, 2, r);
			// Time advances 0.5 per frame: 0.0, 0.5, 1.0, 1.5.
			in.setElement(row, 3, r * 0.5);
			for (int k = 0; k < DiscretizeJointAngles.jointnames.length; k++)
				in.setElement(row, 4 + k, (double) r * (k + 1));
			// The finger-tip columns are overwritten after the generic joint fill, so these lines
			// must stay after that loop.
			for (int a = 0; a < 3; a++) {
				in.setElement(row, "fil" + "xyz".charAt(a), FIL[r][a]);
				in.setElement(row, "fir" + "xyz".charAt(a), FIR[r][a]);
			}
			in.setContext(row, r < 3 ? C1 : C2);
		}
		return in;
	}

	/**
	 * Pairs every column name with itself, in the flat name-name form FeatureInput.calculate
	 * reads.
	 */
	private static String[] mapping(QueryResult in) {
		String[] result = new String[2 * in.getColumnCount()];
		for (int col = 0; col < in.getColumnCount(); col++)
			result[2 * col] = result[2 * col + 1] = in.getColumnName(col);
		return result;
	}

	@Test
	public void jointsAreDiscretisedInTenStepsBetweenTheirOverallMinimumAndMaximum() {
		QueryResult in = frames();
		QueryResult out = calculate(new DiscretizeJointAngles(), in,
				mapping(in), GAME);
		assertArrayEquals(new Object[] { 0, 1, 2, 3 }, column(out,
				"INSTANCE_NR"));
		assertArrayEquals(new Object[] { 0.0, 0.5, 1.0, 1.5 },
				column(out, "time"));
		// 0..3 of 3: the only frame of c2 is the overall maximum
		assertArrayEquals(new Object[] { 0, 3, 6, 10 }, column(out, "becx"));
		// A generic joint scales with r whatever its factor k + 1, so it spans frame 0 to frame 3
		// and gets the same steps as becx.
		assertArrayEquals(new Object[] { 0, 3, 6, 10 }, column(out, "harz"));
		// 1, 0, 0, 5 of 0..5
		assertArrayEquals(new Object[] { 2, 0, 0, 10 }, column(out, "filx"));
		// Each output frame keeps its input context.
		assertArrayEquals(new Object[] { C1, C1, C1, C2 }, new Object[] {
				out.getContext(0), out.getContext(1), out.getContext(2),
				out.getContext(3) });
	}

	@Test
	public void handsExtendWhenTheSquaredDistanceGrowsWithinAGroup() {
		QueryResult in = frames();
		QueryResult out = calculate(new ExtremeHandPoses(), in, mapping(in),
				GAME);
		// squared distances left 1, 4, 4 | 75 and right 4, 2, 9 | 75
		assertArrayEquals(new Object[] { 0, "extending", "retracting", 0 },
				column(out, "FilMotion"));
		// Right goes 4 to 2, retracting, then 2 to 9, extending; left's step from 4 to 4 is
		// expected as retracting, so only growth counts as extending. Frame 0 and frame 3 each
		// start a group and get 0.
		assertArrayEquals(new Object[] { 0, "retracting", "extending", 0 },
				column(out, "FirMotion"));
	}
}
