/*
 * Stands in for edu.tum.cs.srldb.Link of the srldb library of TU Munich (not served by
 * any registry).
 * Working replacement of what the program uses: a true ground atom of a binary relation
 * between two objects; commit adds it to its database.
 */
package edu.tum.cs.srldb;

public class Link {

	private final Database db;
	private final String relation;
	private final Object[] arguments;

	public Link(Database db, String relation, Object a1, Object a2) {
		this.db = db;
		this.relation = relation;
		this.arguments = new Object[] { a1, a2 };
	}

	public void commit() {
		db.addLink(this);
	}

	public String getRelation() {
		return relation;
	}

	public Object[] getArguments() {
		return arguments;
	}
}
