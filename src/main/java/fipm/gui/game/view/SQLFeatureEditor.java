/*
 * Provides an internal frame in which the user writes an SQL query feature, runs it against the
 * results currently selected in the owning container, and stores it by name. Typing in the
 * statement marks the window dirty and disables Save. A successful execute enables Save again,
 * unless the text changed while a background run was still going. The database combo box and the
 * table list ask the Queryengine for table and column names, from either the selected game's
 * database or the primary database in the settings. The host and database fields are shared by the
 * table and column lookups, and the input signature table feeds both execution and saving.
 */
package fipm.gui.game.view;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.IQueryFeature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.data.game.ContextFactory;
import de.tum.in.fipm.base.data.game.GameDataException;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.SingleVisualisation;
import fipm.data.db.base.DBFeatureIO;
import fipm.data.queryfeatures.SQLFeature;
import fipm.gui.InteractiveFeature;
import fipm.gui.featureGraph.SemanticsDialog;
import fipm.gui.featureGraph.SemanticsEditor;
import fipm.gui.util.SignatureTableModel;
import fipm.util.FIPMThread;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SQLFeatureEditor extends GameInternalFrame implements ActionListener, ListSelectionListener {
	// variables
	private static final long serialVersionUID = 6410088080410206182L;
	private Vector<String> tables;
	/**
	 * Container that supplies the selected results and games, and that receives each computed
	 * result.
	 */
	protected ContextContainer owner;

	// UI components
	private JList table_list;
	private JList col_list;
	private final String selected_table;
	private JTextArea statement;
	private JButton saveButton;
	private JButton editSignatureButton;
	private JButton addSignatureButton;
	/**
	 * Holds the input signatures edited through the table and its two buttons; it is read both
	 * when executing and when saving.
	 */
	private SignatureTableModel inputSignature;
	/**
	 * Set when the statement changes while aktThread is alive, so that the finishing run leaves
	 * Save disabled; it is cleared at the start of each execute.
	 */
	private boolean isEditedWhileRunning = false;

	/**
	 * Result of the most recent execute, or null when the calculation returned null; saveFeature
	 * takes its output semantics.
	 */
	protected QueryResult lastResult;
	/**
	 * Feature last loaded through setFeature or last saved; its name is offered as the default in
	 * the save prompt.
	 */
	protected SQLFeature m_feature;


	// threads
	protected FIPMThread aktThread = null;

	/**
	 * 0 for the game database and 1 for the main database, matching the combo box index; choosing
	 * the current entry again does not reload the tables.
	 */
	protected int m_selectedDatabase = 0;
	/**
	 * Host and database last resolved by updateGameTables or updateMainTables; valueChanged uses
	 * them to fetch column names, so they must belong to the tables currently listed.
	 */
	protected String m_selectedHost;
	protected String m_selectedDB;

	public SQLFeatureEditor(ContextContainer owner) {
		super("SQL feature editor");
		this.owner = owner;
		selected_table = "";
		try {
			// Any exception while building the UI is printed, and the frame is kept as far as it
			// was built.
			jbinit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays out a GridBagLayout: the query text spans rows 1 to 4 of columns 0 and 1, with Execute,
	 * Clear and Save in column 2; the database selector sits on row 5, the table and column lists
	 * on rows 6 and 7, and the signature table on rows 9 to 11 with Edit and Add beside it. One
	 * constraints object is reused, so any value not reassigned carries over from the previous
	 * component.
	 */
	private void jbinit() {
		// create layout
		GridBagLayout gbl = new GridBagLayout();
		getContentPane().setLayout(gbl);
		setResizable(true);
		setMaximizable(true);
		setIconifiable(true);
		setClosable(true);

		// add content to the layout
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(1, 1, 1, 1);

		// create sql statement and buttons
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		JLabel label = new JLabel("Query Text");
		getContentPane().add(label, c);
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 4;
		c.weightx = 1;
		c.weighty = 1;
		statement = new JTextArea(8,16);
		// Insertions and removals, including those made by setStatement and Clear, call edited.
		statement.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {}			
			public void insertUpdate(DocumentEvent e) { edited(); }
			public void removeUpdate(DocumentEvent e) {	edited(); }
		});
		JScrollPane jsp = new JScrollPane(statement);
		getContentPane().add(jsp, c);
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		JButton button = new JButton("Execute");
		button.addActionListener(this);
		getContentPane().add(button, c);
		c.gridx = 2;
		c.gridy = 2;
		button = new JButton("Clear");
		button.addActionListener(this);
		getContentPane().add(button, c);
		c.gridx = 2;
		c.gridy = 3;
		saveButton = new JButton("Save");
		// Save stays disabled until an execute produces a non-null result.
		saveButton.setEnabled(false);
		saveButton.addActionListener(this);
		getContentPane().add(saveButton, c);
		
		// ComboBox for selecting the DB
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		label = new JLabel("Database information for ");
		getContentPane().add(label, c);

		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		JComboBox cb = new JComboBox(new String[] {"Game database", "Main database"});
		cb.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				JComboBox cb = (JComboBox)ae.getSource();
				if (m_selectedDatabase == cb.getSelectedIndex()) {
					return;
				}
				switch (cb.getSelectedIndex()) {
				case 0:
					m_selectedDatabase = 0;
					updateGameTables();
					break;
				case 1:
					m_selectedDatabase = 1;
					updateMainTables();
					break;
				}

			}
		});
		getContentPane().add(cb, c);

		// create table headers
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		label = new JLabel("Tables");
		getContentPane().add(label, c);
		c.gridx = 0;
		c.gridy = 7;
		c.weightx = 1;
		c.weighty = 0;

		// create list of möglichen tables
		table_list = new JList();
		table_list.setModel(new DefaultListModel());
		table_list.setVisibleRowCount(5);
		table_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Fills the table list from the game database before the selection listener is attached,
		// which matches the combo box's initial index 0.
		updateGameTables();
		table_list.addListSelectionListener(this);
		jsp = new JScrollPane(table_list);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		getContentPane().add(jsp, c);
		c.gridx = 1;
		c.gridy = 6;
		c.weightx = 1;
		c.weighty = 0;
		label = new JLabel("Columns");
		getContentPane().add(label, c);
		c.gridx = 1;
		c.gridy = 7;
		c.weightx = 1;
		c.weighty = 0;

		// create list of möglichen cols
		col_list = new JList();
		col_list.setModel(new DefaultListModel());
		col_list.setVisibleRowCount(5);
		col_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jsp = new JScrollPane(col_list);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		getContentPane().add(jsp, c);
		
		c.gridx = 0;
		c.gridy = 8;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = 0;
		getContentPane().add(new JLabel("Input Signature"), c);
		c.gridx = 0;
		c.gridy = 9;
		c.gridwidth = 2;
		c.gridheight = 3;
		c.weightx = 1;
		c.weighty = 0;

		inputSignature = new SignatureTableModel();
		
		JTable signatureTable = new JTable(inputSignature);
		// The table is added without a scroll pane, so Swing shows no column header for it.
		getContentPane().add(signatureTable, c);
		c.gridx = 2;
		c.gridy = 9;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		editSignatureButton = new JButton("Edit...");
		editSignatureButton.addActionListener(this);
		getContentPane().add(editSignatureButton, c);
		c.gridx = 2;
		c.gridy = 10;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		addSignatureButton = new JButton("Add sel.");
		addSignatureButton.addActionListener(this);
		getContentPane().add(addSignatureButton, c);
		
		// The packed size becomes both the minimum and the preferred size, so the frame cannot
		// shrink below its first layout.
		pack();
		setMinimumSize(getSize());
		setPreferredSize(getSize());

	}

	/**
	 * Runs on every edit of the text: it disables Save, marks the window dirty and records edits
	 * made during a running thread.
	 */
	private void edited() {
		saveButton.setEnabled(false);
		setDirty(true);
		if(aktThread != null && aktThread.isAlive()) isEditedWhileRunning = true; 
	}


	//Execute
	protected void execute(){
		// Builds a temporary SQLFeature from the current text and signatures, then opens a
		// semantics dialog for each selected result. With two selected results the dialog opens
		// twice, and each mapping is upgraded with its result index, 0 or 1, before being merged.
		QueryResult[] inputResults = owner.getSelectedResults();
		Vector<Signature> sig = inputSignature.getSignatures();
		
		SQLFeature sf = new SQLFeature(statement.getText(), sig, null);
		HashMap<String,int[]> mapping = new HashMap<String,int[]>();
		Vector[] groups = new Vector[inputResults.length];
		for(int i=0;i<inputResults.length;i++){
			QueryResult qr = inputResults[i];
			SemanticsDialog sd = SemanticsDialog.showDialog(qr, sf, false);
			// Cancelling any dialog stops the whole execute before the query runs.
			if(sd == null)
				return;
			Hashtable<String,String> mappings = sd.getMapping();
			mapping.putAll(SingleVisualisation.upgradeMapping(mappings, qr, i));
			groups[i] = sd.getGroupings();
		}
		// The groupings from every dialog are combined into one group array for calculateFeature.
		int[][] group = QueryFeature.combineGroups(groups, inputResults);
		
		String name = getName() == null
		? "SQLFeatureEditor: <unknown>"
				: "SQLFeatureEditor: " + getName();
		
		// Reset before the start, so that only edits made during this run keep Save disabled.
		isEditedWhileRunning = false;
		// When the current thread is not in a thread group named FIPM, the calculation runs on a
		// new FIPMThread; otherwise it runs inline.
		if (!Thread.currentThread().getThreadGroup().getName().equals("FIPM"))
		{
			// Arguments go through the thread's parameter array in this order: feature, mapping,
			// groups, inputs, owner; run casts them back by the same indices.
			FIPMThread ft = new FIPMThread(new Object[] {sf, mapping, group, inputResults, owner}, name, name)
			{
				@Override
				public void run()
				{
					IQueryFeature feature = new InteractiveFeature( 
							(IQueryFeature) parameter[0]);
					// NOTE: calculateFeature _can_ return null
					lastResult = feature.calculateFeature((HashMap) parameter[1],
							(int[][]) parameter[2],
							(QueryResult[]) parameter[3]);
					// A non-null result is handed to the owner; a null result leaves Save
					// disabled.
					if (lastResult != null)
					{
						((ContextContainer)parameter[4]).addResult(lastResult);
						
						// Button will be deactivated if during this option
						// the statement or signatures will be edited
						if (!isEditedWhileRunning)
							saveButton.setEnabled(true);
					} else
						saveButton.setEnabled(false);
				}
			};
			// Kept so that edited can tell whether a run is still in progress.
			aktThread = ft;
			ft.start();
		} else
		{
			// Same steps as the thread body, done synchronously on the current thread.
			lastResult = new InteractiveFeature(sf).calculateFeature(mapping, group, inputResults);
			if (lastResult != null)
			{
				owner.addResult(lastResult);
				
				// Button will be deactivated if during this option
				// the statement or signatures will be edited
				if (!isEditedWhileRunning)
					saveButton.setEnabled(true);
			} else
				saveButton.setEnabled(false);
		}

	}

	/**
	 * Execute, Clear and Save are told apart by their action command, and the two signature
	 * buttons by the event source.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		if(actionEvent.getActionCommand().compareTo("Execute") == 0) execute();
		else if(actionEvent.getActionCommand().compareTo("Clear") == 0){
			// Asks for confirmation only when the window is dirty. Clearing the text fires edited,
			// so dirty is reset afterwards.
			if(!isDirty() || JOptionPane.showConfirmDialog(this, "Really discard changes?", "Clear Window", JOptionPane.YES_NO_OPTION)
					== JOptionPane.YES_OPTION){
				statement.setText("");
				setDirty(false);
			}
		}else if (actionEvent.getActionCommand().equals("Save")){
			// The error dialog appears whenever saveFeature returns false, and that includes
			// cancelling the name prompt or declining to overwrite.
			if(!saveFeature())
				JOptionPane.showMessageDialog((Component)owner, 
						"Could not save Feature. See stderr for more information!", 
						"Saving feature unsuccessful", 
						JOptionPane.ERROR_MESSAGE);
		}
		else if (actionEvent.getSource() == editSignatureButton) {
			List<Signature> newSignatures =
				SemanticsEditor.showDialog(inputSignature.getSignatures());
			// A null from the editor means cancel, and the current signatures stay.
			if (newSignatures != null) {

				inputSignature.setSignatures(newSignatures);
			
			}
		} 
		else if (actionEvent.getSource() == addSignatureButton) {
			// Appends the semantics of every selected result to the current signatures; duplicates
			// are not filtered out.
			Vector<Signature> newSignatures = this.inputSignature.getSignatures();
			QueryResult[] results = this.owner.getSelectedResults();
			for (QueryResult qr : results)
				newSignatures.addAll(qr.getSemantics());

			inputSignature.setSignatures(newSignatures);
		}
	}

	/**
	 * Reads the primary host and database from the standard settings, then reloads the table list.
	 */
	public void updateMainTables() {
		m_selectedHost = (String)Settings.getStd().get("primary_host");
		m_selectedDB = (String)Settings.getStd().get("primary_database");

		updateTables(m_selectedHost, m_selectedDB);
	}

	/**
	 * Uses the first selected game, or else the first game that ContextFactory can read. If there
	 * is neither, the host, the database and the table list stay unchanged.
	 */
	public void updateGameTables() {

		ContextData myGame = null;
		
		// legt erst einmal spiel fest
		if(owner.getSelectedGames().length > 0)
			myGame = owner.getSelectedGames()[0];
		// falls das nicht klappt, gibt es vielleicht noch spiele in der aktuellen db
		if(myGame == null)
			try {
				Iterator iterator = ContextFactory.readAllGames(ContextFactory.getAllGameNames()).iterator();
				while (myGame == null && iterator.hasNext())
					myGame = (ContextData) iterator.next();
			} catch (GameDataException e) {
				e.printStackTrace();
			}
			if (myGame == null)
				return;
			
			// Host and database come from the game's parameters named host and db.
			m_selectedHost = (String) myGame.getParameter("host");
			m_selectedDB = (String) myGame.getParameter("db");
			
			updateTables(m_selectedHost, m_selectedDB);
	}

	/**
	 * Replaces the whole table list with the tables returned for the given host and database.
	 */
	public void updateTables(String host, String database) {

		Vector<String> tables = Queryengine.getInstance().getTables(host, database);
		((DefaultListModel)table_list.getModel()).removeAllElements();
		for(int i=0;i<tables.size();i++){
			((DefaultListModel)table_list.getModel()).addElement(tables.get(i));
		}		
	}

	/**
	 * Reloads the column list for the selected table, using the stored host and database.
	 */
	public void valueChanged(ListSelectionEvent e) {
		String table = (String)table_list.getSelectedValue();
		Vector<String> v = Queryengine.getInstance().getColNames(m_selectedHost, m_selectedDB, table);
		((DefaultListModel)col_list.getModel()).removeAllElements();
		for(int i=0;i<v.size();i++){
			((DefaultListModel)col_list.getModel()).addElement(v.get(i));
		}		
	}

	/**
	 * Setting the text fires edited, which marks the window dirty, so dirty is cleared afterwards;
	 * Save stays disabled.
	 */
	public void setStatement(String s){
		statement.setText(s);
		setDirty(false);
	}

	/**
	 * Loads a stored feature's statements and input semantics; it must be executed again before it
	 * can be saved.
	 */
	public void setFeature(SQLFeature f){
		m_feature = f;
		setStatement(f.getStatements());
		inputSignature.setSignatures(f.getInputSemantics());
	}

	/**
	 * Prompts for a name, filled in with the loaded feature's name, and builds a new SQLFeature
	 * from the current text, the signatures and lastResult's output semantics. It then stores that
	 * feature through DBFeatureIO.
	 */
	private synchronized boolean saveFeature(){
		String name = null;
		if(m_feature != null)
			name = m_feature.getName();
		name = (String) JOptionPane.showInputDialog((Component)owner, 
				"Input a name for the feature:", 
				"Save SQL feature", 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				null, 
				name);
		// Cancelling the prompt returns false and creates no feature.
		if(name == null) return false;
		m_feature = new SQLFeature(statement.getText(),inputSignature.getSignatures(), lastResult.getOutputSemantics());
		m_feature.setName(name);
		// Holding the DBFeatureIO class lock makes the check for an existing name and the save one
		// step, for any code that locks the same class.
		synchronized(DBFeatureIO.class){
			// An existing name is overwritten only after the user confirms.
			if(!DBFeatureIO.getInstance().getFeatureNames().contains(name) || 
					JOptionPane.showConfirmDialog((Component)owner, 
							"The Feature already exists. Do you want to override it?", 
							"Save Feature", 
							JOptionPane.YES_NO_OPTION)
								== JOptionPane.YES_OPTION){
				return DBFeatureIO.getInstance().save(name, m_feature);
				
			}else return false;
		}
	}
}
