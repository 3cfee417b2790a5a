/*
 * Builds feature graphs as the editor does and checks how they are tested, executed and saved. It
 * also checks the editor's mapping dialog, table models and cells. queryGraph saves a
 * parameterised SQL query and wires it through a SumFeature to the output cell. The first two
 * tests run that graph directly and as a GraphQuery read back from storage. Both test query names
 * are deleted after each test, so a saved query never outlives the test that made it.
 * cancelNextPrompt runs on its own thread, because the dialog actions it answers open their prompt
 * while the test thread is inside them.
 */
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
import fipm.data.queryfeatures.SimpleIOFeature;
import fipm.gui.featureGraph.cells.OutputCell;
import fipm.gui.featureGraph.cells.QueryCell;
import fipm.gui.featureGraph.cells.VisualisationCell;
import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphCell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A graph of a query cell, a feature cell and the output cell, built as in the
 * FeatureGraph editor, executed (Execute) and saved as a query (Save As ▸
 * Query…) that the Queries node reads back and executes; the editor's mapping
 * dialog, tables and cells.
 */
public class FeatureGraphExecutionTest {

	/**
	 * The name under which the executed graph is saved as a GraphQuery.
	 */
	private static final String NAME = "featuregraphexecutiontest query";

	/**
	 * The name of the SQL query that queryGraph saves and then reads back.
	 */
	private static final String QUERY_NAME = "featuregraphexecutiontest numbers";

	@BeforeClass
	public static void connect() throws IOException {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
	}

	/**
	 * Deletion works by name, so an SQLQuery with an empty statement is enough to identify each
	 * saved query.
	 */
	@After
	public void deleteTestQueries() {
		QueryFactory.deleteQuery(new SQLQuery(NAME, "", null));
		QueryFactory.deleteQuery(new SQLQuery(QUERY_NAME, "", null));
	}

	/**
	 * Every column made here is a required DOUBLE with no extended types.
	 */
	private static Vector<Signature> sig(String... names) {
		Vector<Signature> result = new Vector<Signature>();
		for (String name : names)
			result.add(new Signature(name, Signature.Necessity.MUST, "DOUBLE", "owl:Thing", new String[0]));
		return result;
	}

	/**
	 * Returns the first child of a cell, passed to connectFIPMCells as the cell's port.
	 */
	private static GraphCell port(Object cell) {
		return (GraphCell) ((DefaultGraphCell) cell).getChildAt(0);
	}

	/** saved query (A = 1.5, B = ${N}) -> SumFeature -> output OUT */
	private static FeatureGraph queryGraph() {
		// The query returns one row with A = 1.5 and B taken from parameter N. It must be saved
		// before readQuery can load it into the query cell.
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
		// Feeds the query's A and B into the SumFeature's A and B.
		graph.connectFIPMCells(port(queryCell), port(featureCell), mapping, new Vector<String>());
		mapping = new Hashtable<String, String>();
		mapping.put("OUT", "OUT");
		// Feeds the feature's OUT to the output's OUT; the output cell's signature must already
		// list OUT.
		graph.connectFIPMCells(port(featureCell), port(output), mapping, new Vector<String>());
		return graph;
	}

	@Test
	public void graphOfQueryFeatureAndOutputExecutesWithItsParameter() {
		FeatureGraph graph = queryGraph();
		// The test changes the signature of the output cell that enableOutputCell returns, to see
		// testGraph follow the change.
		OutputCell output = graph.enableOutputCell(true);
		output.setSignature(sig("OUT", "MORE"));
		assertFalse(graph.testGraph()); // a needed column of the output is not fed
		output.setSignature(sig("OUT"));
		assertTrue(graph.testGraph());
		// With a query cell as its source and no input cell, the graph counts as a query.
		assertTrue(graph.isQuery());

		GraphFeature gf = new GraphFeature((FeatureGraphModel) graph.getModel());
		// Parameter N of the query cell is exposed as a parameter of the whole graph feature.
		assertTrue(gf.getParameterNames().contains("N"));
		gf.setParameter("N", "2.5");
		// No mapping, contexts or inputs are passed, because the graph draws its data from its
		// query. With N = 2.5 the sum is 1.5 + 2.5 = 4.0.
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
		// The graph's output semantics are stored as the saved query's signature.
		assertTrue(QueryFactory.saveQuery(new QueryCategory[0], query, gf.getOutputSemantics(), false));

		IQuery read = QueryFactory.readQuery(NAME);
		// Reading by name must return a GraphQuery again, not a plain SQL query.
		assertTrue(read instanceof GraphQuery);
		assertEquals("OUT", read.getOutputSemantics().get(0).getUntypedName());
		read.setParameter("N", "4");
		// Executed with no context; with N = 4 the output is 1.5 + 4 = 5.5.
		QueryResult result = read.execute((ContextData) null);
		assertEquals(5.5, Double.parseDouble(result.getElement(0, 0).toString()), 1e-9);
	}

