package de.tum.in.fipm.base.kipmmodels.util;

import de.tum.in.fipm.base.models.util.GameData;

/**
 * A recorded KIPM (kitchen) episode, i.e. a row of the table game_databases.
 */
public class KipmEpisodeData extends GameData {

	protected String environment;

	protected String task;

	/**
	 * The size of the environment, -1 if unknown.
	 */
	protected float xDim;

	protected float yDim;

	protected String background;

	protected String date;

	public KipmEpisodeData(String name, String environment, String task,
			float xDim, float yDim, String background, String date,
			String host, String db, String plFile) {
		super(name, host, db, plFile);
		this.environment = environment;
		this.task = task;
		this.xDim = xDim;
		this.yDim = yDim;
		this.background = background;
		this.date = date;
	}
}
