/*
 * Stands in for edu.tum.cs.srldb.datadict.DDRelation of the srldb library of TU Munich
 * (not served by any registry).
 * Working replacement of what the program uses: a boolean relation with the object types
 * of its arguments.
 */
package edu.tum.cs.srldb.datadict;

public class DDRelation {

	private final String name;
	private final String[] argumentTypes;

	DDRelation(String name, String[] argumentTypes) {
		this.name = name;
		this.argumentTypes = argumentTypes;
	}

	public String getName() {
		return name;
	}

	public String[] getArgumentTypes() {
		return argumentTypes;
	}
}
