/*
 * Builds the internal frame that StoredVisualisation uses to show a chart and inspects the tab
 * panes it makes from the chart's controls. It also stores a complex visualisation whose second
 * part names no stored visualisation, then runs it. The complex visualisation's rows are written
 * straight into multi_visualisations and deleted by name after each test.
 */
package fipm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.game.ContextFactory;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;
import de.tum.in.fipm.base.gui.visualisation.controls.AbstractControl;

import fipm.gui.game.view.StepChartVisualisation;
import fipm.gui.util.VTextIcon;
import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The frame a visualisation is shown in, with its controls in tabs, and
 * complex visualisations executed on the sample data of visualfipm.conf.
 */
public class StoredVisualisationTest {

	/**
	 * Name of the rows that the complex test inserts and that the after hook deletes.
	 */
	private static final String COMPLEX = "storedvisualisationtest complex";

	@BeforeClass
	public static void connect() throws Exception {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
	}

	@After
	public void deleteTestVisualisation() {
		// Runs after every test, even those that insert nothing; deleting zero rows leaves the
		// table unchanged.
		Queryengine.getInstance().update("DELETE FROM multi_visualisations WHERE name='" + COMPLEX + "'");
	}

	/**
	 * Depth-first walk that collects JTabbedPanes. It does not descend into a pane it has found,
	 * so panes nested inside one are not collected.
	 */
	static void tabbedPanes(Component c, List<JTabbedPane> found) {
		if (c instanceof JTabbedPane)
			found.add((JTabbedPane) c);
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				tabbedPanes(child, found);
	}

	@Test
	public void controlsBecomeTabsWithUprightTitlesAtTheSides() {
		// Anonymous chart that offers one control, named after the location, for each location it
		// is asked about except North.
		StepChartVisualisation chart = new StepChartVisualisation() {
			public Vector<AbstractControl> getControls(String where) {
				Vector<AbstractControl> controls = new Vector<AbstractControl>();
				// With nothing offered for North, the test expects exactly three panes, each
				// holding the one control of its location.
				if (!BorderLayout.NORTH.equals(where))
					controls.add(new AbstractControl(where + " zoom") {
					});
				return controls;
			}
		};
		chart.setName("steps");

		JInternalFrame f = StoredVisualisation.getVisualisationFrame(chart);
		assertEquals("steps", f.getTitle());
		List<JTabbedPane> panes = new Vector<JTabbedPane>();
		tabbedPanes(f.getContentPane(), panes);
		assertEquals(3, panes.size());
		for (JTabbedPane tp : panes) {
			assertEquals(1, tp.getTabCount());
			// The pane placed at the top holds the South control with a plain text title. The side
			// panes have an empty title and a VTextIcon that is taller than it is wide, so the
			// text stands upright.
			if (tp.getTabPlacement() == JTabbedPane.TOP) {
				assertEquals("South zoom", tp.getTitleAt(0));
			} else {
				assertEquals("", tp.getTitleAt(0));
				assertTrue(tp.getIconAt(0) instanceof VTextIcon);
				assertTrue(tp.getIconAt(0).getIconHeight() > tp.getIconAt(0)
						.getIconWidth());
			}
		}
	}

	@Test
	public void complexVisualisationShowsThePartsThatStillExist() throws Exception {
		// Part 0 is the stored 'robot x over time'; part 1 names a visualisation that the test
		// never creates.
		Queryengine.getInstance().update("INSERT INTO multi_visualisations VALUES ('" + COMPLEX
				+ "', 0, 'robot x over time'), ('" + COMPLEX + "', 1, 'storedvisualisationtest deleted part')");
		ContextData game = ContextFactory.readAllGames(Collections.singleton("robot-set-table")).get(0);

		VisualisationSet vs = StoredVisualisation.readVisualisation(COMPLEX).execute(new ContextData[] { game });
		// The missing part is skipped rather than raising an error, so only the chart of the
		// existing part is returned.
		assertEquals(1, vs.size());
		assertTrue(vs.get(0) instanceof StepChartVisualisation);
	}
}
