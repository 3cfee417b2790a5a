/*
 * Checks that TrajectorySegm cuts a robot trajectory, the first input, at the times of object
 * events, the second input, into segments with their actions, objects, times, positions, arm flags
 * and path length. It also checks that SavedTrajectorySegm, run afterwards, gives the same
 * actions, objects and clusters from the clusterer file the first call saves. Any existing
 * classifiers/trajectoryClusterer is moved aside before each test and restored after it. The
 * second test adds a group column to each input and splits the rows over two episodes.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.QueryResult;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * TrajectorySegm cuts the robot trajectory (first input) at the object events
 * (second input) into segments, clusters their end points and saves the
 * clusterer as classifiers/trajectoryClusterer; SavedTrajectorySegm reuses it.
 */
public class TrajectorySegmTest {

	private final File dir = new File("classifiers");
	private final File file = new File(dir, "trajectoryClusterer");
	private final File backup = new File(dir, "trajectoryClusterer.TrajectorySegmTest");
	/**
	 * True only if this test created the folder, which is then removed afterwards.
	 */
	private boolean madeDir;

	@Before
	public void keepUsersClusterer() {
		// mkdir returns false for an existing folder; a missing clusterer file just fails to
		// rename.
		madeDir = dir.mkdir();
		file.renameTo(backup);
	}

	@After
	public void restoreUsersClusterer() {
		// The file written by the test is deleted before the backup is renamed back over it.
		file.delete();
		backup.renameTo(file);
		if (madeDir)
			dir.delete();
	}

	@Test
	public void segmentsBetweenObjectEvents() {
		QueryResult trajectory = new QueryResult();
		for (String col : new String[] { "robTime", "robX", "robY", "robAZ",
				"robPlan", "robEpisode" })
			trajectory.addColumn(col, "DOUBLE");
		// Consecutive points are 5, 4, 5, 0, 10 and 4 apart, so the stretches 0-1000, 1000-3000,
		// 3000-5000 and 5000-6000 add up to 5, 9, 10 and 4.
		double[][] points = { { 0, 0 }, { 3, 4 }, { 3, 8 }, { 6, 12 },
				{ 6, 12 }, { 0, 4 }, { 0, 0 } };
		for (int i = 0; i < points.length; i++) {
			int row = trajectory.addRow(-1);
			// Time is 1000 times the point index, as a long; heading, plan and episode are 0.
			Object[] values = { 1000L * i, points[i][0], points[i][1], 0.0, 0, 0 };
			for (int c = 0; c < values.length; c++)
				trajectory.setElement(row, c, values[c]);
		}
		QueryResult events = new QueryResult();
		for (String col : new String[] { "objTime", "objID", "objAction",
				"objLeftArm", "objRightArm" })
			events.addColumn(col, "VARCHAR");
		// Two pick-up and put-down pairs, the right arm for object 7 and the left for object 8;
		// the last event falls on the last trajectory time.
		Object[][] rows = { { 1000L, 7, "PICKUP", 0, 1 },
				{ 3000L, 7, "PUTDOWN", 0, 1 }, { 5000L, 8, "PICKUP", 1, 0 },
				{ 6000L, 8, "PUTDOWN", 1, 0 } };
		for (Object[] r : rows) {
			int row = events.addRow(-1);
			for (int c = 0; c < r.length; c++)
				events.setElement(row, c, r[c]);
		}
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		// Robot inputs are columns 0-4 of input 0; object inputs are columns 0-2 of input 1.
		String[] robot = { "robTime", "robX", "robY", "robAZ", "robPlan" };
		for (int c = 0; c < robot.length; c++)
			mapping.put(robot[c], new int[] { 0, c });
		String[] object = { "objTime", "objID", "objAction" };
		for (int c = 0; c < object.length; c++)
			mapping.put(object[c], new int[] { 1, c });
		// Copied before the episode and arm columns are added, so SavedTrajectorySegm gets only
		// the robot and object inputs.
		HashMap<String, int[]> savedMapping = new HashMap<String, int[]>(mapping);
		mapping.put("robEpisode", new int[] { 0, 5 });
		mapping.put("objLeftArm", new int[] { 1, 3 });
		mapping.put("objRightArm", new int[] { 1, 4 });

		QueryResult segments = new TrajectorySegm().calculateFeature(mapping,
				null, trajectory, events);
		// Four events give five segments: one before the first event, starting with STARTUP, and
		// one after the last, ending with SHUTDOWN.
		assertEquals(5, segments.getRowCount());
		assertEquals("[STARTUP, PICKUP, PUTDOWN, PICKUP, PUTDOWN]",
				segments.getColumn("startAction").toString());
		assertEquals("[PICKUP, PUTDOWN, PICKUP, PUTDOWN, SHUTDOWN]",
				segments.getColumn("endAction").toString());
		// The STARTUP start and the SHUTDOWN end carry object 0.
		assertEquals("[0, 7, 7, 8, 8]", segments.getColumn("startObject").toString());
		assertEquals("[7, 7, 8, 8, 0]", segments.getColumn("endObject").toString());
		assertEquals("[0, 1000, 3000, 5000, 6000]", segments.getColumn("startTime").toString());
		// The last segment starts and ends at 6000, both the last event and the last point.
		assertEquals("[1000, 3000, 5000, 6000, 6000]", segments.getColumn("endTime").toString());
		// Positions are taken at the segment times: x at 0, 1000, 3000, 5000 and 6000; y at 1000,
		// 3000, 5000 and twice 6000.
		assertEquals("[0.0, 3.0, 6.0, 0.0, 0.0]", segments.getColumn("startX").toString());
		assertEquals("[4.0, 12.0, 4.0, 0.0, 0.0]", segments.getColumn("endY").toString());
		// The arm flag comes from the event that starts the segment: object 7's events use the
		// right arm, object 8's do not.
		assertEquals("[0, 1, 1, 0, 0]", segments.getColumn("startRightArm").toString());
		// path length along the trajectory; the last segment is not measured
		assertEquals("[5.0, 9.0, 10.0, 4.0, 0.0]", segments.getColumn("distance").toString());

		QueryResult saved = new SavedTrajectorySegm().calculateFeature(
				savedMapping, null, trajectory, events);
		assertEquals(segments.getColumn("startAction"), saved.getColumn("startAction"));
		assertEquals(segments.getColumn("endObject"), saved.getColumn("endObject"));
		// Equal clusters show that the saved clusterer assigns the end points as training did.
		assertEquals(segments.getColumn("startCluster"), saved.getColumn("startCluster"));
		assertEquals(segments.getColumn("endCluster"), saved.getColumn("endCluster"));
	}

