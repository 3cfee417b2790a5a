/*
 * Stands in for edu.stanford.smi.protege.model.Project of the Protégé 3 host program, used by
 * Tools > OWLViz. Plain stand-in: it reads the project's ontology with Apache Jena from the
 * project URI, which location-mapping.ttl on the classpath maps to the sample ontology shipped
 * in src/main/resources/owl/ (no network).
 */
package edu.stanford.smi.protege.model;

import java.net.URI;
import java.util.Collection;

import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;

import org.apache.jena.atlas.web.HttpException;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.shared.JenaException;

public class Project
{
	private JenaOWLModel knowledgeBase;

	private Project(JenaOWLModel knowledgeBase)
	{
		this.knowledgeBase = knowledgeBase;
	}

	/**
	 * @param errors receives the errors met while loading
	 * @return the project, or <code>null</code> if its ontology could not be read
	 */
	public static Project loadProjectFromURI(URI uri, Collection errors)
	{
		Model model = ModelFactory.createDefaultModel();
		try
		{
			RDFDataMgr.read(model, uri.toString(), Lang.RDFXML);
		}
		catch (JenaException e)
		{
			errors.add(e);
			return null;
		}
		catch (HttpException e)
		{
			errors.add(e);
			return null;
		}
		return new Project(new JenaOWLModel(model));
	}

	public JenaOWLModel getKnowledgeBase()
	{
		return knowledgeBase;
	}
}
