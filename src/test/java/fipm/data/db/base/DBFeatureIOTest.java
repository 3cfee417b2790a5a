/*
 * Saves SQL, Jython and graph features through DBFeatureIO and FeatureGraph on the sample database
 * and reads them back by name, by listing and through the refresh listing, comparing statements
 * and signatures. The saved Jython feature is also run on a small QueryResult grouped by episode.
 * After every test, the rows for the test names are removed from saved_features, feature_columns
 * and graph_features, so no test depends on what another left behind.
 */
package fipm.data.db.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.IQueryFeature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.database.Queryengine;

import fipm.data.SingleVisualisation;
import fipm.data.queryfeatures.GraphFeature;
import fipm.data.queryfeatures.JythonFeature;
import fipm.data.queryfeatures.SQLFeature;
import fipm.gui.featureGraph.FeatureGraph;
import fipm.gui.featureGraph.cells.InputCell;
import fipm.gui.featureGraph.cells.OutputCell;
import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.jgraph.graph.GraphCell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Features saved from the SQL and Jython feature editors and from the
 * FeatureGraph editor (saved_features, feature_columns, graph_features), read
 * back as Features ▸ Refresh and Use Feature read them.
 */
public class DBFeatureIOTest {

	private static final String SQL_NAME = "dbfeatureiotest sql";

	private static final String JYTHON_NAME = "dbfeatureiotest jython";

	private static final String GRAPH_NAME = "dbfeatureiotest graph";

	/**
	 * The name contains a double quote, and the test that uses it adds an apostrophe to the
	 * description; both must survive saving and every kind of lookup.
	 */
	private static final String QUOTED_NAME = "dbfeatureiotest 6\" pipe";

	@BeforeClass
	public static void connect() throws IOException {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
	}

	@After
	public void deleteTestFeatures() {
		Queryengine dbengine = Queryengine.getInstance();
		// Deletes all three names even when the test did not save that feature, since zero
		// matching rows leave a table unchanged. The double quote in one name sits inside a
		// single-quoted SQL literal, so it needs no doubling there.
		for (String name : new String[] { SQL_NAME, JYTHON_NAME, QUOTED_NAME }) {
			dbengine.update("DELETE FROM saved_features WHERE name='" + name + "'");
			dbengine.update("DELETE FROM feature_columns WHERE feature='" + name + "'");
		}
		dbengine.update("DELETE FROM graph_features WHERE Name='" + GRAPH_NAME + "'");
	}

	/**
	 * Reads its arguments in triples of name, necessary flag and SQL type, adding owl:Thing and an
	 * empty string array to each; for example, sig("A", true, "NUM") yields one signature. A count
	 * not divisible by three throws ArrayIndexOutOfBoundsException, and a wrong argument type
	 * throws ClassCastException.
	 */
	private static Vector<Signature> sig(Object... nameNecessaryType) {
		Vector<Signature> result = new Vector<Signature>();
		for (int i = 0; i < nameNecessaryType.length; i += 3)
			result.add(new Signature((String) nameNecessaryType[i], (Boolean) nameNecessaryType[i + 1],
					(String) nameNecessaryType[i + 2], "owl:Thing", new String[0]));
		return result;
	}

