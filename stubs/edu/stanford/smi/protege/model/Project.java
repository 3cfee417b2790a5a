/*
 * Stands in for edu.stanford.smi.protege.model.Project of the Protégé 3 host program, used by
 * Tools > OWLViz. Plain stand-in: the project is not read, its knowledge base is empty.
 */
package edu.stanford.smi.protege.model;

import java.net.URI;
import java.util.Collection;

import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;

public class Project
{
	/**
	 * The uri is not read and errors is left unchanged here, unlike Protégé, which loads the
	 * project and adds its load problems to errors.
	 */
	public static Project loadProjectFromURI(URI uri, Collection errors)
	{
		return new Project();
	}

	public JenaOWLModel getKnowledgeBase()
	{
		return new JenaOWLModel();
	}
}
