/*
 * Builds a StepChartVisualisation from a small robot result and checks its series, axes and title,
 * then checks how CombinedVisualisationSet layers charts. robotChart maps time to X, x to Y and
 * episode to GroupName. It groups the rows by episode through QueryFeature.combineGroups and hands
 * the mapping, groups and result to setData. The combined-set tests layer one robot chart onto
 * another, and check that a visualisation the set cannot combine is passed over while the ones
 * after it are kept.
 */
package fipm.gui.game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.gui.visualisation.Visualisation;

import fipm.data.SingleVisualisation;

import java.lang.reflect.Proxy;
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

	/** the chart of the robot's x over time, one series per episode */
	static StepChartVisualisation robotChart() {
		// Episode 0 has two rows and episode 1 has three, with times in milliseconds.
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
		// The keys are the chart's roles, and the values are the result's columns.
		mapping.put("X", "time");
		mapping.put("Y", "x");
		mapping.put("GroupName", "episode");
		Vector<String> groups = new Vector<String>();
		groups.add("episode");

		StepChartVisualisation chart = new StepChartVisualisation();
		// Sets the domain axis label; the range axis keeps its default label.
		chart.setParameter("X-Name", "time [ms]");
		// The mapping is upgraded against input 0, and the group indices come from grouping the
		// one result by episode.
		chart.setData(SingleVisualisation.upgradeMapping(mapping, qr, 0),
				QueryFeature.combineGroups(new Vector[] { groups },
						new QueryResult[] { qr }), qr);
		return chart;
	}

	@Test
	public void drawsOneSeriesPerGroupNamedAfterIt() {
		StepChartVisualisation chart = robotChart();
		XYPlot plot = chart.getChart().getXYPlot();
		XYDataset data = plot.getDataset();
		assertEquals(2, data.getSeriesCount());
		// Series keys are the episode values as strings, in ascending order.
		assertEquals("0", data.getSeriesKey(0));
		assertEquals("1", data.getSeriesKey(1));
		assertEquals(2, data.getItemCount(0));
		assertEquals(3, data.getItemCount(1));
		// Series 1 is episode 1: its third point is at 1000 ms, and its second point has x 3.0.
		assertEquals(1000.0, data.getXValue(1, 2), 0);
		assertEquals(3.0, data.getYValue(1, 1), 0);
		// The chart title is the result's name.
		assertEquals("robot", chart.getChart().getTitle().getText());
		assertEquals("time [ms]", plot.getDomainAxis().getLabel());
		assertEquals("Y", plot.getRangeAxis().getLabel());
	}

	/** A composite visualisation: the first chart shows the series of the second as a layer. */
	@Test
	public void combinedChartsDrawAllSeriesInOnePlot() {
		StepChartVisualisation first = robotChart();
		CombinedVisualisationSet set = new CombinedVisualisationSet(first, robotChart());
		// The second chart merges into the first, so the set holds one visualisation.
		assertEquals(1, set.size());
		assertSame(first, set.get(0));
		XYPlot plot = first.getChart().getXYPlot();
		// The first plot now carries its own dataset and the second chart's dataset.
		assertEquals(2, plot.getDatasetCount());
		assertEquals(3, plot.getDataset(1).getItemCount(1));
		// Two series per dataset give four legend items.
		assertEquals(4, plot.getLegendItems().getItemCount());
	}

	/** An empty set lists nothing; a visualisation it cannot combine does not keep out those after it. */
	@Test
	public void combinedSetSkipsOnlyWhatItCannotCombine() {
		CombinedVisualisationSet set = new CombinedVisualisationSet();
		assertFalse(set.iterator().hasNext());
		// A proxy that answers null to every call stands for a visualisation that is not a step
		// chart.
		Visualisation other = (Visualisation) Proxy.newProxyInstance(Visualisation.class.getClassLoader(),
				new Class[] { Visualisation.class }, (proxy, method, args) -> null);
		StepChartVisualisation chart = robotChart();
		// addAllVisualisations returns false because one entry could not be combined, yet the
		// chart after it is still added as the first element.
		assertFalse(set.addAllVisualisations(new BasicVisualisationSet(other, chart)));
		assertSame(chart, set.get(0));
	}
}
