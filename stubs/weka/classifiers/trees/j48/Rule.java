/*
 * Stands in for weka.classifiers.trees.j48.Rule of the patched WEKA the program was
 * built with (stock weka-stable 3.6.14 has no such class).
 * Working replacement: a rule is the path from the root of a C4.5 tree (weka's own
 * ClassifierTree) to one of its leaves; it predicts the class distribution of that leaf.
 */
package weka.classifiers.trees.j48;

import java.io.Serializable;
import java.util.Vector;

import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

public class Rule implements Comparable<Rule>, Serializable {

	private static final long serialVersionUID = 4402744329561931815L;

	/** split models on the path and the branch taken at each of them */
	private ClassifierSplitModel[] m_Tests;
	private int[] m_Branches;
	/** model of the leaf, holds the class distribution of the covered training data */
	private ClassifierSplitModel m_Leaf;
	private Instances m_Header;

	private Rule(ClassifierSplitModel[] tests, int[] branches,
			ClassifierSplitModel leaf, Instances header) {
		m_Tests = tests;
		m_Branches = branches;
		m_Leaf = leaf;
		m_Header = header;
	}

	/**
	 * One rule per leaf of the tree; leaves without training data are left out.
	 */
	public static Rule[] rulesOf(ClassifierTree tree, Instances header) {
		Vector<Rule> rules = new Vector<Rule>();
		collect(tree, new Vector<ClassifierSplitModel>(), new Vector<Integer>(),
				header, rules);
		return rules.toArray(new Rule[rules.size()]);
	}

	private static void collect(ClassifierTree node,
			Vector<ClassifierSplitModel> tests, Vector<Integer> branches,
			Instances header, Vector<Rule> rules) {
		if (node.m_isLeaf) {
			if (node.m_isEmpty)
				return;
			int[] b = new int[branches.size()];
			for (int i = 0; i < b.length; i++)
				b[i] = branches.get(i);
			rules.add(new Rule(tests.toArray(new ClassifierSplitModel[tests.size()]),
					b, node.m_localModel, header));
			return;
		}
		for (int i = 0; i < node.m_sons.length; i++) {
			tests.add(node.m_localModel);
			branches.add(i);
			collect(node.m_sons[i], tests, branches, header, rules);
			tests.remove(tests.size() - 1);
			branches.remove(branches.size() - 1);
		}
	}

	/**
	 * @return true if the instance takes this rule's branch at every test
	 *         (a missing value takes none)
	 */
	public boolean covers(Instance instance) throws Exception {
		for (int i = 0; i < m_Tests.length; i++)
			if (m_Tests[i].whichSubset(instance) != m_Branches[i])
				return false;
		return true;
	}

	/** class distribution of the training data covered by this rule */
	public double[] distribution() {
		double[] dist = new double[m_Header.numClasses()];
		for (int c = 0; c < dist.length; c++)
			dist[c] = m_Leaf.distribution().prob(c);
		return dist;
	}

	public String getClassAttribute() {
		return m_Header.classAttribute().name();
	}

	/** IF condition AND ... THEN class = value (covered/errors) */
	public String toHTML() {
		StringBuffer sb = new StringBuffer("<B>IF</B> ");
		for (int i = 0; i < m_Tests.length; i++) {
			if (i > 0)
				sb.append(" <B>AND</B> ");
			sb.append(escape(m_Tests[i].leftSide(m_Header)
					+ m_Tests[i].rightSide(m_Branches[i], m_Header)));
		}
		if (m_Tests.length == 0)
			sb.append("true");
		Distribution d = m_Leaf.distribution();
		sb.append(" <B>THEN</B> " + escape(getClassAttribute() + " = "
				+ m_Header.classAttribute().value(d.maxClass())));
		sb.append(" (" + Utils.roundDouble(d.total(), 2));
		if (d.numIncorrect() > 0)
			sb.append("/" + Utils.roundDouble(d.numIncorrect(), 2));
		sb.append(")<BR>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Orders by predicted class, then by the weight of the covered training
	 * data, largest first.
	 */
	public int compareTo(Rule other) {
		int c = m_Leaf.distribution().maxClass()
				- other.m_Leaf.distribution().maxClass();
		if (c != 0)
			return c;
		return Double.compare(other.m_Leaf.distribution().total(),
				m_Leaf.distribution().total());
	}
}
