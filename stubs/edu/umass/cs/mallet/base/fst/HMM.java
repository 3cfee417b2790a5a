/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.fst.HMM) over
 * MALLET 2.0.8: wraps a cc.mallet.fst.HMM, which does the training and labelling. Each
 * feature vector of the input is one observation symbol of the HMM (the joined names of
 * its features); train adds one state per label, fully connected, if the HMM has none.
 */
package edu.umass.cs.mallet.base.fst;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.Sequence;

/** A hidden Markov model emitting one symbol per feature vector of the input. */
public class HMM extends Transducer {

	static final long serialVersionUID = 0;

	/** The symbol of feature vectors that were not seen in training. */
	protected static final String UNSEEN = "<unseen>";

	/** Creates an HMM without states over the data and target alphabets of the input pipe. */
	public HMM(Pipe inputPipe, Pipe outputPipe) {
		this(inputPipe.getDataAlphabet().toMallet(), inputPipe.getTargetAlphabet().toMallet());
	}

	private HMM(cc.mallet.types.Alphabet inputAlphabet, cc.mallet.types.Alphabet outputAlphabet) {
		super(new cc.mallet.fst.HMM(new cc.mallet.types.Alphabet(), outputAlphabet), inputAlphabet, outputAlphabet);
	}

	protected cc.mallet.fst.HMM hmm() {
		return (cc.mallet.fst.HMM) transducer;
	}

	/**
	 * Estimates the HMM from the training instances (MALLET 2.0.8 HMM.train); an HMM without
	 * states first gets one state per label of the output alphabet, fully connected.
	 * validation, testing and eval are not used (the program passes null).
	 */
	public boolean train(InstanceList training, InstanceList validation, InstanceList testing, cc.mallet.fst.TransducerEvaluator eval) {
		if (hmm().numStates() == 0)
			hmm().addFullyConnectedStatesForLabels();
		cc.mallet.types.Alphabet symbols = hmm().getInputAlphabet();
		symbols.startGrowth();
		symbols.lookupIndex(UNSEEN);
		cc.mallet.types.InstanceList list = symbols(training);
		symbols.stopGrowth();
		return hmm().train(list);
	}

	/** Returns the most probable (Viterbi) label sequence for the FeatureVectorSequence input. */
	public Sequence transduce(Sequence input) {
		final cc.mallet.types.Sequence output = transducer.transduce(symbols((FeatureVectorSequence) input, false));
		return new Sequence() {
			public int size() {
				return output.size();
			}

			public Object get(int index) {
				return output.get(index);
			}
		};
	}

	/** Returns the training instances with their inputs as symbol sequences, adding new symbols. */
	protected cc.mallet.types.InstanceList symbols(InstanceList instances) {
		cc.mallet.types.InstanceList list = new cc.mallet.types.InstanceList(new cc.mallet.pipe.Noop(hmm().getInputAlphabet(), outputAlphabet));
		for (int i = 0; i < instances.size(); i++) {
			Instance instance = instances.getInstance(i);
			list.add(new cc.mallet.types.Instance(symbols((FeatureVectorSequence) instance.getData(), true),
					((LabelSequence) instance.getTarget()).toMallet(), instance.getName(), null));
		}
		return list;
	}

	/**
	 * Returns the observation symbols of the feature vectors: the names of the features the input
	 * alphabet knows, joined by blanks; a symbol not seen in training is UNSEEN unless addSymbols.
	 */
	protected cc.mallet.types.FeatureSequence symbols(FeatureVectorSequence input, boolean addSymbols) {
		cc.mallet.types.Alphabet symbols = hmm().getInputAlphabet();
		cc.mallet.types.FeatureVectorSequence vectors = input.toMallet(inputAlphabet);
		cc.mallet.types.FeatureSequence sequence = new cc.mallet.types.FeatureSequence(symbols, vectors.size());
		for (int i = 0; i < vectors.size(); i++) {
			cc.mallet.types.FeatureVector vector = vectors.get(i);
			StringBuilder symbol = new StringBuilder();
			for (int l = 0; l < vector.numLocations(); l++) {
				if (l > 0)
					symbol.append(' ');
				symbol.append(inputAlphabet.lookupObject(vector.indexAtLocation(l)));
			}
			int index = symbols.lookupIndex(symbol.toString(), addSymbols);
			sequence.add(index >= 0 ? index : symbols.lookupIndex(UNSEEN));
		}
		return sequence;
	}
}
