package de.tum.in.fipm.base.models.util;

/**
 * Base class of the time-stamped records that are read from an input stream.
 */
public class InputData {

	/**
	 * The time of the record in match time.
	 */
	protected long matchTime;

	/**
	 * The time of the record in real time.
	 */
	protected long realTime;

	public InputData(long matchTime, long realTime) {
		this.matchTime = matchTime;
		this.realTime = realTime;
	}
}
