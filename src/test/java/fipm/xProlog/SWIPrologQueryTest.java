package fipm.xProlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.models.util.GameData;

import java.util.Arrays;

import jpl.Query;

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
		// The prefixed names keep the asserted helper from clashing with the kitchen file or with
		// other tests.
		SWIPrologQuery query = new SWIPrologQuery(null, "swiprologquerytest_near(F) :- handle(F, X, _, _), X < 0.5",
				"object_handle(O, F, X, Y, Z), swiprologquerytest_near(F)", null, null);
		QueryResult qr = query.execute(games);
		// Both experiments give 6 rows together. Rows up to 2 come from the first and rows from 3
		// from the second.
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

	/** A premise line with a list placeholder is asserted and retracted with the list put in. */
	@Test
	public void premisePlaceholderIsSubstituted() {
		SWIPrologInterface.listNames.put("swiprologquerytest_cups", "[cup1, cup2]");
		// Runs twice. If the first run left its assertion behind, the second would return 2 rows.
		for (int i = 0; i < 2; i++) {
			QueryResult qr = new SWIPrologQuery(null, "swiprologquerytest_cups(@list:swiprologquerytest_cups@)",
					"swiprologquerytest_cups(L)", null, null).execute(new ContextData[0]);
			assertEquals(1, qr.getRowCount());
			assertEquals("[cup1, cup2]", qr.getElement(0, "L").toString());
		}
	}

	/**
	 * A query answered without bindings, and getOWLType, leave no query open on the Prolog engine
	 * (the engine of an Execute's thread goes back to the pool only when none is open).
	 */
	@Test
	public void queriesAnsweredOnceCloseTheirQuery() {
		// The first query of a run starts one level lower, so its depth is discarded.
		depth(); // the first query of a run starts a level lower
		String depth = depth();
		SWIPrologInterface.executeQuery("member(a, [a, b])", "");
		assertEquals(depth, depth());
		// Stubs the predicates getOWLType calls, so the answer is the instance's own class.
		new Query("assertz(rdfs_instance_of(swiprologquerytest_cup, cup)), assertz(rdfs_computable:most_specific_class([T], T)),"
				+ " assertz(rdf_common_ancestor([T], T))").oneSolution();
		assertEquals("cup", SWIPrologInterface.getOWLType(Arrays.asList("swiprologquerytest_cup")));
		assertEquals(depth, depth());
	}

	/** The depth of the Prolog stack that a new query starts on. */
	private static String depth() {
		return new Query("prolog_current_frame(F), prolog_frame_attribute(F, level, L)").oneSolution().get("L").toString();
	}
}