	@Test
	public void cellsShowWithoutModuleAndKeepTheirGivenParameters() {
		// A visualisation cell with no module still prints, showing null.
		assertEquals("Visualisation(null)", new VisualisationCell().toString());
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("N", "2.5");
		// Parameters given to the constructor are kept; here N = 2.5.
		QueryCell cell = new QueryCell(new SQLQuery(QUERY_NAME, "SELECT ${N} AS B", null), parameters);
		assertEquals("2.5", cell.getParameter("N"));
	}

	@Test
	public void tablesOfTheInsertDialogsShowAnAddedRow() {
		FeatureTableModel features = new FeatureTableModel(new Vector<>());
		VisualisationTableModel visualisations = new VisualisationTableModel(new Vector<>());
		ArrayList<TableModelEvent> events = new ArrayList<TableModelEvent>();
		// Both models report to one list, so the count covers both of them.
		features.addTableModelListener(events::add);
		visualisations.addTableModelListener(events::add);
		assertTrue(features.addRow(new SumFeature()));
		assertTrue(visualisations.addRow(new GraphFeature()));
		// Each successful addRow must fire exactly one event.
		assertEquals(2, events.size());
	}

	/** Cancels the name prompt that the mapping dialog opens next. */
	private static void cancelNextPrompt() {
		// Polls up to 200 times at 50 ms intervals, about 10 seconds in all, for the first showing
		// JDialog. It then sets that dialog's option pane value to CANCEL_OPTION and stops; an
		// interrupt also ends the polling.
		new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.CANCEL_OPTION);
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	/** The dialog of connecting an input cell with a multiple column to the output cell. */
	@Test
	public void mappingDialogTakesCancelledNamesAndClicksWithoutSelection() {
		Vector<Signature> columns = new Vector<Signature>();
		// One optional column of type ANY. The input feature gets its own copy of the column list,
		// while the output feature gets the list itself.
		columns.add(new Signature("feature", Signature.Necessity.OPTIONAL, "ANY", "", true, new String[] { "ANY" }));
		SimpleIOFeature input = new SimpleIOFeature(new Vector<Signature>(columns));
		SemanticsDialog dialog = new SemanticsDialog(input, new SimpleIOFeature(columns), null, false, null);
		// Removes the column from the output side and adds it from the input side; afterwards the
		// input feature must still list exactly one column.
		dialog.actionPerformed(new ActionEvent(dialog, 0, "RemoveFromOutput"));
		dialog.actionPerformed(new ActionEvent(dialog, 0, "AddFromInput"));
		assertEquals(1, input.getOutputSemantics().size());

		cancelNextPrompt();
		// AutoMapping opens a name prompt, which is cancelled before it can be answered.
		dialog.actionPerformed(new ActionEvent(dialog, 0, "AutoMapping"));
		dialog.outputTable.setRowSelectionInterval(0, 0);
		dialog.inputTable.setRowSelectionInterval(0, 0);
		cancelNextPrompt();
		// With one row selected in each table, AddMapping prompts again; cancelling this prompt
		// must add no mapping.
		dialog.actionPerformed(new ActionEvent(dialog, 0, "AddMapping"));
		assertTrue(dialog.getMapping().isEmpty());
	}

	/** The dialog of editing a mapping edge changes the edge's mapping only through OK. */
	@Test
	public void mappingDialogOfAnEdgeWorksOnACopyOfItsMapping() {
		Hashtable<String, String> edgeMapping = new Hashtable<String, String>();
		// The edge's own mapping table goes in empty, and the dialog must edit a copy of it.
		SemanticsDialog dialog = new SemanticsDialog(new SimpleIOFeature(sig("A")), new SimpleIOFeature(sig("A")),
				edgeMapping, false, new Vector<String>(), new Hashtable<String, String>());
		dialog.outputTable.setRowSelectionInterval(0, 0);
		dialog.inputTable.setRowSelectionInterval(0, 0);
		// Maps output A to input A by selecting the first row of each table.
		dialog.actionPerformed(new ActionEvent(dialog, 0, "AddMapping"));
		assertEquals("A", dialog.getMapping().get("A"));
		// Without OK, the edge's table must stay untouched.
		assertTrue(edgeMapping.isEmpty());
	}

	@Test
	public void graphMadeOfAFeatureAndItsInputIsConnected() {
		SQLQuery query = new SQLQuery(QUERY_NAME, "SELECT 1.5 AS A, 2 AS B", null);
		query.setSignature(sig("A", "B"));
		QueryResult in = new QueryResult();
		in.addColumn("A", "DOUBLE");
		in.addColumn("B", "DOUBLE");
		// The result records the query it came from, whose signature lists A and B.
		in.setQuery(query);
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		// Each pair is input 0 and one of its columns: A is column 0 and B is column 1.
		mapping.put("A", new int[] { 0, 0 });
		mapping.put("B", new int[] { 0, 1 });
		SumFeature sum = new SumFeature();
		sum.setData(mapping, new int[][] { {} }, in);
		// The same SumFeature is passed as both arguments. testGraph must accept the resulting
		// model, and the model's last error serves as the failure message.
		FeatureGraphModel model = FeatureGraphModel.createFeatureGraph(sum, sum);
		assertTrue(model.getLastError(), model.testGraph());
	}
}
