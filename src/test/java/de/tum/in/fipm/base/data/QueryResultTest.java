/*
 * Exercises QueryResult's join, union and orderBy on small results and checks that each row's
 * context moves with the row, and that mismatched inputs give null. The helper result adds every
 * column with type "ANY" and appends rows with addRow(-1). It fills cells by index and sets one
 * context for the whole result only after the rows exist, so every row it builds shares that
 * context.
 */
package de.tum.in.fipm.base.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class QueryResultTest {

	static ContextData context(String name) {
		return new ContextData(name) {
			public String getToolTipText() {
				return name;
			}
		};
	}

	/** A result with the columns and rows given; every row gets the context. */
	static QueryResult result(String[] columns, ContextData c, Object[]... rows) {
		QueryResult qr = new QueryResult();
		for (String column : columns)
			qr.addColumn(column, "ANY");
		for (Object[] values : rows) {
			int row = qr.addRow(-1);
			for (int col = 0; col < values.length; col++)
				qr.setElement(row, col, values[col]);
		}
		qr.setContext(c);
		return qr;
	}

	@Test
	public void joinPutsColumnsSideBySideAndRefusesDifferentRowCounts() {
		ContextData g = context("g");
		QueryResult a = result(new String[] { "x" }, g, new Object[] { 1 },
				new Object[] { 2 });
		QueryResult b = result(new String[] { "y", "z" }, context("h"),
				new Object[] { "a", "b" }, new Object[] { "c", "d" });

		// Two rows with one column joined to two rows with two columns give columns x, y, z. Row 1
		// is 2 from a followed by "c", "d" from b, the contexts come from a, and a itself keeps
		// its single column.
		QueryResult j = a.join(b);
		assertEquals(3, j.getColumnCount());
		assertEquals("z", j.getColumnName(2));
		assertArrayEquals(new Object[] { 2, "c", "d" }, j.getRows().get(1).toArray());
		assertSame(g, j.getContext(1));
		assertEquals(1, a.getColumnCount());

		QueryResult c = result(new String[] { "y" }, g, new Object[] { "a" });
		// a has two rows and c has one, so join gives null instead of padding or truncating.
		assertNull(a.join(c));
	}

	@Test
	public void unionAppendsRowsWithTheirContextsAndRefusesOtherSignatures() {
		ContextData g = context("g");
		ContextData h = context("h");
		QueryResult a = result(new String[] { "x" }, g, new Object[] { 1 });
		QueryResult b = result(new String[] { "x" }, h, new Object[] { 2 },
				new Object[] { 3 });

		// Rows of a come first and then rows of b: row 0 is 1 with context g, and rows 1 and 2 are
		// 2 and 3 with context h. a still has its one row afterwards.
		QueryResult u = QueryResult.union(new QueryResult[] { a, b });
		assertEquals(3, u.getRowCount());
		assertEquals(3, u.getElement(2, "x"));
		assertSame(g, u.getContext(0));
		assertSame(h, u.getContext(2));
		assertEquals(1, a.getRowCount());

		QueryResult c = result(new String[] { "y" }, g, new Object[] { 1 });
		// A different column name ("y" against "x") gives null, and so does the same name with
		// type "NUM" against "ANY". One member that does not fit makes the static union of all
		// three null.
		assertNull(a.union(c));
		QueryResult d = new QueryResult();
		d.addColumn("x", "NUM");
		assertNull(a.union(d));
		assertNull(QueryResult.union(new QueryResult[] { a, b, c }));
	}

	@Test
	public void orderByMovesRowsWithTheirContexts() {
		ContextData g = context("g");
		ContextData h = context("h");
		QueryResult qr = result(new String[] { "name", "time" }, null,
				new Object[] { "b", "10" }, new Object[] { "a", "9" },
				new Object[] { "c", "100" });
		qr.setContext(0, g);
		qr.setContext(1, h);

		// Sorting by name moves "a" (context h) to row 0 and "b" (context g) to row 1, while "c"
		// keeps its null context.
		qr.orderBy("name");
		assertEquals("[a, b, c]", qr.getColumn("name").toString());
		assertSame(h, qr.getContext(0));
		assertSame(g, qr.getContext(1));

		qr.orderBy("name", true);
		assertEquals("[c, b, a]", qr.getColumn(0).toString());

		// The time column holds strings; with these flags the order is 9, 10, 100, which is
		// numeric, whereas comparing the text would put "10" and "100" before "9".
		qr.orderBy(1, false, true);
		assertEquals("[9, 10, 100]", qr.getColumn("time").toString());
	}
}
