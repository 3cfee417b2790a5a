/*
 * Working replacement of the old JPL 3 class jpl.fli.Prolog over JPL 7
 * (org.jpl7.fli.Prolog, Debian's swi-prolog-java). Only the members used by the
 * program are provided.
 */
package jpl.fli;

public class Prolog {

	public static String[] get_default_init_args() {
		return org.jpl7.fli.Prolog.get_default_init_args();
	}

	public static boolean set_default_init_args(String[] args) {
		return org.jpl7.fli.Prolog.set_default_init_args(args);
	}
}
