/*
 * Stands in for edu.ksu.cis.bnj.ver3.core.BeliefNode of BNJ (Bayesian Network tools in
 * Java, not served by any registry).
 * Working replacement of what the program uses: a named chance or decision node with a
 * list of states, as built by the srldb replacement and saved by BeliefNetworkEx.savePMML.
 */
package edu.ksu.cis.bnj.ver3.core;

import java.util.List;

public class BeliefNode {

	private String name;
	private final List<String> states;
	private final boolean decision;

	public BeliefNode(String name, List<String> states, boolean decision) {
		this.name = name;
		this.states = states;
		this.decision = decision;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getStates() {
		return states;
	}

	public boolean isDecision() {
		return decision;
	}
}
