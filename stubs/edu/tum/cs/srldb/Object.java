/*
 * Stands in for edu.tum.cs.srldb.Object of the srldb library of TU Munich (relational
 * databases for statistical relational learning; not served by any registry).
 * Working replacement of what the program uses: an object (a constant of an object
 * type) with attribute values; commit adds it to its database.
 */
package edu.tum.cs.srldb;

import java.util.LinkedHashMap;
import java.util.Map;

public class Object {

	private final Database db;
	private final String objectType;
	private final String constantName;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public Object(Database db, String objectType, String constantName) {
		this.db = db;
		this.objectType = objectType;
		this.constantName = constantName;
	}

	/** sets the value of an attribute (a later call replaces the value) */
	public void addAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	public void commit() {
		db.addObject(this);
	}

	public String getConstantName() {
		return constantName;
	}

	public String getObjectType() {
		return objectType;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
}
