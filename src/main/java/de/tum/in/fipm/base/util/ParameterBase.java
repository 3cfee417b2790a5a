package de.tum.in.fipm.base.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Standard implementation of IParameterized: holds the parameter values, the
 * declared parameter types and the set of necessary parameters. Can be used as
 * base class or as delegate.
 * 
 * @param <T> the type of the parameter values
 */
public class ParameterBase<T> implements IParameterized<T> {

	/**
	 * The values of the parameters (name -> value).
	 */
	protected Map<String, T> parameters = new HashMap<String, T>();

	/**
	 * The declared types of the parameters (name -> type).
	 */
	protected Map<String, Class<? extends T>> parameterTypes = new HashMap<String, Class<? extends T>>();

	/**
	 * The names of the parameters that need a value.
	 */
	protected Set<String> necessaryParameters = new HashSet<String>();

	public ParameterBase() {
	}

	/**
	 * @param parameters initial values, may be null
	 */
	public ParameterBase(Map<String, ? extends T> parameters) {
		setParameters(parameters);
	}

	/**
	 * Declares a parameter without giving it a value.
	 */
	public void defineParameter(String name, Class<? extends T> type,
			boolean necessary) {
		parameterTypes.put(name, type);
		if (necessary)
			necessaryParameters.add(name);
	}

	public void setNecessaryParameters(Set<String> names) {
		necessaryParameters = new HashSet<String>(names);
	}

	public Map<String, T> getAllParameters() {
		Map<String, T> result = new HashMap<String, T>();
		for (Map.Entry<String, T> entry : parameters.entrySet()) {
			if (entry.getValue() != null)
				result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public Set<String> getMissingParameters() {
		Set<String> result = new HashSet<String>();
		for (String name : necessaryParameters) {
			if (parameters.get(name) == null)
				result.add(name);
		}
		return result;
	}

	public Set<String> getNecessaryParameters() {
		return new HashSet<String>(necessaryParameters);
	}

	public T getParameter(String name) {
		return parameters.get(name);
	}

	public Set<String> getParameterNames() {
		Set<String> result = new HashSet<String>(parameterTypes.keySet());
		result.addAll(parameters.keySet());
		return result;
	}

	public void removeParameter(String name) {
		parameters.remove(name);
		parameterTypes.remove(name);
	}

	public void revertTo(Map<String, ? extends T> parameters) {
		this.parameters.clear();
		setParameters(parameters);
	}

	@SuppressWarnings("unchecked")
	public void setParameter(String name, T value) {
		parameters.put(name, value);
		if (!parameterTypes.containsKey(name) && value != null)
			parameterTypes.put(name, (Class<? extends T>) value.getClass());
	}

	public void setParameters(Map<String, ? extends T> parameters) {
		if (parameters == null)
			return;
		for (Map.Entry<String, ? extends T> entry : parameters.entrySet())
			setParameter(entry.getKey(), entry.getValue());
	}

	public Class<? extends T> getParameterType(String name) {
		Class<? extends T> type = parameterTypes.get(name);
		if (type == null) {
			T value = parameters.get(name);
			if (value != null) {
				@SuppressWarnings("unchecked")
				Class<? extends T> valueType = (Class<? extends T>) value.getClass();
				type = valueType;
			}
		}
		return type;
	}
}
