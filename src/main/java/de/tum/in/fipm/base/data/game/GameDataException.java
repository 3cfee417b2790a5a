package de.tum.in.fipm.base.data.game;

/**
 * Thrown when the data of a context (game, episode) cannot be read.
 */
public class GameDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public GameDataException(Throwable cause) {
		super(cause);
	}
}
