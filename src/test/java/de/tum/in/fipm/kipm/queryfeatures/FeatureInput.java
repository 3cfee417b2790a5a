package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.data.feature.QueryFeatureData;

import fipm.data.SingleVisualisation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the input results of the feature tests and applies a feature to them
 * the way ContentTree does with the mapping and groups of the
 * SemanticsDialog.
 */
public class FeatureInput {

	/**
	 * The tooltip text is the name. The feature tests tell contexts apart by these instances.
	 */
	public static ContextData context(String name) {
		return new ContextData(name) {
			public String getToolTipText() {
				return name;
			}
		};
	}

	/**
	 * Every column has type ANY. A row shorter than the columns leaves its last elements unset.
	 */
	public static QueryResult result(String[] columns, Object[]... rows) {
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

	/**
	 * @param mapping pairs of input name and column name
	 * @param groups the grouping columns (QueryFeatureData.GAME_COLUMN_NAME
	 *            for the context)
	 */
	@SuppressWarnings("unchecked")
	public static QueryResult calculate(QueryFeature feature, QueryResult in,
			String[] mapping, String... groups) {
		// Entries go in pairs of input name and column name. An odd length throws
		// ArrayIndexOutOfBoundsException, a null name or column throws NullPointerException, and a
		// repeated input name keeps the last column.
		Hashtable<String, String> names = new Hashtable<String, String>();
		for (int i = 0; i < mapping.length; i += 2)
			names.put(mapping[i], mapping[i + 1]);
		HashMap<String, int[]> columns = SingleVisualisation.upgradeMapping(
				names, in, 0);
		// One Vector of group column names for the single input result. The raw Vector array is
		// why the method suppresses unchecked warnings.
		int[][] groupColumns = QueryFeature.combineGroups(
				new Vector[] { new Vector<String>(Arrays.asList(groups)) },
				new QueryResult[] { in });
		QueryFeatureData data = new QueryFeatureData(feature
				.getInputSemantics());
		data.setData(columns, groupColumns, in);
		return feature.calculateFeature(data);
	}

	/**
	 * @return the values of the column of the result
	 */
	public static Object[] column(QueryResult qr, String column) {
		Object[] result = new Object[qr.getRowCount()];
		for (int row = 0; row < result.length; row++)
			result[row] = qr.getElement(row, column);
		return result;
	}
}
