/*
 * Reads episode metadata from the game table through the query engine stored in the shared
 * Settings under "main_dbengine", turning each row's ten columns into a KipmEpisodeData. Every
 * lookup (by name, by where clause, by stored query, by connection) ends in
 * getNextKipmEpisodeDataFromResult, which consumes one row per call. readAll, getNames and
 * getEpisodesFromSQL query the "primary_host" and "primary_database" settings, while
 * readFirstWhere and getEpisode use the engine's default query. It also lends and returns
 * per-episode connections, and read-only callers get null entries wherever a name has no row.
 */
package de.tum.in.fipm.kipm.data.db.base;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.game.GameDataException;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.kipmmodels.util.KipmEpisodeData;
import de.tum.in.fipm.base.kipmmodels.util.KipmEpisodeDataException;
import de.tum.in.fipm.base.kipmmodels.util.KipmEpisodeDataIO;
import de.tum.in.fipm.base.util.NamedIO;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.db.DBConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the I/O for KIPM data between common game database storages and the
 * in memory representation thereof by reading KipmEpisodeData from the
 * game_databases table.
 * 
 * 
 * 
 */
public class DBKipmEpisodeDataIO implements NamedIO<KipmEpisodeData>,
		DBConstants, KipmEpisodeDataIO<KipmEpisodeData> {

	/**
	 * This one will be the only instance.
	 */
	protected final static DBKipmEpisodeDataIO instance = new DBKipmEpisodeDataIO();

	/**
	 * By making the standard constructor protected, derived classes can be built
	 * upon this class, while we still can guarantee a singleton here.
	 */
	protected DBKipmEpisodeDataIO() {
	}

	/**
	 * Returns a reference to the singleton for this instance. Don't change it!
	 * 
	 * @return A reference to the singleton
	 */
	public static DBKipmEpisodeDataIO getInstance() {
		// The instance is built once at class initialisation, so every caller shares it.
		return instance;
	}

	/**
	 * Quotes are doubled and backslashes doubled inside the literal, so "cup'final" becomes
	 * name='cup''final'; a null name concatenates to name='null' and matches only a game with that
	 * literal name.
	 */
	public KipmEpisodeData read(String gameName) throws GameDataException {
		// escape the name so it cannot break out of the string literal
		String escapedName = gameName == null ? null
				: gameName.replace("\\", "\\\\").replace("'", "''");
		return readFirstWhere("name='" + escapedName + "'");
	}

	/**
	 * Each call advances the cursor by exactly one row, so callers get rows in result order and
	 * null once the rows run out.
	 */
	protected KipmEpisodeData getNextKipmEpisodeDataFromResult(ResultSet rs)
			throws SQLException {

		// A failing next() is printed and reported as null, so callers treat it the same as the
		// end of the rows.
		try {
			// skip to next entry (this shouldn't do anything bad on the first
			// one)..
			if (!rs.next())
				return null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		// result fields...
		String name = rs.getString("name");
		String environment = rs.getString("environment");
		String task = rs.getString("task");

		float xDim;
		float yDim;

		// If the float columns cannot be read, both dimensions fall back to -1; per JDBC, an SQL
		// NULL read through getFloat gives 0 instead.
		try {
			xDim = rs.getFloat("xDim");
			yDim = rs.getFloat("yDim");
		} catch (SQLException e) {
			xDim = -1;
			yDim = -1;
		}

		String background = rs.getString("background");
		String date = rs.getString("date");
		String host = rs.getString("host");
		String db = rs.getString("db");
		String plFile = rs.getString("plFile");

		// Constructor and field assignment...
		KipmEpisodeData result = new KipmEpisodeData(name, environment, task,
				xDim, yDim, background, date, host, db, plFile);

		return result;
	}

	/**
	 * Collects rows until getNextKipmEpisodeDataFromResult returns null; an empty result yields an
	 * empty vector, never null.
	 */
	protected Vector<KipmEpisodeData> getEpisodeDataFromResult(ResultSet rs) {
		Vector<KipmEpisodeData> result = new Vector<KipmEpisodeData>();
		KipmEpisodeData context;

		while (true) {
			try {
				context = getNextKipmEpisodeDataFromResult(rs);
			} catch (SQLException e) {
				e.printStackTrace();
				continue;
			}
			if (context == null) {
				break;
			}

			result.add(context);

		}

		return result;
	}

	/**
	 * The where text is inserted verbatim after WHERE and only the first matching row is returned,
	 * or null when none match.
	 */
	public KipmEpisodeData readFirstWhere(String where)
			throws GameDataException {
		Queryengine dbengine = (Queryengine) Settings.getStd().get(
				"main_dbengine");
		// query for that game...
		ResultSet rs = dbengine.query("SELECT name, environment, "
				+ "task, xDim, yDim, background, date, host, db, plFile FROM "
				+ GAME_TABLE + " WHERE " + where);

		try {
			return getNextKipmEpisodeDataFromResult(rs);
		} catch (SQLException e) {
			throw new GameDataException(e);
		}
	}

	/**
	 * Names are read one at a time, so the result keeps the input order and holds null for each
	 * name without a row.
	 */
	public Vector<KipmEpisodeData> read(Collection<? extends String> gameNames)
			throws GameDataException {
		Vector<KipmEpisodeData> result = new Vector<KipmEpisodeData>();
		for (String gameName : gameNames) {
			result.add(read(gameName));
		}

		return result;
	}

	/**
	 * Removal goes through Vector.remove(Object), which uses equals and drops only the first equal
	 * element, so the result is all stored episodes not matched by the given array.
	 */
	public KipmEpisodeData[] inverse(KipmEpisodeData[] gameData) {
		Vector<KipmEpisodeData> games = readAll();

		for (int i = 0; i < gameData.length; i++) {
			games.remove(gameData[i]);
		}

		return games.toArray(new KipmEpisodeData[0]);
	}

	/**
	 * Rows come back sorted by name; the where text must be a complete condition.
	 */
	public Vector<KipmEpisodeData> readAll(String where) {
		Queryengine dbengine = (Queryengine) Settings.getStd().get(
				"main_dbengine");
		String host = (String) Settings.getStd().get("primary_host");

		String database = (String) Settings.getStd().get(
				"primary_database");

		ResultSet rs = dbengine.query(host, database, "SELECT name, "
				+ "environment, task, xDim, yDim, background, date, host, db, "
				+ "plFile FROM " + GAME_TABLE + " WHERE " + where
				+ " ORDER BY name");

		return getEpisodeDataFromResult(rs);

	}
	
	/**
	 * The addon is appended directly after the table name, so it must start with a space, e.g. "
	 * WHERE task='x'".
	 */
	public Vector<KipmEpisodeData> getEpisodesFromSQL(String fromAddon) {
		Queryengine dbengine = (Queryengine) Settings.getStd().get(
				"main_dbengine");
		String host = (String) Settings.getStd().get("primary_host");

		String database = (String) Settings.getStd().get(
				"primary_database");

		ResultSet rs = dbengine.query(host, database, "SELECT name, "
				+ "environment, task, xDim, yDim, background, date, host, db, "
				+ "plFile FROM " + GAME_TABLE + fromAddon);

		return getEpisodeDataFromResult(rs);

	}

	/**
	 * WHERE 1 is true for every row, so this returns the whole table sorted by name.
	 */
	public Vector<KipmEpisodeData> readAll() {
		return readAll("1");
	}

	/**
	 * The query runs with no context and its first column is taken as game names, each of which is
	 * then looked up through read.
	 */
	public KipmEpisodeData[] getByQuery(IQuery query) throws GameDataException {
		Vector<String> games = query.execute((ContextData) null).getColumn(0);

		return read(games).toArray(new KipmEpisodeData[0]);

	}

	public KipmEpisodeData[] getByQuery(String name) throws GameDataException {
		return getByQuery(QueryFactory.readQuery(name));
	}

	/**
	 * Only the first column of each returned row is kept, giving all names in sorted order.
	 */
	public Vector<String> getNames() {

		Queryengine dbengine = (Queryengine) Settings.getStd().get("main_dbengine");
		String host = (String) Settings.getStd().get("primary_host");
		String database = (String) Settings.getStd().get("primary_database");
		Vector<Vector<String>> vv = dbengine.query_v(host, database, "SELECT name FROM "
		         + GAME_TABLE + " ORDER BY name");

		Vector<String> ret = new Vector<String>();

		for (Vector<String> v : vv)
		{
			ret.add(v.get(0));
		}

		return ret;
	}

	public boolean save(String name, KipmEpisodeData game) {
		throw new IllegalArgumentException("Not implemented yet!");
	}

	@Override
	public KipmEpisodeData getEpisode(Connection conn)
			throws KipmEpisodeDataException {
		try {
			// get host and database information from connection
			DatabaseMetaData metaData = conn.getMetaData();
			String[] url = metaData.getURL().split("/");
			String gameHost = url[2];
			gameHost = gameHost.split(":")[0];
			String gameDatabase = url[3].split("\\?")[0];

			Queryengine dbengine = (Queryengine) Settings.getStd().get(
					"main_dbengine");
			// The episode is found by matching both its database and host columns against the
			// values taken from the URL.
			ResultSet rs = dbengine.query("SELECT name, environment, "
					+ "task, xDim, yDim, background, date, host, db, plFile "
					+ "FROM " + GAME_TABLE + " WHERE " + "db='"
					+ gameDatabase + "'" + " AND host='" + gameHost + "'");
			return getNextKipmEpisodeDataFromResult(rs);
		} catch (SQLException e) {
			throw new KipmEpisodeDataException(e);
		}
	}

	/**
	 * Connections handed out here should go back through freeConnection, which returns them to the
	 * same engine.
	 */
	@Override
	public Connection getTemporaryConnection(KipmEpisodeData game) {
		Queryengine dbengine = (Queryengine) Settings.getStd().get(
				"main_dbengine");
		return dbengine.getTemporaryConnection(game.getHost(),
				game.getDatabase());
	}

	@Override
	public void freeConnection(Connection conn) {
		Queryengine dbengine = (Queryengine) Settings.getStd().get(
				"main_dbengine");
		dbengine.freeConnection(conn);
	}

	@Override
	public boolean deleteContext(KipmEpisodeData game) {
		throw new IllegalArgumentException("Not implemented yet!");
	}

	@Override
	public Collection<String> getContextNames(
			Class<? extends KipmEpisodeData> contextClass)
			throws GameDataException {
		// Return list of all names regardless of class
		return getNames();
	}

	@Override
	public KipmEpisodeData readContextStub(
			Class<? extends KipmEpisodeData> contextClass, String name)
			throws GameDataException {
		// Read basic context data without actual player data
		return this.read(name);
	}

	@Override
	public boolean saveContext(KipmEpisodeData game, boolean allowOverwrite) {
		// Without overwrite permission an existing name makes this return false before save is
		// reached.
		if (!allowOverwrite && this.getNames().contains(game.getName())) {
			return false;
		} else {
			return this.save(game.getName(), game);
		}
	}

	/**
	 * The map goes from numeric player id to player name, read from the episode's own host and
	 * database.
	 */
	protected HashMap<Integer, String> readPlayerNames(KipmEpisodeData game) {
		Queryengine dbengine = (Queryengine) Settings.getStd().get(
				"main_dbengine");
		Vector<String> tables = dbengine.getTables(game.getHost(),
				game.getDatabase());
		HashMap<Integer, String> playerNames = new HashMap<Integer, String>();
		// An episode database without a player_names table yields an empty map.
		if (tables.contains("player_names")) {
			Vector<Hashtable<String, String>> playerNamesTable = dbengine
					.query_vh(game.getHost(), game.getDatabase(),
							"SELECT id, name from " + "player_names");
			for (Hashtable<String, String> row : playerNamesTable) {
				// Each id must parse as an integer or Integer.parseInt throws; a repeated id keeps
				// the name of its last row.
				playerNames.put(Integer.parseInt(row.get("id")), row.get("name"));
			}
		} else {
			return playerNames;
		}
		return playerNames;
	}

    @Override
    public Object readDetails(KipmEpisodeData g, String mode)
            throws GameDataException {
        // No details are read; the IO object itself is returned
        return this;
    }

}
