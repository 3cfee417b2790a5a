package fipm.gui.featureGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.query.QueryCategory;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.database.SQLQuery;
import de.tum.in.fipm.kipm.queryfeatures.SumFeature;

import fipm.data.queryfeatures.GraphFeature;
import fipm.gui.featureGraph.cells.OutputCell;
import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;

import java.awt.Point;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphCell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A graph of a query cell, a feature cell and the output cell, built as in the
 * FeatureGraph editor, executed (Execute) and saved as a query (Save As ▸
 * Query…) that the Queries node reads back and executes.
 */
public class FeatureGraphExecutionTest {

	private static final String NAME = "featuregraphexecutiontest query";

	private static final String QUERY_NAME = "featuregraphexecutiontest numbers";

	@BeforeClass
	public static void connect() throws IOException {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
	}

	@After
	public void deleteTestQueries() {
		QueryFactory.deleteQuery(new SQLQuery(NAME, "", null));
		QueryFactory.deleteQuery(new SQLQuery(QUERY_NAME, "", null));
	}

	private static Vector<Signature> sig(String... names) {
		Vector<Signature> result = new Vector<Signature>();
		for (String name : names)
			result.add(new Signature(name, Signature.Necessity.MUST, "DOUBLE", "owl:Thing", new String[0]));
		return result;
	}

	private static GraphCell port(Object cell) {
		return (GraphCell) ((DefaultGraphCell) cell).getChildAt(0);
	}

	/** saved query (A = 1.5, B = ${N}) -> SumFeature -> output OUT */
	private static FeatureGraph queryGraph() {
		assertTrue(QueryFactory.saveQuery(new QueryCategory[0],
				new SQLQuery(QUERY_NAME, "SELECT 1.5 AS A, ${N} AS B", null), sig("A", "B"), false));
		FeatureGraph graph = new FeatureGraph();
		GraphCell queryCell = graph.insertQuery(new Point(10, 10), QueryFactory.readQuery(QUERY_NAME));
		GraphCell featureCell = graph.insertFeature(new Point(200, 10), new SumFeature());
		OutputCell output = graph.enableOutputCell(true);
		output.setSignature(sig("OUT"));
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		mapping.put("A", "A");
		mapping.put("B", "B");
		graph.connectFIPMCells(port(queryCell), port(featureCell), mapping, new Vector<String>());
		mapping = new Hashtable<String, String>();
		mapping.put("OUT", "OUT");
		graph.connectFIPMCells(port(featureCell), port(output), mapping, new Vector<String>());
		return graph;
	}

	@Test
	public void graphOfQueryFeatureAndOutputExecutesWithItsParameter() {
		FeatureGraph graph = queryGraph();
		OutputCell output = graph.enableOutputCell(true);
		output.setSignature(sig("OUT", "MORE"));
		assertFalse(graph.testGraph()); // a needed column of the output is not fed
		output.setSignature(sig("OUT"));
		assertTrue(graph.testGraph());
		assertTrue(graph.isQuery());

		GraphFeature gf = new GraphFeature((FeatureGraphModel) graph.getModel());
		assertTrue(gf.getParameterNames().contains("N"));
		gf.setParameter("N", "2.5");
		QueryResult result = gf.calculateFeature(new HashMap<String, int[]>(), new ContextData[0],
				new int[0][0], new QueryResult[0]);

		assertEquals(1, result.getRowCount());
		assertEquals("OUT", result.getColumnName(0));
		assertEquals(4.0, Double.parseDouble(result.getElement(0, 0).toString()), 1e-9);
	}

	@Test
	public void graphSavedAsQueryIsReadBackAndExecuted() {
		GraphFeature gf = new GraphFeature((FeatureGraphModel) queryGraph().getModel());
		GraphQuery query = new GraphQuery(NAME, gf, "sum of two numbers");
		assertTrue(QueryFactory.saveQuery(new QueryCategory[0], query, gf.getOutputSemantics(), false));

		IQuery read = QueryFactory.readQuery(NAME);
		assertTrue(read instanceof GraphQuery);
		assertEquals("OUT", read.getOutputSemantics().get(0).getUntypedName());
		read.setParameter("N", "4");
		QueryResult result = read.execute((ContextData) null);
		assertEquals(5.5, Double.parseDouble(result.getElement(0, 0).toString()), 1e-9);
	}
}
