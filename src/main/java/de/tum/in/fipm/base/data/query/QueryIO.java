package de.tum.in.fipm.base.data.query;

import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.Signature;

import java.util.Collection;

/**
 * Reads and saves queries.
 */
public interface QueryIO {

	/**
	 * @param queryClass the class of the query, null to take it from the
	 *            stored type
	 * @return the query or null if there is none of that name
	 */
	public IQuery readQuery(Class<? extends IQuery> queryClass, String name);

	/**
	 * @return Did it work?
	 */
	public boolean saveQuery(QueryCategory[] categories, IQuery query,
			Collection<? extends Signature> semantics, boolean overwrite);

	/**
	 * @param queryClass only queries of this class, null for all
	 * @param category only queries of this category, null for all
	 */
	public Collection<String> getQueryNames(Class<? extends IQuery> queryClass,
			QueryCategory category);

	/**
	 * Removes the stored query. Like saveQuery, the result tells whether it worked; no exception
	 * is declared for a failed delete.
	 */
	public boolean deleteQuery(IQuery query);
}
