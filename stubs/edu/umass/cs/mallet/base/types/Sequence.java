/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.types.Sequence)
 * over MALLET 2.0.8 (cc.mallet); holds only the members the KIPM query features use.
 */
package edu.umass.cs.mallet.base.types;

/** An ordered sequence of objects (feature vectors, labels, ...). */
public interface Sequence {

	public int size();

	public Object get(int index);
}
