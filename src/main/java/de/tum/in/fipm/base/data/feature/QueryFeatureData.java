package de.tum.in.fipm.base.data.feature;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * The input data of a feature or visualisation as seen through its mapping:
 * every input name is mapped to a column of one of the input results
 * ({result index, column index}; several such pairs for a multiple
 * signature). Every input result is divided into groups by its grouping
 * columns; groups of different results are matched by their index, rows
 * within a group by their index.
 */
public class QueryFeatureData {

	/**
	 * The name of the pseudo column that groups by the context of the rows.
	 */
	public static final String GAME_COLUMN_NAME = "*Game";

	/**
	 * The index of the pseudo column that groups by the context of the rows.
	 */
	public static final int GAME_COLUMN = -1;

	/**
	 * input name -> {result index, column index [, result index, column index
	 * ...]}
	 */
	protected HashMap<String, int[]> inputMapping;

	/**
	 * Per input result the indices of the grouping columns (GAME_COLUMN for
	 * the context); null or empty: one group.
	 */
	protected int[][] groupingColumns;

	protected QueryResult[] inputData;

	protected List<Signature> m_inputSemantics;

	/**
	 * Per input result the row indices of every group.
	 */
	private List<List<List<Integer>>> groups = new ArrayList<List<List<Integer>>>();

	/**
	 * @param signatures the input signature, may be null
	 */
	public QueryFeatureData(List<Signature> signatures) {
		m_inputSemantics = signatures;
	}

	public List<Signature> getSemantics() {
		return m_inputSemantics;
	}

	public List<Signature> getInputSemantics() {
		return m_inputSemantics;
	}

	public List<Signature> getSignature() {
		return getSemantics();
	}

	/**
	 * Sets the input data and divides it into groups.
	 */
	public void setData(HashMap<String, int[]> mapping, int[][] groupColumns,
			QueryResult... data) {
		inputMapping = mapping;
		groupingColumns = groupColumns;
		inputData = data;
		groups = new ArrayList<List<List<Integer>>>();
		if (data == null)
			return;
		for (int i = 0; i < data.length; i++) {
			int[] columns = (groupColumns == null || i >= groupColumns.length
					|| groupColumns[i] == null) ? new int[0] : groupColumns[i];
			LinkedHashMap<List<Object>, List<Integer>> resultGroups = new LinkedHashMap<List<Object>, List<Integer>>();
			for (int row = 0; row < data[i].getRowCount(); row++) {
				List<Object> key = new ArrayList<Object>();
				for (int col : columns)
					key.add(col == GAME_COLUMN ? data[i].getContext(row)
							: data[i].getElement(row, col));
				List<Integer> rows = resultGroups.get(key);
				if (rows == null) {
					rows = new ArrayList<Integer>();
					resultGroups.put(key, rows);
				}
				rows.add(row);
			}
			groups.add(new ArrayList<List<Integer>>(resultGroups.values()));
		}
	}

	/**
	 * Takes mapping, grouping and data of the other.
	 */
	public void setData(QueryFeatureData other) {
		setData(other.inputMapping, other.groupingColumns, other.inputData);
	}

	/**
	 * Gives mapping, grouping and data to the target.
	 */
	public void resetData(QueryFeatureData target) {
		target.setData(this);
	}

	public boolean isMapped(String name) {
		return inputMapping != null && inputMapping.containsKey(name);
	}

	/**
	 * @return the number of groups of the first input result
	 */
	public int getNumPrimaryGroups() {
		return groups.isEmpty() ? 0 : groups.get(0).size();
	}

	/**
	 * @return the number of groups of the result the name is mapped to
	 */
	public int getNumGroups(String name) {
		if (!isMapped(name))
			return 0;
		return groups.get(inputMapping.get(name)[0]).size();
	}

	/**
	 * @return the number of rows of the group in the result the name is
	 *         mapped to
	 */
	public int getNumRows(String name, int group) {
		if (!isMapped(name))
			return 0;
		return getNumRows(inputMapping.get(name), group, null);
	}

	/**
	 * @param mapping {result index, column index, ...}
	 * @param context count only the rows of this context, null for all
	 * @return the number of rows of the group in the result of the first
	 *         pair of the mapping
	 */
	public int getNumRows(int[] mapping, int group, ContextData context) {
		List<Integer> rows = getGroup(mapping[0], group);
		if (rows == null)
			return 0;
		if (context == null)
			return rows.size();
		int result = 0;
		for (int row : rows) {
			if (context.equals(inputData[mapping[0]].getContext(row)))
				result++;
		}
		return result;
	}

	private List<Integer> getGroup(int result, int group) {
		if (result >= groups.size() || group >= groups.get(result).size())
			return null;
		return groups.get(result).get(group);
	}

	/**
	 * @return the value of the mapped column in the row of the group, an
	 *         Object[] with one value per column for a multiple mapping; null
	 *         if the name is not mapped or the row is not in the group
	 */
	public Object getValue(String name, int group, int row) {
		if (!isMapped(name))
			return null;
		int[] mapping = inputMapping.get(name);
		if (mapping.length == 2)
			return getValue(mapping[0], mapping[1], group, row);
		if (getValue(mapping[0], mapping[1], group, row) == null)
			return null;
		Object[] result = new Object[mapping.length / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = getValue(mapping[2 * i], mapping[2 * i + 1], group, row);
		return result;
	}

	private Object getValue(int result, int column, int group, int row) {
		List<Integer> rows = getGroup(result, group);
		if (rows == null || row >= rows.size())
			return null;
		return inputData[result].getElement(rows.get(row), column);
	}

	/**
	 * @return the context of the row of the group in the first input result,
	 *         null if there is no such row
	 */
	public ContextData getContext(int group, int row) {
		List<Integer> rows = getGroup(0, group);
		if (rows == null || row >= rows.size())
			return null;
		return inputData[0].getContext(rows.get(row));
	}

	/**
	 * @return the input result the name is mapped to
	 */
	public QueryResult getQueryResult(String name) {
		return inputData[inputMapping.get(name)[0]];
	}

	/**
	 * Splits an index mapping into one mapping per result: input name ->
	 * column name (name###k for the k-th column of a multiple mapping).
	 */
	@SuppressWarnings("unchecked")
	public static Hashtable<String, String>[] separateMappings(
			HashMap<String, int[]> mapping, QueryResult[] results) {
		Hashtable<String, String>[] result = new Hashtable[results.length];
		for (int i = 0; i < results.length; i++)
			result[i] = new Hashtable<String, String>();
		for (String name : mapping.keySet()) {
			int[] columns = mapping.get(name);
			for (int k = 0; k < columns.length / 2; k++) {
				int res = columns[2 * k];
				result[res].put(columns.length == 2 ? name : name + "###" + k,
						results[res].getColumnName(columns[2 * k + 1]));
			}
		}
		return result;
	}

	/**
	 * Converts the grouping column indices into column names per result
	 * (GAME_COLUMN_NAME for the context).
	 */
	public static Vector[] separateGroups(int[][] groups, QueryResult[] results) {
		Vector[] result = new Vector[results.length];
		for (int i = 0; i < results.length; i++) {
			Vector<String> names = new Vector<String>();
			if (groups != null && i < groups.length && groups[i] != null) {
				for (int col : groups[i])
					names.add(col == GAME_COLUMN ? GAME_COLUMN_NAME
							: results[i].getColumnName(col));
			}
			result[i] = names;
		}
		return result;
	}
}
