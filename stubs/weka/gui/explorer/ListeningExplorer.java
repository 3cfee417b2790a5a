/*
 * Stands in for the Explorer(ExplorerListener) constructor and Explorer.setInstances of
 * the patched WEKA the program was built with (stock weka-stable 3.6.14 has neither).
 * Working replacement: weka's own Explorer with a button under the result lists of the
 * Classify and Cluster tabs that hands the selected model and its training header to
 * the listener.
 */
package weka.gui.explorer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import weka.classifiers.Classifier;
import weka.clusterers.Clusterer;
import weka.core.FastVector;
import weka.core.Instances;
import weka.gui.ResultHistoryPanel;

public class ListeningExplorer extends Explorer {

	private static final long serialVersionUID = -6046916823405394049L;

	private final ExplorerListener m_Listener;

	public ListeningExplorer(ExplorerListener listener) {
		m_Listener = listener;
		for (ExplorerPanel panel : getPanels()) {
			if (panel instanceof ClassifierPanel)
				addHandOver(((ClassifierPanel) panel).m_History);
			else if (panel instanceof ClustererPanel)
				addHandOver(((ClustererPanel) panel).m_History);
		}
	}

	public void setInstances(Instances inst) {
		getPreprocessPanel().setInstances(inst);
	}

	private void addHandOver(final ResultHistoryPanel history) {
		JButton button = new JButton("Add to Classifiers");
		button.setToolTipText("Adds the selected model to the program's classifiers");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// the entry holds the model once it is built (see the panels' history)
				FastVector entry = (FastVector) history.getSelectedObject();
				if (entry == null)
					return;
				Classifier classifier = null;
				Clusterer clusterer = null;
				Instances trainHeader = null;
				for (int i = 0; i < entry.size(); i++) {
					Object o = entry.elementAt(i);
					if (o instanceof Classifier)
						classifier = (Classifier) o;
					else if (o instanceof Clusterer)
						clusterer = (Clusterer) o;
					else if (o instanceof Instances)
						trainHeader = (Instances) o;
				}
				if (classifier != null)
					m_Listener.addClassifier(history.getSelectedName(),
							classifier, trainHeader);
				else if (clusterer != null)
					m_Listener.addClusterer(history.getSelectedName(),
							clusterer, trainHeader);
			}
		});
		history.add(button, BorderLayout.SOUTH);
	}
}
