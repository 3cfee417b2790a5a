/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.types.LabelSequence)
 * over MALLET 2.0.8: the labels are kept in a cc.mallet.types.LabelSequence.
 */
package edu.umass.cs.mallet.base.types;

/** The target of a training instance: one label per token. */
public class LabelSequence implements Sequence {

	protected cc.mallet.types.LabelSequence labels;

	public LabelSequence(LabelAlphabet dict, int capacity) {
		labels = new cc.mallet.types.LabelSequence(dict.toMallet(), capacity);
	}

	/** Appends the label, adding it to the label alphabet if it is new. */
	public void add(Object label) {
		labels.add(label);
	}

	/** Returns the label (its entry in the label alphabet, a String here) at the position. */
	public Object get(int index) {
		return labels.get(index);
	}

	public int size() {
		return labels.size();
	}

	public cc.mallet.types.LabelSequence toMallet() {
		return labels;
	}
}
