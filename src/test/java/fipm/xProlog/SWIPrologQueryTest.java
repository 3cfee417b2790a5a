package fipm.xProlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.models.util.GameData;

import org.junit.Test;

/**
 * Queries ▸ New Prolog… and stored Prolog queries: the query runs on every
 * experiment with the experiment's Prolog file loaded.
 */
public class SWIPrologQueryTest {

	@Test
	public void queryRunsOnEachExperimentWithItsPrologFile() {
		String plFile = "src/main/resources/prolog/kitchen.pl";
		ContextData[] games = { new GameData("cups", "localhost", "stt-def-cups", plFile),
				new GameData("cutlery", "localhost", "stt-def-cutlery", plFile) };
		SWIPrologQuery query = new SWIPrologQuery(null, "swiprologquerytest_near(F) :- handle(F, X, _, _), X < 0.5",
				"object_handle(O, F, X, Y, Z), swiprologquerytest_near(F)", null, null);
		QueryResult qr = query.execute(games);
		assertEquals(6, qr.getRowCount());
		assertEquals("'Cup'", qr.getElement(0, "O").toString());
		assertEquals("cupboard0", qr.getElement(3, "F").toString());
		assertSame(games[0], qr.getContext(2));
		assertSame(games[1], qr.getContext(3));

		// without experiments: only the premise is known
		qr = new SWIPrologQuery(null, "swiprologquerytest_fact(a)\n", "swiprologquerytest_fact(A)", null, null)
				.execute(new ContextData[0]);
		assertEquals("a", qr.getElement(0, "A").toString());
	}
}
