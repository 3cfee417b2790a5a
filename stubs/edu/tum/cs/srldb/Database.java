/*
 * Stands in for edu.tum.cs.srldb.Database of the srldb library of TU Munich (not served
 * by any registry).
 * Working replacement of what the program uses: holds the committed objects and links
 * and builds the data dictionary from them as they are committed.
 */
package edu.tum.cs.srldb;

import edu.tum.cs.srldb.datadict.DDAttribute;
import edu.tum.cs.srldb.datadict.DDRelation;
import edu.tum.cs.srldb.datadict.DataDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Database {

	private final Set<Object> objects = new HashSet<Object>();
	private final List<Link> links = new ArrayList<Link>();
	private final DataDictionary dd = new DataDictionary();

	void addObject(Object o) {
		objects.add(o);
		dd.addObject(o);
	}

	void addLink(Link l) {
		links.add(l);
		dd.addLink(l);
	}

	public DataDictionary getDataDictionary() {
		return dd;
	}

	/**
	 * Checks the data against the data dictionary: every attribute belongs to one
	 * object type, every relation has the same argument types in all its links, and
	 * the arguments of the links are committed objects.
	 */
	public void check() throws Exception {
		for (Object o : objects) {
			for (Map.Entry<String, String> att : o.getAttributes().entrySet()) {
				DDAttribute dda = dd.getAttribute(att.getKey());
				if (!dda.getOwnerType().equals(o.getObjectType()))
					throw new Exception("attribute " + att.getKey() + " of " + o.getConstantName()
							+ ": object type " + o.getObjectType() + ", but " + dda.getOwnerType()
							+ " elsewhere");
			}
		}
		for (Link l : links) {
			DDRelation ddr = dd.getRelation(l.getRelation());
			String[] types = new String[l.getArguments().length];
			for (int i = 0; i < types.length; i++) {
				if (!objects.contains(l.getArguments()[i]))
					throw new Exception("link " + l.getRelation() + ": argument "
							+ l.getArguments()[i].getConstantName() + " was not committed");
				types[i] = l.getArguments()[i].getObjectType();
			}
			if (!Arrays.equals(types, ddr.getArgumentTypes()))
				throw new Exception("link " + l.getRelation() + ": argument types "
						+ Arrays.toString(types) + ", but " + Arrays.toString(ddr.getArgumentTypes())
						+ " elsewhere");
		}
	}
}