	/**
	 * Compares only the untyped name, the necessary flag and the SQL type, position by position;
	 * the last two constructor arguments are not checked.
	 */
	private static void assertSignature(List<Signature> expected, List<Signature> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).getUntypedName(), actual.get(i).getUntypedName());
			assertEquals(expected.get(i).isNecessary(), actual.get(i).isNecessary());
			assertEquals(expected.get(i).getSQLType(), actual.get(i).getSQLType());
		}
	}

	@Test
	public void sqlFeatureIsSavedWithItsSignaturesAndListedOnRefresh() {
		// The statement holds a backslash inside a quoted string and the placeholders ${K} and
		// ${FROM}. It must come back character for character, and K must appear among the
		// parameter names.
		String statement = "SELECT A, 'a\\b' AS T, A*${K} AS P ${FROM}";
		Vector<Signature> in = sig("A", true, "NUM", "B", false, "TXT");
		Vector<Signature> out = sig("A", true, "DOUBLE", "T", true, "TEXT", "P", true, "DOUBLE");
		SQLFeature feature = new SQLFeature(statement, in, out);
		feature.setName(SQL_NAME);
		assertTrue(DBFeatureIO.getInstance().save(SQL_NAME, feature));

		assertTrue(DBFeatureIO.getInstance().getFeatureNames().contains(SQL_NAME));
		SQLFeature read = null;
		// If several features share the name, the last one wins, and null entries are skipped. If
		// none matches, read stays null and the next line throws NullPointerException.
		for (IQueryFeature f : DBFeatureIO.getInstance().getAllFeatures())
			if (f != null && SQL_NAME.equals(f.getName()))
				read = (SQLFeature) f;
		assertEquals(statement, read.getStatements());
		assertSignature(in, read.getInputSemantics());
		assertSignature(out, read.getOutputSemantics());
		assertTrue(read.getParameterNames().contains("K"));
	}

	@Test
	public void featureWithQuotesInNameAndDescriptionIsFoundByEveryLookup() {
		SQLFeature feature = new SQLFeature("SELECT A ${FROM}", sig("A", true, "NUM"), sig("A", true, "DOUBLE"));
		feature.setName(QUOTED_NAME);
		feature.setDescription("the cook's");
		assertTrue(DBFeatureIO.getInstance().save(QUOTED_NAME, feature));

		// The same feature is looked up through getFeature, read and getNames, and each lookup
		// must find it despite the quotes.
		SQLFeature read = (SQLFeature) DBFeatureIO.getInstance().getFeature(QUOTED_NAME);
		assertEquals(feature.getStatements(), read.getStatements());
		assertSignature(feature.getInputSemantics(), read.getInputSemantics());
		assertEquals(feature.getStatements(), ((SQLFeature) DBFeatureIO.getInstance().read(QUOTED_NAME)).getStatements());
		assertTrue(DBFeatureIO.getInstance().getNames().contains(QUOTED_NAME));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void savedJythonFeatureRunsPerGroupOnTheMappedColumns() {
		// For each group the script sums A times B over the group's rows and appends one output
		// row holding that sum in column 0.
		String script = "for g in range(inputData.getNumGroups('A')):\n"
				+ "    s = 0.0\n"
				+ "    for l in range(inputData.getNumRows('A', g)):\n"
				+ "        s += float(str(inputData.getValue('A', g, l))) * float(str(inputData.getValue('B', g, l)))\n"
				+ "    outputData.setElement(outputData.addRow(-1), 0, s)\n";
		JythonFeature feature = new JythonFeature(script, sig("A", true, "NUM", "B", true, "NUM"),
				sig("S", true, "DOUBLE"));
		feature.setName(JYTHON_NAME);
		assertTrue(DBFeatureIO.getInstance().save(JYTHON_NAME, feature));

		IQueryFeature read = DBFeatureIO.getInstance().getFeature(JYTHON_NAME);
		assertEquals(script, ((JythonFeature) read).getStatements());

		QueryResult qr = new QueryResult();
		qr.addColumn("episode", "INT");
		qr.addColumn("x", "DOUBLE");
		qr.addColumn("y", "DOUBLE");
		// Rows 0 and 2 form episode 0, giving 1*2 + 3*4 = 14, and row 1 alone forms episode 1,
		// giving 5*1 = 5. The assertions expect the groups in that order.
		Object[][] rows = { { 0, 1.0, 2.0 }, { 1, 5.0, 1.0 }, { 0, 3.0, 4.0 } };
		for (Object[] r : rows) {
			int row = qr.addRow(-1);
			for (int c = 0; c < r.length; c++)
				qr.setElement(row, c, r[c]);
		}
		// as the mapping dialog returns them: feature input -> result column
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		mapping.put("A", "x");
		mapping.put("B", "y");
		Vector<String> groups = new Vector<String>();
		groups.add("episode");
		// The raw mapping passes through SingleVisualisation.upgradeMapping with qr and 0, and the
		// grouping comes from QueryFeature.combineGroups over the single episode vector, before
		// calculateFeature runs.
		QueryResult result = read.calculateFeature(SingleVisualisation.upgradeMapping(mapping, qr, 0),
				QueryFeature.combineGroups(new Vector[] { groups }, new QueryResult[] { qr }), qr);

		// Two groups give two rows in a single output column named S.
		assertEquals(2, result.getRowCount());
		assertEquals("S", result.getColumnName(0));
		assertEquals(14.0, ((Number) result.getElement(0, 0)).doubleValue(), 1e-9);
		assertEquals(5.0, ((Number) result.getElement(1, 0)).doubleValue(), 1e-9);
	}

	@Test
	public void graphSavedAsFeatureIsReadBackAsGraphFeature() {
		FeatureGraph graph = new FeatureGraph();
		// The graph has only an input cell and an output cell, so the one connection below makes
		// it count as a feature rather than a query.
		InputCell input = graph.enableInputCell(true);
		input.setSignature(sig("v", true, "NUM"));
		OutputCell output = graph.enableOutputCell(true);
		output.setSignature(sig("w", true, "NUM"));
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		mapping.put("w", "v");
		// Connects the first child of each cell, mapping output w to input v.
		graph.connectFIPMCells((GraphCell) input.getChildAt(0), (GraphCell) output.getChildAt(0), mapping,
				new Vector<String>());
		assertTrue(graph.isFeature());
		assertFalse(graph.isQuery());
		assertTrue(graph.saveAsFeature(GRAPH_NAME));

		assertTrue(DBFeatureIO.getInstance().getFeatureNames().contains(GRAPH_NAME));
		GraphFeature read = (GraphFeature) DBFeatureIO.getInstance().getFeature(GRAPH_NAME);
		// The read GraphFeature prints as its saved name and carries the signatures of the input
		// and output cells.
		assertEquals(GRAPH_NAME, read.toString());
		assertSignature(sig("v", true, "NUM"), read.getInputSemantics());
		assertSignature(sig("w", true, "NUM"), read.getOutputSemantics());
	}
}
