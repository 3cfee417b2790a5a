/*
 * Displays one QueryResult as a table in an internal frame that adds itself to the main window's
 * desktop and keeps an entry in the main UI's tree. addResult replaces the data shown and the tree
 * node, then refreshes the owner. remove hides the frame and disposes of it, and the type and
 * signature queries accept any result.
 */
package fipm.gui.game.view;

import de.tum.in.fipm.base.data.QueryResult;

import fipm.gui.game.Game_main_ui;
import fipm.gui.util.MyTableDBModel;
import fipm.gui.util.TreeItem;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

public class Tableview extends GameInternalFrame {
	private static final long serialVersionUID = -5691876833749609235L;
	private QueryResult sr = null;
	private Game_main_ui owner;
	/**
	 * Number used by toString, which also supplies the window title and the tree label.
	 */
	private int windowNumber;

	private ContentSubTree tree;

	private JTable table = null;

	public Tableview(Game_main_ui owner, int number) {
		super();
		this.windowNumber = number;
		// Relies on windowNumber being assigned first, since toString reads it.
		this.setTitle(this.toString());
		this.owner = owner;
		
		try {
			setSize(500, 300);

			this.setIconifiable(true);
			this.setResizable(true);
			this.setClosable(true);
			this.setMaximizable(true);
			tree = new ContentSubTree(this, 2,
					this.toString());
			owner.getDesktop().add(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector<String> getTypes() {
		Vector<String> ret = new Vector<String>();
		ret.add("TABLE");
		return ret;
	}

	public Vector<String> getSig(String type) {
		Vector<String> ret = new Vector<String>();
		ret.add("*");
		return ret;
	}

	public boolean acceptable_sig(QueryResult sr) {
		return true;
	}

	/**
	 * adds a result to this view
	 * 
	 * @param sr
	 *            the result to be added
	 * @return true
	 */
	public boolean addResult(QueryResult sr) {
		this.sr = sr;
		// The table and scroll pane are created for the first result only; later calls just
		// replace the model.
		if (table == null) {
			table = new JTable(new MyTableDBModel(sr));
			JScrollPane jsp = new JScrollPane(table);
			getContentPane().add(jsp);
		}
		table.setModel(new JTable(new MyTableDBModel(sr)).getModel());
		((MyTableDBModel) table.getModel()).fireTableDataChanged();

		// Removes the previous node at index 0 first; a result whose name is null or empty gets no
		// new node.
		tree.remove(0);
		if (sr.getName() != null && !sr.getName().equals(""))
			tree.add(
					this,
					3,
					"From table " + sr.getName(), null);

		this.setVisible(true);
		// The owner's tree and desktop are refreshed after each result.
		owner.updateTree(tree.getTree());
		owner.repaint();
		return true;
	}

	public QueryResult getResult(int i) {
		return null;
	}

	public DefaultMutableTreeNode getTree() {
		return tree.getTree();
	}

	public Vector getMenu(TreeItem ti) {
		return null;
	}

	public void remove() {
		setVisible(false);
		owner.repaint();
		dispose();
	}

	public void get_columns_from_selector(Hashtable selection, QueryResult sr) {

	}

	@Override
	public String toString() {
		return "<" + String.valueOf(windowNumber) + "> Table";
	}

}
