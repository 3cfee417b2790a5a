/*
 * Provides a Swing internal frame where the user types SQL, runs it against the games selected in
 * the owning container, and browses table and column names of the game, main or cache database.
 * Execute either runs the query inline, when the calling thread belongs to the "FIPM" thread
 * group, or on a new FIPMThread; each non-null result goes to owner.addResult. The inherited dirty
 * flag, the edited-while-running flag and the thread reference together decide whether Save is
 * enabled. Save needs an earlier result, because its dialog takes the last result's semantics. The
 * combo box and table list reload names through dbengine, using the host and database stored by
 * the last table update.
 */
package fipm.gui.game.view;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.game.ContextFactory;
import de.tum.in.fipm.base.data.game.GameDataException;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.database.SQLQuery;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.models.util.GameData;
import de.tum.in.fipm.base.util.Settings;

import fipm.gui.InteractiveQuery;
import fipm.gui.game.QuerySaveDialog;
import fipm.util.FIPMThread;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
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

public class DBview extends GameInternalFrame implements ActionListener,
ListSelectionListener {
	private static final long serialVersionUID = 6410088080410206182L;
	private Vector tables;
    private Queryengine dbengine;
    private ContextContainer owner;
    private JList table_list;
    private JList col_list;
    private String selected_table;
    private Vector selected_col;
    private JTextArea statement;
    private JButton saveButton;
	/**
	 * Holds the most recent query outcome, which may be null after a failed run; saveQuery passes
	 * its semantics to the save dialog.
	 */
	private QueryResult lastResult;
	/**
	 * Set only by setQuery; saveQuery reuses just its name.
	 */
	private SQLQuery m_query;
	/**
	 * Set when the text changes while a background query is alive, so that the finishing thread
	 * leaves Save disabled; that thread resets it afterwards.
	 */
	private boolean isEditedWhileRunning = false;
	/**
	 * The running background query, if any; the thread clears it itself when it ends and is still
	 * the current one.
	 */
	private FIPMThread aktThread = null;
	private int m_selectedDatabase = 0;//0 == game, 1 == main, 2 == cache
	/**
	 * Written by every update*Tables call and read by valueChanged, so column lookups go to the
	 * same database the table list came from.
	 */
	private String m_selectedHost;
	private String m_selectedDB;
    private Vector listeners;

    public DBview(ContextContainer owner) {
        super("SQL editor");
        // The query engine comes from the shared Settings map and is used here only for table and
        // column lookups.
        this.dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
        this.owner = owner;
        selected_table = "";
        selected_col = new Vector();
        listeners = new Vector();

        // If layout fails, the stack trace is printed and the frame stays partly built.
        try {
            jbinit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the grid: the label in row 0; the text area in rows 1–4 across columns 0–1, with the
     * buttons in column 2, rows 1–3; the database chooser in row 5; the table and column lists in
     * rows 6–7.
     */
    private void jbinit() {
        GridBagLayout gbl = new GridBagLayout();
        getContentPane().setLayout(gbl);
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);
        setClosable(true);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(1, 1, 1, 1);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        JLabel label = new JLabel("Query Text");
        getContentPane().add(label, c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        statement = new JTextArea(8, 16);
        // Insertions and removals both count as edits; in a plain text document changedUpdate
        // reports only attribute changes, so it is ignored.
        statement.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {}
			public void insertUpdate(DocumentEvent e) {edited();}
			public void removeUpdate(DocumentEvent e) {edited();}
        });
        JScrollPane jsp = new JScrollPane(statement);
        getContentPane().add(jsp, c);
        c.gridx = 2;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        // All three buttons share this listener; actionPerformed tells them apart by action
        // command, which defaults to the button text.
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
        this.saveButton = new JButton("Save");
        // Save starts disabled and is enabled only after a query returns a result.
        this.saveButton.setEnabled(false);
        this.saveButton.addActionListener(this);
        getContentPane().add(this.saveButton, c);

        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        label = new JLabel("Database information for ");
        getContentPane().add(label, c);

        c.gridx = 1;
        c.gridy = 5;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        JComboBox cb = new JComboBox(new String[] {"Game database", "Main database", "Cache database"});
        cb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				JComboBox cb = (JComboBox)ae.getSource();
				// Picking the entry that is already active does nothing, which avoids a needless
				// reload; indexes 0, 1 and 2 match the labels in order.
				if( m_selectedDatabase == cb.getSelectedIndex() ) return;
				switch( cb.getSelectedIndex() ) {
				case 0:
					m_selectedDatabase = 0;
					updateGameTables();
					break;
				case 1:
					m_selectedDatabase = 1;
					updateMainTables();
					break;
				case 2:
					m_selectedDatabase = 2;
					updateCacheTables();
					break;
				default:
					break;
				}
			}
		});
        getContentPane().add(cb, c);
        
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        label = new JLabel("Tables");
        getContentPane().add(label, c);

        c.gridx = 0;
        c.gridy = 7;
        c.weightx = 1.0;
        c.weighty = 0.0;
        this.table_list = new JList();
        table_list.setModel(new DefaultListModel());
        table_list.setVisibleRowCount(5);
        table_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first load is from the game database, which matches the combo box's default index 0
        // and m_selectedDatabase's initial value.
        updateGameTables();
        table_list.addListSelectionListener(this);
        jsp = new JScrollPane(table_list);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        getContentPane().add(jsp, c);

        c.gridx = 1;
        c.gridy = 6;
        c.weightx = 1.0;
        c.weighty = 0.0;
        label = new JLabel("Columns");
        getContentPane().add(label, c);

        c.gridx = 1;
        c.gridy = 7;
        c.weightx = 1.0;
        c.weighty = 0.0;
        this.col_list = new JList();
        col_list.setModel(new DefaultListModel());
        col_list.setVisibleRowCount(5);
        col_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jsp = new JScrollPane(col_list);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        getContentPane().add(jsp, c);

        // Fixing the minimum and preferred size to the packed size keeps the frame from shrinking
        // below its first layout.
        pack();
        setMinimumSize(getSize());
        setPreferredSize(getSize());
    }
    
    /**
     * Every text change disables Save and marks the frame dirty, since a save would pair new text
     * with the old result's semantics.
     */
    private void edited() {
    	this.saveButton.setEnabled(false);
    	setDirty(true);
    	
    	// If a query is still running, this change is remembered so that the thread does not
    	// re-enable Save when it finishes.
    	if(this.aktThread != null && this.aktThread.isAlive())
    		this.isEditedWhileRunning = true;
    }
    public void actionPerformed(ActionEvent actionEvent) {
        // Dispatches on the button text set in jbinit.
        if (actionEvent.getActionCommand().compareTo("Execute") == 0) {
        	ContextData[] games = owner.getSelectedGames();
        	// With no games selected, an error dialog is shown and nothing runs.
        	if( games.length < 1 ) {
                JOptionPane.showMessageDialog(this,
                "Cannot execute query: No games selected",
                "Sorry",
                JOptionPane.ERROR_MESSAGE);
                return;
            }
        	// A caller outside the thread group named "FIPM", such as the Swing event thread,
        	// hands the query to a background FIPMThread; a call already inside that group runs
        	// synchronously below.
        	if( !Thread.currentThread().getThreadGroup().getName().equals("FIPM") ) {
        		// Only one background query per frame may run at a time.
        		if( this.aktThread != null && this.aktThread.isAlive() ) {
                    JOptionPane.showMessageDialog(this,
                    "Cannot execute query in parallel.\n Wait for the other process or kill it.",
                    "Sorry",
                    JOptionPane.WARNING_MESSAGE);
                    return;
        		}
        		// The component name may be null, so the thread is named "SQLEditor: <unknown>" in
        		// that case.
        		String name = getName();
        		if( name == null ) name = "<unknown>";
	        	name = "SQLEditor: "+name;
				FIPMThread ft = new FIPMThread(new Object[0], name, name) {
					public void run() {
						// The statement text is read when the thread runs, not when Execute was
						// pressed.
						InteractiveQuery sq =
		                    new InteractiveQuery(new SQLQuery(null, statement.getText(), null));
		                // The selection is read again here, so the games in use are those selected
		                // when the thread starts, not necessarily those checked above.
		                ContextData[] games = owner.getSelectedGames();
		                lastResult = sq.execute(games);
		                // Nur, wenn wir ein Lastresult haben...
		                if (lastResult != null) {
		                    owner.addResult(lastResult);
		                    // Save is enabled only if the text was not edited during the run.
		                    if( ! isEditedWhileRunning )
		                    	saveButton.setEnabled(true);
		                } else
		                	saveButton.setEnabled(false);
		                isEditedWhileRunning = false;
		                // The reference is cleared only if no newer thread has replaced it.
		                if( aktThread == this ) aktThread = null;
					}
				};
				// Assigned before start so that the thread's own aktThread == this check can
				// match.
				aktThread = ft;
				ft.start();
            } else {
            SQLQuery sq =
                new SQLQuery(null, statement.getText(), null);
            
            // On the synchronous path the result is stored and tested in one step; a null result
            // leaves Save unchanged.
            if( null != ( lastResult = sq.execute(games) ) ) {
            	owner.addResult(lastResult);
            	// Save is enabled only while the text is unchanged since the last setStatement,
            	// Clear or save.
            	if( !isDirty() )
            		this.saveButton.setEnabled(true);
            }
        	}
        } else if (actionEvent.getActionCommand().compareTo("Clear") == 0) {
        	// Confirmation is asked only when there are unsaved changes.
        	if( !isDirty() || (JOptionPane.showConfirmDialog(this, "Really discard changes?", "Clear Window", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) ) {
                statement.setText("");
                // This must come after setText, because setText fires document events that call
                // edited() and mark the frame dirty again.
                setDirty(false);
        	}
        } else if (actionEvent.getActionCommand().compareTo("Save") == 0) {
        	saveQuery();
        }
    }
    
    /**
     * The main and cache databases share the primary host and differ only in the database setting
     * read.
     */
    public void updateMainTables() {
    	m_selectedHost = (String)Settings.getStd().get("primary_host");
    	m_selectedDB = (String)Settings.getStd().get("primary_database");
    	updateTables(m_selectedHost,m_selectedDB);
    }
    
    public void updateCacheTables() {
    	m_selectedHost = (String)Settings.getStd().get("primary_host");
    	m_selectedDB = (String)Settings.getStd().get("primary_cache");
    	updateTables(m_selectedHost,m_selectedDB);
    }

    /**
     * Uses the first selected game, or else the first game read through ContextFactory; if reading
     * fails, the trace is printed and the table list is left unchanged.
     */
    public void updateGameTables() {
    	ContextData game;
    	if( owner.getSelectedGames().length > 0 )
    		game = owner.getSelectedGames()[0]; 
    	else {
    		Vector<? extends ContextData> games;
    		try {
    			games = ContextFactory.readAllGames(ContextFactory.getGameNames(GameData.class));
    		} catch (GameDataException e) {
    			e.printStackTrace();
    			return;
    		}
    		game = games.firstElement();
    	}
    	// Host and database come from that game's "host" and "db" parameters.
    	m_selectedHost = (String)game.getParameter("host");
    	m_selectedDB = (String)game.getParameter("db");
    	updateTables(m_selectedHost,m_selectedDB);
    }
    
    /**
     * Replaces the table list with the engine's names in the order returned; the local variable
     * shadows the field of the same name.
     */
    public void updateTables(String host, String database) {
    	Vector<String> tables = dbengine.getTables(host, database);
        ((DefaultListModel)table_list.getModel()).removeAllElements();
        for (int i = 0; i < tables.size(); i++) {
            ((DefaultListModel)table_list.getModel()).addElement(
                tables.get(i));
        }
    }
    
    /**
     * Each selection event reloads the column list for the selected table.
     */
    public void valueChanged(ListSelectionEvent e) {
        String table = (String) table_list.getSelectedValue();
        Vector<String> v = dbengine.getColNames(m_selectedHost,
            m_selectedDB, table);
        ((DefaultListModel)col_list.getModel()).removeAllElements();
        for (int i = 0; i < v.size(); i++) {
            ((DefaultListModel)col_list.getModel()).addElement(
                v.get(i));
        }
    }

    public void setStatement(String s) {
        statement.setText(s);
        // Set after setText for the same reason as in Clear: the text change itself marks the
        // frame dirty.
        setDirty(false);
    }
    
    /**
     * The query is kept so that a later save can reuse its name.
     */
    public void setQuery(SQLQuery q) {
    	m_query = q;
    	setStatement(q.getStringRepresentation());
   }
    
   /**
    * The saved query takes the current text and the loaded query's name, or null if none was
    * loaded; the dialog's parent is the frame stored as "main_desktop".
    */
   private void saveQuery() {
	   String name = m_query != null ? m_query.getName() : null;
	   
	   SQLQuery sq = new SQLQuery(name, statement.getText(), null);
       QuerySaveDialog saveDlg =
           new QuerySaveDialog((JFrame) Settings.getStd().get("main_desktop"),
               sq, this.lastResult.getSemantics());
       // Only a confirmed save refreshes the owner's query list and clears the dirty flag; Save
       // stays enabled afterwards.
       if( saveDlg.execute() ) {
        owner.updateQueries();
        this.setDirty(false);
       }
   }
}
