package de.tum.in.fipm.base.data;

import java.util.List;

/**
 * Something that produces a result table (a query, a feature or a result
 * itself).
 */
public interface IQueryDataOutput {

	/**
	 * @return the signature of the produced columns (a list that may be
	 *         changed by the caller)
	 */
	public List<Signature> getOutputSemantics();

	/**
	 * @return the produced data, may be null
	 */
	public QueryResult getData();
}
