package fipm.gui.game.view;

import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import fipm.data.SingleVisualisation;

import java.util.Hashtable;
import java.util.Vector;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

/**
 * Result ▸ Visualize ▸ StepChart with X, Y and GroupName mapped and the
 * result grouped by GroupName.
 */
public class StepChartVisualisationTest {

	@Test
	public void drawsOneSeriesPerGroupNamedAfterIt() {
		QueryResult qr = new QueryResult();
		qr.setName("robot");
		qr.addColumn("episode", "INT");
		qr.addColumn("time", "BIGINT");
		qr.addColumn("x", "DOUBLE");
		Object[][] rows = { { 0, 0L, 2.0 }, { 0, 500L, 1.5 }, { 1, 0L, 1.0 },
				{ 1, 500L, 3.0 }, { 1, 1000L, 2.5 } };
		for (Object[] values : rows) {
			int row = qr.addRow(-1);
			for (int col = 0; col < values.length; col++)
				qr.setElement(row, col, values[col]);
		}
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		mapping.put("X", "time");
		mapping.put("Y", "x");
		mapping.put("GroupName", "episode");
		Vector<String> groups = new Vector<String>();
		groups.add("episode");

		StepChartVisualisation chart = new StepChartVisualisation();
		chart.setParameter("X-Name", "time [ms]");
		chart.setData(SingleVisualisation.upgradeMapping(mapping, qr, 0),
				QueryFeature.combineGroups(new Vector[] { groups },
						new QueryResult[] { qr }), qr);

		XYPlot plot = chart.getChart().getXYPlot();
		XYDataset data = plot.getDataset();
		assertEquals(2, data.getSeriesCount());
		assertEquals("0", data.getSeriesKey(0));
		assertEquals("1", data.getSeriesKey(1));
		assertEquals(2, data.getItemCount(0));
		assertEquals(3, data.getItemCount(1));
		assertEquals(1000.0, data.getXValue(1, 2), 0);
		assertEquals(3.0, data.getYValue(1, 1), 0);
		assertEquals("robot", chart.getChart().getTitle().getText());
		assertEquals("time [ms]", plot.getDomainAxis().getLabel());
		assertEquals("Y", plot.getRangeAxis().getLabel());
	}
}
