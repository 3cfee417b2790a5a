/*
 * Stands in for uk.ac.man.cs.mig.coode.owlviz.ui.OWLVizTab, the OWLViz plug-in of Protégé (a
 * Graphviz drawing of the class hierarchy), used by Tools > OWLViz. Plain stand-in: a panel
 * saying that the plug-in is not available in this build.
 */
package uk.ac.man.cs.mig.coode.owlviz.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;

public class OWLVizTab extends JPanel
{
	private static final long serialVersionUID = 1L;

	public OWLVizTab(JenaOWLModel owlModel)
	{
		super(new BorderLayout());
	}

	public void initialize()
	{
		add(new JLabel("The OWLViz plug-in is not available in this build.",
			SwingConstants.CENTER), BorderLayout.CENTER);
	}
}
