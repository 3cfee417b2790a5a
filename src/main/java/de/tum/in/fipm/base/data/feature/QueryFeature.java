/*
 * Runs a feature in a fixed order: each calculateFeature optionally stores the games, passes
 * mapping, grouping and input results to the inherited setData, which rebuilds the row groups,
 * then calls the subclass's calculate and returns outputData through getData. A subclass's
 * calculate is expected to fill outputData, for example after initOutputData builds its columns
 * from the output signatures. The two static helpers turn per-result name mappings and grouping
 * column names into the index arrays setData takes. Every parameter method is forwarded to one
 * ParameterBase.
 */
package de.tum.in.fipm.base.data.feature;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.util.ParameterBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class of the features. A feature reads its input through the
 * QueryFeatureData accessors and writes outputData in calculate().
 */
public abstract class QueryFeature extends QueryFeatureData implements
		IQueryFeature {

	/**
	 * Matches names of the form base###k; the greedy first group means "a###1###2" yields base
	 * "a###1" and k 2.
	 */
	private static final Pattern MULTIPLE = Pattern.compile("(.*)###(\\d+)");

	protected String name;

	protected String description = "";

	protected QueryResult outputData;

	protected List<Signature> m_outputSemantics;

	protected ParameterBase<Object> parameterBase = new ParameterBase<Object>();

	/**
	 * Starts as an empty array, so getGames returns null only after setGames(null).
	 */
	protected ContextData[] games = new ContextData[0];

	/**
	 * @param inputSemantics the input signature, may be null
	 * @param outputSemantics the output signature, may be null
	 */
	public QueryFeature(List<Signature> inputSemantics,
			List<Signature> outputSemantics) {
		super(inputSemantics);
		m_outputSemantics = outputSemantics;
	}

	public abstract void calculate();

	/**
	 * Creates outputData with one column per output signature.
	 */
	protected void initOutputData() {
		outputData = new QueryResult();
		outputData.setName(getName());
		// Without output signatures the result has no columns, and any rows added later are
		// zero-length.
		if (getOutputSemantics() != null)
			outputData.addColumns(getOutputSemantics());
	}

	public QueryResult calculateFeature(HashMap<String, int[]> mappings,
			ContextData[] games, int[][] groupColumns, QueryResult... data) {
		setGames(games);
		return calculateFeature(mappings, groupColumns, data);
	}

	public QueryResult calculateFeature(HashMap<String, int[]> mappings,
			int[][] groupColumns, QueryResult... data) {
		// setData has to run before calculate, because the value and group accessors read the
		// groups it rebuilds.
		setData(mappings, groupColumns, data);
		calculate();
		// Returns null if calculate did not assign outputData.
		return getData();
	}

	public QueryResult calculateFeature(QueryFeatureData data) {
		setData(data);
		calculate();
		return getData();
	}

	public QueryResult getData() {
		return outputData;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Signature> getOutputSemantics() {
		return m_outputSemantics;
	}

	public void setInputSemantics(List<Signature> inputSemantics) {
		m_inputSemantics = inputSemantics;
	}

	public void setOutputSemantics(List<Signature> outputSemantics) {
		m_outputSemantics = outputSemantics;
	}

	public ContextData[] getGames() {
		return games;
	}

	public void setGames(ContextData[] games) {
		this.games = games;
	}

	/**
	 * @return the distinct contexts of the rows of the input data
	 */
	public Collection<ContextData> getAllContexts() {
		// The LinkedHashSet keeps first-seen order and drops contexts that are equal by class,
		// name and parameters; rows without a context fall back to their result's context, and
		// only null is skipped.
		Set<ContextData> result = new LinkedHashSet<ContextData>();
		if (inputData != null) {
			for (QueryResult qr : inputData) {
				for (int row = 0; row < qr.getRowCount(); row++) {
					if (qr.getContext(row) != null)
						result.add(qr.getContext(row));
				}
			}
		}
		return result;
	}

	/**
	 * Combines the mappings of every result (input name -> column name;
	 * name###k for the k-th column of a multiple input) into one index
	 * mapping.
	 */
	public static HashMap<String, int[]> combineMappings(
			Hashtable<String, String>[] mappings, QueryResult[] results) {
		HashMap<String, int[]> result = new HashMap<String, int[]>();
		for (int i = 0; i < mappings.length; i++) {
			for (String name : mappings[i].keySet()) {
				// Gives -1 if the mapped column name is not in that result.
				int column = results[i].getColumnIndex(mappings[i].get(name));
				Matcher m = MULTIPLE.matcher(name);
				if (m.matches()) {
					int k = Integer.parseInt(m.group(2));
					int[] columns = result.get(m.group(1));
					// The array holds a {result, column} pair per k and grows to fit the highest k
					// seen; for example "pos###1" on column 3 of result 0 gives {0, 0, 0, 3}, and
					// a later "pos###0" on column 5 of result 1 fills it to {1, 5, 0, 3}.
					if (columns == null || columns.length < 2 * k + 2) {
						int[] old = columns;
						columns = new int[2 * k + 2];
						if (old != null)
							System.arraycopy(old, 0, columns, 0, old.length);
					}
					columns[2 * k] = i;
					columns[2 * k + 1] = column;
					result.put(m.group(1), columns);
				} else {
					// A plain name gives one pair; a repeated name in a later result replaces the
					// earlier pair.
					result.put(name, new int[] { i, column });
				}
			}
		}
		return result;
	}

	/**
	 * Converts the grouping column names of every result into column indices
	 * (GAME_COLUMN for the context).
	 */
	public static int[][] combineGroups(Vector<String>[] groups,
			QueryResult[] results) {
		int[][] result = new int[groups.length][];
		for (int i = 0; i < groups.length; i++) {
			// A null list yields an empty index array, which setData treats as a single group
			// holding every row.
			result[i] = new int[groups[i] == null ? 0 : groups[i].size()];
			for (int j = 0; j < result[i].length; j++) {
				String column = groups[i].get(j);
				// The pseudo column name becomes GAME_COLUMN (-1), so setData groups those rows by
				// their context.
				result[i][j] = column.equals(GAME_COLUMN_NAME) ? GAME_COLUMN
						: results[i].getColumnIndex(column);
			}
		}
		return result;
	}

	/**
	 * The parameter methods from here on only forward to parameterBase.
	 */
	public Map<String, Object> getAllParameters() {
		return parameterBase.getAllParameters();
	}

	public Set<String> getMissingParameters() {
		return parameterBase.getMissingParameters();
	}

	public Set<String> getNecessaryParameters() {
		return parameterBase.getNecessaryParameters();
	}

	public Object getParameter(String name) {
		return parameterBase.getParameter(name);
	}

	public Set<String> getParameterNames() {
		return parameterBase.getParameterNames();
	}

	public void removeParameter(String name) {
		parameterBase.removeParameter(name);
	}

	public void revertTo(Map<String, ? extends Object> parameters) {
		parameterBase.revertTo(parameters);
	}

	public void setParameter(String name, Object value) {
		parameterBase.setParameter(name, value);
	}

	public void setParameters(Map<String, ? extends Object> parameters) {
		parameterBase.setParameters(parameters);
	}

	public Class<? extends Object> getParameterType(String name) {
		return parameterBase.getParameterType(name);
	}
}
