/*
 * Checks that CRFmultiple labels feature rows with a CRF and writes its model under classifiers.
 * The before and after methods move crf1250.model and crf.text aside under a .CRFmultipleTest
 * suffix and restore them, so an existing model survives the run. One test has no EPISODE_NR
 * column and expects all six rows labelled with their class. The other maps EPISODE_NR, with null
 * values and a recurring episode 0, and expects three labels back, all in the second context.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.QueryResult;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * CRFmultiple trains a CRF on the feature columns of episodes 0-4 (all rows
 * without EPISODE_NR), saves it as classifiers/crf1250.model and labels
 * episode 6 (all rows without EPISODE_NR).
 */
public class CRFmultipleTest {

	private final File dir = new File("classifiers");
	private final String[] files = { "crf1250.model", "crf.text" };
	private boolean madeDir;

	@Before
	public void keepUsersModel() {
		// mkdir returns false if the folder exists; only a folder made here is removed afterwards.
		madeDir = dir.mkdir();
		for (String f : files)
			new File(dir, f).renameTo(new File(dir, f + ".CRFmultipleTest"));
	}

	@After
	public void restoreUsersModel() {
		for (String f : files) {
			// What the test wrote is deleted before the backup is renamed back over it.
			new File(dir, f).delete();
			new File(dir, f + ".CRFmultipleTest").renameTo(new File(dir, f));
		}
		if (madeDir)
			dir.delete();
	}

	@Test
	public void withoutEpisodeNumbersTrainsAndLabelsEveryRow() {
		// the label follows f; becx is blacklisted
		QueryResult in = FeatureInput.result(new String[] { "class", "f", "g", "becx" },
				new Object[] { "x", "a", 1, 0.5 }, new Object[] { "x", "a", 1, 0.5 },
				new Object[] { "y", "b", 2, 0.5 }, new Object[] { "y", "b", 2, 0.5 },
				new Object[] { "x", "a", 1, 0.5 }, new Object[] { "y", "b", 2, 0.5 });
		// The mapping alternates input name and column name; feature###n is the n-th feature
		// input. No group columns are passed.
		QueryResult out = FeatureInput.calculate(new CRFmultiple(), in, new String[] { "class", "class",
				"feature###0", "f", "feature###1", "g", "feature###2", "becx" });
		// Same length and values as class: every row is labelled, and labelled correctly.
		assertArrayEquals(FeatureInput.column(in, "class"), FeatureInput.column(out, "classified"));
	}

	@Test
	public void leavesOutMissingValuesAndEpisodeNumbersAndTakesRecurringEpisodes() {
		// episode 0 recurs after episode 1, as in another experiment; the test episode is of a second one
		QueryResult in = FeatureInput.result(new String[] { "EPISODE_NR", "class", "f", "g" },
				new Object[] { 0, "x", "a", 1 }, new Object[] { 0, "x", "a", null }, new Object[] { 1, "x", "a", 1 },
				new Object[] { 1, "y", "b", 2 }, new Object[] { 1, "y", "b", null }, new Object[] { 0, "x", "a", 1 },
				new Object[] { 0, "y", "b", 2 }, new Object[] { null, "x", "a", 1 }, new Object[] { 6, "x", "a", 1 },
				new Object[] { 6, "y", "b", null }, new Object[] { 6, "y", "b", 2 });
		// Rows 0-7, including the one with a null EPISODE_NR, are in first; the three episode 6
		// rows are in second.
		for (int row = 0; row < in.getRowCount(); row++)
			in.setContext(row, FeatureInput.context(row < 8 ? "first" : "second"));
		QueryResult out = FeatureInput.calculate(new CRFmultiple(), in, new String[] { "EPISODE_NR",
				"EPISODE_NR", "class", "class", "feature###0", "f", "feature###1", "g" });
		// One label per episode 6 row, in input order, including the row whose g is null.
		assertArrayEquals(new Object[] { "x", "y", "y" }, FeatureInput.column(out, "classified"));
		for (int row = 0; row < out.getRowCount(); row++)
			assertEquals("second", out.getContext(row).getName());
	}
}
