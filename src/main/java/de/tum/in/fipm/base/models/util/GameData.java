package de.tum.in.fipm.base.models.util;

import de.tum.in.fipm.base.data.ContextData;

/**
 * A game (context) whose data lies in a database of its own. Its context
 * parameters are "host" and "db" (where its data lies) and "plFile" (the
 * Prolog file to load for it, "" if there is none).
 */
public class GameData extends ContextData {

	public GameData(String name, String host, String db, String plFile) {
		super(name);
		setParameter("host", host);
		setParameter("db", db);
		setParameter("plFile", plFile == null ? "" : plFile);
	}

	/**
	 * @return the host of the game's database
	 */
	public String getHost() {
		return (String) getParameter("host");
	}

	/**
	 * @return the name of the game's database
	 */
	public String getDatabase() {
		return (String) getParameter("db");
	}

	public String getToolTipText() {
		return name + " (" + getHost() + ":" + getDatabase() + ")";
	}
}
