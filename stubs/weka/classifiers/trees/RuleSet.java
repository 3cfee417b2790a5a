/*
 * Stands in for weka.classifiers.trees.RuleSet of the patched WEKA the program was
 * built with (stock weka-stable 3.6.14 has no such class).
 * Working replacement: grows a pruned C4.5 tree with weka's own j48 classes (J48's
 * default settings) and turns each leaf into a rule (weka.classifiers.trees.j48.Rule);
 * an instance gets the class distribution of the rule that covers it.
 */
package weka.classifiers.trees;

import weka.classifiers.Classifier;
import weka.classifiers.trees.j48.C45ModelSelection;
import weka.classifiers.trees.j48.C45PruneableClassifierTree;
import weka.classifiers.trees.j48.Rule;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

public class RuleSet extends Classifier {

	private static final long serialVersionUID = -2563711464880829307L;

	private Rule[] m_Rules;

	/** class distribution of the training data, for instances no rule covers */
	private double[] m_Prior;

	public void buildClassifier(Instances data) {
		try {
			C45PruneableClassifierTree tree = new C45PruneableClassifierTree(
					new C45ModelSelection(2, data), true, 0.25f, true, true);
			tree.buildClassifier(data);
			m_Rules = Rule.rulesOf(tree, new Instances(data, 0));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		m_Prior = new double[data.numClasses()];
		for (int i = 0; i < data.numInstances(); i++)
			if (!data.instance(i).classIsMissing())
				m_Prior[(int) data.instance(i).classValue()] += data.instance(i).weight();
		Utils.normalize(m_Prior);
	}

	public double[] distributionForInstance(Instance instance) throws Exception {
		for (int i = 0; i < m_Rules.length; i++)
			if (m_Rules[i].covers(instance))
				return m_Rules[i].distribution();
		return m_Prior.clone();
	}

	public Rule[] getRules() {
		return m_Rules;
	}
}
