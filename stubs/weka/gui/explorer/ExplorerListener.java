/*
 * Stands in for weka.gui.explorer.ExplorerListener of the patched WEKA the program was
 * built with (stock weka-stable 3.6.14 has no such interface).
 * Working replacement: receives the models built in a ListeningExplorer.
 */
package weka.gui.explorer;

import weka.classifiers.Classifier;
import weka.clusterers.Clusterer;
import weka.core.Instances;

public interface ExplorerListener {

	void addClassifier(String selectedName, Classifier classifier,
			Instances trainHeader);

	void addClusterer(String selectedName, Clusterer clusterer,
			Instances trainHeader);
}
