package fipm.gui.util;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * A combo box showing the nodes of a tree, indented by their depth.
 * The items of the combo box are {@link ListEntry}s wrapping the tree nodes.
 */
public class TreeCombo extends JComboBox {

	private static final long serialVersionUID = 2785113413939271934L;

	private static final int INDENT = 12;

	/**
	 * An item of the combo box: a tree node and its depth.
	 */
	public static class ListEntry {
		private Object object;

		private int level;

		public ListEntry(Object object, int level) {
			this.object = object;
			this.level = level;
		}

		public Object object() {
			return object;
		}

		public int level() {
			return level;
		}

		@Override
		public String toString() {
			return String.valueOf(object);
		}
	}

	/**
	 * Lists the nodes of a tree model depth-first; follows its changes.
	 */
	protected static class TreeToListModel extends AbstractListModel implements
			ComboBoxModel, TreeModelListener {
		private static final long serialVersionUID = -3962328224651497040L;

		private TreeModel source;

		private Vector<ListEntry> entries = new Vector<ListEntry>();

		private Object selectedItem;

		public TreeToListModel(TreeModel source) {
			this.source = source;
			source.addTreeModelListener(this);
			rebuild();
			if (!entries.isEmpty()) {
				selectedItem = entries.firstElement();
			}
		}

		protected void rebuild() {
			entries.clear();
			if (source.getRoot() != null) {
				addNode(source.getRoot(), 0);
			}
		}

		private void addNode(Object node, int level) {
			entries.add(new ListEntry(node, level));
			for (int i = 0; i < source.getChildCount(node); i++) {
				addNode(source.getChild(node, i), level + 1);
			}
		}

		public ListEntry getEntry(Object node) {
			for (ListEntry entry : entries) {
				if (entry.object() == node) {
					return entry;
				}
			}
			return null;
		}

		public int getSize() {
			return entries.size();
		}

		public Object getElementAt(int index) {
			return entries.get(index);
		}

		public Object getSelectedItem() {
			return selectedItem;
		}

		public void setSelectedItem(Object item) {
			selectedItem = item;
			fireContentsChanged(this, -1, -1);
		}

		private void treeChanged() {
			rebuild();
			if (selectedItem != null) {
				selectedItem = getEntry(((ListEntry) selectedItem).object());
			}
			fireContentsChanged(this, 0, entries.size());
		}

		public void treeNodesChanged(TreeModelEvent e) {
			treeChanged();
		}

		public void treeNodesInserted(TreeModelEvent e) {
			treeChanged();
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			treeChanged();
		}

		public void treeStructureChanged(TreeModelEvent e) {
			treeChanged();
		}
	}

	/**
	 * Indents the entries of the drop-down list by their depth.
	 */
	protected static class ListEntryRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 5693104232744357047L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			int level = (index >= 0 && value instanceof ListEntry) ? ((ListEntry) value).level() : 0;
			setBorder(new EmptyBorder(1, 2 + level * INDENT, 1, 2));
			return this;
		}
	}

	/**
	 * @param model the tree to choose from
	 */
	public TreeCombo(TreeModel model) {
		super(new TreeToListModel(model));
		setRenderer(new ListEntryRenderer());
	}

	/**
	 * @return the tree node of the selected item, null if none is selected
	 */
	public Object getSelectedItemsObject() {
		ListEntry entry = (ListEntry) getSelectedItem();
		return entry == null ? null : entry.object();
	}

	/**
	 * @param node a node of the tree
	 * @return the item of the combo box for the node (for setSelectedItem)
	 */
	public Object getEntry4Object(Object node) {
		return ((TreeToListModel) getModel()).getEntry(node);
	}
}
