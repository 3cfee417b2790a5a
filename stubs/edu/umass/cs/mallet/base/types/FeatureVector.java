/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.types.FeatureVector)
 * over MALLET 2.0.8: converted to a cc.mallet.types.FeatureVector when a transducer uses it.
 */
package edu.umass.cs.mallet.base.types;

/** The features of one token: either binary (indices into the dictionary) or dense values. */
public class FeatureVector {

	protected Alphabet dictionary;
	/** Indices of the present features (binary vector), or null. */
	protected int[] indices;
	/** Value of every feature position (dense vector), or null. */
	protected double[] values;

	/** A binary sparse vector: the features at the given indices of the dictionary are present. */
	public FeatureVector(Alphabet dictionary, int[] indices) {
		this.dictionary = dictionary;
		this.indices = indices;
	}

	/** A dense vector with one value per feature position. */
	public FeatureVector(Alphabet dictionary, double[] values) {
		this.dictionary = dictionary;
		this.values = values;
	}

	/**
	 * Returns this vector as a MALLET 2.0.8 vector over the given dictionary (a model's input
	 * alphabet). A binary vector of another dictionary (e.g. of a new pipe feeding a loaded model)
	 * is translated by the feature names; features the dictionary does not know are left out.
	 */
	public cc.mallet.types.FeatureVector toMallet(cc.mallet.types.Alphabet dict) {
		if (values != null)
			return new cc.mallet.types.FeatureVector(dict, values);
		cc.mallet.types.Alphabet own = dictionary.toMallet();
		if (own == dict)
			return new cc.mallet.types.FeatureVector(dict, indices);
		int[] mapped = new int[indices.length];
		int n = 0;
		for (int i = 0; i < indices.length; i++) {
			int index = dict.lookupIndex(own.lookupObject(indices[i]), false);
			if (index >= 0)
				mapped[n++] = index;
		}
		int[] known = new int[n];
		System.arraycopy(mapped, 0, known, 0, n);
		return new cc.mallet.types.FeatureVector(dict, known);
	}
}
