/*
 * Provides a window where a user either wires a stored query's output columns to a visualisation
 * module's input columns (the "Single" card) or stacks saved single visualisations as ordered
 * layers and renames their variables (the "Composite" card). The query engine, host and database
 * come from the standard settings, and the constructor reads stored queries, module names and
 * saved names to build both cards, which a combo box flips between through a CardLayout. Buttons
 * and combo boxes route their action commands into actionPerformed, which rebuilds the column
 * tables, edits mappings, rewrites database rows on Save, or runs the visualisation on the owner's
 * selected games. Most changes end in updateButtons, so Save/OK and Execute follow whether the
 * current mapping or layer list is complete.
 */
package fipm.gui.game;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.SingleVisualisation;
import fipm.data.StoredVisualisation;
import fipm.data.db.DBConstants;
import fipm.gui.game.view.GameInternalFrame;
import fipm.gui.util.MappingTableModel;
import fipm.gui.util.SignatureTableModel;
import fipm.util.FIPMThread;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Allows manipulation of game visualisations.
 */
public class VisDialog extends GameInternalFrame 
  implements ActionListener,
  ListSelectionListener,
  DocumentListener,
  DBConstants {

  private static final long serialVersionUID = -2220557523871995996L;
  
  /**
   * Constant for the card layout for choosing a single visualisation.
   */
  private static final String SINGLEPANEL="Single";
  /**
   * Constant for the card layout for choosing a multi visualisation.
   */
  private static final String MULTIPANEL="Composite";

  // state
  // =====================================
  
  private ContextContainer owner;
  /**
   * Set once in the constructor from the settings; every SQL statement this class issues directly
   * goes through this engine against this host and database.
   */
  private Queryengine dbengine;
  private String host;
  private String database;
  
  // gui components
  // =====================================
  
  // common
  private JComboBox name;
  /**
   * Items are stored query names; its action command "queryBoxChanged" makes actionPerformed drop
   * the current mappings and reload the query columns.
   */
  private JComboBox queryBox;
  private JComboBox cardBox;
  /**
   * Filled from the same SELECT as queryBox and keyed by query name, so each listed query has
   * exactly the description returned with it.
   */
  private Hashtable<String,String> queryDescriptions;
  
  // single visualisations
  private JComboBox visModBox;
  private JTable queryTable;
  private JTable visTable;
  private JTable mappingsTable;
  /**
   * Both table models are created on the first update call and afterwards refilled through
   * setSignatures, so the JTables built on them keep the same model object.
   */
  private SignatureTableModel queryColumns;
  private SignatureTableModel visColumns;
  /**
   * Rows are (vis column, query column); Save writes column 1 as query_col and column 0 as
   * vis_col.
   */
  private MappingTableModel<String,String> columnMappings;
  private JList semanticsColumns;
  private JButton saveButton;
  private JButton executeButton;
  private JButton addButton;
  private JButton removeButton;
  /**
   * With save true the window has the name box and a Save button; with false it has no name panel
   * and an OK button, and isOK turns true only when OK is pressed.
   */
  private boolean save;
  private boolean isOK;
  
  // multi visualisation
	private JList visList,selVisList,varList;
  /**
   * Maps a query variable to a user-defined name; updateVariables trims it to the variables of the
   * current layers.
   */
  private MappingTableModel<String,String> varMappings;
  

  /**
   * Constructor for a dialog that can save visualisations.
   */
  public VisDialog(ContextContainer owner) {
    // Passes no stored visualisation or type list and turns on saving, so this window has a name
    // box and a Save button.
    this(owner, null, null, true);
  }

  /**
   * Internal constructor
   */
  private VisDialog(ContextContainer owner, StoredVisualisation storedVis,
      String[] visTypes, boolean save) {
    // The settings must be read before the middle area is built, because the stored-query list is
    // fetched through dbengine during construction.
    super( "Visualisation Manager" );
    
    this.owner = owner;
    this.save = save;
    this.isOK = false;
    setResizable(true);
    setClosable(true);
    
    // connect to database
    dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
    // Like the engine read above, these are fetched from the shared standard settings under fixed
    // keys and cast to String.
    host=(String)Settings.getStd().get("primary_host");
    database=(String)Settings.getStd().get("primary_database");
    
    // set up componets
    // ==============================================================

    Container cp = getContentPane(); // Set the Container in which the components are layed out 
    // Top row holds the name panel in column 0 and the type box in column 1, row 1 holds the card
    // panel, and row 2 holds the buttons in column 1.
    cp.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    
    // The same constraints object is reused for every add; because it is shared, the gridwidth of
    // 2 set for the cards also applies to the two panels added after them.
    c.fill = GridBagConstraints.BOTH;
    
    // top area: select name (if saving)
    // ---------------------------------------------------------
    if (save) {
      JPanel jp=new JPanel();
      jp.setBorder(BorderFactory.createTitledBorder("Choose a name."));
			name = new JComboBox();
			// Editable so a new name can be typed; the blank entry at index 0 means "no name",
			// which saveable treats as not saveable.
			name.setEditable(true);
			name.insertItemAt("", 0);
			name.setSelectedIndex(0);
			// Re-evaluates the buttons on each name change, so Save becomes enabled as soon as a
			// non-blank name is chosen or typed.
			name.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { updateButtons(); }} );
      jp.add(name,BorderLayout.CENTER);
			JButton b=new JButton("Load");
      b.setEnabled(true);
      // Routed through actionPerformed to load(), which reads the stored visualisation whose name
      // is in the box.
      b.setActionCommand("Load");
      b.addActionListener(this);
      jp.add(b);
      c.gridx=0; c.gridy=0;
      cp.add(jp,c);
    }
    
    // middle area: switch between single and multi visualisations
    // ---------------------------------------------------------
    
    // card panel for single visualisation
    // .........................................................
    JPanel cardSingle = new JPanel();
    {
    	cardSingle.setLayout(new GridBagLayout());
    	JPanel jp=null,jpp=null;
    	JLabel l;
      
    	// query and vis mod selection
      {
        jp=new JPanel(); jpp=new JPanel(); 
        
        // query and vis-mod box
        {
          jp.setLayout(new FlowLayout(FlowLayout.CENTER,50,0));
          jp.setBorder(BorderFactory.createTitledBorder("Choose a stored query and a visualisation module."));
          jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
          l=new JLabel("Stored Query");
          l.setAlignmentX(Component.LEFT_ALIGNMENT);
          jpp.add(l);
          // The join on Name=query lists only queries that have at least one row in query_columns;
          // DISTINCT folds the repeated join rows back to one per query, ordered by name, and each
          // row is [Name, Description].
          Vector<Vector<String>> storedQueries = dbengine.query_v(host,database,"SELECT DISTINCT Name,Description FROM savedqueries,query_columns WHERE Name=query ORDER BY Name");
          queryBox = new JComboBox();
          queryBox.setAlignmentX(Component.LEFT_ALIGNMENT);
          queryDescriptions=new Hashtable<String,String>();
          // The listener is attached only after filling, so adding items fires no queryBoxChanged;
          // the first item added becomes the selected one.
          for (Vector<String> q : storedQueries) {
            queryBox.addItem(q.get(0));
            queryDescriptions.put(q.get(0),q.get(1));
          }
          queryBox.setActionCommand("queryBoxChanged");
          queryBox.addActionListener(this);
          jpp.add(queryBox);
          jp.add(jpp);

          jpp=new JPanel();
          jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
          l=new JLabel("Visualisation Module");
          l.setAlignmentX(Component.LEFT_ALIGNMENT);
          jpp.add(l);
          visModBox = new JComboBox();
          visModBox.setAlignmentX(Component.LEFT_ALIGNMENT);
          // Module names come from StoredVisualisation; as with queryBox, the listener is added
          // after filling, so the first module is selected silently.
          Vector<String> visModules = StoredVisualisation.getVisModNames();
          for (String visModule : visModules) {
            visModBox.addItem(visModule);
          }
          visModBox.setActionCommand("visModBoxChanged");
          visModBox.addActionListener(this);
          jpp.add(visModBox);
          jp.add(jpp);
          
          c.gridx=0; c.gridy=0;
          cardSingle.add(jp,c);
        }
        
      }
      
      // data selection and semantics
      {
      	jp=new JPanel(); jpp=new JPanel();
      	JScrollPane jsp;
      	
        // data selection
      	{
          jp.setLayout(new FlowLayout(FlowLayout.CENTER,10,0));
          jp.setBorder(BorderFactory.createTitledBorder("Specify the data to visualise."));
          jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
          l=new JLabel("Query Columns");
          l.setAlignmentX(Component.LEFT_ALIGNMENT);
          jpp.add(l);
          // Must run before the JTable is built, since the first call creates queryColumns;
          // semanticsColumns is still null here, so the semantics list is not touched yet.
          updateQueryColumns();
          queryTable=new JTable(queryColumns); 
          queryTable.setAlignmentX(Component.LEFT_ALIGNMENT);
          queryTable.setPreferredScrollableViewportSize(new Dimension(150, 100));
          queryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          // Selection changes in each of the three tables go to valueChanged, which enables Add
          // and Remove.
          queryTable.getSelectionModel().addListSelectionListener(this);
          jsp=new JScrollPane(queryTable);
          jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
          jpp.add(jsp);
          jp.add(jpp);

          // Has to exist before updateVisColumns runs below, because that call sets the mandatory
          // count on it.
          columnMappings=new MappingTableModel<String,String>("Vis Column","Query Column");
      	}
      	
      	{
          jpp=new JPanel();
          jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
          l=new JLabel("Visualisation Columns");
          l.setAlignmentX(Component.LEFT_ALIGNMENT);
          jpp.add(l);
          // Creates visColumns from the selected module's input semantics and tells columnMappings
          // how many of them are necessary.
          updateVisColumns();
          visTable=new JTable(visColumns); 
          visTable.setAlignmentX(Component.LEFT_ALIGNMENT);
          visTable.setPreferredScrollableViewportSize(new Dimension(150, 100));
          visTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          visTable.getSelectionModel().addListSelectionListener(this);
          jsp=new JScrollPane(visTable);
          jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
          jpp.add(jsp);
          jp.add(jpp);
        }

      	{
          jpp=new JPanel();
          jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
          addButton = new JButton("Add");
          addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
          // Both start disabled; valueChanged enables them once the table selections allow it.
          addButton.setEnabled(false);
          addButton.setActionCommand("Add");
          addButton.addActionListener(this);
          jpp.add(addButton);
          removeButton = new JButton("Remove");
          removeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
          removeButton.setEnabled(false);
          removeButton.setActionCommand("Remove");
          removeButton.addActionListener(this);
          jpp.add(removeButton);
          jp.add(jpp);
        }
      	
      // mappings
      {
        jpp=new JPanel();
        jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
        l=new JLabel("Column Mappings");
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        jpp.add(l);
        // Shows columnMappings, whose rows Add and Remove edit.
        mappingsTable=new JTable(columnMappings);
        mappingsTable.setAlignmentX(Component.LEFT_ALIGNMENT);
        mappingsTable.setPreferredScrollableViewportSize(new Dimension(150, 100));
        mappingsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mappingsTable.getSelectionModel().addListSelectionListener(this);
        jsp=new JScrollPane(mappingsTable);
        jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
        jpp.add(jsp);
        jp.add(jpp);
      }
      
      c.gridx=0; c.gridy=1;
      cardSingle.add(jp,c);
      }
      
      // select semantics
      {
        jp=new JPanel(); jpp=new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.CENTER,10,0));
        jp.setBorder(BorderFactory.createTitledBorder("Specify the semantics."));
        jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
        l=new JLabel("Semantics Columns");
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        jpp.add(l);
        semanticsColumns=new JList();
        // Called again now that the list exists, so this time the semantics list is filled with
        // the ID names of the query's output signatures.
        updateQueryColumns();
        semanticsColumns.setVisibleRowCount(3);
        JScrollPane jsp=new JScrollPane(semanticsColumns);
        jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
        jpp.add(jsp);
        jp.add(jpp);
        
        c.gridx=0; c.gridy=2;
        cardSingle.add(jp,c);
      }
      
    }
    
    // panel with cards for multi visualisation
    JPanel cardMulti=new JPanel();
    // ---------------------------------------------
    
    cardMulti.setLayout(new GridBagLayout());
    // preferred size of the single visualisations list, shared by the other lists
    Dimension d;
    
    // add visualisations
    // ......................................
    {
      JPanel jp=new JPanel(); JPanel jpp=new JPanel(); JLabel l;
      jp.setLayout(new FlowLayout(FlowLayout.CENTER,10,0));
      jp.setBorder(BorderFactory.createTitledBorder("Specify the layers of the composite visualisation."));
    	// left-hand list
    	{
    		jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
        l=new JLabel("Single Visualisations");
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        jpp.add(l);
    		// The list gets a DefaultListModel before updateNames runs, because updateNames casts
    		// this model to DefaultListModel to refill it.
    		visList=new JList(new DefaultListModel());
    		updateNames();
    		visList.setVisibleRowCount(5);
        visList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jsp=new JScrollPane(visList);
        jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Taken after the list is filled, and reused as the preferred size of the other composite
        // lists and the mapping table so they line up.
        d=jsp.getPreferredSize();
        jpp.add(jsp);
        jp.add(jpp);
    	}
      // add/del buttons
      {
        jpp=new JPanel();
        jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
        JButton b = new JButton("Add");
        b.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Inserts the selected single visualisation at index 0, so the newest layer is on top; the
        // same one can be added more than once. Variables and buttons are then recomputed.
        b.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ae) { 
    				if (visList.getSelectedValue()!=null) {
    					((DefaultListModel) selVisList.getModel()).add(0,visList.getSelectedValue());
    					updateVariables();
    					updateButtons();
    				}
        }});
        jpp.add(b);
        b = new JButton("Remove");
        b.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Removes only when a layer is selected, then recomputes the variable list (dropping
        // mappings of vanished variables) and the buttons.
        b.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ae) { 
    				if (selVisList.getSelectedIndex()!=-1) {
    					((DefaultListModel) selVisList.getModel()).remove(selVisList.getSelectedIndex());
    					updateVariables();
    					updateButtons();
    				}
        }});
        jpp.add(b);
        jp.add(jpp);
      }
    	// right-hand list
    	{
    		jpp=new JPanel();
    		jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
    		l=new JLabel("Composite Visualisation");
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        jpp.add(l);
    		selVisList=new JList();
    		selVisList.setModel(new DefaultListModel());
    		selVisList.setVisibleRowCount(5);
    		selVisList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jsp=new JScrollPane(selVisList);
        jsp.setPreferredSize(d);
        jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
        jpp.add(jsp);
        jp.add(jpp);
    	}
      // up/down buttons
      {
        jpp=new JPanel();
        jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
        JButton b = new JButton("Up");
        b.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Moves the selected layer one place up by removing and reinserting it, then reselects it
        // so repeated clicks keep moving it: with [A,B,C] and B at index 1, removal gives [A,C],
        // inserting at 0 gives [B,A,C], and index 0 is selected.
        b.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ae) { 
    				int index;
    				if ((index=selVisList.getSelectedIndex())>0) {
    					Object o=((DefaultListModel) selVisList.getModel()).remove(selVisList.getSelectedIndex());
    					((DefaultListModel) selVisList.getModel()).add(index-1,o);
    					selVisList.setSelectedIndex(index-1);
    				}
        }});
        jpp.add(b);
        b = new JButton("Down");
        b.setAlignmentX(Component.CENTER_ALIGNMENT);
        // The mirror of Up, skipped when nothing is selected or the last row is selected: with
        // [A,B,C] and B at index 1, the result is [A,C,B] with index 2 selected.
        b.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ae) { 
    				int index;
    				if ((index=selVisList.getSelectedIndex())>-1 && index<selVisList.getModel().getSize()-1) {
    					Object o=((DefaultListModel) selVisList.getModel()).remove(selVisList.getSelectedIndex());
    					((DefaultListModel) selVisList.getModel()).add(index+1,o);
    					selVisList.setSelectedIndex(index+1);
    				}
        }});
        jpp.add(b);
        jp.add(jpp);
      }
      c.gridx=0; c.gridy=0;
      cardMulti.add(jp,c);
    }
    
  	// define variables
    // ......................................
  	{
      JPanel jp=new JPanel(); JPanel jpp=null; JLabel l;
      jp.setLayout(new FlowLayout(FlowLayout.CENTER,10,0));
      jp.setBorder(BorderFactory.createTitledBorder("Define and map varibles."));
  		// left list of variables
    	{
    		jpp=new JPanel();
    		jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
    		l=new JLabel("Query Variables");
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        jpp.add(l);
    		// The model set on the next line replaces this one; both are DefaultListModel, which
    		// updateVariables relies on when it casts the model.
    		varList=new JList(new DefaultListModel());
    		varList.setModel(new DefaultListModel());
    		varList.setVisibleRowCount(5);
    		JScrollPane jsp=new JScrollPane(varList);
        jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
        jsp.setPreferredSize(d);
        jpp.add(jsp);
        jp.add(jpp);
    	}
  		// right list of mappings
      {
  			jpp=new JPanel();
  			jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
  			l=new JLabel("Variable Mappings");
  			l.setAlignmentX(Component.LEFT_ALIGNMENT);
  			jpp.add(l);
      	// Column 0 is the query variable, column 1 the defined name; Save writes them in that
      	// order as variable and mapping.
      	varMappings=new MappingTableModel<String,String>("Query Variable", "Defined Variable");
      	final JTable varMapTable=new JTable(varMappings);
      	varMapTable.setAlignmentX(Component.LEFT_ALIGNMENT);
      	varMapTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      	JScrollPane jsp=new JScrollPane(varMapTable);
      	jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
      	jsp.setPreferredSize(d);
      	jpp.add(jsp);
  			// Kept aside so it is added to jp after the name-and-buttons panel, which places the
  			// mapping table to the right of them.
  			final JPanel varMapPanel=jpp; // added after the define/undefine buttons
  			
  			jpp=new JPanel();
  			jpp.setLayout(new BoxLayout(jpp,BoxLayout.PAGE_AXIS));
  			// text field
  			JPanel jppp=new JPanel(); 
  			jppp.setLayout(new BoxLayout(jppp,BoxLayout.PAGE_AXIS));
  			l=new JLabel("Variable Name");
  			l.setAlignmentX(Component.LEFT_ALIGNMENT);
  			jppp.add(l);
      	final JTextField varName=new JTextField(10);
  			varName.setAlignmentX(Component.LEFT_ALIGNMENT);
  			jppp.add(varName);
  			jppp.setAlignmentX(Component.CENTER_ALIGNMENT);
  			jpp.add(jppp);
  			// define/undefine buttons
      	{
      	  JButton b = new JButton("Define");
      	  b.setAlignmentX(Component.CENTER_ALIGNMENT);
      	  b.addActionListener(new ActionListener() {
      			public void actionPerformed(ActionEvent ae) {
      				// An empty name is ignored; otherwise every selected variable (the list allows
      				// several) is mapped to the typed name, so several variables can share one
      				// defined name.
      				if (!"".equals(varName.getText())) { 
      				  Object[] vars=varList.getSelectedValues();
      					for (int i=0; i < vars.length; i++) varMappings.map((String)vars[i],varName.getText());
      				}
              }});
      	  jpp.add(b);
      	  b=new JButton("Undefine");
      	  b.setAlignmentX(Component.CENTER_ALIGNMENT);
      	  b.addActionListener(new ActionListener() {
      	    public void actionPerformed(ActionEvent ae) {
      	      // Removes the mapping row currently selected in the table.
      	      varMappings.unmap(varMapTable.getSelectedRow());
      	    }});
          jpp.add(b);
      	}
      	jp.add(jpp);
        jp.add(varMapPanel);
      }
      c.gridx=0; c.gridy=1;
      cardMulti.add(jp,c);
    }
  	
    // end of single/multi cards
  	// ......................................
    
    // put panels into single panel
    // ......................................
    JPanel cards = new JPanel(new CardLayout());
    // The card names equal the cardBox items, so the selected item string can be handed straight
    // to CardLayout.show.
    cards.add(cardSingle, SINGLEPANEL);
    cards.add(cardMulti, MULTIPANEL);
    
    c.gridx=0; c.gridy=1;
    c.gridwidth=2;
    cp.add(cards,c);

    
    // bottom area: card-switching box, ok/save and execute buttons
    // ---------------------------------------------------------  
		// box to choose between single and composite visualisations
    JPanel jp = new JPanel();
    {
      jp.setLayout(new FlowLayout(FlowLayout.CENTER,50,0));
      jp.setBorder(BorderFactory.createTitledBorder("Choose the visualisation type."));
      cardBox = new JComboBox();
      cardBox.addItem(SINGLEPANEL);
      cardBox.addItem(MULTIPANEL);
      cardBox.setEditable(false);
      // A change of selection delivers a deselect event for the old item and a select event for
      // the new one, so show is called twice and ends on the new card; the name is then reset to
      // blank, which disables Save until a name is chosen again.
      cardBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          CardLayout cl = (CardLayout)(cards.getLayout());
          cl.show(cards, (String)e.getItem());
          updateButtons();
          name.setSelectedIndex(0);
        }});
      jp.add(cardBox);
    }
    c.gridx=1; c.gridy=0; c.fill=GridBagConstraints.BOTH;
    cp.add(jp,c);

    // add button panel
    jp=new JPanel(); 
    jp.setLayout(new BoxLayout(jp, BoxLayout.LINE_AXIS));
    // Label and action command both depend on save, so actionPerformed sees either "Save" or "OK".
    saveButton = new JButton(save?"Save":"OK");
    saveButton.setActionCommand(save?"Save":"OK");
    saveButton.addActionListener(this);
    jp.add(saveButton);
    executeButton = new JButton("Execute");
    executeButton.setEnabled(false);
    executeButton.setActionCommand("Execute");
    executeButton.addActionListener(this);
    jp.add(executeButton);
    // Sets the initial enabled state; with a fresh dialog no mapping is complete, so Execute stays
    // disabled.
    updateButtons();
    c.gridx=1; c.gridy=2;
    cp.add(jp,c);
    
    // The packed size is kept as the preferred size so later content changes do not resize the
    // window.
    pack();
    setPreferredSize(getSize());
  }

  /**
   * Attribute changes are ignored; text insertions and removals re-evaluate the buttons.
   */
  public void changedUpdate(DocumentEvent e) { }

  public void insertUpdate(DocumentEvent e) {
    updateButtons();
  }

  public void removeUpdate(DocumentEvent e) {
    updateButtons();
  }

  /**
   * Retrieve query columns and descriptions in query columns table.
   */
  protected void updateQueryColumns() {
    // Reads the selected stored query through QueryFactory and takes its output signatures; the
    // model is created on the first call and refilled afterwards, and the semantics list is
    // refilled with the signature ID names once it exists.
    String selectedQuery = (String) queryBox.getSelectedItem();
    IQuery query = QueryFactory.readQuery(selectedQuery);
    List<Signature> sigs = query.getOutputSemantics(); 
    if (queryColumns==null) queryColumns=new SignatureTableModel(sigs);
    else queryColumns.setSignatures(sigs);
    Vector<String> sigNames=new Vector<String>(sigs.size());
    for (Signature sig:sigs) sigNames.add(sig.getIDName());
    if (semanticsColumns!=null) semanticsColumns.setListData(sigNames);
  }
  
  /**
   * Loads the selected module's input signatures and counts the necessary ones: with three inputs
   * of which two are necessary, the mapping model is told 2 are mandatory.
   */
  protected void updateVisColumns() {
    List<Signature> visCols = null;
    visCols = StoredVisualisation.getVisModule((String) visModBox.getSelectedItem()).getInputSemantics();
    if (visColumns==null) visColumns=new SignatureTableModel(visCols);
    else visColumns.setSignatures(visCols);
    int m=0;
    for (Signature s:visCols) if (s.isNecessary()) m++;
    columnMappings.setNumMandatory(m);
  }
  
  /**
   * The name box gets a blank first entry, matching the one added in the constructor, and is only
   * touched when saving; the left composite list is always refilled with single-visualisation
   * names.
   */
  protected void updateNames() {
  	if (name!=null) {
  		Vector<String> names=StoredVisualisation.getNames();
  		names.add(0,"");
  		name.setModel(new DefaultComboBoxModel(names));
  	}
  	Vector<String> names=StoredVisualisation.getNamesSingle();
  	((DefaultListModel)visList.getModel()).removeAllElements();
  	for (Iterator it=names.iterator(); it.hasNext();) {
  		((DefaultListModel)visList.getModel()).addElement(it.next());
  	}
  }
  
  
  /**
   * Mappings refer to columns of the old query or module, so all of them are dropped together with
   * the table selections before the columns are reloaded.
   */
  protected void invalidateSelection() {
    queryTable.getSelectionModel().clearSelection();
    visTable.getSelectionModel().clearSelection();
    columnMappings.unmapAll();
  }

  /**
   * Called after most user actions so Save/OK and Execute reflect the current state.
   */
  protected void updateButtons() {
    saveButton.setEnabled(saveable());
    executeButton.setEnabled(executable());
  }
  
  /**
   * The HashSet merges variables shared by several layers into one entry and layers returning null
   * are skipped; varList order follows the set's iteration, not layer order, and retain drops
   * mappings of variables no layer uses any more.
   */
  protected void updateVariables() {
    HashSet<String> vars=new HashSet<String>();
    for (int i=0; i<selVisList.getModel().getSize(); i++) {
      Set<String> s=SingleVisualisation.getVariables((String)selVisList.getModel().getElementAt(i));
      if (s!=null) vars.addAll(s);
    }
    ((DefaultListModel)varList.getModel()).removeAllElements();
    for (Iterator it=vars.iterator(); it.hasNext();) ((DefaultListModel)varList.getModel()).addElement(it.next());
    varMappings.retain(vars);
  }

  /**
   * Rules out cases when a dialogue must not be executed or saved.
   * @return true if the current settings allow to execute the visualisation dialogue
   */
  private boolean executable() {
   // can only execute if a complete mapping is selected
    if (SINGLEPANEL.equals(cardBox.getSelectedItem())) {
      // Only the single card with a complete column mapping can run; a composite never enables
      // Execute.
      if (columnMappings.isComplete())
        return true;
    }
    return false;
  }

  /**
   * Rules out cases when a dialogue must not be saved (e.g. no name selected)
   * @return true if the current settings allow to save the dialogue
   */
  private boolean saveable() {
    // can only save if name and mapping are selected
    if ((!save || !name.getSelectedItem().equals("")) && (
    		(SINGLEPANEL.equals(cardBox.getSelectedItem()) && columnMappings.isComplete()) ||
    		(MULTIPANEL.equals(cardBox.getSelectedItem()) && selVisList.getModel().getSize()>1)
    	))
      return true;
    // Reached when a required name is blank, the single mapping is incomplete, or a composite has
    // fewer than two layers; with save false the name check is skipped.
    return false;
  }

  /**
   * Doubles single quotes so the value can be placed inside an SQL string literal.
   */
  private static String escapeSql(String s) {
    // For example O'Neil becomes O''Neil; null passes through as null.
    return s==null ? null : s.replace("'", "''");
  }

  /**
   * Dispatches on the action command string; every branch except Execute's early return finishes
   * by re-evaluating the buttons.
   */
  public void actionPerformed(ActionEvent ae) {
    String command=ae.getActionCommand();
    // Invalidating first clears mappings that refer to the old query's columns before the new
    // columns are loaded.
    if (command.equals("queryBoxChanged")) {
      invalidateSelection();
      updateQueryColumns();
    }
    else if (command.equals("visModBoxChanged")) {
      invalidateSelection();
      updateVisColumns();
    }
    else if (command.equals("Load"))
      load();
    else if (command.equals("Add")) {
      // Uses the first selected row of each table; Add is enabled by valueChanged only when both
      // rows exist and their types match. The mapping is keyed by the vis column name and carries
      // its mandatory flag.
      int querySel=queryTable.getSelectionModel().getMinSelectionIndex();
      int visSel=visTable.getSelectionModel().getMinSelectionIndex();
      Signature visSig=visColumns.getSignature(visSel);
      String queryColumnName=queryColumns.getSignature(querySel).getIDName();
      boolean mandatory=visSig.isNecessary();
      columnMappings.map(visSig.getIDName(),queryColumnName,mandatory);
    }
    else if (command.equals("Remove"))
      columnMappings.unmap(mappingsTable.getSelectionModel().getMinSelectionIndex());
    else if (command.equals("Save")) {
      // Escaped once here and reused in every statement below.
      String visName=escapeSql((String) name.getSelectedItem());
      if (SINGLEPANEL.equals(cardBox.getSelectedItem())) {
      	// remove existing entries in database
      	{
      		String query=escapeSql((String) queryBox.getSelectedItem());
      		String visModule=escapeSql((String) visModBox.getSelectedItem());
      		// Deleting all rows for this name in the three tables first means saving under an
      		// existing name replaces that visualisation instead of adding to it.
      		dbengine.update(host,database,"DELETE FROM saved_visualisations WHERE name='"+visName+"'");
      		dbengine.update(host,database,"DELETE FROM visualisation_query WHERE vis='"+visName+"'");
      		dbengine.update(host,database,"DELETE FROM visualisation_semantics WHERE vis='"+visName+"'");
      		dbengine.update(host,database,"INSERT INTO saved_visualisations (name,query,vis_module) VALUES ('"+visName+"','"+query+"','"+visModule+"')");
      		// Builds one multi-row INSERT and strips the trailing comma: two mappings give VALUES
      		// ('v','q1','c1'),('v','q2','c2') with the query column before the vis column.
      		StringBuffer sb=new StringBuffer("INSERT INTO visualisation_query (vis,query_col,vis_col) VALUES ");
      		for (int i=0; i<columnMappings.getRowCount(); i++) {
      			sb.append("('"+visName+"','"+escapeSql(String.valueOf(columnMappings.getValueAt(i,1)))+"','"+escapeSql(String.valueOf(columnMappings.getValueAt(i,0)))+"'),");
      		}
      		sb.deleteCharAt(sb.length()-1);
      		dbengine.update(host,database,sb.toString());
      		// Semantic rows are written only when at least one column is selected, as (name,
      		// column) without a column list.
      		Object[] sv=semanticsColumns.getSelectedValues();
      		if (sv.length>0) {
      			sb= new StringBuffer("INSERT INTO visualisation_semantics VALUES ");
      			for (int i=0; i<sv.length; i++) {
      				sb.append("('"+visName+"','"+escapeSql(String.valueOf(sv[i]))+"'),");
      			}
      			sb.deleteCharAt(sb.length()-1);
      			dbengine.update(host,database,sb.toString());
      		}
    		}
      } else {
      	// composite visualisation
      	{
      		// remove existing entries in database
        	{
        		// Each layer is written with its list position as layer number, 0 being the top of
        		// the composite list.
        		dbengine.update(host,database,"DELETE FROM multi_visualisations WHERE name='"+visName+"'");
        		StringBuffer sb = new StringBuffer("INSERT INTO multi_visualisations (name,layer,vis) VALUES ");
        		ListModel lm=selVisList.getModel(); 
        		for (int i=0; i<lm.getSize(); i++) sb.append("('"+visName+"','"+i+"','"+escapeSql(String.valueOf(lm.getElementAt(i)))+"'),");
        		sb.deleteCharAt(sb.length()-1);
        		dbengine.update(host,database,sb.toString());
        		// mappings
        		dbengine.update(host,database,"DELETE FROM multi_vis_variables WHERE vis='"+visName+"'");
        		// The guard avoids issuing an INSERT with no value rows when no variables are
        		// mapped.
        		if (varMappings.getRowCount()>0) {
        			sb = new StringBuffer("INSERT INTO multi_vis_variables (vis,variable,mapping) VALUES ");
        			for (int i=0; i<varMappings.getRowCount(); i++) {
        				sb.append("('"+visName+"','"+escapeSql(String.valueOf(varMappings.getValueAt(i,0)))+"','"+escapeSql(String.valueOf(varMappings.getValueAt(i,1)))+"'),");
        			}
        			sb.deleteCharAt(sb.length()-1);
        			dbengine.update(host,database,sb.toString());
        		}
      		}
        }
      }
      // Refreshes this dialog's name lists and lets the owner refresh its own visualisation list
      // after the save.
      updateNames();
      owner.updateVisualisations();
    } else if (command.equals("Execute")) {
      if (SINGLEPANEL.equals(cardBox.getSelectedItem())) {
        // Only the single card runs; without selected games an error dialog is shown and the
        // method returns before updateButtons.
        ContextData[] games = owner.getSelectedGames();
        if (games==null || games.length==0) {
          JOptionPane.showMessageDialog((Component)owner,"Cannot execute query: No games selected","Sorry",
              JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Built from the current dialog state with an empty semantics vector, so the chosen
        // semantics columns are not used here.
        StoredVisualisation sv = new SingleVisualisation((String)name.getSelectedItem(),
            (String)queryBox.getSelectedItem(),
            columnMappings.getMappings(),
            new Vector<String>(),
            (String)visModBox.getSelectedItem());
      	// Compares the current thread group's name with "FIPM": outside that group a FIPMThread is
      	// started to run the visualisation; inside it, the visualisation runs on the current
      	// thread.
      	if (!Thread.currentThread().getThreadGroup().getName().equals("FIPM")) {
      		// not running in project-specific thread group (ie. platform-wide thread)
      		// -> create a FIPM thread to run the visualisations
      		FIPMThread ft=new FIPMThread(new Object[]{sv,games,owner},sv.getName(),sv.getToolTipText()) {
      			// parameter holds, in order, the visualisation, the games and the owner, as passed
      			// to the FIPMThread constructor.
      			@Override
      			public void run() {
      				((StoredVisualisation)parameter[0]).execute((ContextData[])parameter[1]).showVisualisations((ContextContainer)parameter[2]);
      			}
      		};
      		ft.start();
      	} else {
      		sv.execute(games).showVisualisations(owner); // must have been started by a FIPM thread  already
      	}
      }
    } else if (command.equals("OK")) {
      // In the non-saving mode OK only marks the result as accepted and hides the window.
      isOK = true;
      setVisible(false);
    }
    updateButtons();
  }
  
  /** 
   * Loads a visualisation from the list of stored visualisations
   * @param name name of the visualisation to display
   */
  public void load(String name) {
    // Putting the name into the box first lets the private load() read it from there.
    this.name.setSelectedItem(name);
    load();
  }
  
  private void load() {
    // An unknown name yields null, in which case only variables and buttons are refreshed.
    String visName = (String) name.getSelectedItem();
    StoredVisualisation sv = StoredVisualisation.readVisualisation(visName);
    if (sv != null) {
      if (sv instanceof SingleVisualisation) {
        // Selecting these items fires the boxes' action commands, so actionPerformed clears old
        // mappings and reloads the columns before the stored mappings are applied below.
        queryBox.setSelectedItem(((SingleVisualisation)sv).getQueryName());
        visModBox.setSelectedItem(((SingleVisualisation)sv).getVisModule());
      	// Names of the necessary vis columns of the module just selected, passed so the restored
      	// mappings get their mandatory flags.
      	HashSet<String> mandatory = new HashSet<String>();
        for (int i=0; i<visColumns.getRowCount(); i++)
          if (visColumns.getSignature(i).isNecessary())
            mandatory.add(visColumns.getSignature(i).getIDName());
        columnMappings.setMappings(((SingleVisualisation)sv).getMappings(),mandatory);
        Vector v = ((SingleVisualisation)sv).getSemantics();
        Vector<Integer>sel=new Vector<Integer>();
        ListModel lm = semanticsColumns.getModel();
        // Selects list rows whose name appears in the stored semantics: with list [a,b,c] and
        // stored [c,a], indices 0 and 2 are selected.
        for (int i=0; i<lm.getSize(); i++) if (v.contains(lm.getElementAt(i))) sel.add(new Integer(i));
        int[] si=new int[sel.size()];
        for (int i=0; i<sel.size(); i++) si[i]=sel.get(i);
        semanticsColumns.setSelectedIndices(si);
        // If this changes the card, the cardBox listener resets the name box to blank, which is
        // why the name is put back at the end.
        cardBox.setSelectedItem(SINGLEPANEL);
      } else {
      	// Refills the composite list with the stored layers in the order returned, then restores
      	// the variable mappings.
      	Vector v=StoredVisualisation.readVisParts(visName);
      	((DefaultListModel)selVisList.getModel()).removeAllElements();
      	for (Iterator it=v.iterator(); it.hasNext();) 
      		((DefaultListModel)selVisList.getModel()).addElement(it.next());
      	varMappings.setMappings(StoredVisualisation.readVarMappings(visName));
        cardBox.setSelectedItem(MULTIPANEL);
      }   
    }
    updateVariables();
    updateButtons();
    // Restores the loaded name, which switching the card may have cleared.
    name.setSelectedItem(visName);
  }
  
  
  /**
   * Enables the add and remove buttons according to the table selections.
   */
  public void valueChanged(ListSelectionEvent e) {
    // Ignores intermediate events while a selection is still being dragged.
    if (e.getValueIsAdjusting()) return;
    // Remove needs a selected mapping row.
    removeButton.setEnabled(mappingsTable.getSelectionModel().getMinSelectionIndex()!=-1);
    int querySel=queryTable.getSelectionModel().getMinSelectionIndex();
    int visSel=visTable.getSelectionModel().getMinSelectionIndex();
    // Add needs a row in both tables and a vis column whose SQL type matches the query column
    // under DESCENDANT matching.
    addButton.setEnabled( 
      querySel>-1 &&
      visSel>-1 &&
      visColumns.getSignature(visSel).matchesSQLType(queryColumns.getSignature(querySel), Signature.Weakness.DESCENDANT));
  }

}
