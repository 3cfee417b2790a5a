package fipm.data;

import de.tum.in.fipm.base.models.util.InputData;

import java.util.LinkedList;
import java.util.List;

/**
 * This class provides means to read data from a certain source, respecting parallel streams (time).
 */
public abstract class DataReader {

	/** Buffer of matches. Although it does not need to be entirely filled, as many matches as
	 * possible should be read into this buffer when filling it.
	 */
	protected List<InputData> inputDataQueue = new LinkedList<InputData>();
	
	
	/** Returns the first data that occurs in time (i.e. has the smallest start time).
	 * This is expected to have an f(x)-like (thread safe) behaviour.
	 * The time is updated, accordingly.
	 * @throws DataReaderException
	 */
	public abstract InputData[] getNextData()throws DataReaderException;
	
	/** The current real time of this data reader
	 * TODO: Cannot easily be implemented with X/Y and "unsure interruptions"
	 */
	protected long realTime;

	public long getRealTime() {
		return realTime;
	}
	
	/**
	 * Match time of the data last returned. It is kept apart from realTime because getNextData
	 * updates the time along with the data.
	 */
	protected long matchTime;
	
	public long getMatchTime() {
		return matchTime;
	}
	
	/** Starts reading the data stream.
	 * This method can be used to loaded data from file or database into memory or to open network
	 * connections, respectively. */
	public abstract void start() throws DataReaderException;
	
	
	/**
	 * Each of these may throw DataReaderException when the underlying source cannot be read.
	 */
	public abstract long getLastTime() throws DataReaderException;

	public abstract long getDurationEstimate() throws DataReaderException;

	public abstract boolean isFinished() throws DataReaderException;
	
	/**
	 * Positions the reader at the given real time, measured on the same scale as getRealTime.
	 */
	public abstract void gotoRealTime(long time) throws DataReaderException;
	
}
