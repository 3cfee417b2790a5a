/*
 * Stands in for edu.tum.cs.srldb.datadict.DDAttribute of the srldb library of TU Munich
 * (not served by any registry).
 * Working replacement of what the program uses: an attribute of an object type with the
 * domain of values seen in the committed objects.
 */
package edu.tum.cs.srldb.datadict;

import java.util.ArrayList;
import java.util.List;

public class DDAttribute {

	private final String name;
	private final String ownerType;
	private final List<String> domain = new ArrayList<String>();

	DDAttribute(String name, String ownerType) {
		this.name = name;
		this.ownerType = ownerType;
	}

	void addValue(String value) {
		if (!domain.contains(value))
			domain.add(value);
	}

	public String getName() {
		return name;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public List<String> getDomain() {
		return domain;
	}
}
