package fipm.util;

import de.tum.in.fipm.base.data.game.ContextFactory;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.database.SQLQuery;
import de.tum.in.fipm.base.kipmmodels.util.KipmEpisodeData;
import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.kipm.data.db.base.DBKipmEpisodeDataIO;

import fipm.data.VisualisationModuleFactory;
import fipm.data.db.base.DBQueryIO;
import fipm.data.db.base.DBVisualisationModuleIO;
import fipm.gui.featureGraph.GraphQuery;
import fipm.gui.jython.JythonQuery;
import fipm.util.owl.OWLQuery;
import fipm.xProlog.SWIPrologQuery;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Start-up of FIPM without the main window: registers the query classes and
 * the IOs for queries, visualisation modules and contexts with their
 * factories.
 */
public class BatchUtil
{
	/**
	 * Registers the query classes and the IOs of FIPM.
	 * The contexts are read from the table game_databases.
	 */
	public static void initializeFIPMFactories()
	{
		QueryFactory.setQueryIO(new DBQueryIO());
		QueryFactory.registerQueryClass(SQLQuery.getTypeString(), SQLQuery.class);
		QueryFactory.registerQueryClass(SWIPrologQuery.getTypeString(), SWIPrologQuery.class);
		QueryFactory.registerQueryClass(JythonQuery.getTypeString(), JythonQuery.class);
		QueryFactory.registerQueryClass(OWLQuery.getTypeString(), OWLQuery.class);
		QueryFactory.registerQueryClass(GraphQuery.getTypeString(), GraphQuery.class);

		VisualisationModuleFactory.registerVisualisationModuleIO(new DBVisualisationModuleIO());

		ContextFactory.registerContextIO(DBKipmEpisodeDataIO.getInstance(), KipmEpisodeData.class);
	}

	/**
	 * Registers the query classes and the IOs of KIPM. Its contexts, the
	 * episodes, are read from the table game_databases as in FIPM.
	 */
	public static void initializeKIPMFactories()
	{
		initializeFIPMFactories();
	}

	/**
	 * Does what the main window does at start-up: loads the settings,
	 * connects to the main database and registers the factories (FIPM).
	 * 
	 * @throws IOException if the settings cannot be read
	 * @throws SQLException if the database cannot be connected
	 */
	public static void initialize() throws SQLException, IOException
	{
		if (!Settings.getStd().load()) {
			throw new IOException("Cannot read the settings (~/.visualfipm.conf)");
		}
		Queryengine dbengine = Queryengine.getInstance();
		if (!dbengine.check()) {
			throw new SQLException("The MySQL JDBC driver is not available");
		}
		Settings.getStd().put("main_dbengine", dbengine);
		if (!dbengine.connect(
				(String) Settings.getStd().get("primary_host"),
				(String) Settings.getStd().get("primary_port"),
				(String) Settings.getStd().get("primary_database"),
				(String) Settings.getStd().get("primary_user"),
				(String) Settings.getStd().get("primary_password"))) {
			throw new SQLException("Cannot connect to the database "
				+ Settings.getStd().get("primary_database") + " on "
				+ Settings.getStd().get("primary_host"));
		}
		initializeFIPMFactories();
	}
}
