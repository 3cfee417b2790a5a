package de.tum.in.fipm.base.data.feature;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQueryDataInput;
import de.tum.in.fipm.base.data.IQueryDataOutput;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.util.IParameterized;

import java.util.HashMap;

/**
 * A feature: calculates a result from mapped input results.
 */
public interface IQueryFeature extends IQueryDataInput, IQueryDataOutput,
		IParameterized<Object> {

	/**
	 * Calculates the output data from the input data set by setData().
	 */
	public void calculate();

	/**
	 * Sets the games and the input data, calculates and returns the output.
	 */
	public QueryResult calculateFeature(HashMap<String, int[]> mappings,
			ContextData[] games, int[][] groupColumns, QueryResult... data);

	/**
	 * Sets the input data, calculates and returns the output.
	 */
	public QueryResult calculateFeature(HashMap<String, int[]> mappings,
			int[][] groupColumns, QueryResult... data);

	/**
	 * Takes the input data of the given data, calculates and returns the
	 * output.
	 */
	public QueryResult calculateFeature(QueryFeatureData data);

	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	/**
	 * Sets the contexts the feature runs on.
	 */
	public void setGames(ContextData[] games);
}
