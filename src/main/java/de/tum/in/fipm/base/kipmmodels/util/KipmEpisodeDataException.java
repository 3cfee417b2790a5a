package de.tum.in.fipm.base.kipmmodels.util;

/**
 * Thrown when KIPM episode data cannot be read or written.
 */
public class KipmEpisodeDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public KipmEpisodeDataException(Throwable cause) {
		super(cause);
	}
}
