package de.tum.in.fipm.base.data;

import de.tum.in.fipm.base.util.ContentNode;
import de.tum.in.fipm.base.util.Selectable;

import java.util.HashMap;

/**
 * A context a query is executed on (a game, an episode or an experiment): a
 * name and named parameters, e.g. "host" and "db" of the database holding its
 * data and "plFile", the Prolog file to load.
 */
public abstract class ContextData implements ContentNode, Selectable {

	protected String name;

	protected HashMap<String, Object> parameters = new HashMap<String, Object>();

	protected boolean selected;

	public ContextData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the value of the parameter, null if it is not set
	 */
	public Object getParameter(String key) {
		return parameters.get(key);
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String toString() {
		return name;
	}

	/**
	 * Contexts are equal if they have the same class, name and parameters.
	 */
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return false;
		ContextData c = (ContextData) o;
		return String.valueOf(name).equals(String.valueOf(c.name))
				&& parameters.equals(c.parameters);
	}

	public int hashCode() {
		return String.valueOf(name).hashCode();
	}
}
