/*
 * Runs visualisations against the sample database: a stored one looked up by name on one
 * experiment, and a SingleVisualisation built in code with its query parameter set beforehand.
 * Both tests read the XY dataset of the resulting StepChartVisualisation and check the item count
 * and one point of series 0.
 */
package fipm.data;

import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.game.ContextFactory;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;

import fipm.gui.game.view.StepChartVisualisation;
import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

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
		// Reads the stored visualisation by its name and runs it on the robot-set-table experiment
		// only.
		StoredVisualisation sv = StoredVisualisation.readVisualisation("robot x over time");
		ContextData game = ContextFactory.readAllGames(
				Collections.singleton("robot-set-table")).get(0);

		VisualisationSet vs = sv.execute(new ContextData[] { game });
		assertEquals(1, vs.size());
		StepChartVisualisation chart = (StepChartVisualisation) vs.get(0);
		assertEquals("robot_trajectory", chart.getName());
		XYDataset data = chart.getChart().getXYPlot().getDataset();
		// Series 0 holds 262 points; index 1 is the second point, compared with zero tolerance.
		assertEquals(262, data.getItemCount(0));
		assertEquals(500.0, data.getXValue(0, 1), 0);
		assertEquals(1.933, data.getYValue(0, 1), 0);
	}

	/** without the parameter the query would ask for it in a dialog */
	@Test(timeout = 30000)
	public void parameterSetOnTheVisualisationIsUsedOnASingleExperiment() throws Exception {
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		mapping.put("X", "EPISODE_NR");
		mapping.put("Y", "frames");
		// The mapping ties the chart axes X and Y to the query columns EPISODE_NR and frames.
		SingleVisualisation sv = new SingleVisualisation("idle carry frames",
				"frames of a right hand label per episode", mapping, new Vector<String>(), "StepChart");
		// LABEL is supplied before execute so the query does not stop for input; the 30 second
		// timeout fails the test if it would block.
		sv.setParameter("LABEL", "idle_carry");
		ContextData game = ContextFactory.readAllGames(
				Collections.singleton("stt-def-cups")).get(0);

		VisualisationSet vs = sv.execute(game);
		XYDataset data = ((StepChartVisualisation) vs.get(0)).getChart().getXYPlot().getDataset();
		// The chart has two points, one per episode, and the second shows 40 idle_carry frames.
		assertEquals(2, data.getItemCount(0));
		assertEquals(40.0, data.getYValue(0, 1), 0);
	}
}
