package de.tum.in.fipm.base.util;

import java.util.Vector;

/**
 * Reads and saves objects that are stored under a name.
 * 
 * @param <T> the type of the stored objects
 */
public interface NamedIO<T> {

	/**
	 * @return the object stored under the name
	 */
	public T read(String name) throws Exception;

	/**
	 * @return the names of all stored objects
	 */
	public Vector<String> getNames();

	/**
	 * Stores the object under the name.
	 * 
	 * @return Did it work?
	 */
	public boolean save(String name, T obj);
}
