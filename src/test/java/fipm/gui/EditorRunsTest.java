package fipm.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.game.ContextFactory;
import de.tum.in.fipm.base.gui.ContextContainer;

import fipm.gui.game.view.DBview;
import fipm.gui.game.view.SQLFeatureEditor;
import fipm.gui.jython.JythonFeatureEditor;
import fipm.util.BatchUtil;
import fipm.util.FIPMThread;
import fipm.util.SampleDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A run from a query or feature editor: the dialog that asks for the values
 * of variables, and the editor's Save button after the run.
 */
public class EditorRunsTest {

	@BeforeClass
	public static void connect() throws Exception {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
	}

	/** an experiment window with the first experiment and no result selected */
	private static ContextContainer owner() {
		// getSelectedGames gives the first experiment only; methods returning arrays give empty
		// ones, all others null.
		return (ContextContainer) Proxy.newProxyInstance(ContextContainer.class.getClassLoader(),
				new Class[] { ContextContainer.class }, (proxy, method, args) -> method.getName().equals("getSelectedGames")
						? ContextFactory.readAllGames(ContextFactory.getAllGameNames()).subList(0, 1).toArray(new ContextData[0])
						: method.getReturnType().isArray() ? Array.newInstance(method.getReturnType().getComponentType(), 0) : null);
	}

	private static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				return (JButton) child;
			// Searches depth first and returns the first matching button.
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}

	/** Answers the next variable dialog: value into the first row and OK, or closes it when value is null. */
	private static void answer(final String value, final boolean ok) {
		// Started before the call that opens the dialog, as that call returns only after the
		// dialog is closed; it checks every 100 ms on the event thread.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					// Stopped at once, so a later dialog is not answered by the same timer.
					timer.stop();
					JDialog dialog = (JDialog) w;
					// The value goes into row 0, column 1 of the table in the dialog's scroll
					// pane.
					if (value != null)
						((JTable) ((JScrollPane) dialog.getContentPane().getComponent(0)).getViewport()
								.getView()).setValueAt(value, 0, 1);
					if (ok)
						button(dialog, "OK").doClick();
					else
						dialog.setVisible(false);
				}
		});
		timer.start();
	}

	private static void waitForRuns() throws InterruptedException {
		// Join every run thread, so the Save state is read only after the runs end.
		for (Thread t : FIPMThread.getAllFIPMThreads())
			t.join();
	}

	@Test
	public void okWithoutAValueIsNoCancel() {
		answer(null, true);
		// OK with no value gives an empty map, not the answer of a cancel.
		assertEquals(new HashMap<String, String>(),
				InteractiveQuery.showVarDialog(null, "frames of a label", Collections.singleton("LABEL")));
	}

	/** Execute with a value, Execute again and close the dialog: nothing to save (SQL feature and query editor). */
	@Test
	public void sqlEditorsSaveOnlyAfterARunWithAResult() throws Exception {
		for (Container editor : new Container[] { new SQLFeatureEditor(owner()), new DBview(owner()) }) {
			// Called by reflection, as both editors have setStatement but no common type shown
			// here.
			editor.getClass().getMethod("setStatement", String.class).invoke(editor, "SELECT '${X}' AS a");
			answer("7", true);
			button(editor, "Execute").doClick();
			waitForRuns();
			assertTrue(button(editor, "Save").isEnabled());
			// Cancelled this time, so the second run has no result and Save must turn off again.
			answer(null, false);
			button(editor, "Execute").doClick();
			waitForRuns();
			assertFalse(button(editor, "Save").isEnabled());
		}
	}

	/** The script edited during a run: Save stays off after it, and on after the next run. */
	@Test
	public void jythonFeatureEditorForgetsAnEditOnceRunAgain() throws Exception {
		JythonFeatureEditor editor = new JythonFeatureEditor(owner());
		// The one-second sleep keeps the run going while the script is edited below.
		String script = "import time\ntime.sleep(1)\nfrom de.tum.in.fipm.base.data import QueryResult\noutputData = QueryResult()\n";
		editor.setStatement(script);
		button(editor, "Execute").doClick();
		editor.setStatement(script + "# edited\n");
		waitForRuns();
		// The script changed during the run, so its result does not belong to the current script.
		assertFalse(button(editor, "Save").isEnabled());
		button(editor, "Execute").doClick();
		waitForRuns();
		assertTrue(button(editor, "Save").isEnabled());
	}
}
