/*
 * Provides a hybrid-automaton configuration frame that keeps its Game_main_ui owner. Every result,
 * tree and menu method returns false or null, and the rest do nothing, so callers get nothing back
 * from it.
 */
package fipm.gui.game.view;

import de.tum.in.fipm.base.data.QueryResult;

import fipm.gui.game.Game_main_ui;
import fipm.gui.util.TreeItem;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class HAView extends GameInternalFrame {
	private static final long serialVersionUID = 7507060254177916147L;

	Game_main_ui owner;

    /**
     * The one-argument super constructor makes the frame resizable, closable, maximizable and
     * iconifiable, with the confirm-on-close check.
     */
    public HAView(Game_main_ui owner, int number) {
        super("Hybrid Automat Config");
        this.owner = owner;
    }

    /**
     * Unsupported stub.
     */
    public boolean acceptable_sig(QueryResult sr) {
        return false;
    }

    /**
     * Unsupported stub.
     */
    public boolean addResult(QueryResult sr) {
        // Returning false rejects every result offered.
        return false;
    }

    /**
     * Unsupported stub.
     */
    public QueryResult getResult(int i) {
        // Returns null for every index.
        return null;
    }

    /**
     * Unsupported stub.
     */
    public DefaultMutableTreeNode getTree() {
        return null;
    }

    /**
     * Unsupported stub.
     */
    public Vector getMenu(TreeItem ti) {
        return null;
    }

    /**
     * Unsupported stub.
     */
    public void remove() {
    }

    /**
     * Unsupported stub.
     */
    public void get_columns_from_selector(Hashtable selection,
            QueryResult sr) {
    }
}
