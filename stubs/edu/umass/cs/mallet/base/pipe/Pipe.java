/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.pipe.Pipe) over
 * MALLET 2.0.8: the alphabets it creates wrap cc.mallet.types alphabets, which the
 * transducers (CRF4, HMM) take over.
 */
package edu.umass.cs.mallet.base.pipe;

import edu.umass.cs.mallet.base.types.Alphabet;
import edu.umass.cs.mallet.base.types.Instance;

import java.io.Serializable;

/**
 * Turns the raw data of an instance into features (and its target into labels). The data
 * and target alphabets of the given classes are created when they are first asked for.
 */
public abstract class Pipe implements Serializable {

	static final long serialVersionUID = 0;

	protected Class dataDictClass;
	protected Class targetDictClass;
	protected Alphabet dataDict;
	protected Alphabet targetDict;
	protected boolean targetProcessing = true;

	public Pipe(Class dataDictClass, Class targetDictClass) {
		this.dataDictClass = dataDictClass;
		this.targetDictClass = targetDictClass;
	}

	/** Processes the carrier (its data and target) and returns it. */
	public abstract Instance pipe(Instance carrier);

	public Alphabet getDataAlphabet() {
		if (dataDict == null && dataDictClass != null)
			dataDict = newAlphabet(dataDictClass);
		return dataDict;
	}

	public Alphabet getTargetAlphabet() {
		if (targetDict == null && targetDictClass != null)
			targetDict = newAlphabet(targetDictClass);
		return targetDict;
	}

	public boolean isTargetProcessing() {
		return targetProcessing;
	}

	public void setTargetProcessing(boolean targetProcessing) {
		this.targetProcessing = targetProcessing;
	}

	private static Alphabet newAlphabet(Class dictClass) {
		try {
			return (Alphabet) dictClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create alphabet " + dictClass.getName(), e);
		}
	}
}
