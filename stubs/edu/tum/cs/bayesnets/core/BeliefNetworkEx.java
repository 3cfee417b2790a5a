/*
 * Stands in for the network class of the srldb/Bayesian-network library of TU Munich
 * (DataDictionary.BLNStructure.bn; not served by any registry).
 * Working replacement of what the program uses: adds chance and decision nodes to a
 * BNJ-style network (field bn, whose connect adds the edges) and saves its structure as
 * PMML: a DataDictionary with one DataField (with its states as Values) per node, and an
 * Extension "BayesianNetwork" with one Node (name, type chance|decision, Parent
 * elements) per node, in the order the nodes were added. No probabilities.
 */
package edu.tum.cs.bayesnets.core;

import edu.ksu.cis.bnj.ver3.core.BeliefNetwork;
import edu.ksu.cis.bnj.ver3.core.BeliefNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BeliefNetworkEx {

	public BeliefNetwork bn = new BeliefNetwork();

	/** adds a chance node without states */
	public BeliefNode addNode(String name) {
		BeliefNode node = new BeliefNode(name, new ArrayList<String>(), false);
		bn.addBeliefNode(node);
		return node;
	}

	/** adds a decision node for a condition, with the states True and False */
	public BeliefNode addDecisionNode(String name) {
		BeliefNode node = new BeliefNode(name, Arrays.asList("True", "False"), true);
		bn.addBeliefNode(node);
		return node;
	}

	public void savePMML(String filename) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element pmml = doc.createElement("PMML");
		pmml.setAttribute("version", "3.0");
		doc.appendChild(pmml);
		Element header = doc.createElement("Header");
		header.setAttribute("description", "Bayesian network structure");
		pmml.appendChild(header);
		Element dd = doc.createElement("DataDictionary");
		dd.setAttribute("numberOfFields", String.valueOf(bn.getNodes().size()));
		pmml.appendChild(dd);
		Element net = doc.createElement("Extension");
		net.setAttribute("name", "BayesianNetwork");
		pmml.appendChild(net);
		for (BeliefNode node : bn.getNodes()) {
			Element field = doc.createElement("DataField");
			field.setAttribute("name", node.getName());
			field.setAttribute("optype", "categorical");
			field.setAttribute("dataType", "string");
			for (String state : node.getStates()) {
				Element value = doc.createElement("Value");
				value.setAttribute("value", state);
				field.appendChild(value);
			}
			dd.appendChild(field);
			Element n = doc.createElement("Node");
			n.setAttribute("name", node.getName());
			n.setAttribute("type", node.isDecision() ? "decision" : "chance");
			for (BeliefNode parent : bn.getParents(node)) {
				Element p = doc.createElement("Parent");
				p.setAttribute("name", parent.getName());
				n.appendChild(p);
			}
			net.appendChild(n);
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		t.transform(new DOMSource(doc), new StreamResult(new File(filename)));
	}
}
