package de.tum.in.fipm.base.kipmmodels.util;

import de.tum.in.fipm.base.data.game.GameDataException;

import java.sql.Connection;
import java.util.Collection;

/**
 * Handles the I/O of KIPM episodes (contexts) between their storage and the
 * in memory representation.
 * 
 * @param <T> the class of the episodes
 */
public interface KipmEpisodeDataIO<T extends KipmEpisodeData> {

	/**
	 * @return the episode whose data lies in the database of the connection
	 */
	public T getEpisode(Connection conn) throws KipmEpisodeDataException;

	/**
	 * @return a connection to the database of the episode; to be given back
	 *         by freeConnection
	 */
	public Connection getTemporaryConnection(T episode);

	/**
	 * Gives back a connection obtained by getTemporaryConnection.
	 */
	public void freeConnection(Connection conn);

	/**
	 * Deletes the episode from the storage.
	 * 
	 * @return Did it work?
	 */
	public boolean deleteContext(T episode);

	/**
	 * @return the names of the stored episodes of the class
	 */
	public Collection<String> getContextNames(Class<? extends T> contextClass)
			throws GameDataException;

	/**
	 * Reads the basic data of an episode, without its detail data.
	 */
	public T readContextStub(Class<? extends T> contextClass, String name)
			throws GameDataException;

	/**
	 * Stores the episode.
	 * 
	 * @return Did it work?
	 */
	public boolean saveContext(T episode, boolean allowOverwrite);

	/**
	 * Reads detail data of the episode.
	 * 
	 * @param mode which details
	 */
	public Object readDetails(T episode, String mode) throws GameDataException;
}
