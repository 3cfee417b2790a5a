/*
 * Checks that a GraphFeature, built from a FeatureGraph whose input cell feeds a StepChart
 * visualisation cell, passes each new data set on to the chart. The graph is wired once, and then
 * setData is called twice with different values. After each call the chart's dataset must show the
 * latest y, so data from an earlier call must not linger in the first series. A static setup
 * connects to the sample database before the test.
 */
package fipm.data.queryfeatures;

import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;

import fipm.data.SingleVisualisation;
import fipm.data.StoredVisualisation;
import fipm.gui.featureGraph.FeatureGraph;
import fipm.gui.featureGraph.FeatureGraphModel;
import fipm.gui.featureGraph.cells.InputCell;
import fipm.gui.game.view.StepChartVisualisation;
import fipm.util.SampleDatabase;

import java.awt.Point;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.jfree.data.xy.XYDataset;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphCell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A graph of the input cell and a StepChart cell, used as a visualisation
 * module of the data it is given.
 */
public class GraphFeatureTest {

	@BeforeClass
	public static void connect() throws IOException {
		SampleDatabase.connect();
	}

	/**
	 * Builds a one-row result with columns t and y, where t is fixed at 1.0, so y is the only
	 * value that changes between calls.
	 */
	private static QueryResult data(double y) {
		QueryResult qr = new QueryResult();
		qr.addColumn("t", "DOUBLE");
		qr.addColumn("y", "DOUBLE");
		int row = qr.addRow(-1);
		qr.setElement(row, 0, 1.0);
		qr.setElement(row, 1, y);
		return qr;
	}

	/**
	 * Returns the first child of a graph cell, which the test passes to connectFIPMCells as that
	 * cell's port.
	 */
	private static GraphCell port(Object cell) {
		return (GraphCell) ((DefaultGraphCell) cell).getChildAt(0);
	}

	@Test
	public void visualisationsShowTheDataSetLast() {
		FeatureGraph graph = new FeatureGraph();
		InputCell input = graph.enableInputCell(true);
		Vector<Signature> sig = new Vector<Signature>();
		// The input cell offers the columns T and Y, both DOUBLE; the edge mapping and the column
		// table below refer to these names.
		sig.add(new Signature("T", true, "DOUBLE", "owl:Thing", new String[0]));
		sig.add(new Signature("Y", true, "DOUBLE", "owl:Thing", new String[0]));
		input.setSignature(sig);
		GraphCell chart = graph.insertVisualisation(new Point(200, 10), StoredVisualisation.getVisModule("StepChart"));
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		// Maps the chart's X to the input's T and the chart's Y to the input's Y.
		mapping.put("X", "T");
		mapping.put("Y", "Y");
		graph.connectFIPMCells(port(input), port(chart), mapping, new Vector<String>());
		GraphFeature gf = new GraphFeature((FeatureGraphModel) graph.getModel());

		// Links the input signature's names to the data set's own column names, t and y;
		// upgradeMapping turns this into the mapping that setData takes, using 0 as the input
		// index.
		Hashtable<String, String> columns = new Hashtable<String, String>();
		columns.put("T", "t");
		columns.put("Y", "y");
		// The loop makes two passes, with y 2.5 and then 7.0. If the chart kept the first data
		// set, the second pass would still read 2.5 at series 0, item 0 and fail.
		for (double y : new double[] { 2.5, 7.0 }) {
			QueryResult qr = data(y);
			gf.setData(SingleVisualisation.upgradeMapping(columns, qr, 0), new int[0][0], qr);
			// The graph holds one visualisation, the StepChart, which is read back as the first
			// entry.
			XYDataset shown = ((StepChartVisualisation) gf.getVisualisations().get(0)).getChart().getXYPlot().getDataset();
			assertEquals(y, shown.getYValue(0, 0), 0);
		}
	}
}
