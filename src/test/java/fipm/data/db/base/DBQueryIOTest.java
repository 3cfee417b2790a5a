/*
 * Saves, reads, runs and deletes stored SQL and Jython queries through QueryFactory and DBQueryIO
 * on the sample database. It also runs two queries already stored there: an OWL query and a SQL
 * query with a parameter. Saving a name that already exists must return false, and a deleted query
 * must read back as null. After each test, every test name is passed to QueryFactory.deleteQuery
 * as an otherwise empty SQLQuery, so the names are free for the next run.
 */
package fipm.data.db.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.game.ContextFactory;
import de.tum.in.fipm.base.data.query.QueryCategory;
import de.tum.in.fipm.base.data.query.QueryExecutionError;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.database.SQLQuery;

import fipm.gui.InteractiveQuery;
import fipm.gui.jython.JythonQuery;
import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;
import fipm.util.owl.OWLQuery;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saved queries (Queries ▸ New … ▸ Save, a query node's Execute and Delete)
 * on the primary database of visualfipm.conf and the sample experiments.
 */
public class DBQueryIOTest {

	private static final String SQL_NAME = "dbqueryiotest frames per episode";

	private static final String JYTHON_NAME = "dbqueryiotest experiment db";

	private static final String QUOTED_NAME = "dbqueryiotest cook's query";

	@BeforeClass
	public static void connect() throws IOException {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
	}

	@After
	public void deleteTestQueries() {
		// The result is not checked, because some tests have already deleted their query by then.
		for (String name : new String[] { SQL_NAME, JYTHON_NAME, QUOTED_NAME })
			QueryFactory.deleteQuery(new SQLQuery(name, "", null));
	}

	/** the experiments as the content tree reads and selects them */
	private static ContextData[] experiments(String... names) throws Exception {
		// Returns the experiments as an array for passing to execute.
		return ContextFactory.readAllGames(Arrays.asList(names)).toArray(new ContextData[0]);
	}

	/** typed name and SQL type of each column */
	private static String columns(List<Signature> sigs) {
		// For example, builds "ep:INT n:BIGINT"; trim drops the trailing space, and an empty list
		// gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (Signature sig : sigs)
			sb.append(sig.getTypedName()).append(':').append(sig.getSQLType()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void savedSqlQueryIsReadBackAndRunOnTwoExperiments() throws Exception {
		// The third argument is the description, as the apostrophe test shows by reading it back
		// through getDescription.
		SQLQuery query = new SQLQuery(SQL_NAME,
				"SELECT EPISODE_NR AS ep, COUNT(*) AS n FROM poses GROUP BY ep ORDER BY ep", "test");
		Vector<Signature> columns = new Vector<Signature>();
		columns.add(new Signature("ep", true, "INT", "owl:Thing", new String[0]));
		columns.add(new Signature("n", true, "BIGINT", "owl:Thing", new String[0]));
		// The query is saved under two categories, so it must be listed under each of them but not
		// under the null category.
		QueryCategory[] categories = { new QueryCategory("KIPM"), new QueryCategory("dbqueryiotest") };
		assertTrue(QueryFactory.saveQuery(categories, query, columns, false));
		// A second save under the same name returns false.
		assertFalse(QueryFactory.saveQuery(categories, query, columns, false));
		assertTrue(QueryFactory.getAllQueryNames(new QueryCategory("dbqueryiotest")).contains(SQL_NAME));
		assertTrue(QueryFactory.getAllQueryNames(new QueryCategory("KIPM")).contains(SQL_NAME));
		assertFalse(QueryFactory.getAllQueryNames(new QueryCategory(null)).contains(SQL_NAME));

		IQuery read = QueryFactory.readQuery(SQL_NAME);
		assertSame(SQLQuery.class, read.getClass());
		assertEquals(query.getStringRepresentation(), read.getStringRepresentation());
		assertEquals("ep:INT n:BIGINT", columns(read.getOutputSemantics()));

		// the tree's query node: an InteractiveQuery around the stored query
		ContextData[] games = experiments("stt-def-cups", "stt-def-cutlery");
		// The cups experiment has episodes 0 and 1 (rows 0 and 1), and the cutlery experiment has
		// episodes 0 to 6 (rows 2 to 8), so ep is row or row minus 2. Each row's context must be
		// its experiment, and every episode has 80 pose rows.
		QueryResult qr = new InteractiveQuery(read).execute(games);
		assertEquals("ep:INT n:BIGINT", columns(qr.getSemantics()));
		assertEquals(2 + 7, qr.getRowCount());
		for (int row = 0; row < qr.getRowCount(); row++) {
			ContextData game = row < 2 ? games[0] : games[1];
			assertSame(game, qr.getContext(row));
			assertEquals((long) (row < 2 ? row : row - 2), ((Number) qr.getElement(row, "ep")).longValue());
			assertEquals(80L, ((Number) qr.getElement(row, "n")).longValue());
		}

		// After the delete, the query can no longer be read and is gone from its category listing.
		assertTrue(QueryFactory.deleteQuery(read));
		assertNull(QueryFactory.readQuery(SQL_NAME));
		assertFalse(QueryFactory.getAllQueryNames(new QueryCategory("dbqueryiotest")).contains(SQL_NAME));
	}

	@Test
	public void queryOfAnotherTypeKeepsItsClassAndColumns() throws Exception {
		// The script adds one row holding the experiment's db parameter. The apostrophe, double
		// quotes and backslash in the script and description must come back unchanged.
		JythonQuery query = new JythonQuery(JYTHON_NAME,
				"from de.tum.in.fipm.base.data import QueryResult\n" + "result = QueryResult()\n"
						+ "result.addColumn('db', 'TXT')  # quotes and a back\\slash are kept\n"
						+ "result.setElement(result.addRow(-1), 0, context.getParameter(\"db\"))\n",
				"the experiment's database");
		Vector<Signature> columns = new Vector<Signature>();
		columns.add(new Signature("db", true, "TXT", "owl:Thing", new String[0]));
		// Saved with no categories, it is then listed under the null category.
		assertTrue(QueryFactory.saveQuery(new QueryCategory[0], query, columns, false));
		assertTrue(QueryFactory.getAllQueryNames(new QueryCategory(null)).contains(JYTHON_NAME));

		IQuery read = QueryFactory.readQuery(JYTHON_NAME);
		assertSame(JythonQuery.class, read.getClass());
		assertEquals(query.getStringRepresentation(), read.getStringRepresentation());
		assertEquals(query.getDescription(), read.getDescription());
		assertEquals("db:TXT", columns(read.getOutputSemantics()));
		ContextData[] games = experiments("stt-def-cups", "robot-set-table");
		QueryResult qr = read.execute(games);
		// One row per experiment, with db equal to the experiment's name; row 1 belongs to the
		// second experiment.
		assertEquals(Arrays.asList("stt-def-cups", "robot-set-table"), qr.getColumn("db"));
		assertSame(games[1], qr.getContext(1));
	}

	@Test
	public void nameAndCategoryWithAnApostropheAreKeptForTheQueryType() throws Exception {
		// 'it''s' is SQL for the text it's; the name, the description and the category each
		// contain an apostrophe.
		SQLQuery query = new SQLQuery(QUOTED_NAME, "SELECT 'it''s' AS s", "the cook's");
		Vector<Signature> columns = new Vector<Signature>();
		columns.add(new Signature("s", true, "TXT", "owl:Thing", new String[0]));
		QueryCategory cooks = new QueryCategory("cook's");
		assertTrue(QueryFactory.saveQuery(new QueryCategory[] { cooks }, query, columns, false));
		assertFalse(QueryFactory.saveQuery(new QueryCategory[] { cooks }, query, columns, false));
		// getQueryNames lists queries by type and category, and this query is the only one under
		// cook's.
		assertEquals(Arrays.asList(QUOTED_NAME), new DBQueryIO().getQueryNames(SQLQuery.class, cooks));

		IQuery read = QueryFactory.readQuery(SQLQuery.class, QUOTED_NAME);
		assertEquals(query.getStringRepresentation(), read.getStringRepresentation());
		assertEquals("the cook's", read.getDescription());
		assertEquals("s:TXT", columns(read.getOutputSemantics()));
		assertTrue(QueryFactory.deleteQuery(read));
		assertNull(QueryFactory.readQuery(QUOTED_NAME));
	}

	@Test
	public void storedOwqlQueryIsAnsweredOverTheSampleOntology() throws Exception {
		// This query already exists in the sample database; the test does not save it.
		IQuery read = QueryFactory.readQuery("ontology classes");
		assertSame(OWLQuery.class, read.getClass());
		ContextData[] games = experiments("stt-def-cups");
		QueryResult qr = read.execute(games);
		assertSame(games[0], qr.getContext(0));
		assertEquals(Arrays.asList("class"), qr.getColumnNames());
		assertTrue(qr.getColumn("class").containsAll(Arrays.asList("owl:Thing", "actionmodel:Agent")));
	}

	@Test
	public void variableOfAStoredQueryIsSetBeforeItRuns() throws Exception {
		// Running without a LABEL value must raise QueryExecutionError.
		IQuery read = QueryFactory.readQuery("frames of a right hand label per episode");
		assertEquals(Arrays.asList("LABEL"), new Vector<String>(read.getParameterNames()));
		ContextData[] games = experiments("stt-def-cups");
		try {
			read.execute(games);
			fail("executed without a value for LABEL");
		} catch (QueryExecutionError e) {
		}

		// the values of the parameter dialog, as InteractiveQuery sets them
		InteractiveQuery iq = new InteractiveQuery(read);
		// With interactive mode off, the wrapper runs with the values set on it and shows no
		// dialog.
		iq.setForceInteractive(false);
		iq.setParameter("LABEL", "idle_carry");
		QueryResult qr = iq.execute(games);
		assertEquals(2, qr.getRowCount());
		assertEquals(40L, ((Number) qr.getElement(1, "frames")).longValue());
		// The LABEL value was set on the wrapper only, so the read query still has none after the
		// run.
		assertNull(read.getParameter("LABEL"));
	}
}
