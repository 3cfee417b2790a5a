/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.fst.HMM) over
 * MALLET 2.0.8: wraps a cc.mallet.fst.HMM, which does the training and labelling.
 */
package edu.umass.cs.mallet.base.fst;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.InstanceList;

/** A hidden Markov model over the alphabets of the input pipe. */
public class HMM extends Transducer {

	static final long serialVersionUID = 0;

	/** Creates an HMM without states over the data and target alphabets of the input pipe. */
	public HMM(Pipe inputPipe, Pipe outputPipe) {
		this(inputPipe.getDataAlphabet().toMallet(), inputPipe.getTargetAlphabet().toMallet());
	}

	private HMM(cc.mallet.types.Alphabet inputAlphabet, cc.mallet.types.Alphabet outputAlphabet) {
		super(new cc.mallet.fst.HMM(inputAlphabet, outputAlphabet), inputAlphabet, outputAlphabet);
	}

	/** Estimates the HMM from the training instances (MALLET 2.0.8 HMM.train). */
	public boolean train(InstanceList training, InstanceList validation, InstanceList testing, cc.mallet.fst.TransducerEvaluator eval) {
		return ((cc.mallet.fst.HMM) transducer).train(training.toMallet(inputAlphabet, outputAlphabet),
				validation == null ? null : validation.toMallet(inputAlphabet, outputAlphabet),
				testing == null ? null : testing.toMallet(inputAlphabet, outputAlphabet), eval);
	}
}
