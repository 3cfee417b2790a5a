/*
 * Opens the sample database's first experiment window and the Save query dialog, and inspects
 * their Swing components. find walks a component tree, descending into JMenus through their menu
 * components, and collects every component of the wanted type. One test rebuilds the Queries menu
 * and checks each query item's action command. The other loads two saved queries in turn in the
 * Save query dialog and checks which categories are shown.
 */
package fipm.gui.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.game.ContextFactory;
import de.tum.in.fipm.base.database.SQLQuery;
import de.tum.in.fipm.base.kipmmodels.util.KipmEpisodeData;

import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The saved queries of the sample database in an experiment's window (its
 * Queries menu) and in the Save query dialog.
 */
public class SavedQueryViewsTest {

	@BeforeClass
	public static void connect() throws Exception {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
	}

	private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		// A JMenu's items are read through getMenuComponents, because they sit in its popup rather
		// than among its own components.
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	/** The Queries menu as rebuilt after a query is deleted: each query still runs its action. */
	@Test
	public void rebuiltQueriesMenuKeepsItsCommands() throws Exception {
		// Uses the first experiment of the sample database.
		KipmEpisodeData game = (KipmEpisodeData) ContextFactory.readAllGames(ContextFactory.getAllGameNames()).get(0);
		Game_main_ui.Menu menu = (Game_main_ui.Menu) new Game_main_ui(game).getJMenuBar();
		// Rebuilds the Queries menu before it is searched.
		menu.updateQueriesMenu();
		JMenu queries = (JMenu) find(menu, JMenu.class, new ArrayList<JMenu>()).stream()
				.filter(m -> m.getText().equals("Queries")).findFirst().get();
		// Submenus are skipped. Every other item must carry Queries# followed by its own text as
		// its action command.
		for (JMenuItem item : find(queries, JMenuItem.class, new ArrayList<JMenuItem>()))
			if (!(item instanceof JMenu))
				assertEquals("Queries#" + item.getText(), item.getActionCommand());
	}

	/** Loading a second query shows its categories only. */
	@Test
	public void loadedQueryShowsItsOwnCategories() {
		// A dialog for a nameless SELECT 1 query, with no parent.
		QuerySaveDialog dialog = new QuerySaveDialog(null, new SQLQuery(null, "SELECT 1", null), null);
		JComboBox names = find(dialog, JComboBox.class, new ArrayList<JComboBox>()).get(0);
		JButton load = find(dialog, JButton.class, new ArrayList<JButton>()).stream()
				.filter(b -> "load".equals(b.getText())).findFirst().get();
		// Loads two saved queries one after the other; the second query's categories must replace
		// the first one's, not add to them.
		for (String name : new String[] { "CMU actions", "ontology classes" }) {
			names.setSelectedItem(name);
			load.doClick();
		}
		// Only the second query's category, Examples, may stay selected in the first list.
		assertArrayEquals(new Object[] { "Examples" },
				find(dialog, JList.class, new ArrayList<JList>()).get(0).getSelectedValues());
		// Disposes of the dialog so its window does not remain after the test.
		dialog.dispose();
	}
}
