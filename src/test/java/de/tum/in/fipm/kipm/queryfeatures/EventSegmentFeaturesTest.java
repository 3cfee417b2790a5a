/*
 * Checks EventList, which turns each row of a pick-up and put-down pair into two event rows, and
 * SegmentClasses and SegmentClassesGeneral, which number the kind of each segment row. Inputs are
 * built with FeatureInput.result, and every column is mapped to an input of the same name. Segment
 * rows are split over contexts c1 and c2, and the kinds must be numbered across both contexts, not
 * separately in each.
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
 * EventList on pick-up/put-down pairs, SegmentClasses and
 * SegmentClassesGeneral on the segments between object events.
 */
public class EventSegmentFeaturesTest {

	/**
	 * Each name serves both as input name and as column name in the mapping.
	 */
	private static final String[] SEGMENT_COLUMNS = { "startCluster",
			"endCluster", "startObject", "endObject", "startAction",
			"endAction" };

	@Test
	public void eventsOfAllPairsAreListedInNumericOrderOfTime() {
		// Object 2 is picked up at 30 and put down at 40 with the left arm; object 1 at 9 and 100
		// with the right.
		QueryResult in = result(new String[] { "pt", "pid", "dt", "did", "l",
				"r" }, new Object[] { 30, 2, 40, 2, 1, 0 }, new Object[] { 9,
				1, 100, 1, 0, 1 });
		String[] mapping = { "PickupTime", "pt", "PickupID", "pid",
				"PutdownTime", "dt", "PutdownID", "did", "LeftArm", "l",
				"RightArm", "r" };
		QueryResult out = calculate(new EventList(), in, mapping,
				QueryFeatureData.GAME_COLUMN_NAME);
		// Two events per input row, ordered by time; 100 comes last, as a number and not as text.
		assertArrayEquals(new Object[] { 9, 30, 40, 100 }, column(out, "Time"));
		assertArrayEquals(new Object[] { 1, 2, 2, 1 }, column(out, "ID"));
		assertArrayEquals(new Object[] { "PICKUP", "PICKUP", "PUTDOWN",
				"PUTDOWN" }, column(out, "Action"));
		// Arm flags follow their pair, so both events of object 2 carry left 1 and right 0.
		assertArrayEquals(new Object[] { 0, 1, 1, 0 }, column(out, "LeftArm"));
		assertArrayEquals(new Object[] { 1, 0, 0, 1 }, column(out, "RightArm"));
	}

	@Test
	public void segmentsAreNumberedByKindOverAllGroups() {
		QueryResult in = result(SEGMENT_COLUMNS, new Object[] { 21, 13, 0, 101,
				"STARTUP", "PICKUP" }, new Object[] { 13, 31, 101, 101,
				"PICKUP", "PUTDOWN" }, new Object[] { 31, 13, 101, 102,
				"PUTDOWN", "PICKUP" }, new Object[] { 13, 31, 102, 102,
				"PICKUP", "PUTDOWN" });
		ContextData c1 = context("c1"), c2 = context("c2");
		for (int row = 0; row < 4; row++)
			in.setContext(row, row < 2 ? c1 : c2);
		// Twelve entries, one name-name pair for each segment column.
		String[] mapping = new String[12];
		for (int i = 0; i < 6; i++)
			mapping[2 * i] = mapping[2 * i + 1] = SEGMENT_COLUMNS[i];

		QueryResult out = calculate(new SegmentClasses(), in, mapping,
				QueryFeatureData.GAME_COLUMN_NAME);
		// Every row gets its own kind; rows 1 and 3 differ only in their objects, 101 and 102.
		assertArrayEquals(new Object[] { 0, 1, 2, 3 }, column(out, "class"));
		assertArrayEquals(new Object[] { 0, 101, 101, 102 }, column(out,
				"startObject"));
		// The context of each segment row is kept.
		assertArrayEquals(new Object[] { c1, c1, c2, c2 }, new Object[] {
				out.getContext(0), out.getContext(1), out.getContext(2),
				out.getContext(3) });
		// the general kinds ignore the objects
		out = calculate(new SegmentClassesGeneral(), in, mapping,
				QueryFeatureData.GAME_COLUMN_NAME);
		// Row 3 repeats row 1's clusters, 13 to 31, and its actions, PICKUP to PUTDOWN, so it gets
		// 1 again although it lies in c2.
		assertArrayEquals(new Object[] { 0, 1, 2, 1 }, column(out, "class"));
		assertArrayEquals(new Object[] { "STARTUP", "PICKUP", "PUTDOWN",
				"PICKUP" }, column(out, "startAction"));
	}
}
