/*
 * Checks that DBQueryResultIO writes a QueryResult into a table and reads it back with the same
 * columns, types and cells. The database connection is opened once, before any test. After each
 * test the shared table is dropped and getNames must no longer list it, so every test starts
 * without it. One test round-trips typed rows; the other round-trips a backslash path and a row
 * whose cells are all null.
 */
package fipm.data.db.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.QueryResult;

import fipm.util.SampleDatabase;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Result ▸ Save to database and Results ▸ Load ▸ table, on the cache
 * database of visualfipm.conf.
 */
public class DBQueryResultIOTest {

	private static final String TABLE = "dbqueryresultiotest_poses";

	@BeforeClass
	public static void connect() throws IOException {
		SampleDatabase.connect();
	}

	@After
	public void dropTable() {
		// Runs after each test, even a failed one, so a half-written table does not carry into the
		// next test; the check on getNames confirms that the drop took effect.
		DBQueryResultIO.getInstance().drop(TABLE);
		assertFalse(DBQueryResultIO.getInstance().getNames().contains(TABLE));
	}

	@Test
	public void savedResultIsReadBackFromTheCacheDatabase() {
		QueryResult qr = new QueryResult();
		qr.setName("poses");
		qr.addColumn("episode", "INT");
		qr.addColumn("label", "VARCHAR");
		qr.addColumn("x", "DOUBLE");
		// The second row holds an apostrophe and a negative number, so the save must quote the
		// text and keep the sign for the read-back comparison to pass.
		Object[][] rows = { { 1, "reach", 0.5 }, { 2, "it's taken", -1.25 } };
		for (Object[] values : rows) {
			// The index that addRow returns is the row the inner loop fills, column by column.
			int row = qr.addRow(-1);
			for (int col = 0; col < values.length; col++)
				qr.setElement(row, col, values[col]);
		}

		DBQueryResultIO io = DBQueryResultIO.getInstance();
		// save must return true, and getNames must then list the table before it is read.
		assertTrue(io.save(TABLE, qr));
		assertTrue(io.getNames().contains(TABLE));

		QueryResult back = io.read(TABLE);
		// The read-back result takes the table's name, not the name poses that was set before
		// saving.
		assertEquals(TABLE, back.getName());
		assertEquals(qr.getColumnNames(), back.getColumnNames());
		// Only the type of column 1, label, is checked.
		assertEquals("VARCHAR", back.getColumnSig(1).getSQLType());
		assertEquals(2, back.getRowCount());
		// Rows are compared as arrays using equals, so each cell must come back with its Java
		// type: Integer 1, the String, Double 0.5.
		for (int row = 0; row < 2; row++)
			assertArrayEquals(rows[row], back.getRows().get(row).toArray());
	}

	@Test
	public void nullCellsAndBackslashesAreStoredAsTheyAre() {
		QueryResult qr = new QueryResult();
		qr.addColumn("path", "VARCHAR");
		qr.addColumn("x", "DOUBLE");
		// In Java source this literal is C:\temp\x with single backslashes, which must survive the
		// save without being read as escapes.
		qr.setElement(qr.addRow(-1), 0, "C:\\temp\\x");
		qr.addRow(-1); // both cells null

		DBQueryResultIO io = DBQueryResultIO.getInstance();
		assertTrue(io.save(TABLE, qr));
		QueryResult back = io.read(TABLE);
		// Both rows must be stored, including the row that is all null.
		assertEquals(2, back.getRowCount());
		assertEquals("C:\\temp\\x", back.getElement(0, 0));
		// a NULL is read back as an empty cell
		assertEquals(Arrays.asList("", ""), back.getRows().get(1));
	}
}
