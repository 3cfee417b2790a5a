package de.tum.in.fipm.base.data.query;

import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.Signature;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Registry of the query classes (by their type strings, e.g. "s" for SQL) and
 * access to the saved queries through the registered QueryIO.
 */
public class QueryFactory {

	private static Hashtable<String, Class<? extends IQuery>> queryClasses = new Hashtable<String, Class<? extends IQuery>>();

	private static QueryIO queryIO;

	/**
	 * Registers a query class under its type string.
	 */
	public static void registerQueryClass(String type,
			Class<? extends IQuery> queryClass) {
		queryClasses.put(type, queryClass);
	}

	/**
	 * Sets the QueryIO that reads and saves the queries.
	 */
	public static void setQueryIO(QueryIO io) {
		queryIO = io;
	}

	/**
	 * @return the class registered for the type, null if there is none
	 */
	public static Class<? extends IQuery> getRegisteredClassForType(String type) {
		return queryClasses.get(type);
	}

	/**
	 * @return the type string the class is registered under
	 */
	public static String getTypeStringForClass(Class<? extends IQuery> queryClass) {
		for (Map.Entry<String, Class<? extends IQuery>> entry : queryClasses
				.entrySet()) {
			if (entry.getValue() == queryClass)
				return entry.getKey();
		}
		throw new IllegalArgumentException("Query class not registered: "
				+ queryClass.getName());
	}

	public static IQuery readQuery(String name) {
		return readQuery(null, name);
	}

	/**
	 * @param queryClass the class of the query, null to take the stored type
	 * @return the query, null if there is none of that name
	 */
	public static IQuery readQuery(Class<? extends IQuery> queryClass,
			String name) {
		return queryIO.readQuery(queryClass, name);
	}

	public static boolean saveQuery(QueryCategory[] categories, IQuery query,
			Collection<? extends Signature> semantics, boolean overwrite) {
		return queryIO.saveQuery(categories, query, semantics, overwrite);
	}

	public static boolean deleteQuery(IQuery query) {
		return queryIO.deleteQuery(query);
	}

	public static Vector<String> getAllQueryNames() {
		return new Vector<String>(queryIO.getQueryNames(null, null));
	}

	/**
	 * @param category the category, QueryCategory(null) for the queries
	 *            without category
	 */
	public static Vector<String> getAllQueryNames(QueryCategory category) {
		return new Vector<String>(queryIO.getQueryNames(null, category));
	}
}
