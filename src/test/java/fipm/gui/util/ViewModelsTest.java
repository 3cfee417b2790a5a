/*
 * Exercises four GUI models in separate tests: ContentTree, ThreadPanel, MyTableDBModel and
 * ColorDictionary. Only the tree test needs the sample database connected and the factories
 * initialised before the tree is built. The tree and thread-panel tests run an empty task with
 * invokeAndWait before asserting, so that work already queued on the Swing event thread has
 * finished.
 */
package fipm.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.gui.ContextContainer;

import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The models behind the views: the content tree of an experiment's window,
 * the Threads panel, a result table and the colours of a chart.
 */
public class ViewModelsTest {

	/** The tree of an experiment's window has no Experiments node; an empty result (a cancelled dialog) adds no node. */
	@Test
	public void experimentWindowTreeKeepsItsQueries() throws Exception {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
		// The ContextContainer is a dynamic proxy whose handler returns null for every call, so
		// the tree is built without a real window behind it.
		ContentTree tree = new ContentTree((ContextContainer) Proxy.newProxyInstance(
				ContextContainer.class.getClassLoader(), new Class[] { ContextContainer.class },
				(proxy, method, args) -> null));
		// Child 0 of the root is taken as the Queries node; its child count is recorded first so
		// the test can show updateGameNodes leaves it unchanged.
		DefaultMutableTreeNode queries = (DefaultMutableTreeNode) tree.getModel().getChild(tree.getModel().getRoot(), 0);
		int count = queries.getChildCount();
		tree.updateGameNodes();
		assertEquals("Queries", queries.getUserObject());
		assertEquals(count, queries.getChildCount());
		assertFalse(((DefaultMutableTreeNode) queries.getFirstChild()).getUserObject() instanceof ContextData);
		tree.addResultNode(null);
		// Events run on the event thread in order, so once this empty task has run, anything
		// addResultNode queued before it has run too.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(0, tree.getSelectedResults().length);
	}

	@Test
	public void threadsPanelChangesItsTableOnTheEventThread() throws Exception {
		ThreadPanel panel = new ThreadPanel();
		final Vector<Boolean> onEventThread = new Vector<Boolean>();
		panel.threads.addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		panel.update();
		SwingUtilities.invokeAndWait(() -> { });
		// Cancelling the timer stops further scheduled updates once the recorded events are in.
		panel.timer.cancel();
		assertTrue(onEventThread.contains(true));
		// Each table-model event records whether it ran on the event thread; at least one must
		// have, and none elsewhere.
		assertFalse(onEventThread.contains(false));
	}

	@Test
	public void addedColumnShowsInTheTable() {
		QueryResult qr = new QueryResult();
		qr.addColumn("a", "INT");
		JTable table = new JTable(new MyTableDBModel(qr));
		((MyTableDBModel) table.getModel()).addColumn("b");
		assertEquals(2, table.getColumnCount());
	}

	@Test
	public void valueOfAColumnKeepsItsColour() {
		ColorDictionary colours = new ColorDictionary();
		Signature team = new Signature("team", true, "INT", null, null);
		assertNotNull(colours.getColor(team, "1"));
		// Two lookups for the same signature and value must give equal colours.
		assertEquals(colours.getColor(team, "1"), colours.getColor(team, "1"));
	}
}
