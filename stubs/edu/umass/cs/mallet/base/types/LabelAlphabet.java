/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.types.LabelAlphabet)
 * over MALLET 2.0.8: the labels are kept in a cc.mallet.types.LabelAlphabet.
 */
package edu.umass.cs.mallet.base.types;

/** The dictionary of the labels (output symbols of a transducer). */
public class LabelAlphabet extends Alphabet {

	static final long serialVersionUID = 0;

	public LabelAlphabet() {
		super(new cc.mallet.types.LabelAlphabet());
	}

	public cc.mallet.types.LabelAlphabet toMallet() {
		return (cc.mallet.types.LabelAlphabet) alphabet;
	}
}
