/*
 * Builds small results with hand, speed and optional class columns, and checks ARFF and CSV
 * export, a decision tree trained on them, saving and loading that tree, and a two-cluster
 * clusterer. Text columns become nominal attributes and number columns numeric ones. Classifying
 * returns a result with an extra column and leaves the input with its two columns.
 */
package de.tum.in.fipm.base.util.weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.QueryResult;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export, classifiers and clusterers built from a result (result and
 * classifier menus of the content tree).
 */
public class WEKAQueryResultInterfaceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * hand (VARCHAR), speed (DOUBLE) and, if wanted, class (VARCHAR); the
	 * class follows the hand, the rows are repeated
	 */
	static QueryResult poses(boolean withClass) {
		// Each of the six rows is added three times, giving 18 rows. The class depends on hand
		// alone, so a tree can learn it from that column.
		return result(withClass, 3, new String[][] { { "open", "0.5", "reach" },
				{ "open", "0.75", "reach" }, { "open", "0.25", "reach" },
				{ "closed", "0.5", "take" }, { "closed", "0.25", "take" },
				{ "closed", "0.75", "take" } });
	}

	static QueryResult result(boolean withClass, int times, String[][] rows) {
		QueryResult qr = new QueryResult();
		qr.setName("poses");
		qr.addColumn("hand", "VARCHAR");
		qr.addColumn("speed", "DOUBLE");
		if (withClass)
			qr.addColumn("class", "VARCHAR");
		for (int i = 0; i < times; i++) {
			for (String[] values : rows) {
				int row = qr.addRow(-1);
				// The loop runs to getColumnCount, so when withClass is false the third value of
				// each row is ignored.
				for (int col = 0; col < qr.getColumnCount(); col++)
					qr.setElement(row, col, values[col]);
			}
		}
		return qr;
	}

	@Test
	public void arffHasTextColumnsNominalAndNumberColumnsNumeric() {
		String arff = WEKAQueryResultInterface.toARFF(poses(true));
		// Nominal values are listed in order of first appearance: open before closed, reach before
		// take.
		assertTrue(arff, arff.contains("@attribute hand {open,closed}\n"));
		assertTrue(arff, arff.contains("@attribute speed numeric\n"));
		assertTrue(arff, arff.contains("@attribute class {reach,take}\n"));
		assertTrue(arff, arff.contains("@data\nopen,0.5,reach\n"));
	}

	@Test
	public void csvHasAHeaderAndOneLinePerRow() {
		QueryResult qr = poses(true);
		// The comma inside this value makes the CSV quote it.
		qr.setElement(0, 0, "open, wide");
		String csv = qr.getCSVString();
		assertTrue(csv, csv.startsWith("hand,speed,class\n\"open, wide\",0.5,reach\nopen,0.75,reach\n"));
		// One header line plus 18 rows gives 19 lines.
		assertEquals(19, csv.split("\n").length);
	}

	@Test
	public void decisionTreeAddsThePredictedClassToAResult() throws Exception {
		NamedClassifier nc = WEKAQueryResultInterface
				.createDecisionTree(poses(true));
		QueryResult data = poses(false);
		// Row 0 now has hand closed and is predicted take, row 1 (open) gets reach and row 5
		// (closed) gets take, so the prediction follows hand.
		data.setElement(0, 0, "closed");

		QueryResult res = nc.classify(data);
		assertEquals("predicted_class", res.getColumnName(2));
		assertEquals("take", res.getElement(0, 2));
		assertEquals("reach", res.getElement(1, 2));
		assertEquals("take", res.getElement(5, 2));
		assertEquals(2, data.getColumnCount());
	}

	@Test
	public void savedClassifierLoadsAndClassifiesAlike() throws Exception {
		NamedClassifier nc = WEKAQueryResultInterface
				.createDecisionTree(poses(true));
		File f = folder.newFile("tree.model");
		assertTrue(nc.save(f));

		// The loaded classifier is named "DecisionTree: " plus the result name poses, predicts the
		// same column as the one it was saved from, and can be drawn as a dot graph.
		NamedClassifier loaded = NamedClassifier.load(f);
		assertEquals("DecisionTree: poses", loaded.getName());
		assertEquals(nc.classify(poses(false)).getColumn(2), loaded
				.classify(poses(false)).getColumn(2));
		assertTrue(loaded.isDrawable());
		assertTrue(loaded.toDot().startsWith("digraph J48Tree {"));
	}

	@Test
	public void clustererPutsEachRowIntoACluster() throws Exception {
		// Speeds near 0.5 and near 5.5 form two widely separated groups of three rows.
		QueryResult moves = result(false, 1, new String[][] {
				{ "open", "0.5" }, { "open", "0.25" }, { "open", "0.75" },
				{ "closed", "5.5" }, { "closed", "5.25" }, { "closed", "5.75" } });
		NamedClusterer nc = WEKAQueryResultInterface.createClusterer(moves,
				2, "moves");
		QueryResult res = nc.classify(moves);
		assertEquals("cluster", res.getColumnName(2));
		// Rows 1 and 2 must share row 0's cluster and rows 3 to 5 must not; the cluster labels
		// themselves are not fixed.
		for (int row = 1; row < 6; row++)
			assertEquals(row < 3, res.getElement(0, 2).equals(
					res.getElement(row, 2)));
	}
}
