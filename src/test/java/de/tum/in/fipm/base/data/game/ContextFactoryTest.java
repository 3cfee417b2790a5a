/*
 * Registers the episode data IO with ContextFactory, lists the sample database's games and reads
 * them, checking that each is a GameData whose name and database match. The query engine must pass
 * check() and the sample database must be connected once in connect before the test runs.
 */
package de.tum.in.fipm.base.data.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.kipmmodels.util.KipmEpisodeData;
import de.tum.in.fipm.base.models.util.GameData;
import de.tum.in.fipm.kipm.data.db.base.DBKipmEpisodeDataIO;

import fipm.util.SampleDatabase;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ContextFactoryTest {

	@BeforeClass
	public static void connect() throws IOException {
		assertTrue(Queryengine.getInstance().check());
		SampleDatabase.connect();
	}

	@Test
	public void listsTheSampleExperimentsAsGameDataWithTheirDatabases() throws GameDataException {
		ContextFactory.registerContextIO(DBKipmEpisodeDataIO.getInstance(), KipmEpisodeData.class);
		// The seven names are compared after the TreeSet has sorted them and removed any
		// duplicates, so neither the order nor repeats from getAllGameNames can make the
		// comparison fail.
		List<String> expected = Arrays.asList("cmu-brownies", "robot-set-table", "stt-def-bowls",
				"stt-def-bread", "stt-def-cloth", "stt-def-cups", "stt-def-cutlery");
		// the IO may be registered by other tests as well
		TreeSet<String> names = new TreeSet<String>(ContextFactory.getAllGameNames());
		assertEquals(expected, new Vector<String>(names));

		// readAllGames is given the sorted set, and the loop expects the games back in that same
		// order.
		Vector<ContextData> games = ContextFactory.readAllGames(names);
		assertEquals(7, games.size());
		for (int i = 0; i < 7; i++) {
			GameData game = (GameData) games.get(i);
			assertEquals(expected.get(i), game.getName());
			assertEquals(expected.get(i), game.getDatabase());
		}
	}
}
