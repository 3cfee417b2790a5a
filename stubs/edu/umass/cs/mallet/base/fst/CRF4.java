/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.fst.CRF4) over
 * MALLET 2.0.8: wraps a cc.mallet.fst.CRF, trained by cc.mallet.fst.CRFTrainerByLabelLikelihood.
 */
package edu.umass.cs.mallet.base.fst;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.InstanceList;

import java.io.PrintWriter;
import java.util.regex.Pattern;

/** A linear-chain conditional random field, trained by maximum conditional likelihood (L-BFGS). */
public class CRF4 extends Transducer {

	static final long serialVersionUID = 0;

	/** A state of the CRF together with its transitions. */
	public static class State extends Transducer.State {

		protected State(cc.mallet.fst.CRF.State state) {
			super(state);
		}

		public int numDestinations() {
			return ((cc.mallet.fst.CRF.State) state).numDestinations();
		}

		public Transducer.State getDestinationState(int index) {
			return new State(((cc.mallet.fst.CRF.State) state).getDestinationState(index));
		}
	}

	protected double gaussianPriorVariance = 1.0;
	protected boolean useSomeUnsupportedTrick = true;

	/** Creates a CRF without states over the data and target alphabets of the input pipe. */
	public CRF4(Pipe inputPipe, Pipe outputPipe) {
		this(inputPipe.getDataAlphabet().toMallet(), inputPipe.getTargetAlphabet().toMallet());
	}

	private CRF4(cc.mallet.types.Alphabet inputAlphabet, cc.mallet.types.Alphabet outputAlphabet) {
		super(new cc.mallet.fst.CRF(inputAlphabet, outputAlphabet), inputAlphabet, outputAlphabet);
	}

	protected cc.mallet.fst.CRF crf() {
		return (cc.mallet.fst.CRF) transducer;
	}

	/**
	 * Adds states for the label histories of the given orders, connected as in the training data,
	 * and returns the name of the start state.
	 */
	public String addOrderNStates(InstanceList trainingSet, int[] orders, boolean[] defaults, String start, Pattern forbidden, Pattern allowed, boolean fullyConnected) {
		return crf().addOrderNStates(trainingSet.toMallet(inputAlphabet, outputAlphabet), orders, defaults, start, forbidden, allowed, fullyConnected);
	}

	public State getState(int index) {
		return new State((cc.mallet.fst.CRF.State) transducer.getState(index));
	}

	public State getState(String name) {
		return new State(crf().getState(name));
	}

	public void setGaussianPriorVariance(double variance) {
		gaussianPriorVariance = variance;
	}

	public void setUseSomeUnsupportedTrick(boolean use) {
		useSomeUnsupportedTrick = use;
	}

	/**
	 * Trains the weights on the training instances for at most numIterations iterations and
	 * returns whether the optimisation converged. validation, testing and eval are not used
	 * (the program passes null).
	 */
	public boolean train(InstanceList training, InstanceList validation, InstanceList testing, cc.mallet.fst.TransducerEvaluator eval, int numIterations) {
		cc.mallet.fst.CRFTrainerByLabelLikelihood trainer = new cc.mallet.fst.CRFTrainerByLabelLikelihood(crf());
		trainer.setGaussianPriorVariance(gaussianPriorVariance);
		trainer.setUseSomeUnsupportedTrick(useSomeUnsupportedTrick);
		return trainer.train(training.toMallet(inputAlphabet, outputAlphabet), numIterations);
	}

	/** Prints the states and weights to the writer (and flushes it). */
	public void print(PrintWriter out) {
		crf().print(out);
		out.flush();
	}
}
