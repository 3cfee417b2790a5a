package de.tum.in.fipm.base.data.query;

/**
 * The category a saved query belongs to.
 */
public class QueryCategory {

	private String category;

	/**
	 * @param category the name of the category, null for queries without
	 *            category
	 */
	public QueryCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}
}
