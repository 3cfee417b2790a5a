/*
 * Provides an internal frame for writing a Prolog premise and query, running them against the
 * games selected in the owning container, and saving them with the result's column layout to the
 * savedqueries and query_columns tables. Execute runs the query on a background FIPMThread, hands
 * a non-null result to the owner and enables Save. Any later edit to either text area disables
 * Save again and marks the frame dirty. Clear and setStatement ask before discarding dirty text. A
 * module list filled from SWIPrologInterface drives the predicate list beside it, which is
 * reloaded on every selection change.
 */
package fipm.gui.SWIProlog;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.db.DBConstants;
import fipm.gui.game.view.GameInternalFrame;
import fipm.util.FIPMThread;
import fipm.xProlog.SWIPrologInterface;
import fipm.xProlog.SWIPrologQuery;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.python.util.PythonInterpreter;

public class SWIPrologEditor extends GameInternalFrame implements ActionListener, ListSelectionListener, DBConstants {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Container that supplies the selected games for Execute, receives each non-null result and is
	 * notified through updateQueries after a save.
	 */
	private final ContextContainer m_owner;
	
	private JList module_list;
	private JList pred_list;
	
	private final String selected_module;
	
	private JTextArea queryStatement;
	private JTextArea premise;
	
	private JButton saveButton;
	
	/**
	 * Result of the most recent Execute, assigned even when it is null; saveQuery reads its column
	 * names and signatures, which is why Save is only enabled after a non-null result.
	 */
	private QueryResult m_lastResult;
	/**
	 * Query last passed to setQuery; it is replaced even when the user declines and the texts stay
	 * unchanged.
	 */
	private SWIPrologQuery m_query;
	private PythonInterpreter m_pi;
	
	private final int m_selectedDatabase = 0;
	private String m_selectedHost;
	private String m_selectedDB;
	
	private static final int Y0 = 5;

	/**
	 * Builds the frame with an empty module selection; an exception from jbinit is printed, and
	 * the frame keeps whatever components were built before it.
	 */
	public SWIPrologEditor(ContextContainer owner) {
		super("Prolog editor");
		
		m_owner = owner;
		
		selected_module = "";

		try {
			jbinit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lays out three grid columns: premise (rows 1-4) and query text (rows 6-9) span columns 0-1,
	 * the Execute, Clear and Save buttons sit in column 2 rows 1-3, and the module and predicate
	 * lists share row 12 below their labels.
	 */
	private void jbinit() {
		Font f = new Font("Courier", Font.PLAIN, 12);
		
		GridBagLayout gbl = new GridBagLayout();
		Container cp = getContentPane();	
		getContentPane().setLayout(gbl);
		
		setResizable(true);
		setMaximizable(true);
		setIconifiable(true);
		setClosable(true);
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(1,1,1,1);
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0.0;
		JLabel label = new JLabel("Premise");
		cp.add(label,c);
		
		c.gridy++;
		c.gridheight = 4;
		c.weighty = 1.0;
		
		premise = new JTextArea(8,16);
		premise.setFont(f);
		// Every insertion or removal, including those caused by setText, disables Save and marks
		// the frame dirty, so Save stays available only while the texts are unedited since the
		// last successful Execute; saveButton is created further down but before any text can
		// change.
		premise.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				// ignore attribute changes
			}

			public void insertUpdate(DocumentEvent e) {
				saveButton.setEnabled(false);
				setDirty(true);
			}

			public void removeUpdate(DocumentEvent e) {
				saveButton.setEnabled(false);
				setDirty(true);
			}			
		});
		JScrollPane jsp = new JScrollPane(premise);
		getContentPane().add(jsp,c);
		
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1.;
		c.weighty = 0.0;
		
		label = new JLabel("Query Text");		
		getContentPane().add(label,c);
		
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		c.gridheight = 4;
		c.weightx = 1.;
		c.weighty = 1.0;
		
