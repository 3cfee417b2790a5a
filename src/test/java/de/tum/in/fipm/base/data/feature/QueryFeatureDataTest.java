/*
 * Checks how QueryFeatureData splits query results into groups of rows and reads values through a
 * mapping of input names to index arrays. It also checks how QueryFeature and QueryFeatureData
 * turn dialog name mappings and grouping columns into those arrays and back. Each pair in a
 * mapping entry is {result index, column index}; a two-pair entry such as {0, 2, 1, 0} yields an
 * Object array with one value per pair. Groups are given per result as grouping column indices,
 * GAME_COLUMN to group by context, or an empty list; a null group array puts all rows into one
 * group.
 */
package de.tum.in.fipm.base.data.feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class QueryFeatureDataTest {

	static ContextData context(String name) {
		return new ContextData(name) {
			public String getToolTipText() {
				return name;
			}
		};
	}

	static QueryResult result(String[] columns, Object[]... rows) {
		QueryResult qr = new QueryResult();
		for (String column : columns)
			qr.addColumn(column, "ANY");
		for (Object[] values : rows) {
			int row = qr.addRow(-1);
			for (int col = 0; col < values.length; col++)
				qr.setElement(row, col, values[col]);
		}
		return qr;
	}

	/** episode, time, x: two episodes, interleaved. */
	static QueryResult positions() {
		// Episode 1 is rows 0, 2 and 3 (x 10, 11, 12) and episode 2 is rows 1 and 4 (x 20, 21), so
		// grouping has to collect rows that are not adjacent.
		return result(new String[] { "episode", "time", "x" }, new Object[] {
				1, 0, 10 }, new Object[] { 2, 0, 20 }, new Object[] { 1, 1,
				11 }, new Object[] { 1, 2, 12 }, new Object[] { 2, 1, 21 });
	}

	@Test
	public void rowsAreGroupedByTheGroupingColumnsAndReadThroughTheMapping() {
		QueryResult pos = positions();
		QueryResult label = result(new String[] { "l" },
				new Object[] { "a" }, new Object[] { "b" });
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		// X is column x of pos, T is column time and L is column l of label; M pairs x of pos with
		// l of label.
		mapping.put("X", new int[] { 0, 2 });
		mapping.put("T", new int[] { 0, 1 });
		mapping.put("L", new int[] { 1, 0 });
		mapping.put("M", new int[] { 0, 2, 1, 0 });
		QueryFeatureData d = new QueryFeatureData(null);
		// pos is grouped by column 0 (episode), while label gets an empty list and so forms a
		// single group.
		d.setData(mapping, new int[][] { { 0 }, {} }, pos, label);

		// Two episodes give two primary groups, and label's single group shows that getNumGroups
		// counts per result.
		assertEquals(2, d.getNumPrimaryGroups());
		assertEquals(1, d.getNumGroups("L"));
		// Episode 1 has three rows, so index 2 in group 0 is its third row with x=12. Row 1 of
		// group 1 is row 4 of pos, x=21.
		assertEquals(3, d.getNumRows("X", 0));
		assertEquals(2, d.getNumRows("T", 1));
		assertEquals(2, d.getNumRows("L", 0));
		assertEquals(12, d.getValue("X", 0, 2));
		assertEquals(21, d.getValue("X", 1, 1));
		assertEquals("b", d.getValue("L", 0, 1));
		// A row past the end of a group, a group past label's one group, or an unknown name each
		// give null rather than throwing.
		assertNull(d.getValue("X", 1, 2));
		assertNull(d.getValue("L", 1, 0));
		assertNull(d.getValue("Y", 0, 0));
		// M at group 0, row 1 takes x from row 2 of pos (11) and l from row 1 of label ("b"),
		// using the same group and row indices in both results.
		assertArrayEquals(new Object[] { 11, "b" }, (Object[]) d.getValue("M",
				0, 1));
		assertSame(label, d.getQueryResult("L"));
	}

	@Test
	public void rowsAreGroupedByContextOrNotAtAll() {
		ContextData g = context("g");
		ContextData h = context("h");
		QueryResult pos = positions();
		pos.setContext(1, h);
		pos.setContext(4, h);
		// Rows 1 and 4 (episode 2) get h before the whole-result call sets g. The two groups found
		// below show that they keep h, so that call only changes the other rows here.
		pos.setContext(g);
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		mapping.put("X", new int[] { 0, 2 });
		QueryFeatureData d = new QueryFeatureData(null);

		// Grouping by context puts rows 0, 2 and 3 (g) in group 0 and rows 1 and 4 (h) in group 1,
		// so value (1, 1) is row 4's x=21.
		d.setData(mapping, new int[][] { { QueryFeatureData.GAME_COLUMN } },
				pos);
		assertEquals(2, d.getNumGroups("X"));
		assertEquals(21, d.getValue("X", 1, 1));
		// getContext takes a group and a row within it; group 1 has only two rows, so row 2 gives
		// null.
		assertSame(h, d.getContext(1, 0));
		assertSame(g, d.getContext(0, 2));
		assertNull(d.getContext(1, 2));

		// With null groups all five rows form one group in their original order, so row 1 is x=20.
		d.setData(mapping, null, pos);
		assertEquals(1, d.getNumPrimaryGroups());
		assertEquals(5, d.getNumRows("X", 0));
		assertEquals(20, d.getValue("X", 0, 1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void dialogMappingsAndGroupsConvertToIndicesAndBack() {
		QueryResult[] results = { positions(),
				result(new String[] { "a", "b" }) };
		// Keys with ###n are numbered parts of one input F, split here across the two results.
		Hashtable<String, String>[] mappings = new Hashtable[] {
				new Hashtable<String, String>(), new Hashtable<String, String>() };
		mappings[0].put("X", "x");
		mappings[0].put("F###0", "time");
		mappings[1].put("F###1", "b");
		Vector<String>[] groups = new Vector[] { new Vector<String>(),
				new Vector<String>() };
		groups[0].add("episode");
		groups[0].add(QueryFeatureData.GAME_COLUMN_NAME);

		// X -> x becomes {0, 2}. F###0 (result 0, column time = 1) and F###1 (result 1, column b =
		// 1) merge into one entry {0, 1, 1, 1}, with the pairs in the order of their numbers.
		HashMap<String, int[]> m = QueryFeature.combineMappings(mappings,
				results);
		assertArrayEquals(new int[] { 0, 2 }, m.get("X"));
		assertArrayEquals(new int[] { 0, 1, 1, 1 }, m.get("F"));
		// "episode" becomes index 0 and the game column name becomes GAME_COLUMN. Result 1, which
		// has no grouping names, gets an empty array rather than null.
		int[][] g = QueryFeature.combineGroups(groups, results);
		assertArrayEquals(new int[] { 0, QueryFeatureData.GAME_COLUMN }, g[0]);
		assertEquals(0, g[1].length);

		// separateMappings and separateGroups invert the conversion and give back the original
		// per-result tables.
		assertEquals(mappings[0], QueryFeatureData.separateMappings(m, results)[0]);
		assertEquals(mappings[1], QueryFeatureData.separateMappings(m, results)[1]);
		assertEquals(groups[0], QueryFeatureData.separateGroups(g, results)[0]);
	}
}
