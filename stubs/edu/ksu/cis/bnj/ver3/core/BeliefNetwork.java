/*
 * Stands in for edu.ksu.cis.bnj.ver3.core.BeliefNetwork of BNJ (Bayesian Network tools in
 * Java, not served by any registry).
 * Working replacement of what the program uses: the nodes of a network and its edges
 * (connect), no probabilities.
 */
package edu.ksu.cis.bnj.ver3.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeliefNetwork {

	private final List<BeliefNode> nodes = new ArrayList<BeliefNode>();
	private final Map<BeliefNode, List<BeliefNode>> parents = new HashMap<BeliefNode, List<BeliefNode>>();

	public void addBeliefNode(BeliefNode node) {
		nodes.add(node);
		parents.put(node, new ArrayList<BeliefNode>());
	}

	/** adds the edge parent -> child */
	public void connect(BeliefNode parent, BeliefNode child) {
		parents.get(child).add(parent);
	}

	public List<BeliefNode> getNodes() {
		return nodes;
	}

	public List<BeliefNode> getParents(BeliefNode node) {
		return parents.get(node);
	}
}