		queryStatement = new JTextArea(8,16);
		queryStatement.setFont(f);
		queryStatement.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				// ignore attribute changes
			}

			public void insertUpdate(DocumentEvent e) {
				saveButton.setEnabled(false);
				setDirty(true);
			}

			public void removeUpdate(DocumentEvent e) {
				saveButton.setEnabled(false);
				setDirty(true);
			}			
		});	
		jsp = new JScrollPane(queryStatement);			
		getContentPane().add(jsp,c);		
	
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.;
		c.weighty = 0.;
		
		JButton button = new JButton("Execute");
		button.addActionListener(this);
		getContentPane().add(button,c);
		
		c.gridx = 2;
		c.gridy = 2;
		
		button = new JButton("Clear");
		button.addActionListener(this);
		getContentPane().add(button,c);
		
		c.gridx = 2;
		c.gridy = 3;		
		
		saveButton = new JButton("Save");
		// Starts disabled because there is no result to save until Execute succeeds.
		saveButton.setEnabled(false);
		saveButton.addActionListener(this);
		getContentPane().add(saveButton,c);	
		
		c.gridx = 0;
		c.gridy = 10;
		c.gridwidth = 1;
		c.weightx = 1.;
		c.weighty = 0.0;

		label = new JLabel("Script informations:");		
		getContentPane().add(label,c);		
		
		c.gridx = 0;
		c.gridy = 11;
		
		c.gridwidth = 1;
		c.weightx = 1.;
		c.weighty = 0.0;
		
		label = new JLabel("Modules");
		getContentPane().add(label,c);	
		
		c.gridx = 0;
		c.gridy = 12;
		
		c.weightx = 1.;
		c.weighty = 0.0;			
		
		module_list = new JList();
		module_list.setModel(new DefaultListModel());
		module_list.setVisibleRowCount(5);
		module_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Must follow the setModel call above, since updateClasses casts the list model to
		// DefaultListModel.
		updateClasses();	
		module_list.addListSelectionListener(this);
		
		jsp = new JScrollPane(module_list);	
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(jsp,c);			

		c.gridx = 1;
		c.gridy = 11;
		c.weightx = 1.;
		c.weighty = 0.0;
		label = new JLabel("Predicates");
		getContentPane().add(label,c);
		
		c.gridx = 1;
		c.gridy = 12;
		c.weightx = 1.;
		c.weighty = 0.0;			
		
		pred_list = new JList();
		pred_list.setModel(new DefaultListModel());
		pred_list.setVisibleRowCount(5);
		// Several predicates may be selected at once, while the module list allows only one.
		pred_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jsp = new JScrollPane(pred_list);	
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);		
		getContentPane().add(jsp,c);	
		
		// Records the packed size as both the minimum and the preferred size of the frame.
		pack();
		setMinimumSize(getSize());
		setPreferredSize(getSize());
	}
	
	/**
	 * Dispatches on the action command, which for these buttons defaults to their label text.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		if(actionEvent.getActionCommand().compareTo("Execute") == 0) {						
			// Both texts are read here on the event thread and handed to the worker in the
			// parameter array, so edits made after the click do not change the running query.
			FIPMThread fs = new FIPMThread(new Object[]{premise.getText(), queryStatement.getText()}, "ExecProlog", "Executes Prolog-Statement") 
			{
				public void run() {				
					try {
						// The query is built from the premise and query text, with the other
						// arguments null, and executed over the games currently selected in the
						// owner.
						QueryResult result = 
							new SWIPrologQuery(null, (String)parameter[0], (String)parameter[1], null, null).execute(m_owner.getSelectedGames());
						m_lastResult = result;
						if (result != null) {
							m_owner.addResult(result);
							saveButton.setEnabled(true); // if an error occurred, the save button stays disabled
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Failures are printed and shown in a dialog; m_lastResult and the Save
						// button keep their previous state.
						JOptionPane.showMessageDialog(SWIPrologEditor.this, e.toString());
					}
				}
			};
			fs.start();						
		}
		else if(actionEvent.getActionCommand().compareTo("Clear") == 0) {
			// reset text areas (ask first if unsaved changes made)
			if (!isDirty() || discarding()) {
				// setText fires the document listeners, which set dirty again, so the flag is
				// cleared only after both areas are emptied.
				queryStatement.setText("");
				premise.setText("");
				setDirty(false);
			}
		}
		else if(actionEvent.getActionCommand().compareTo("Save") == 0) {
			
			saveQuery();
		}
	}

	/**
	 * Replaces the module list with the modules reported by SWIPrologInterface; if that call
	 * throws, the old entries stay.
	 */
	public void updateClasses() {
		Vector<String> modules;
		try {
			modules = SWIPrologInterface.getPrologModules();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// OK, got the modules, better fill the list then ...
		((DefaultListModel)module_list.getModel()).removeAllElements();
		for(String module : modules)
			((DefaultListModel)module_list.getModel()).addElement(module);
	}
	
	/**
	 * Runs on every change of the module selection and reloads the predicate list for the selected
	 * module; getSelectedValue gives null when nothing is selected. If the lookup throws, the
	 * previous predicates stay listed.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Get the name of the selected module
		String module = (String) module_list.getSelectedValue();
		
		// Get all Predicates from the module
		Vector<String> preds;
		try {
			preds = SWIPrologInterface.getPrologModulePredicates(module);
		} catch (Exception exc) {
			exc.printStackTrace();
			return;
		}
		
		// OK, got the predicates, better fill the predicate list then ...
		((DefaultListModel)pred_list.getModel()).removeAllElements();
		for(String pred : preds) 
			((DefaultListModel)pred_list.getModel()).addElement(pred);
	}

	// displays a user dialog to discard unsaved changes
	// returns false unless the user confirmed discarding
	private boolean discarding() {
		// YES_OPTION and OK_OPTION share the same value, so only a Yes answer confirms; No, Cancel
		// or closing the dialog keeps the text.
		int ret = JOptionPane.showConfirmDialog(this,"Do you want to discard changes?");
		if (ret!=JOptionPane.OK_OPTION) return false;
		return true;
	}
	
	public void setStatement(String query, String premise, boolean ask) {
		// if the current statements differ from the new statements and ask prompt the user
		if (ask && isDirty() && !discarding()) return;

		// clear dirty flag and change statements
		queryStatement.setText(query);
		this.premise.setText(premise);
		// Cleared after setText, whose document events would otherwise leave the frame dirty.
		setDirty(false);
	}
	
	public void setQuery(SWIPrologQuery q, boolean ask) {
		// if the current statements differ from the new statements and ask prompt the user
		
		m_query = q;
		
		// m_query is assigned before the dirty check in setStatement, so it changes even when the
		// texts do not.
		setStatement(q.getQuery(), q.getPremise(), ask);
	}
	
	/**
	 * Saves the current premise and query under a name the user enters, using the engine, host and
	 * database from the standard settings. Cancelling the name or description dialog saves
	 * nothing; an existing name is overwritten only after confirmation, by deleting its rows from
	 * both tables before inserting.
	 */
	private void saveQuery() {	

		// The NUL character separates premise from query in the single statements column, so
		// premise p(a). and query p(X) are stored as p(a). then NUL then p(X), before escaping.
		final String sep = "\0";
		// build statement string:
        String statements = premise.getText() + sep + queryStatement.getText();
		
        String name = JOptionPane.showInternalInputDialog(this,"Query name:");
        
        if(name != null)
        {
	        // quotify ' and \ characters
	        name = escapeSqlString(name);
	        Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");	
	        String host = Settings.getStd().get("primary_host").toString();
			String database = Settings.getStd().get("primary_database").toString();
	        
	        // Looks up an earlier description for this name to prefill the description dialog;
	        // with no row the dialog starts empty.
	        Vector<Vector<String>> v = dbengine.query_v(host,database,
	        		"SELECT description FROM savedqueries WHERE Name = '"+name+"'");
	
	        String desc = (v==null || v.size()<=0? "" : v.get(0).get(0));
			desc = (String)JOptionPane.showInternalInputDialog(this,"Query description:","Input Query description",
									JOptionPane.QUESTION_MESSAGE,null,null,desc);
			
			if(desc==null) return;
			
			// Any row for the name means this save replaces an earlier query.
			Vector<Vector<String>> q = dbengine.query_v(host,database,
				"SELECT * FROM savedqueries WHERE Name = '"+name+"'");
			
			if(q != null && !q.isEmpty())
			{
				if(JOptionPane.showConfirmDialog(this,"Overwrite existing query?") != JOptionPane.OK_OPTION)
				{
					JOptionPane.showMessageDialog(this,"Query not saved. Aborted by user.");
					return;
				}
				
				// remove query from savedqueries table
				dbengine.update(host,database,"DELETE FROM savedqueries WHERE Name = '"+name+"'");
	
				// remove column information from query_columns table
				dbengine.update(host,database,"DELETE FROM query_columns WHERE query = '"+name+"'");			
			}
			
			// add views to savedqueries table
			statements = escapeSqlString(statements);		// quotify ' and \ characters
			desc = escapeSqlString(desc);
	        // The type is always written as 'q' for queries saved from this editor.
	        dbengine.update(host,database,"INSERT INTO savedqueries (name, statements, description, type) VALUES('"+name+"','"+statements+"','"+desc+"','q')");
	
	        // add columns to query_columns table
	        StringBuffer sb;
	        // Column metadata comes from the last executed result, not from the texts being saved.
	        int colCount = m_lastResult.getColumnCount();
	        if (colCount>0) {
	        	// Builds one multi-row INSERT with a tuple per column, e.g. for two columns VALUES
	        	// ('n','a','s','o'),('n','b','s','o'); the loop leaves a comma after the last
	        	// tuple, which deleteCharAt removes. With zero columns no statement is sent.
	        	sb = new StringBuffer("INSERT INTO query_columns VALUES ");
	        	for (int i=0; i<colCount; i++) {
	        		Signature sig = m_lastResult.getColumnSig(i);
	        		// Column name, SQL type and OWL type go through String.valueOf, so a null
	        		// becomes the text null, and each is then escaped.
	        		sb.append("('"+name+"','"+escapeSqlString(String.valueOf(m_lastResult.getTypedColumnName(i)))+"','"
	        				+escapeSqlString(String.valueOf(sig.getSQLType()))+"','"
	        				+escapeSqlString(String.valueOf(sig.getOWLType()))+"'),");
	        	}
	        	sb.deleteCharAt(sb.length()-1);
	        	dbengine.update(host,database,sb.toString());
	        }
	        
	        // The owner is notified first; dirty is then cleared because the texts now match what
	        // was stored.
	        m_owner.updateQueries();
	        setDirty(false);
        }
        
	}

	// escapes backslashes and single quotes for use inside a quoted SQL string literal
	private static String escapeSqlString(String s) {
		// Backslashes must be doubled before quotes are escaped, otherwise the backslash added for
		// each quote would be doubled too: it's becomes it\'s and a\b becomes a\\b.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	
}
