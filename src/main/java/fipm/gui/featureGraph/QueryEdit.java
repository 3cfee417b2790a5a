/*
 * Shows the stored queries in a table and lets the user pick one, edit it, or close with OK or
 * Cancel. The constructor loads every query name from QueryFactory once, reads each query, and
 * wraps the readable ones in QueryTableModel; the table's selected row is then looked up in that
 * list. The Edit button opens the query's editor frame in a context container, while OK and Cancel
 * set isOK and then notify the registered DialogCloseListeners. With mustSelect set, OK is refused
 * until a row is selected.
 */
package fipm.gui.featureGraph;

import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.util.Settings;

import fipm.FIPM;
import fipm.gui.util.EditFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Shows a list of all stored Queries, along with an OK and a Cancel button.
 */
public class QueryEdit extends JPanel
{
	private static final long serialVersionUID = 4712270330568102893L;

	/**
	 * Lists queries by name, type and description.
	 */
	protected static class QueryTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = -1603546254420418740L;
		/**
		 * Header names; their count fixes the column count, and getValueAt maps index 0 to the
		 * name, 1 to the type string and any other index to the description.
		 */
		private static String[] colnames = {"Name", "Type", "Description"};

		private Vector<IQuery> queries;

		public QueryTableModel(Vector<IQuery> queries)
		{
			this.queries = queries;
		}

		public int getRowCount()
		{
			return queries.size();
		}

		public int getColumnCount()
		{
			return colnames.length;
		}

		public String getColumnName(int column)
		{
			return colnames[column];
		}

		public Object getValueAt(int row, int col)
		{
			IQuery q = queries.get(row);
			if (col == 0)
				return q.getName();
			else if (col == 1)
				return QueryFactory.getTypeStringForClass(q.getClass());
			else
				return q.getDescription();
		}

		public IQuery getQuery(int row)
		{
			// getSelectedRow gives -1 when nothing is selected, which becomes null here; the table
			// has no row sorter, so a view row is used directly as the index into the list.
			if (row < 0)
				return null;
			return queries.get(row);
		}
	}

	/**
	 * Creates a new QueryEdit object.
	 * @param mustSelect whether OK needs a selected query
	 */
	public QueryEdit(boolean mustSelect)
	{
		super();
		this.mustSelect = mustSelect;
		initComponents();
	}

	private void initComponents()
	{
		centerPanel = new JPanel();
		scrollPane = new JScrollPane();
		queriesTable = new JTable();
		label = new JLabel();
		edit = new JButton();
		buttonPanel = new JPanel();
		cancel = new JButton();
		ok = new JButton();

		setLayout(new BorderLayout());

		centerPanel.setLayout(new GridBagLayout());

		Vector<IQuery> queries = new Vector<IQuery>();
		for (String name : QueryFactory.getAllQueryNames())
		{
			IQuery q = QueryFactory.readQuery(name);
			// Queries that cannot be read are skipped, so the table can have fewer rows than there
			// are query names.
			if (q != null)
				queries.add(q);
		}
		queriesTable.setModel(new QueryTableModel(queries));
		scrollPane.setViewportView(queriesTable);

		GridBagConstraints gridBagConstraints1;

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		// The table spans six grid rows beside the Edit button, and as the only component with
		// weights it takes all extra width and height, so resizing grows only the list.
		gridBagConstraints1.gridheight = 6;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		centerPanel.add(scrollPane, gridBagConstraints1);

		label.setText("Queries:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		centerPanel.add(label, gridBagConstraints1);

		edit.setText("Edit...");
		edit.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent evt) {
				editActionPerformed(evt);
			}
		});
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		centerPanel.add(edit, gridBagConstraints1);

		add(centerPanel, BorderLayout.CENTER);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
		buttonPanel.add(Box.createHorizontalGlue());
		cancel.setText("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelActionPerformed(evt);
			}
		});
		buttonPanel.add(cancel);
		buttonPanel.add(Box.createHorizontalStrut(6));
		ok.setText("OK");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				okActionPerformed(evt);
			}
		});

		buttonPanel.add(ok);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void editActionPerformed(ActionEvent evt)
	{
		IQuery query = getSelectedQuery();
		if (query == null)
		{
			JOptionPane.showMessageDialog(this, "Select a Query first!");
			return;
		}
		// The editor goes into the game container enclosing this panel; when there is none, the
		// main desktop registered in Settings is used instead.
		ContextContainer gc = FIPM.getGameContainer(this);
		if (gc == null)
			gc = (ContextContainer)Settings.getStd().get("main_desktop");
		JInternalFrame editor = EditFactory.getQueryEditor(query, gc);
		if (editor == null)
		{
			JOptionPane.showMessageDialog(this,
				"No editor registered for query class " + query.getClass() + "!",
				"Edit Query", JOptionPane.WARNING_MESSAGE);
			return;
		}
		gc.addView(editor);
	}

	private void cancelActionPerformed(ActionEvent evt) {
		isOK = false;
		fireCloseEvent(false);
	}

	public void addDialogCloseListener(DialogCloseListener l)
	{ listeners.add(l); }

	/**
	 * Calls ok or cancel on each listener in registration order, passing this panel as the source.
	 */
	public void fireCloseEvent(boolean ok)
	{
		for(DialogCloseListener l : listeners)
		{
			if(ok)
				l.ok(this);
			else
				l.cancel(this);
		}
	}

	private void okActionPerformed(ActionEvent evt) {
		// Without mustSelect, OK closes even with no selection, and getSelectedQuery then returns
		// null to the caller.
		if(mustSelect)
		{
			if(getSelectedQuery() == null)
			{
				JOptionPane.showMessageDialog(this,"Select a Query first!");
				return;
			}
		}
		// isOK is set before the listeners run so that they can read it through isOK().
		isOK = true;
		fireCloseEvent(true);
	}

	/**
	 * Returns the currently selected query or null.
	 */
	public IQuery getSelectedQuery()
	{
		return ((QueryTableModel)queriesTable.getModel()).getQuery(queriesTable.getSelectedRow());
	}

	public boolean isOK()
	{
		return isOK;
	}

	/**
	 * These initializers run right after the super call and before the constructor body, although
	 * they appear after it, so listeners exists and isOK is false before initComponents runs.
	 */
	private final Vector<DialogCloseListener> listeners = new Vector<DialogCloseListener>();
	private boolean isOK = false;
	protected boolean mustSelect;

	private JPanel buttonPanel;
	private JButton cancel;
	private JPanel centerPanel;
	private JButton edit;
	private JLabel label;
	private JButton ok;
	private JTable queriesTable;
	private JScrollPane scrollPane;
}