	@Test
	public void segmentsOverSeveralGroups() {
		// grouped by episode: episode 0 has four robot rows and one object
		// event, episode 1 three robot rows and two events, the last one after
		// the end of its trajectory
		QueryResult trajectory = FeatureInput.result(new String[] { "robTime",
				"robX", "robY", "robAZ", "robPlan", "robEpisode" },
				new Object[] { 0L, 0.0, 0.0, 0.0, 0, 0 },
				new Object[] { 1000L, 3.0, 4.0, 0.0, 0, 0 },
				new Object[] { 2000L, 3.0, 8.0, 0.0, 0, 0 },
				new Object[] { 3000L, 3.0, 9.0, 0.0, 0, 0 },
				new Object[] { 5000L, 0.0, 0.0, 0.0, 0, 1 },
				new Object[] { 6000L, 0.0, 1.0, 0.0, 0, 1 },
				new Object[] { 8000L, 0.0, 6.0, 0.0, 0, 1 });
		// One context for the whole trajectory; segment 3 must carry it.
		trajectory.setContext(FeatureInput.context("robot-set-table"));
		QueryResult events = FeatureInput.result(new String[] { "objTime",
				"objID", "objAction", "robEpisode" },
				new Object[] { 1000L, 7, "PICKUP", 0 },
				new Object[] { 6000L, 8, "PICKUP", 1 },
				new Object[] { 9000L, 8, "PUTDOWN", 1 });
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		String[] robot = { "robTime", "robX", "robY", "robAZ", "robPlan", "robEpisode" };
		for (int c = 0; c < robot.length; c++)
			mapping.put(robot[c], new int[] { 0, c });
		String[] object = { "objTime", "objID", "objAction" };
		for (int c = 0; c < object.length; c++)
			mapping.put(object[c], new int[] { 1, c });
		// The group column is robEpisode in both inputs: column 5 of the trajectory and column 3
		// of the events.
		int[][] groups = { { 5 }, { 3 } };

		QueryResult segments = new TrajectorySegm().calculateFeature(mapping,
				groups, trajectory, events);
		// Three events give four segments, with a single STARTUP over both episodes.
		assertEquals("[STARTUP, PICKUP, PICKUP, PUTDOWN]",
				segments.getColumn("startAction").toString());
		assertEquals("[0, 1000, 6000, 8000]", segments.getColumn("startTime").toString());
		// The PUTDOWN at 9000 lies after the last robot row at 8000, and the segment times stop at
		// 8000.
		assertEquals("[1000, 6000, 8000, 8000]", segments.getColumn("endTime").toString());
		// y at 1000 is 4, at 6000 it is 1, and at 8000 it is 6.
		assertEquals("[4.0, 1.0, 6.0, 6.0]", segments.getColumn("endY").toString());
		// 0 to 1000 runs from (0,0) to (3,4), which is 5; 6000 to 8000 runs from y 1 to y 6, which
		// is 5; the last segment has length 0.
		assertEquals("[5.0, 1.0, 5.0, 0.0]", segments.getColumn("distance").toString());
		assertEquals(trajectory.getContext(0), segments.getContext(3));

		QueryResult saved = new SavedTrajectorySegm().calculateFeature(mapping,
				groups, trajectory, events);
		// The object after the last event is 0.
		assertEquals("[7, 8, 8, 0]", saved.getColumn("endObject").toString());
		assertEquals(segments.getColumn("endCluster"), saved.getColumn("endCluster"));
		assertEquals(trajectory.getContext(0), saved.getContext(3));
	}
}
