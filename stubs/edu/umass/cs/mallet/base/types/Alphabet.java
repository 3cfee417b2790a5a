/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.types.Alphabet)
 * over MALLET 2.0.8: the entries are kept in a cc.mallet.types.Alphabet.
 */
package edu.umass.cs.mallet.base.types;

import java.io.Serializable;

/** A growing dictionary mapping entries (feature names) to consecutive indices. */
public class Alphabet implements Serializable {

	static final long serialVersionUID = 0;

	/** The MALLET 2.0.8 alphabet holding the entries. */
	protected cc.mallet.types.Alphabet alphabet;

	public Alphabet() {
		this(new cc.mallet.types.Alphabet());
	}

	protected Alphabet(cc.mallet.types.Alphabet alphabet) {
		this.alphabet = alphabet;
	}

	/** Returns the index of the entry, adding it if it is new. */
	public int lookupIndex(Object entry) {
		return alphabet.lookupIndex(entry);
	}

	/** Returns the index of the entry; a new entry is added only if addIfNotPresent, else -1. */
	public int lookupIndex(Object entry, boolean addIfNotPresent) {
		return alphabet.lookupIndex(entry, addIfNotPresent);
	}

	/** Returns the MALLET 2.0.8 alphabet behind this one. */
	public cc.mallet.types.Alphabet toMallet() {
		return alphabet;
	}
}
