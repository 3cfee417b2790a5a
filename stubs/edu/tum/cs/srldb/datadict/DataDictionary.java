/*
 * Stands in for edu.tum.cs.srldb.datadict.DataDictionary of the srldb library of TU Munich
 * (not served by any registry).
 * Working replacement of what the program uses: the data dictionary a Database builds
 * from its committed objects and links (object types, attributes with their value
 * domains, relations with their argument types); it creates the basic structure of a
 * Bayesian logic network (one node per attribute and per relation, no edges) and writes
 * the declarations of the corresponding BLOG model.
 */
package edu.tum.cs.srldb.datadict;

import edu.ksu.cis.bnj.ver3.core.BeliefNode;
import edu.tum.cs.bayesnets.core.BeliefNetworkEx;
import edu.tum.cs.srldb.Link;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DataDictionary {

	private final Set<String> objectTypes = new LinkedHashSet<String>();
	private final Map<String, DDAttribute> attributes = new LinkedHashMap<String, DDAttribute>();
	private final Map<String, DDRelation> relations = new LinkedHashMap<String, DDRelation>();

	/**
	 * Takes the type and the attribute values of a committed object into the
	 * dictionary.
	 */
	public void addObject(edu.tum.cs.srldb.Object o) {
		objectTypes.add(o.getObjectType());
		for (Map.Entry<String, String> att : o.getAttributes().entrySet()) {
			DDAttribute dda = attributes.get(att.getKey());
			if (dda == null) {
				dda = new DDAttribute(att.getKey(), o.getObjectType());
				attributes.put(att.getKey(), dda);
			}
			dda.addValue(att.getValue());
		}
	}

	/** takes the relation of a committed link into the dictionary */
	public void addLink(Link l) {
		if (relations.containsKey(l.getRelation()))
			return;
		String[] types = new String[l.getArguments().length];
		for (int i = 0; i < types.length; i++)
			types[i] = l.getArguments()[i].getObjectType();
		relations.put(l.getRelation(), new DDRelation(l.getRelation(), types));
	}

	public DDAttribute getAttribute(String name) {
		return attributes.get(name);
	}

	public DDRelation getRelation(String name) {
		return relations.get(name);
	}

	/** network with a node per attribute (its domain as states) and per relation */
	public class BLNStructure {

		public BeliefNetworkEx bn = new BeliefNetworkEx();
		private final Map<java.lang.Object, BeliefNode> nodes = new HashMap<java.lang.Object, BeliefNode>();

		BLNStructure() {
			for (DDAttribute dda : attributes.values()) {
				BeliefNode node = new BeliefNode(dda.getName(),
						new ArrayList<String>(dda.getDomain()), false);
				bn.bn.addBeliefNode(node);
				nodes.put(dda, node);
			}
			for (DDRelation ddr : relations.values()) {
				BeliefNode node = new BeliefNode(ddr.getName(),
						Arrays.asList("True", "False"), false);
				bn.bn.addBeliefNode(node);
				nodes.put(ddr, node);
			}
		}

		public BeliefNode getNode(DDAttribute attribute) {
			return nodes.get(attribute);
		}

		public BeliefNode getNode(DDRelation relation) {
			return nodes.get(relation);
		}
	}

	public BLNStructure createBasicBLNStructure() {
		return new BLNStructure();
	}

	/**
	 * Writes the BLOG declarations: the object types, per attribute a type of its
	 * values with these values as guaranteed objects and the attribute as a random
	 * function, per relation a boolean random function.
	 */
	public void writeBasicBLOGModel(PrintStream out) {
		for (String type : objectTypes)
			out.println("type " + type + ";");
		out.println();
		for (DDAttribute dda : attributes.values()) {
			String domain = domainName(dda);
			out.println("type " + domain + ";");
			StringBuffer values = new StringBuffer();
			for (String value : dda.getDomain()) {
				if (values.length() > 0)
					values.append(", ");
				values.append(value);
			}
			out.println("guaranteed " + domain + " " + values + ";");
		}
		out.println();
		for (DDAttribute dda : attributes.values())
			out.println("random " + domainName(dda) + " " + dda.getName() + "("
					+ dda.getOwnerType() + ");");
		for (DDRelation ddr : relations.values()) {
			StringBuffer args = new StringBuffer();
			for (String type : ddr.getArgumentTypes()) {
				if (args.length() > 0)
					args.append(", ");
				args.append(type);
			}
			out.println("random Boolean " + ddr.getName() + "(" + args + ");");
		}
	}

	/** name of the type of an attribute's values, e.g. domFrameT for frameT */
	private static String domainName(DDAttribute dda) {
		return "dom" + dda.getName().substring(0, 1).toUpperCase() + dda.getName().substring(1);
	}
}
