/*
 * Checks that CRF trains on the class, instance and opt columns of a result, writes crf.model
 * under classifiers and labels every row with its own class, and that SavedCRF then labels the
 * same rows alike from that file. The before and after methods move any existing crf.model and
 * crf.tex aside under a .CRFTest suffix and put them back, so a run leaves an earlier model in
 * place. In both tests SavedCRF must run after CRF, because it reads the model the CRF call just
 * wrote.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * CRF trains a linear-chain CRF on the opt columns of each instance and
 * saves it as classifiers/crf.model; SavedCRF labels with the saved model.
 */
public class CRFTest {

	/**
	 * A relative path, so the tests use the classifiers folder of the working directory, where the
	 * crf.model assertion looks.
	 */
	private final File dir = new File("classifiers");
	private final String[] files = { "crf.model", "crf.tex" };
	/**
	 * True only if this test created the folder, so the cleanup removes the folder just in that
	 * case.
	 */
	private boolean madeDir;

	@Before
	public void keepUsersModel() {
		// mkdir returns false when the folder already exists, and madeDir records that.
		madeDir = dir.mkdir();
		// A missing file simply fails to rename, so there is nothing to back up and nothing to
		// restore.
		for (String f : files)
			new File(dir, f).renameTo(new File(dir, f + ".CRFTest"));
	}

	@After
	public void restoreUsersModel() {
		for (String f : files) {
			// The file the test wrote is deleted first, because renaming the backup onto an
			// existing file may fail.
			new File(dir, f).delete();
			new File(dir, f + ".CRFTest").renameTo(new File(dir, f));
		}
		if (madeDir)
			dir.delete();
	}

	@Test
	public void labelsEveryRowAndSavedCRFLabelsAlike() {
		// the label follows opt01: a -> x, b -> y; two instances
		QueryResult in = new QueryResult();
		in.addColumn("class", "VARCHAR");
		in.addColumn("instance", "INT");
		in.addColumn("opt01", "VARCHAR");
		// Instance 0 rows come first and instance 1 rows follow, so each instance is one
		// consecutive sequence: x x y y, then y x x.
		String[][] rows = { { "x", "0", "a" }, { "x", "0", "a" },
				{ "y", "0", "b" }, { "y", "0", "b" }, { "y", "1", "b" },
				{ "x", "1", "a" }, { "x", "1", "a" } };
		for (String[] r : rows) {
			int row = in.addRow(-1);
			for (int c = 0; c < 3; c++)
				in.setElement(row, c, r[c]);
		}
		// Each value is {input number, column index}; all three columns come from input 0.
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		mapping.put("class", new int[] { 0, 0 });
		mapping.put("instance", new int[] { 0, 1 });
		mapping.put("opt01", new int[] { 0, 2 });

		// No group columns are passed.
		QueryResult trained = new CRF().calculateFeature(mapping, null, in);
		assertTrue(new File(dir, "crf.model").isFile());
		assertEquals(rows.length, trained.getRowCount());
		for (int row = 0; row < rows.length; row++) {
			assertEquals(rows[row][0], trained.getElement(row, "class"));
			// The first labelling is expected in both classified and classified1.
			assertEquals(rows[row][0], trained.getElement(row, "classified"));
			assertEquals(rows[row][0], trained.getElement(row, "classified1"));
		}

		// Same rows and mapping; the model comes from the file the previous call saved.
		QueryResult applied = new SavedCRF().calculateFeature(mapping, null, in);
		assertEquals(rows.length, applied.getRowCount());
		for (int row = 0; row < rows.length; row++)
			assertEquals(rows[row][0], applied.getElement(row, "classified"));
	}

	@Test
	public void labelsWithOnlyALaterOptColumnAndKeepsTheContextOfEveryRow() {
		// opt02 alone is mapped; instance 0 comes from one experiment, instance 1 from another
		ContextData first = FeatureInput.context("first"), second = FeatureInput.context("second");
		QueryResult in = FeatureInput.result(new String[] { "class", "instance", "opt02" },
				new Object[] { "x", 0, "a" }, new Object[] { "x", 0, "a" }, new Object[] { "y", 0, "b" },
				new Object[] { "y", 0, "b" }, new Object[] { "y", 1, "b" }, new Object[] { "x", 1, "a" });
		// Rows 0-3 get first and rows 4-5 second, so the context changes where instance 0 ends.
		for (int row = 0; row < in.getRowCount(); row++)
			in.setContext(row, row < 4 ? first : second);
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		mapping.put("class", new int[] { 0, 0 });
		mapping.put("instance", new int[] { 0, 1 });
		// opt01 is not mapped, so the labelling must work from opt02 alone.
		mapping.put("opt02", new int[] { 0, 2 });

		QueryResult trained = new CRF().calculateFeature(mapping, null, in);
		QueryResult applied = new SavedCRF().calculateFeature(mapping, null, in);
		for (QueryResult out : new QueryResult[] { trained, applied }) {
			assertEquals(in.getRowCount(), out.getRowCount());
			for (int row = 0; row < in.getRowCount(); row++) {
				assertEquals(in.getElement(row, 0), out.getElement(row, "classified"));
				// Each output row must carry the same context object as the input row at that
				// index.
				assertEquals(in.getContext(row), out.getContext(row));
			}
		}
	}
}
