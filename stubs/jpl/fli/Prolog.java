package jpl.fli;

/**
 * Working replacement of the old JPL 3 class <code>jpl.fli.Prolog</code> over
 * JPL 7 (<code>org.jpl7.fli.Prolog</code>, Debian's swi-prolog-java). Only the
 * members used by the program are provided.
 */
public class Prolog {

	public static String[] get_default_init_args() {
		return org.jpl7.fli.Prolog.get_default_init_args();
	}

	public static boolean set_default_init_args(String[] args) {
		return org.jpl7.fli.Prolog.set_default_init_args(args);
	}
}
