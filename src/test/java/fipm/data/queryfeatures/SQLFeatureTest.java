/*
 * Runs an SQLFeature over a two-row input and checks its output values, its column name, and that
 * it leaves no table behind. The setup keeps the cache database's name from the connection
 * properties, so the final check can list the tables in it. The statement uses two placeholders:
 * ${K}, filled from a parameter, and ${FROM}, which stands where the FROM clause goes.
 */
package fipm.data.queryfeatures;

import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.database.Queryengine;

import fipm.util.SampleDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An SQL feature (Features ▸ New SQL… ▸ Execute) runs its statement on its
 * input, stored as a temporary table of the cache database, with the values
 * of its parameters filled in.
 */
public class SQLFeatureTest {

	/**
	 * Name of the cache schema, used to look for leftover tables whose names start with the
	 * feature's name.
	 */
	private static String cache;

	@BeforeClass
	public static void connect() throws IOException {
		cache = SampleDatabase.connect().getProperty("primary_cache");
	}

	@Test
	public void statementRunsOnTheMappedInputWithItsParameter() {
		Vector<Signature> in = new Vector<Signature>();
		in.add(new Signature("A", true, "NUM", "owl:Thing", new String[0]));
		in.add(new Signature("B", true, "NUM", "owl:Thing", new String[0]));
		// The input columns A and B are typed NUM, and the statement refers to them by these
		// names.
		SQLFeature feature = new SQLFeature("SELECT A, A * B + ${K} AS P ${FROM} ORDER BY A", in, null);
		// The name set here is the prefix that the final SHOW TABLES pattern looks for.
		feature.setName("sqlfeaturetest");
		feature.setParameter("K", "10");

		QueryResult qr = new QueryResult();
		qr.addColumn("y", "DOUBLE");
		qr.addColumn("x", "DOUBLE");
		// Each pair is (y, x), in column order.
		double[][] rows = { { 3, 2 }, { 5, 1 } };
		for (double[] r : rows) {
			int row = qr.addRow(-1);
			qr.setElement(row, 0, r[0]);
			qr.setElement(row, 1, r[1]);
		}
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		// The second number is the column: A reads x (column 1) and B reads y (column 0). With K =
		// 10, row (y 3, x 2) gives P = 2 * 3 + 10 = 16, and row (y 5, x 1) gives 1 * 5 + 10 = 15.
		// ORDER BY A puts A = 1 first, so P is 15 and then 16.
		mapping.put("A", new int[] { 0, 1 });
		mapping.put("B", new int[] { 0, 0 });
		QueryResult result = feature.calculateFeature(mapping, new int[][] { {} }, qr);

		assertEquals(2, result.getRowCount());
		assertEquals("P", result.getColumnName(1));
		// Values are parsed from their string form, so the test does not depend on the Java type
		// the database returns.
		assertEquals(15.0, Double.parseDouble(result.getElement(0, 1).toString()), 1e-9);
		assertEquals(16.0, Double.parseDouble(result.getElement(1, 1).toString()), 1e-9);
		assertEquals(1.0, Double.parseDouble(result.getElement(0, 0).toString()), 1e-9);
		// the temporary table is gone
		assertEquals(0, Queryengine.getInstance().query_v("SHOW TABLES FROM `" + cache + "` LIKE 'sqlfeaturetest%'").size());
	}
}
