package de.tum.in.fipm.base.data.query;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.util.ParameterBase;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Base class of the queries. The parameters of a query are the variables
 * (${NAME}) of its statement; their values are kept in m_parameterBase.
 * 
 * Every stored query class has a constructor (String name, String statement,
 * String description) and a static getTypeString().
 */
public abstract class AbstractQuery implements IQuery, Cloneable {

	protected String name;

	protected String description;

	/**
	 * The signature of the result columns.
	 */
	protected List<Signature> m_signature = new Vector<Signature>();

	protected ParameterBase<Object> m_parameterBase = new ParameterBase<Object>();

	public AbstractQuery(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public abstract QueryResult execute(ContextData game);

	public abstract String getStringRepresentation();

	/**
	 * Executes the query on every context and unites the results. Without
	 * contexts the query is executed on the default database.
	 */
	public QueryResult execute(ContextData[] games) {
		if (games.length == 0)
			return execute((ContextData) null);
		if (games.length == 1)
			return execute(games[0]);
		QueryResult[] results = new QueryResult[games.length];
		for (int i = 0; i < games.length; i++)
			results[i] = execute(games[i]);
		return QueryResult.union(results);
	}

	public String getName() {
		return name;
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
		return m_signature;
	}

	public void setSignature(List<Signature> outputSemantics) {
		m_signature = outputSemantics;
	}

	public QueryResult getData() {
		return null;
	}

	/**
	 * @return the variables of the statement
	 */
	public HashSet<String> getVariables() {
		return QueryVariableHelper.getVariables(getStringRepresentation());
	}

	/**
	 * @return the statement with the values of the parameters set
	 */
	public String getVarSetStringRepresentation() {
		return QueryVariableHelper.setVariables(getStringRepresentation(),
				getAllParameters());
	}

	/**
	 * @return the variables that have no value yet
	 */
	public HashSet<String> getLeftVariables() {
		return QueryVariableHelper.getVariables(getVarSetStringRepresentation());
	}

	public Map<String, Object> getAllParameters() {
		return m_parameterBase.getAllParameters();
	}

	public Set<String> getMissingParameters() {
		return getLeftVariables();
	}

	public Set<String> getNecessaryParameters() {
		return getVariables();
	}

	public Object getParameter(String name) {
		return m_parameterBase.getParameter(name);
	}

	public Set<String> getParameterNames() {
		Set<String> result = getVariables();
		result.addAll(m_parameterBase.getParameterNames());
		return result;
	}

	public void removeParameter(String name) {
		m_parameterBase.removeParameter(name);
	}

	public void revertTo(Map<String, ? extends Object> parameters) {
		m_parameterBase.revertTo(parameters);
	}

	public void setParameter(String name, Object value) {
		m_parameterBase.setParameter(name, value);
	}

	public void setParameters(Map<String, ? extends Object> parameters) {
		m_parameterBase.setParameters(parameters);
	}

	/**
	 * @return the type of the parameter; variables without value are Strings
	 */
	public Class<? extends Object> getParameterType(String name) {
		Class<? extends Object> type = m_parameterBase.getParameterType(name);
		if (type == null && getVariables().contains(name))
			type = String.class;
		return type;
	}

	/**
	 * @return a copy with its own parameters and signature
	 */
	public Object clone() {
		try {
			AbstractQuery result = (AbstractQuery) super.clone();
			result.m_parameterBase = new ParameterBase<Object>();
			result.m_parameterBase.setParameters(getAllParameters());
			result.m_signature = new Vector<Signature>(m_signature);
			return result;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return name;
	}
}
