/*
 * Checks that GeneralClassifier trains a WEKA classifier or clusterer on x and y, writes it to a
 * file under classifiers and labels the same rows, and that SavedClassifier reloads that file and
 * labels them again. The learner's name and options come either from per-row columns or from
 * parameters set on the feature. Before each test, files for J48 and SimpleKMeans are moved aside
 * with a .GeneralClassifierTest suffix, and they are restored afterwards. Each SavedClassifier
 * call reads the file written by the GeneralClassifier call before it in the same test.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.QueryResult;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * GeneralClassifier trains a WEKA classifier on the class and feature
 * columns of every group and saves it under classifiers/; SavedClassifier
 * applies the saved one.
 */
public class GeneralClassifierTest {

	/**
	 * The WEKA tree learner; training is expected to save it under classifiers with this class
	 * name as its file name.
	 */
	private static final String J48 = "weka.classifiers.trees.J48";

	private final File dir = new File("classifiers");
	/**
	 * The input also passes this path in classifFile for SavedClassifier.
	 */
	private final File file = new File(dir, J48);
	private final File backup = new File(dir, J48 + ".GeneralClassifierTest");
	private static final String KMEANS = "weka.clusterers.SimpleKMeans";
	/**
	 * The file the clusterer test expects after training SimpleKMeans.
	 */
	private final File kmeans = new File(dir, KMEANS);
	private final File kmeansBackup = new File(dir, KMEANS + ".GeneralClassifierTest");
	/**
	 * True only if this test created the folder, which is then removed afterwards.
	 */
	private boolean madeDir;

	@Before
	public void keepUsersClassifier() {
		// mkdir returns false for an existing folder; a missing model file just fails to rename.
		madeDir = dir.mkdir();
		file.renameTo(backup);
		kmeans.renameTo(kmeansBackup);
	}

	@After
	public void restoreUsersClassifier() {
		// The trained file is deleted before the backup is renamed back over it.
		file.delete();
		backup.renameTo(file);
		kmeans.delete();
		kmeansBackup.renameTo(kmeans);
		if (madeDir)
			dir.delete();
	}

	// two episodes: x <= 3 is class a, x >= 10 class b
	private final Object[][] rows = { { 0, 1.0, "a" }, { 0, 2.0, "a" },
			{ 0, 10.0, "b" }, { 1, 3.0, "a" }, { 1, 11.0, "b" }, { 1, 12.0, "b" } };

	/**
	 * Indices 0-2 are EPISODE_NR, x and y as DOUBLE, then 3-7 are class and the four settings as
	 * VARCHAR; the mappings below rely on this order.
	 */
	private QueryResult input() {
		QueryResult in = new QueryResult();
		for (String col : new String[] { "EPISODE_NR", "x", "y" })
			in.addColumn(col, "DOUBLE");
		for (String col : new String[] { "class", "classifName",
				"classifParams", "classifFile", "classifType" })
			in.addColumn(col, "VARCHAR");
		for (Object[] r : rows) {
			int row = in.addRow(-1);
			in.setElement(row, 0, r[0]);
			in.setElement(row, 1, r[1]);
			// y is 0.0 on every row, so only x separates the classes.
			in.setElement(row, 2, 0.0);
			in.setElement(row, 3, r[2]);
			in.setElement(row, 4, J48);
			// J48 options: pruning confidence 0.25 and at least two instances per leaf.
			in.setElement(row, 5, "-C 0.25 -M 2");
			in.setElement(row, 6, file.getPath());
			// Read back through classifType only in the first test; the clusterer test passes
			// clusterer as a parameter.
			in.setElement(row, 7, "classifier");
		}
		return in;
	}

	@Test
	public void trainsPerRowOfAllEpisodesAndSavedClassifierReappliesIt() {
		QueryResult in = input();
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		mapping.put("class", new int[] { 0, 3 });
		// Two {input, column} pairs in one array: columns 1 (x) and 2 (y).
		mapping.put("feature", new int[] { 0, 1, 0, 2 });
		mapping.put("classifName", new int[] { 0, 4 });
		mapping.put("classifParams", new int[] { 0, 5 });
		// One group column for input 0, EPISODE_NR; even so, all six rows come back in input
		// order.
		int[][] byEpisode = { { 0 } };

		QueryResult trained = new GeneralClassifier().calculateFeature(mapping,
				byEpisode, in);
		assertTrue(file.isFile());
		assertEquals(6, trained.getRowCount());
		for (int row = 0; row < 6; row++) {
			assertEquals(rows[row][2], trained.getElement(row, "class"));
			// Each training row is labelled with its own class.
			assertEquals(rows[row][2], trained.getElement(row, "classified"));
		}

		// SavedClassifier takes the file and type columns instead of the name and options.
		mapping.remove("classifName");
		mapping.remove("classifParams");
		mapping.put("classifFile", new int[] { 0, 6 });
		mapping.put("classifType", new int[] { 0, 7 });
		QueryResult applied = new SavedClassifier().calculateFeature(mapping,
				byEpisode, in);
		assertEquals(6, applied.getRowCount());
		for (int row = 0; row < 6; row++) {
			assertEquals(rows[row][2], applied.getElement(row, "class"));
			// index of the class value: a first, b second
			assertEquals(rows[row][2].equals("a") ? 0.0 : 1.0, applied
					.getElement(row, "classified"));
		}
	}

	@Test
	public void withoutSettingsColumnsTheParametersNameTheClassifier() {
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		mapping.put("class", new int[] { 0, 3 });
		mapping.put("feature", new int[] { 0, 1, 0, 2 });
		GeneralClassifier feature = new GeneralClassifier();
		// With no settings columns mapped, the parameters name the learner; -M 1 allows leaves
		// with a single instance.
		feature.setParameter("classifierName", J48);
		feature.setParameter("classifierParams", "-M 1");

		// No group columns are passed.
		QueryResult trained = feature.calculateFeature(mapping, null, input());
		assertTrue(file.isFile());
		for (int row = 0; row < 6; row++)
			assertEquals(rows[row][2], trained.getElement(row, "classified"));
	}

	/** A clusterer learns and assigns the clusters from the features alone, without the class. */
	@Test
	public void clustererIsTrainedWithoutTheClassAndSavedClassifierReappliesIt() {
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		mapping.put("class", new int[] { 0, 3 });
		mapping.put("feature", new int[] { 0, 1, 0, 2 });
		GeneralClassifier feature = new GeneralClassifier();
		feature.setParameter("classifierName", KMEANS);
		// SimpleKMeans with two clusters.
		feature.setParameter("classifierParams", "-N 2");
		QueryResult trained = feature.calculateFeature(mapping, null, input());
		assertTrue(kmeans.isFile());

		SavedClassifier saved = new SavedClassifier();
		saved.setParameter("classifierFile", kmeans.getPath());
		saved.setParameter("classifierType", "clusterer");
		QueryResult applied = saved.calculateFeature(mapping, null, input());
		assertEquals(6, trained.getRowCount());
		assertEquals(6, applied.getRowCount());
		// x <= 3 and x >= 10 fall into two clusters
		for (int row = 0; row < 6; row++) {
			// Cluster numbers are arbitrary, so each row is compared with row 0: rows of class a
			// must share its cluster, rows of b must not.
			boolean sameAsFirst = rows[row][2].equals(rows[0][2]);
			assertEquals(sameAsFirst, trained.getElement(row, "classified").equals(trained.getElement(0, "classified")));
			assertEquals(sameAsFirst, applied.getElement(row, "classified").equals(applied.getElement(0, "classified")));
		}
	}
}
