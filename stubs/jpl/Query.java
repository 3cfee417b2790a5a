/*
 * Working replacement of the old JPL 3 class jpl.Query over JPL 7 (org.jpl7.Query,
 * Debian's swi-prolog-java). Only the members used by the program are provided.
 * Solutions are returned as Hashtables from variable names to org.jpl7.Terms.
 */
package jpl;

import java.util.Hashtable;
import java.util.Map;

import org.jpl7.Term;

public class Query {

	private org.jpl7.Query query;

	public Query(String text) {
		query = new org.jpl7.Query(text);
	}

	public Hashtable oneSolution() {
		return toHashtable(query.oneSolution());
	}

	public boolean hasMoreSolutions() {
		return query.hasMoreSolutions();
	}

	public Hashtable nextSolution() {
		return toHashtable(query.nextSolution());
	}

	public void rewind() {
		query.close();
	}

	public Hashtable[] allSolutions() {
		Map<String, Term>[] solutions = query.allSolutions();
		Hashtable[] result = new Hashtable[solutions.length];
		for (int i = 0; i < solutions.length; i++) {
			result[i] = toHashtable(solutions[i]);
		}
		return result;
	}

	private static Hashtable toHashtable(Map<String, Term> solution) {
		if (solution == null)
			return null;
		return new Hashtable<String, Term>(solution);
	}
}
