package fipm.util;

import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.util.Settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The sample databases of the repository's visualfipm.conf, as the tests that
 * need the database use them.
 */
public class SampleDatabase {

	/**
	 * Puts the keys of visualfipm.conf into Settings.getStd(), connects the
	 * Queryengine to its primary database and sets it as "main_dbengine".
	 *
	 * @return the keys read from visualfipm.conf
	 */
	public static Properties connect() throws IOException {
		Properties conf = new Properties();
		InputStream in = new FileInputStream("visualfipm.conf");
		try {
			// The stream is closed even when loading fails.
			conf.load(in);
		} finally {
			in.close();
		}
		Settings settings = Settings.getStd();
		for (String key : conf.stringPropertyNames())
			settings.overwrite(key, conf.getProperty(key), false);
		Queryengine dbengine = Queryengine.getInstance();
		// A failed connect fails the calling test here rather than at its first query.
		assertTrue(dbengine.connect(conf.getProperty("primary_host"), conf.getProperty("primary_port"),
				conf.getProperty("primary_database"), conf.getProperty("primary_user"),
				conf.getProperty("primary_password")));
		// This is set only after a successful connect, so "main_dbengine" always holds a connected
		// engine.
		settings.overwrite("main_dbengine", dbengine, false);
		return conf;
	}
}
