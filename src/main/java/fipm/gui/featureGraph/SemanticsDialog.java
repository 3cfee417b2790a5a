/*
 * Builds a Swing panel where a user pairs input signature columns with output signature columns
 * and picks an ordered list of grouping columns. The constructors load any given mappings and
 * groups into models, then initGUI lays out the output, group, input and mapping views in one grid
 * and wires every button and selection back to this object. Each selection change runs
 * valueChanged, which enables only the buttons that fit the current selections, and each button
 * press lands in actionPerformed, which edits the models. OK and Cancel record the outcome and
 * notify the registered DialogCloseListeners; showDialog uses them to hide its modal window and
 * then returns the panel or null.
 */
package fipm.gui.featureGraph;

import de.tum.in.fipm.base.data.IQueryDataInput;
import de.tum.in.fipm.base.data.IQueryDataOutput;
import de.tum.in.fipm.base.data.ISettableSignature;
import de.tum.in.fipm.base.data.Signature;

import fipm.gui.util.MappingTableModel;
import fipm.gui.util.SignatureTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SemanticsDialog extends JPanel implements ListSelectionListener,
		ActionListener, ItemListener {
	private static final long serialVersionUID = 7861585480633125993L;

	/**
	 * Pseudo group entry standing for the context; it is kept in the grouping list in step with
	 * the "Group by context" check box.
	 */
	protected static final String gameString = "*Game";

	protected boolean m_completeMatch;

	protected IQueryDataOutput m_out;

	protected IQueryDataInput m_in;

	JTable outputTable;
	JTable inputTable;

	/*
	 * Inner class for the entries in the grouping list.
	 */
	protected class GroupingModel extends AbstractListModel {

		private static final long serialVersionUID = 2529775821482382146L;

		protected Vector<String> groupColumns = new Vector<String>();

		public GroupingModel() {
			super();
		}

		public GroupingModel(String[] groups) {
			setGroups(groups);
		}

		public int getSize() {
			return groupColumns.size();
		}

		public Object getElementAt(int index) {
			return groupColumns.get(index);
		}

		public void addElement(String column) {
			groupColumns.add(column);
			int index = groupColumns.size() - 1;
			fireContentsChanged(this, index, index);
		}

		public void insertElementAt(int index, String column) {
			groupColumns.add(index, column);
			fireIntervalAdded(this, index, index);
		}

		/**
		 * Swaps the entry with its predecessor. Index 0 or a negative index returns false, so
		 * callers move the selection only on success. Example: ["a","b"] with moveUp(1) gives
		 * ["b","a"].
		 */
		public boolean moveUp(int index) {
			if (index <= 0)
				return false;
			String tmp = groupColumns.get(index);
			groupColumns.set(index, groupColumns.get(index - 1));
			groupColumns.set(index - 1, tmp);
			fireContentsChanged(this, index - 1, index);
			return true;
		}

		/**
		 * Swaps the entry with its successor. The last index or a negative one returns false.
		 * Example: with size 3, index 2 fails because 2 >= 3 - 1.
		 */
		public boolean moveDown(int index) {
			if (index < 0 || index >= groupColumns.size() - 1)
				return false;
			String tmp = groupColumns.get(index);
			groupColumns.set(index, groupColumns.get(index + 1));
			groupColumns.set(index + 1, tmp);
			fireContentsChanged(this, index, index + 1);
			return true;
		}

		public void delete(int index) {
			groupColumns.remove(index);
			fireIntervalRemoved(this, index, index);
		}

		/**
		 * indexOf yields -1 for an absent name, which makes remove throw, so callers test contains
		 * first, as itemStateChanged does.
		 */
		public void deleteElement(String column) {
			int index = groupColumns.indexOf(column);
			groupColumns.remove(index);
			fireIntervalRemoved(this, index, index);
		}

		public void setGroups(Vector<String> groups) {
			groupColumns = new Vector<String>(groups);
		}

		/**
		 * An empty array fires a change over the range 0 to -1.
		 */
		public void setGroups(String[] groups) {
			groupColumns = new Vector<String>(groups.length);
			for (String group : groups) {
				groupColumns.add(group);
			}
			fireContentsChanged(this, 0, groups.length - 1);
		}

		public boolean contains(String column) {
			return groupColumns.contains(column);
		}

		/**
		 * Returns a copy, so callers cannot change the list behind the model.
		 */
		public Vector<String> getGroups() {
			return new Vector<String>(groupColumns);
		}
	}

	// Backing data structures for the Dialog.
	SignatureTableModel outputColumns = new SignatureTableModel();

	SignatureTableModel inputColumns = new SignatureTableModel();

	/**
	 * Mappings shown in the mappings table and returned by getMapping.
	 */
	MappingTableModel<String, String> columnMappings;

	/**
	 * Holds every mapping made through addMapping and is never displayed. It is read to pick the
	 * next free "###" suffix for input columns marked multiple.
	 */
	MappingTableModel<String, String> allTargetMappings;

	private final GroupingModel groupingModel;

	/**
	 * Tells initGUI whether groups were supplied; without them the context entry is added and its
	 * box ticked by default.
	 */
	private boolean groupsSet = false;

	private JButton autoMappingButton;

	private JButton addButton;

	private JButton removeButton;

	private JButton addGroupButton;

	private JButton removeGroupButton;

	private JButton groupUpButton;

	private JButton groupDownButton;

	private JButton add2InputButton;

	private JButton add2OutputButton;

	private JButton removeFromInputButton;

	private JButton removeFromOutputButton;

	private JTable mappingsTable;

	private JList groupingTable;

	private boolean ok = false;

	private JButton okButton;

	private JButton cancelButton;

	private JCheckBox gameColumn;

	protected boolean inputEditable = false;
	protected boolean outputEditable = false;

	protected Vector<DialogCloseListener> listeners = new Vector<DialogCloseListener>();

	// Grid row separating the output/group area from the input/mapping area.
	protected static final int YSPLIT = 10;

	/**
	 * The mappings table is filled from a fresh Hashtable copy, so edits made in the dialog do not
	 * reach the caller's table. Groups, when given, replace the empty group list before the GUI is
	 * built.
	 */
	public SemanticsDialog(IQueryDataOutput outp, IQueryDataInput inp,
			Hashtable<String, String> mappings, boolean completeMatch,
			Vector<String> groups) {
		super();
		m_completeMatch = completeMatch;
		m_out = outp;
		m_in = inp;
		columnMappings = new MappingTableModel<String, String>("Input Column",
				"Output Column");
		if (mappings != null)
			columnMappings.setMappings(new Hashtable<String, String>(mappings));
		allTargetMappings = new MappingTableModel<String, String>(
				"Input Column", "Output Column");
		groupingModel = new GroupingModel();
		if (groups != null) {
			groupingModel.setGroups(groups);
			groupsSet = true;
		}

		initGUI();
	}

	/**
	 * Same as the other constructor, but also seeds allTargetMappings with targetInputMappings,
	 * passed without copying, so suffix numbering continues after mappings made elsewhere.
	 */
	public SemanticsDialog(IQueryDataOutput outp, IQueryDataInput inp,
			Hashtable<String, String> mappings, boolean completeMatch,
			Vector<String> groups, Hashtable<String, String> targetInputMappings) {
		super();
		m_completeMatch = completeMatch;
		m_out = outp;
		m_in = inp;
		columnMappings = new MappingTableModel<String, String>("Input Column",
				"Output Column");
		if (mappings != null)
			columnMappings.setMappings(new Hashtable<String, String>(mappings));
		allTargetMappings = new MappingTableModel<String, String>(
				"Input Column", "Output Column");
		if (targetInputMappings != null)
			allTargetMappings.setMappings(targetInputMappings);

		groupingModel = new GroupingModel();
		if (groups != null) {
			groupingModel.setGroups(groups);
			groupsSet = true;
		}

		initGUI();
	}

	/**
	 * Lays out one grid. Row 0 holds the upper labels; rows 1 to 9 hold the output table, with the
	 * group list in column 2 over rows 1 to 8 and the check box in row 9. Row 10 holds the lower
	 * labels, and rows 11 to 19 hold the input and mapping tables. Column 1 holds the buttons.
	 */
	protected void initGUI() {

		setLayout(new java.awt.BorderLayout());

		JPanel jp = new JPanel();
		jp.setLayout(new java.awt.GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Initially, we set grid position and weight for the element in the
		// first row.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		// The spacing.
		c.insets = new Insets(3, 3, 3, 3);
		// The column labels.
		JLabel l = new JLabel("Output Columns");
		jp.add(l, c);
		c.gridx = 2;
		l = new JLabel("Group Columns");
		jp.add(l, c);
		c.gridy = YSPLIT;
		c.gridx = 0;
		l = new JLabel("Input Columns");
		jp.add(l, c);
		c.gridx = 2;
		l = new JLabel("Column Mappings");
		jp.add(l, c);
		// The column tables.
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = YSPLIT - 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		// The table model must be filled before the JTable reads its columns.
		updateOutputColumns();
		outputTable = new JTable(outputColumns);
		outputTable.setPreferredScrollableViewportSize(new Dimension(150, 100));
		outputTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		outputTable.getSelectionModel().addListSelectionListener(this);
		JScrollPane jsp = new JScrollPane(outputTable);
		// The group list's scroll pane copies the output pane's preferred size so both upper views
		// line up.
		Dimension jspDim = jsp.getPreferredSize();
		jp.add(jsp, c);
		c.gridx = 2;
		c.gridheight = YSPLIT - 2;
		groupingTable = new JList(groupingModel);
		groupingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		groupingTable.getSelectionModel().addListSelectionListener(this);
		groupingTable.setLayoutOrientation(JList.VERTICAL);
		jsp = new JScrollPane(groupingTable);
		jsp.setPreferredSize(jspDim);
		jp.add(jsp, c);
		c.gridy = YSPLIT + 1;
		c.gridx = 0;
		c.gridheight = YSPLIT - 1;
		updateInputColumns();
		inputTable = new JTable(inputColumns);
		inputTable.setPreferredScrollableViewportSize(new Dimension(150, 100));
		inputTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		inputTable.getSelectionModel().addListSelectionListener(this);
		jsp = new JScrollPane(inputTable);
		jp.add(jsp, c);
		c.gridx = 2;
		mappingsTable = new JTable(columnMappings);
		mappingsTable
				.setPreferredScrollableViewportSize(new Dimension(150, 100));
		mappingsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mappingsTable.getSelectionModel().addListSelectionListener(this);
		jsp = new JScrollPane(mappingsTable);
		jp.add(jsp, c);
		// The buttons.
		c.gridx = 1;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		addGroupButton = new JButton("Add");
		addGroupButton.setEnabled(false);
		addGroupButton.setActionCommand("AddGroup");
		addGroupButton.addActionListener(this);
		jp.add(addGroupButton, c);
		c.gridy = 2;
		removeGroupButton = new JButton("Remove");
		removeGroupButton.setEnabled(false);
		removeGroupButton.setActionCommand("RemoveGroup");
		removeGroupButton.addActionListener(this);
		jp.add(removeGroupButton, c);
		c.gridy = 3;
		groupUpButton = new JButton("Up");
		groupUpButton.setEnabled(false);
		groupUpButton.setActionCommand("GroupUp");
		groupUpButton.addActionListener(this);
		jp.add(groupUpButton, c);
		c.gridy = 4;
		groupDownButton = new JButton("Down");
		groupDownButton.setEnabled(false);
		groupDownButton.setActionCommand("GroupDown");
		groupDownButton.addActionListener(this);
		jp.add(groupDownButton, c);

		// Enabled once here from match(); it is not re-evaluated when selections change.
		c.gridy = YSPLIT + 1;
		autoMappingButton = new JButton("Auto Mapping");
		autoMappingButton.setEnabled(match());
		autoMappingButton.setActionCommand("AutoMapping");
		autoMappingButton.addActionListener(this);
		jp.add(autoMappingButton, c);
		c.gridy = YSPLIT + 2;
		addButton = new JButton("Add");
		addButton.setEnabled(false);
		addButton.setActionCommand("AddMapping");
		addButton.addActionListener(this);
		addButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			// A popup trigger with both an output and an input row selected offers to add the
			// mapping after confirmation. This skips the type and necessity test that valueChanged
			// applies to the button.
			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					int outpSel = outputTable.getSelectedRow();
					int inpSel = inputTable.getSelectedRow();
					// Return immediately if no input/output pair is selected.
					if (outpSel < 0 || inpSel < 0) {
						return;
					}

					if (JOptionPane.showConfirmDialog(e.getComponent(),
							"Really add without checks?") == JOptionPane.YES_OPTION) {

						addMapping();
					}

				}
			}

		});
		jp.add(addButton, c);
		c.gridy = YSPLIT + 3;
		removeButton = new JButton("Remove");
		removeButton.setEnabled(false);
		removeButton.setActionCommand("RemoveMapping");
		removeButton.addActionListener(this);
		jp.add(removeButton, c);
		c.gridy = YSPLIT - 1;
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 3, 3, 3);
		// The context entry is added before the check box and its listener exist, so no item event
		// fires for it.
		boolean groupGame;
		if (!groupsSet) {
			groupGame = true;
			groupingModel.addElement(gameString);
		} else {
			groupGame = groupingModel.contains(gameString);
		}
		gameColumn = new JCheckBox("Group by context", groupGame);
		gameColumn.addItemListener(this);
		jp.add(gameColumn, c);
		add(jp, BorderLayout.CENTER);

		// Ok and Cancel.
		jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.LINE_AXIS));
		jp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Push them to the right
		jp.add(Box.createHorizontalGlue());
		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		jp.add(cancelButton);
		jp.add(Box.createRigidArea(new Dimension(10, 0)));
		okButton = new JButton("OK");
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		jp.add(okButton);
		add(jp, BorderLayout.SOUTH);
	}

	/**
	 * Shows or hides the buttons that copy an output signature into the input and remove input
	 * signatures; they sit in column 1 at rows 14 and 15, under the mapping buttons. Repeating the
	 * current state returns early, so buttons are never added or removed twice. When the input
	 * cannot take signatures it throws before changing any state. It relies on initGUI having put
	 * the grid panel in the CENTER of a BorderLayout.
	 */
	public void setEditableInput(boolean enable) {
		if (inputEditable == enable)
			return;
		if (!(m_in instanceof ISettableSignature))
			throw new IllegalArgumentException(
					"Cannot edit input if not editable!");
		BorderLayout bl = (BorderLayout) getLayout();
		JPanel jp = (JPanel) bl.getLayoutComponent(BorderLayout.CENTER);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		inputEditable = enable;
		if (enable) {
			// The buttons are created once and reused on later toggles.
			if (add2InputButton == null) {
				add2InputButton = new JButton("From Output");
				add2InputButton.setActionCommand("AddFromOutput");
				removeFromInputButton = new JButton("Remove Sig");
				removeFromInputButton.setActionCommand("RemoveFromInput");
				add2InputButton.addActionListener(this);
				removeFromInputButton.addActionListener(this);
			}
			c.gridx = 1;
			c.gridy = YSPLIT + 4;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = 0.0;
			jp.add(add2InputButton, c);
			c.gridy = YSPLIT + 5;
			jp.add(removeFromInputButton, c);
		} else {
			jp.remove(add2InputButton);
			jp.remove(removeFromInputButton);
		}
	}

	/**
	 * Mirror of setEditableInput for the output side; its buttons go at rows 5 and 6, under the
	 * group buttons.
	 */
	public void setEditableOutput(boolean enable) {
		if (outputEditable == enable)
			return;
		if (!(m_out instanceof ISettableSignature))
			throw new IllegalArgumentException(
					"Cannot edit output if not editable!");
		BorderLayout bl = (BorderLayout) getLayout();
		JPanel jp = (JPanel) bl.getLayoutComponent(BorderLayout.CENTER);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		outputEditable = enable;
		if (enable) {
			if (add2OutputButton == null) {
				add2OutputButton = new JButton("<b>FromInput</b>");
				add2OutputButton.setActionCommand("AddFromInput");
				removeFromOutputButton = new JButton("remove Sig");
				removeFromOutputButton.setActionCommand("RemoveFromOutput");
				add2OutputButton.addActionListener(this);
				removeFromOutputButton.addActionListener(this);
			}
			c.gridx = 1;
			c.gridy = 5;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = 0.0;
			jp.add(add2OutputButton, c);
			c.gridy = 6;
			jp.add(removeFromOutputButton, c);

		} else {
			jp.remove(add2OutputButton);
			jp.remove(removeFromOutputButton);
		}
	}

	/**
	 * Reloads the output table model from the current output semantics; actionPerformed calls it
	 * again after editing that list.
	 */
	protected void updateOutputColumns() {
		List<Signature> sem = m_out.getOutputSemantics();
		outputColumns.setSignatures(sem);
	}

	protected void updateInputColumns() {
		List<Signature> sem = m_in.getInputSemantics();
		inputColumns.setSignatures(sem);
	}

	public Hashtable<String, String> getMapping() {
		return columnMappings.getMappings();
	}

	public Vector<String> getGroupings() {
		return groupingModel.getGroups();
	}

	/**
	 * True when at least one input and output signature share an ID name, ignoring case, and the
	 * input signature matches the output one under ONSAMEPATH. Example: input "Score" and output
	 * "score" with matching types give true. Empty lists skip the loops and give false.
	 */
	public boolean match() {
		if (inputColumns == null || outputColumns == null)
			return false;
		boolean has_rows = (inputColumns.getRowCount() > 0)
				&& (outputColumns.getRowCount() > 0);
		boolean total_match = false;
		for (int i = 0; i < inputColumns.getRowCount(); i++) {
			for (int j = 0; j < outputColumns.getRowCount(); j++) {

				boolean type_match = inputColumns.getSignature(i).matches(
						outputColumns.getSignature(j),
						Signature.Weakness.ONSAMEPATH);
				String inName = inputColumns.getSignature(i).getIDName();
				String outName = outputColumns.getSignature(j).getIDName();
				if (inName.equalsIgnoreCase(outName) && type_match) {
					total_match = has_rows;
					break;
				}
			}
			if (total_match)
				return total_match;
		}
		return total_match;
	}

	/**
	 * Also called with null from actionPerformed; the event is ignored and all selections are
	 * re-read.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		int outpSel = outputTable.getSelectedRow();
		int inpSel = inputTable.getSelectedRow();
		int mapSel = mappingsTable.getSelectedRow();
		int groupSel = groupingTable.getSelectedIndex();

		// Removal buttons enable if there is a selection.
		boolean removable = mapSel >= 0;
		removeButton.setEnabled(removable);

		// The add-button is enabled if a compatible signature pair is selected.
		boolean addable = (outpSel >= 0
				&& inpSel >= 0
				&& m_out.getOutputSemantics().get(outpSel)
						.matches(m_in.getInputSemantics().get(inpSel),
								Signature.Weakness.ONSAMEPATH) && (m_out
				.getOutputSemantics().get(outpSel).isNecessary() || !m_in
				.getInputSemantics().get(inpSel).isNecessary()));
		addButton.setEnabled(addable);
		// Group buttons are enabled as necessary.
		removeGroupButton.setEnabled(groupSel >= 0);
		groupUpButton.setEnabled(groupSel > 0);
		groupDownButton.setEnabled(groupSel >= 0
				&& groupSel < groupingModel.getSize() - 1);
		// Adding a group needs a selected output column.
		addGroupButton.setEnabled(outpSel >= 0);

	}

	/**
	 * Keeps the group list in step with the check box. The contains tests make echoed events
	 * harmless, for example when RemoveGroup unticks the box.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == gameColumn) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (groupingModel.contains(gameString))
					return;
				groupingModel.addElement(gameString);
			} else {
				if (!groupingModel.contains(gameString))
					return;
				groupingModel.deleteElement(gameString);
			}
		}
	}

	/**
	 * True for equal type names, or when either name is "ANY"; a null typein throws
	 * NullPointerException.
	 */
	public static boolean matchesSQL(String typein, String typeout) {
		if (typein.equals(typeout))
			return true;
		else if (typein.equals("ANY") || typeout.equals("ANY"))
			return true;
		else
			return false;
	}

	/**
	 * Tries every input/output pair and writes those whose names agree, ignoring case, and whose
	 * types match into the displayed mappings only. A multiple input column gets the first "###k"
	 * suffix not yet used in allTargetMappings; with "x###0" and "x###1" present, the name becomes
	 * "x###2". A multiple output column prompts for its real name once per input row, and
	 * cancelling skips that pair.
	 */
	private void autoMapping() {
		for (int i = 0; i < inputColumns.getRowCount(); i++) {
			for (int j = 0; j < outputColumns.getRowCount(); j++) {
				boolean type_match = inputColumns.getSignature(i).matches(
						outputColumns.getSignature(j),
						Signature.Weakness.ONSAMEPATH);
				String inName = inputColumns.getSignature(i).getIDName();
				String outName = outputColumns.getSignature(j).getIDName();
				boolean mandatory = inputColumns.getSignature(i).isNecessary();
				if (inputColumns.getSignature(i).isMultiple()) {
					int k;
					for (k = 0; allTargetMappings.getMappings().containsKey(
							inName + "###" + k); k++)
						;
					inName += "###" + k;
				}
				if (outputColumns.getSignature(j).isMultiple()) {
					outName = JOptionPane
							.showInputDialog(
									this,
									"Input the real outputname for the multiple assigned output column:",
									outName + "###0");
					if (outName == null)
						continue;
				}
				// The comparison uses the input's bare ID name, without the suffix, against the
				// output name, which may be the one the user typed.
				String compIn = inputColumns.getSignature(i).getIDName().toLowerCase();
				String compOut = outName.toLowerCase();
				if ((compIn.equals(compOut) || compOut.equals(compIn))
						&& type_match) {
					columnMappings.map(inName, outName, mandatory);
				}
			}
		}
	}

	/**
	 * Maps the selected input row to the selected output row in both mapping models, using the
	 * input's necessity as the mandatory flag. Suffixes and the prompt work as in autoMapping, and
	 * cancelling the prompt adds nothing. Callers ensure both rows are selected.
	 */
	private void addMapping() {
		int outpSel = outputTable.getSelectedRow();
		int inpSel = inputTable.getSelectedRow();
		boolean mandatory = inputColumns.getSignature(inpSel).isNecessary();
		String inName = inputColumns.getSignature(inpSel).getIDName();
		String outName = outputColumns.getSignature(outpSel).getIDName();
		if (inputColumns.getSignature(inpSel).isMultiple()) {
			int i;
			for (i = 0; allTargetMappings.getMappings().containsKey(
					inName + "###" + i); i++)
				;
			inName += "###" + i;
		}
		if (outputColumns.getSignature(outpSel).isMultiple()) {
			outName = JOptionPane
					.showInputDialog(
							this,
							"Input the real outputname for the multiple assigned output column:",
							outName + "###0");
			if (outName == null)
				return;
		}
		allTargetMappings.map(inName, outName, mandatory);
		columnMappings.map(inName, outName, mandatory);
	}

	/**
	 * Dispatches on the command strings set in initGUI and the setEditable methods. "AutoMapping"
	 * is tested on its own and then passes through the chain without another match.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equals("AutoMapping")) {
			autoMapping();
		}
		if (command.equals("AddMapping")) {
			addMapping();
		} else if (command.equals("RemoveMapping")) {
			columnMappings.unmap(mappingsTable.getSelectedRow());
		} else if (command.equals("AddGroup")) {
			// The button is enabled only while an output row is selected; the column is appended
			// even if it is already in the list.
			int sel = outputTable.getSelectedRow();
			String column = m_out.getOutputSemantics().get(sel).getIDName();
			groupingModel.addElement(column);
			valueChanged(null);
		} else if (command.equals("RemoveGroup")) {
			int sel = groupingTable.getSelectedIndex();
			// The context entry is removed by unticking the check box, whose listener deletes it,
			// so box and list stay consistent.
			if (groupingTable.getSelectedValue().equals(gameString)) {
				gameColumn.setSelected(false);
			} else
				groupingModel.delete(sel);
			valueChanged(null);
		} else if (command.equals("GroupUp")) {
			int sel = groupingTable.getSelectedIndex();
			// The selection follows the moved entry.
			if (groupingModel.moveUp(sel))
				groupingTable.setSelectedIndex(sel - 1);
		} else if (command.equals("GroupDown")) {
			int sel = groupingTable.getSelectedIndex();
			if (groupingModel.moveDown(sel))
				groupingTable.setSelectedIndex(sel + 1);
		} else if (command.equals("AddFromOutput")) {
			// Appends the selected output signature to the input signatures, writes the list back
			// through ISettableSignature and reloads the input table. With no selection nothing
			// happens.
			int sel = outputTable.getSelectedRow();
			if (sel < 0)
				return;
			List<Signature> sig = m_in.getInputSemantics();
			sig.add(outputColumns.getSignature(sel));
			((ISettableSignature) m_in).setSignature(sig);
			updateInputColumns();
		} else if (command.equals("RemoveFromInput")) {
			int sel = inputTable.getSelectedRow();
			if (sel < 0)
				return;
			List<Signature> sig = m_in.getInputSemantics();
			sig.remove(sel);
			((ISettableSignature) m_in).setSignature(sig);
			updateInputColumns();

		} else if (command.equals("AddFromInput")) {
			int sel = inputTable.getSelectedRow();
			if (sel < 0)
				return;
			List<Signature> sig = m_out.getOutputSemantics();
			sig.add(inputColumns.getSignature(sel));
			((ISettableSignature) m_out).setSignature(sig);
			updateOutputColumns();
		} else if (command.equals("RemoveFromOutput")) {
			int sel = outputTable.getSelectedRow();
			if (sel < 0)
				return;
			List<Signature> sig = m_out.getOutputSemantics();
			sig.remove(sel);
			((ISettableSignature) m_out).setSignature(sig);
			updateOutputColumns();
		} else if (command.equals("Cancel")) {
			ok = false;
			fireDialogCloseEvent(false);
		} else if (command.equals("OK")) {
			ok = true;
			fireDialogCloseEvent(true);
		}
	}

	int i = 0;

	/**
	 * @return true if the dialog was acknowledged.
	 */
	public boolean isOK() {
		// Stays false if the window is closed by any route other than OK.
		return ok;
	}

	/**
	 * Shows a dialog for the two query structures.
	 * 
	 * @param out
	 *            the output query structure.
	 * @param in
	 *            the input query structure.
	 * @return The SemanticsDialog built for the parameters if the dialog was
	 *         acknowledged, null otherwise.
	 */
	public static SemanticsDialog showDialog(IQueryDataOutput out,
			IQueryDataInput in, boolean mustMatch) {
		// setVisible(true) on the modal dialog blocks until a close listener hides it, after which
		// isOK decides the result. Closing the window frame leaves ok false and yields null.
		// mustMatch becomes the completeMatch flag, and no mappings or groups are passed, so the
		// context group is added by default.
		JDialog dlg = new JDialog();
		dlg.setModal(true);
		dlg.setTitle("Signature Mapping Dialog");
		final SemanticsDialog sd = new SemanticsDialog(out, in, null, mustMatch,
				null);
		sd.addDialogCloseListener(new DialogCloseListener() {

			@Override
			public void cancel(Component source) {
				dlg.setVisible(false);

			}

			@Override
			public void ok(Component source) {
				dlg.setVisible(false);
			}

		});
		dlg.setContentPane(sd);
		dlg.pack();

		dlg.setVisible(true);
		if (sd.isOK())
			return sd;
		else
			return null;
	}

	public void addDialogCloseListener(DialogCloseListener dcl) {
		listeners.add(dcl);
	}

	public void removeDialogCloseListener(DialogCloseListener dcl) {
		listeners.remove(dcl);
	}

	/**
	 * Notifies the listeners in registration order, calling ok or cancel on each with this panel
	 * as the source.
	 */
	protected void fireDialogCloseEvent(boolean ok) {
		for (final DialogCloseListener dcl : listeners) {
			if (ok) {
				dcl.ok(this);
			} else {
				dcl.cancel(this);
			}
		}
	}

}
