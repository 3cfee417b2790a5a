package de.tum.in.fipm.base.util;

import java.util.Map;
import java.util.Set;

/**
 * An object that carries named parameters (e.g. the variables of a query, a
 * feature, a visualisation or an analysis task).
 * 
 * Usage: a snapshot is taken by getAllParameters(), new values are set by
 * setParameters() and the snapshot is restored by revertTo(). A parameter
 * whose value is null still needs a value.
 * 
 * @param <T> the type of the parameter values
 */
public interface IParameterized<T> {

	/**
	 * @return a new map of all parameters that have a value
	 */
	public Map<String, T> getAllParameters();

	/**
	 * @return the names of the necessary parameters that have no value yet
	 */
	public Set<String> getMissingParameters();

	/**
	 * @return the names of the parameters that need a value
	 */
	public Set<String> getNecessaryParameters();

	/**
	 * @return the value of the parameter, null if it has none
	 */
	public T getParameter(String name);

	/**
	 * @return the names of all known parameters (with or without value)
	 */
	public Set<String> getParameterNames();

	public void removeParameter(String name);

	/**
	 * Drops all values and sets exactly the given ones.
	 */
	public void revertTo(Map<String, ? extends T> parameters);

	public void setParameter(String name, T value);

	public void setParameters(Map<String, ? extends T> parameters);

	/**
	 * @return the type of the parameter
	 */
	public Class<? extends T> getParameterType(String name);
}
