/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.types.FeatureVectorSequence)
 * over MALLET 2.0.8: converted to a cc.mallet.types.FeatureVectorSequence when a transducer uses it.
 */
package edu.umass.cs.mallet.base.types;

/** The input of a transducer: one feature vector per token. */
public class FeatureVectorSequence implements Sequence {

	protected FeatureVector[] sequence;

	public FeatureVectorSequence(FeatureVector[] featureVectors) {
		this.sequence = featureVectors;
	}

	public int size() {
		return sequence.length;
	}

	public Object get(int index) {
		return sequence[index];
	}

	/** Returns this sequence as a MALLET 2.0.8 sequence over the given dictionary. */
	public cc.mallet.types.FeatureVectorSequence toMallet(cc.mallet.types.Alphabet dict) {
		cc.mallet.types.FeatureVector[] fvs = new cc.mallet.types.FeatureVector[sequence.length];
		for (int i = 0; i < sequence.length; i++)
			fvs[i] = sequence[i].toMallet(dict);
		return new cc.mallet.types.FeatureVectorSequence(fvs);
	}
}
