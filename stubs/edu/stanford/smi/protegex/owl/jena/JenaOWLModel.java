/*
 * Stands in for edu.stanford.smi.protegex.owl.jena.JenaOWLModel of the Protégé-OWL plug-in, used
 * by Tools > OWLViz. Plain stand-in: it only holds the project's ontology as a Jena model.
 */
package edu.stanford.smi.protegex.owl.jena;

import org.apache.jena.rdf.model.Model;

public class JenaOWLModel
{
	private Model model;

	public JenaOWLModel(Model model)
	{
		this.model = model;
	}

	public Model getJenaModel()
	{
		return model;
	}
}
