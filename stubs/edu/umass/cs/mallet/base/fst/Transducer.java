/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.fst.Transducer) over
 * MALLET 2.0.8: wraps a cc.mallet.fst.Transducer, which does the labelling (Viterbi).
 */
package edu.umass.cs.mallet.base.fst;

import edu.umass.cs.mallet.base.types.FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.Sequence;

import java.io.Serializable;

/** A finite state transducer that maps a sequence of feature vectors to a sequence of labels. */
public abstract class Transducer implements Serializable {

	static final long serialVersionUID = 0;

	/**
	 * A state of the transducer. Costs are negated MALLET 2.0.8 weights
	 * (cost +infinity = impossible, cost 0 = certain).
	 */
	public static class State {

		protected cc.mallet.fst.Transducer.State state;

		protected State(cc.mallet.fst.Transducer.State state) {
			this.state = state;
		}

		public String getName() {
			return state.getName();
		}

		public int getIndex() {
			return state.getIndex();
		}

		public void setInitialCost(double cost) {
			state.setInitialWeight(-cost);
		}
	}

	/** The MALLET 2.0.8 transducer doing the work. */
	protected cc.mallet.fst.Transducer transducer;
	/** The dictionary of its input features. */
	protected cc.mallet.types.Alphabet inputAlphabet;
	/** The dictionary of its output labels. */
	protected cc.mallet.types.Alphabet outputAlphabet;

	protected Transducer(cc.mallet.fst.Transducer transducer, cc.mallet.types.Alphabet inputAlphabet, cc.mallet.types.Alphabet outputAlphabet) {
		this.transducer = transducer;
		this.inputAlphabet = inputAlphabet;
		this.outputAlphabet = outputAlphabet;
	}

	public int numStates() {
		return transducer.numStates();
	}

	public State getState(int index) {
		return new State(transducer.getState(index));
	}

	/** Prints the states and weights to stdout. */
	public void print() {
		transducer.print();
	}

	/** Returns the most probable (Viterbi) label sequence for the FeatureVectorSequence input. */
	public Sequence transduce(Sequence input) {
		final cc.mallet.types.Sequence output = transducer.transduce(((FeatureVectorSequence) input).toMallet(inputAlphabet));
		return new Sequence() {
			public int size() {
				return output.size();
			}

			public Object get(int index) {
				return output.get(index);
			}
		};
	}
}
