/*
 * Stands in for uk.ac.man.cs.mig.coode.owlviz.ui.OWLVizTab, the OWLViz plug-in of Protégé (a
 * Graphviz drawing of the class hierarchy), used by Tools > OWLViz. Plain stand-in: a panel
 * showing the asserted class hierarchy of the model as a tree.
 */
package uk.ac.man.cs.mig.coode.owlviz.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

public class OWLVizTab extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JenaOWLModel owlModel;

	public OWLVizTab(JenaOWLModel owlModel)
	{
		super(new BorderLayout());
		this.owlModel = owlModel;
	}

	/**
	 * Builds the tree of the named classes below owl:Thing from the rdfs:subClassOf assertions.
	 */
	public void initialize()
	{
		Model m = owlModel.getJenaModel();
		TreeSet<String> classes = new TreeSet<String>();
		for (Resource c : m.listSubjectsWithProperty(RDF.type, OWL.Class).toList())
			if (c.isURIResource())
				classes.add(c.getURI());
		for (Statement s : m.listStatements(null, RDFS.subClassOf, (RDFNode)null).toList())
		{
			if (s.getSubject().isURIResource())
				classes.add(s.getSubject().getURI());
			if (s.getObject().isURIResource())
				classes.add(s.getResource().getURI());
		}
		classes.remove(OWL.Thing.getURI());

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(m.shortForm(OWL.Thing.getURI()));
		for (String c : classes)
			if (superClasses(m, c).isEmpty())
				root.add(node(m, c));

		JTree tree = new JTree(root);
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		add(new JLabel("Asserted class hierarchy (OWLViz stand-in)"), BorderLayout.NORTH);
		add(new JScrollPane(tree), BorderLayout.CENTER);
		setPreferredSize(new Dimension(300, 400));
	}

	/**
	 * @return the named superclasses of the class, without owl:Thing
	 */
	private static TreeSet<String> superClasses(Model m, String c)
	{
		TreeSet<String> supers = new TreeSet<String>();
		for (RDFNode s : m.listObjectsOfProperty(m.getResource(c), RDFS.subClassOf).toList())
			if (s.isURIResource() && !s.equals(OWL.Thing) && !s.asResource().getURI().equals(c))
				supers.add(s.asResource().getURI());
		return supers;
	}

	private static DefaultMutableTreeNode node(Model m, String c)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(m.shortForm(c));
		TreeSet<String> subs = new TreeSet<String>();
		for (Resource s : m.listSubjectsWithProperty(RDFS.subClassOf, m.getResource(c)).toList())
			if (s.isURIResource() && !s.getURI().equals(c))
				subs.add(s.getURI());
		for (String s : subs)
			node.add(node(m, s));
		return node;
	}
}
