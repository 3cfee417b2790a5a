package de.tum.in.fipm.base.data;

import de.tum.in.fipm.base.data.feature.QueryFeatureData;

import java.util.HashMap;
import java.util.List;

/**
 * Something that consumes mapped result tables (a feature or a
 * visualisation).
 */
public interface IQueryDataInput {

	/**
	 * @return the signature of the expected input columns (a list that may be
	 *         changed by the caller)
	 */
	public List<Signature> getInputSemantics();

	/**
	 * Sets the input data.
	 * 
	 * @param mappings input name -> {result index, column index [, result
	 *            index, column index ...]}
	 * @param groupColumns per result the indices of the grouping columns, may
	 *            be null
	 * @param data the input tables
	 */
	public void setData(HashMap<String, int[]> mappings, int[][] groupColumns,
			QueryResult... data);

	/**
	 * Takes mapping, groups and data of the given input.
	 */
	public void setData(QueryFeatureData data);
}
