package de.tum.in.fipm.base.data;

import de.tum.in.fipm.base.util.IParameterized;

import java.util.List;

/**
 * A query (SQL, Prolog, OWL, Jython or a feature graph) that is executed on
 * one or more contexts. Its parameters are the variables of the query.
 */
public interface IQuery extends IQueryDataOutput, IParameterized<Object> {

	/**
	 * Executes the query on one context.
	 * 
	 * @param game the context, null for the default database
	 */
	public QueryResult execute(ContextData game);

	/**
	 * Executes the query on every context and unites the results.
	 */
	public QueryResult execute(ContextData[] games);

	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	/**
	 * @return the statement of the query as it is stored
	 */
	public String getStringRepresentation();

	/**
	 * Sets the signature of the result columns.
	 */
	public void setSignature(List<Signature> outputSemantics);
}
