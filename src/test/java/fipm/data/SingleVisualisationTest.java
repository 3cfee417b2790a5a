package fipm.data;

import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.game.ContextFactory;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;

import fipm.gui.game.view.StepChartVisualisation;
import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;

import java.util.Collections;

import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Visualisations ▸ stored visualisation ▸ Execute on the sample data of
 * visualfipm.conf.
 */
public class SingleVisualisationTest {

	@BeforeClass
	public static void connect() throws Exception {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
	}

	@Test
	public void storedVisualisationChartsItsQueryOnTheSelectedExperiment() throws Exception {
		StoredVisualisation sv = StoredVisualisation.readVisualisation("robot x over time");
		ContextData game = ContextFactory.readAllGames(
				Collections.singleton("robot-set-table")).get(0);

		VisualisationSet vs = sv.execute(new ContextData[] { game });
		assertEquals(1, vs.size());
		StepChartVisualisation chart = (StepChartVisualisation) vs.get(0);
		assertEquals("robot_trajectory", chart.getName());
		XYDataset data = chart.getChart().getXYPlot().getDataset();
		assertEquals(262, data.getItemCount(0));
		assertEquals(500.0, data.getXValue(0, 1), 0);
		assertEquals(1.933, data.getYValue(0, 1), 0);
	}
}
