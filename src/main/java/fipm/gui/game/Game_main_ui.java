/*
 * Builds the window for one game (a KipmEpisodeData): a split pane with a ContentTree of results,
 * classifiers and feature nodes on the left, and a desktop pane for child views on the right, plus
 * a menu bar. The inner Menu fills its Queries and Visualisations menus from database tables read
 * through the "main_dbengine", "primary_host" and "primary_database" settings. Menu choices are
 * turned into "menu#item" action commands, and actionPerformed dispatches on them to open views,
 * run or delete stored queries and visualisations. After deletions, the menus and the tree are
 * rebuilt together through updateQueries or updateVisualisations.
 */
package fipm.gui.game;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.query.QueryCategory;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.kipmmodels.util.KipmEpisodeData;
import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.base.util.weka.NamedClassifier;
import de.tum.in.fipm.base.util.weka.NamedClusterer;
import de.tum.in.fipm.kipm.data.db.base.DBKipmEpisodeDataIO;

import fipm.data.StoredVisualisation;
import fipm.data.db.DBConstants;
import fipm.data.db.base.DBQueryIO;
import fipm.gui.game.view.DBview;
import fipm.gui.game.view.GameInternalFrame;
import fipm.gui.util.ContentTree;
import fipm.gui.util.EditFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultDesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import weka.classifiers.Classifier;
import weka.clusterers.Clusterer;
import weka.core.Instances;

/**
 * Acts as the ContextContainer for a single game, so every context lookup answers with the one
 * contextData given to the constructor.
 */
public class Game_main_ui extends GameInternalFrame implements DBConstants, ContextContainer {
	private static final long serialVersionUID = -5090054114498443748L;	

	private static final String GAME_TABLE_PREFIX = "game_";
	
	private JDesktopPane desktop;
	private JSplitPane splitpane;
	protected ContentTree contentTree;
	private TreeNode gameNode;
	private KipmEpisodeData contextData;
	private Menu menu;
	/**
	 * Source for getWindowNr; starts at 1 and only grows while the frame lives.
	 */
	private int windowcounter = 1;
	
	static{
		/* make sure these standard paths exist in the settings */
		if( !Settings.getStd().exists( "gameMPEGDir"))
			Settings.getStd().put( "gameMPEGDir", new File("."), true);
		// Each key is only written when it is missing, so a directory already stored in the
		// settings is kept; both default to the current directory.
		if( !Settings.getStd().exists( "gamePlayerDir"))
			Settings.getStd().put( "gamePlayerDir", new File("."), true);
	}
	
	/**
	 * The frame title is the game's name, so gd must be non-null.
	 */
	public Game_main_ui(KipmEpisodeData gd){
		super(gd.getName());
		contextData = gd;
		try{
			// Any exception from building the UI is only printed, which leaves the frame partly
			// built but still constructed.
			jbinit();
		}
		catch(Exception e){ e.printStackTrace(); }
	}

	private void jbinit(){
		setResizable( true );
		setIconifiable( true );
		setMaximizable( true );
		setClosable( true );
		// The Menu constructor queries the database and installs itself as this frame's menu bar,
		// so the database settings must be usable when a frame is created.
		menu = new Menu( this, this );
		
		splitpane = new JSplitPane();
		getContentPane().add(splitpane);
		
		contentTree = new ContentTree(this);		
		JScrollPane jsp = new JScrollPane(contentTree);
		// getSize() is read before setSize(640, 480) below, so the height is the frame's size at
		// this moment; only the 200 pixel width is fixed.
		jsp.setPreferredSize(new Dimension(200, getSize().height));
		splitpane.setLeftComponent(jsp);
		
		desktop = new JDesktopPane();
		desktop.setDesktopManager(new DefaultDesktopManager());
		desktop.setBackground( Color.gray );
		splitpane.setRightComponent(desktop);
		
		setSize(640, 480);
		setPreferredSize(getSize());
	}
	
	/** Katalysiert das Erneuern des "Queries" Men&uuml;es nach &Auml;nderungen.
	 */
	public void updateQueriesMenu(){
		// Goes straight to the table-driven makeMenu, so stored queries are grouped by the
		// categories in query_categories, with uncategorized ones listed directly in the menu.
		menu.makeMenu("Queries", "query_categories", "savedqueries", true);
	}
	
	public String getGameName(){
		return contextData.getName();
	}
	
	public ContextData getGame(){
		return contextData;
	}
	
	/** F&uuml;gt ein neues Ergebnis zu diesem Spiel hinzu.
	 * 
	 * @param qr Ein Ergebnis, das diesem Spiel zugeordnet werden soll.
	 */
	public void addResult( QueryResult qr ){
		// Delegates to the tree; results live only as tree nodes, not in a list on this frame.
		contentTree.addResultNode(qr);
	}
	
	public boolean removeResult( QueryResult qr ){
		return contentTree.removeResult(qr);
	}
	
	/** Ermittelt die im ContentTree seleketierten Ergebnisse.
	 * 
	 * @return Eine Liste (m&ouml;glicherweise leer) von Ergebnissen.
	 */
	public QueryResult[] getSelectedResults(){
		return contentTree.getSelectedResults();
	}
	
	/** F&uuml;gt diesem Spiel eine neue Ansicht hinzu.
	 * 
	 * @param view Eine Komponente, die diesem Spiel hinzugef&uuml;gt werden
	 * 			soll.
	 */
	public void addView(JInternalFrame view){
		// The size is set after the view is added and shown, so each view opens at its own
		// preferred size on this frame's desktop.
		desktop.add(view);
		view.moveToFront();
		view.setVisible(true);
		view.setSize(view.getPreferredSize());
	}
	
	/** Ordnet den ContentTree neu, indem der &uuml;bergebene Knoten "reloaded"
	 * wird.
	 * 
	 * @param t Der neu zu ordnende Knoten.
	 */
	public void updateTree(TreeNode t){
		((DefaultTreeModel)contentTree.getModel()).nodeChanged(t);
		((DefaultTreeModel)contentTree.getModel()).reload(t);
	}
	
	public JDesktopPane getDesktop(){
		return desktop;
	}
	
	/**
	 * Post-increment: the first call returns 1, the next 2, and so on, so each caller gets a
	 * distinct number.
	 */
	public int getWindowNr(){
		return windowcounter++;
	}
	
	/**
	 * Menu bar of one game frame; every item registers this object as its listener and carries an
	 * action command of the form "menu#item" that actionPerformed splits apart again.
	 */
	public class Menu extends JMenuBar implements ActionListener {
		private static final long serialVersionUID = 4936604701620031246L;		
		private JInternalFrame ui;
		private Game_main_ui owner;
		private JMenu queryMenu = null;
		/**
		 * Maps a menu title to its JMenu so a rebuild clears and refills the same menu instead of
		 * adding a second one, which keeps its position on the bar.
		 */
		private Hashtable<String, JMenu> dynamicMenus = new Hashtable<String, JMenu>();
	
		public Menu( JInternalFrame ui, Game_main_ui owner ){
			this.ui = ui;
			this.owner = owner;
			
			// Game-Men&uuml;
			JMenu menu = new JMenu("Game");
			JMenuItem mi = new JMenuItem("SQL editor");
			mi.setActionCommand("Game#SQL editor");
			menu.add(mi);
			mi.addActionListener(this);
			mi = new JMenuItem("Prolog editor");
			mi.setActionCommand("Game#Prolog editor");
			menu.add(mi);
			mi.addActionListener(this);
			mi = new JMenuItem("Show interpreter");
			mi.setActionCommand("Game#Show interpreter");
			menu.add(mi);
			mi.addActionListener(this);
			mi = new JMenuItem("Show JMFInterpreter");
			mi.setActionCommand("Game#JMFInterpreter");
			menu.add(mi);
			mi.addActionListener(this);
			mi = new JMenuItem("Show AttackFeatures");
			mi.setActionCommand("Game#Show AttackFeatures");
			menu.add(mi);
			mi.addActionListener(this);
			mi = new JMenuItem("Show TV");
			mi.setActionCommand("Game#TV");
			menu.add(mi);
			mi.addActionListener(this);
			mi = new JMenuItem("Execute Action ...");
			mi.setActionCommand("Game#Action");
			menu.add(mi);
			mi.addActionListener(this);
			mi = new JMenuItem("Create Beamer Presentation");
			mi.setActionCommand("Game#Beamer");
			menu.add(mi);
			mi.addActionListener(this);
			mi = new JMenuItem("Configuration");
			mi.setActionCommand("Game#Configuration");
			mi.addActionListener(this);
			menu.add(mi);
			mi = new JMenuItem("Close");
			mi.setActionCommand("Game#Close");
			menu.add(mi);
			mi.addActionListener(this);
			add(menu);
			// Vorhandene Queries
			makeMenu("Queries", "query_categories", "savedqueries", true);
			updateVisMenu();
			// HybridAutomaton-Men&uuml;
			menu = new JMenu("probabilistic analyses");
			mi = new JMenuItem("configurator");
			mi.setActionCommand("Hybrid Automaton#HA Tool");
			mi.addActionListener(this);
			menu.add(mi);
			mi = new JMenuItem("console");
			mi.setActionCommand("Hybrid Automaton#HA console");
			mi.addActionListener(this);
			menu.add(mi);
			add(menu);

			// Installing the bar on ui is the last step, after all menus exist.
			ui.setJMenuBar( this );
		}
		
		/** L&auml;dt alle Eintr&auml;ge einer Tabelle, sortiert nach der
		 * ersten Spalte.
		 * 
		 * @param tablename Die zu ladende Tabelle.
		 * @return Ein Vektor, aus dem der Inhalt direkt ablesbar ist.
		 */
		private Vector<Vector<String>> loadEntries(String tablename){
			// Reads the engine and target database from the global settings on each call, so a
			// change in the settings is picked up by the next rebuild.
			Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
			String host = Settings.getStd().get("primary_host").toString();
			String database = Settings.getStd().get("primary_database").toString();
			
			return dbengine.query_v(host, database, 
				"SELECT * FROM " + tablename + " ORDER BY 1");
		}
		
		/** Liefert das Menu mit diesem Namen (legt es bei Bedarf an) und
		 * l&ouml;scht alle seine Eintr&auml;ge.
		 * 
		 * @param name Der Name des Menus.
		 * @return Das Menu.
		 */
		private JMenu getEmptyMenu(String name){
			// Returns the same JMenu for the same name each time; only the first call creates it
			// and appends it to the bar.
			JMenu m = dynamicMenus.get(name);
			if (m == null){
				m = new JMenu(name);
				dynamicMenus.put(name, m);
				add(m);
			}
			
			m.removeAll();
			return m;
		}
		
		/** Katalysiert das Erneuern des "Queries" Men&uuml;es nach &Auml;nderungen.
		 */
		public void updateQueriesMenu(){
			JMenu m = getEmptyMenu("Queries");
			JMenuItem mi = new JMenuItem("Create...");
			mi.setActionCommand("Queries#Create...");
			mi.addActionListener(this);
			m.add(mi);
			JMenu mm;
			// The trailing null adds a final pass that uses new QueryCategory(null); for it mm is
			// m itself, so its query names go directly into the top menu after the category
			// submenus.
			Vector<String> v = DBQueryIO.getCategoryNames();
			v.add(null);
			Iterator<String> it = v.iterator();
			while (it.hasNext()){
				String s = it.next();
				mm = (s != null ? new JMenu(s) : m);
				Vector<String> v2 = QueryFactory.getAllQueryNames(new QueryCategory(s));
				for (int j = 0; j < v2.size(); ++j){
					mi = new JMenuItem(v2.get(j));
					mi.setActionCommand("Queries#" + v2.get(j));
					mi.addActionListener(this);
					mm.add(mi);
				}
				// Only named categories become submenus; the null pass already added its items to
				// m.
				if (s != null)
					m.add(mm);
			}
		}
		
		/** Erzeugt in einer Tabelle f&uuml;r alle Eintr&auml;ge in der ersten Spalte
		 * ein Menu-Item.
		 * @param name Der Name des Men&uuml;s.
		 * @param tablename Der Tabellenname.
		 * @param addEntry Ob ein Eintrag &quot;Create...&quot; hinzugef&uuml;gt
		 * 				werden soll.
		 */
		private void makeMenu(String name, String tablename, boolean addEntry){
			JMenu m = dynamicMenus.get(name);
			if (m == null){
				m = new JMenu(name);
				dynamicMenus.put(name, m);
				add(m);
			}
			
			m.removeAll();
			
			if (addEntry){
				JMenuItem mi = new JMenuItem("Create...");
				mi.setActionCommand(name + "#Create...");
				mi.addActionListener(this);
				m.add(mi);
			}
			
			JMenuItem mi;
			// Only the first column of each row becomes an item, and rows arrive sorted by that
			// column because of ORDER BY 1.
			Vector<Vector<String>> v = loadEntries(tablename);
			for (int i = 0; i < v.size(); ++i){
				String miText = v.get(i).get(0);
				mi = new JMenuItem(miText);
				mi.setActionCommand(name + "#" + miText);
				mi.addActionListener(this);
				m.add(mi);
			}
		}
		
		private void updateVisMenu(){
			String name = "Visualisations";
			JMenu m = dynamicMenus.get(name);
			if (m == null){
				m = new JMenu(name);
				dynamicMenus.put(name, m);
				add(m);
			}
			
			m.removeAll();
			
			JMenuItem mi = new JMenuItem("Create...");
			mi.setActionCommand(name + "#Create...");
			mi.addActionListener(this);
			m.add(mi);
			
			Vector<String> v = StoredVisualisation.getNames();
			for (int i = 0; i < v.size(); ++i){
				String miText = v.get(i);
				mi = new JMenuItem(miText);
				mi.setActionCommand(name + "#" + miText);
				mi.addActionListener(this);
				m.add(mi);
			}
		}
		
		/** Erzeugt f&uuml;r alle Namen in der Eintragstabelle ein Menu-Item,
		 * nach Kategorien in Untermen&uuml;s sortiert.
		 * 
		 * @param name Der Name des Men&uuml;s.
		 * @param categoryTable Tabelle mit den Spalten name und category, die
		 * 						die Eintr&auml;ge Kategorien zuordnet, oder
		 * 						<code>null</code>.
		 * @param entryTable Tabelle, deren Spalte name die Eintr&auml;ge
		 * 						enth&auml;lt. Nicht kategorisierte Eintr&auml;ge
		 * 						kommen direkt ins Men&uuml;.
		 * @param addEntry Ob ein Eintrag &quot;Create...&quot; hinzugef&uuml;gt
		 * 				werden soll.
		 */
		private void makeMenu(String name, String categoryTable, String entryTable, boolean addEntry){
			// Clears the menu, then rebuilds it in three steps: an optional "Create..." item, one
			// submenu per category, then every entry without a category.
			JMenu m = dynamicMenus.get(name);
			if (m == null){
				m = new JMenu(name);
				dynamicMenus.put(name, m);
				add(m);
			}
			
			m.removeAll();
			
			if (addEntry){
				JMenuItem mi = new JMenuItem("Create...");
				mi.setActionCommand(name + "#Create...");
				mi.addActionListener(this);
				m.add(mi);
			}
			
			Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
			String host = Settings.getStd().get("primary_host").toString();
			String database = Settings.getStd().get("primary_database").toString();
			
			// Holds every entry name; names found in a category are removed below, so what remains
			// are the uncategorized ones.
			Vector<? extends Object> allEntries = 
				dbengine.query_sr(host, database, "SELECT name FROM " + entryTable).
				getColumn(0);
			
			if (categoryTable != null){
				Vector<? extends Object> v = 
					dbengine.query_sr(host, database, 
						"SELECT DISTINCT category FROM " + categoryTable + " ORDER BY 1").
						getColumn(0);
				
				// Kategorien durchgehen
				Iterator<? extends Object> it = v.iterator();
				while (it.hasNext()){
					String category = it.next().toString();
					// Single quotes in the category are doubled so the name fits inside the SQL
					// string literal.
					v = dbengine.
						query_sr(host, database, 
							"SELECT " + entryTable + ".name FROM " + entryTable + 
							" JOIN " + categoryTable + " USING (name) WHERE category='" + category.replace("'", "''") + "'"
						).getColumn(0);
					JMenu mm = new JMenu(category);
					
					// Eintraege einer Kategorie in ein Untermenu
					Iterator<? extends Object> it2 = v.iterator();
					while (it2.hasNext()){
						Object entry = it2.next();
						// Removes the first equal element; an entry listed under two categories
						// shows up in both submenus and is removed once. Example: entries a, b, c
						// with only a in category X give submenu X containing a, then b and c
						// directly in the menu.
						allEntries.remove(entry);
						
						String miText = entry.toString();
						JMenuItem mi = new JMenuItem(miText);
						mi.setActionCommand(name + "#" + miText);
						mi.addActionListener(this);
						mm.add(mi);
					}
					m.add(mm);
				}
			}
			// Alles Nicht-Kategorisierte
			
			JMenuItem mi;
			// When categoryTable is null this loop alone fills the menu with every entry.
			Iterator<? extends Object> it = allEntries.iterator();
			while (it.hasNext()){
				String miText = it.next().toString();
				mi = new JMenuItem(miText);
				mi.setActionCommand(name + "#" + miText);
				mi.addActionListener(this);
				m.add(mi);
			}
		}
		
		public void actionPerformed(ActionEvent actionEvent){
			// An item whose text contains '#' splits into more than two parts and fails the length
			// check, so it has no effect.
			String[] command = actionEvent.getActionCommand().split("#");
			if (command.length == 2){
				if (command[0].equals("Game")){
					if (command[1].equals("SQL editor")){
						DBview view = new DBview(owner);
						addView(view);
					} else if (command[1].equals("Close")){
						ui.setVisible(false);
					}
				} else if (command[0].equals("Queries")){
					// Query Menu
					if (command[1].equals("Create...")){					
						DBview view = new DBview(owner);
						addView(view);
					} else {
						// The query is read again from its name each time it is chosen, so edits
						// saved elsewhere show in its description.
						String[] todos = new String[] { "execute", "edit", "delete" };
						IQuery query = QueryFactory.readQuery(command[1]);
						
						// Actions: execute | edit | delete
						String todo = (String)JOptionPane.showInputDialog(	
							owner.getDesktop(), 
							query.getDescription() + "\nSelect action.", 
							query.getName(),
							JOptionPane.QUESTION_MESSAGE, null, 
							todos, todos[0]);
						
						// aborted
						if (todo == null)
							return;
						
						if (todo.equals(todos[0])){
							// execute
							QueryResult qr = query.execute(owner.getGame());
							if (qr != null)
								addResult(qr);
						} else if (todo.equals(todos[1])){
							// edit
							query = QueryFactory.readQuery(command[1]);
							// The query is read afresh before the editor gets it, separate from
							// the instance used for the dialog.
							JInternalFrame jif = EditFactory.getQueryEditor(query, owner);
							addView(jif);
						} else if (todo.equals(todos[2])){
							// delete
							QueryFactory.deleteQuery(query);
							// This is Menu's own updateQueriesMenu, which rebuilds the Queries
							// menu from DBQueryIO category names and QueryFactory names; the
							// tree's query nodes are not refreshed here.
							updateQueriesMenu();
						}
						return;
					}
				} else if (command[0].equals("Visualisations")){
					if (command[1].equals("Create...")){
						VisDialog visDlg = new VisDialog(owner);
						addView(visDlg);
					} else {
						// A cancelled dialog gives null, which matches neither branch below, so
						// nothing happens.
						String todo = (String)JOptionPane.showInputDialog(	
							owner.getDesktop(), "Select action.", command[1], 
							JOptionPane.QUESTION_MESSAGE, null, 
							new String[] { "execute", "delete" }, "execute");

						// Looked up before the choice is checked; only the delete branch uses
						// these values.
						Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
						String host = (String)Settings.getStd().get("primary_host");
						String database = (String)Settings.getStd().get("primary_database");
						
						// Any failure while loading or running the stored visualisation is printed
						// and the window stays as it was.
						if ("execute".equals(todo)){
							try {
								StoredVisualisation.readVisualisation(command[1]).
									execute(contextData).showVisualisations(owner);
							} catch(Exception e){
								e.printStackTrace();
							}
						} else if ("delete".equals(todo)){
							String visName = command[1].replace("'", "''");
							// The name is quote-escaped once and then used to delete the matching
							// rows in all three visualisation tables.
							dbengine.update(host, database, "DELETE FROM saved_visualisations WHERE name = '" + visName + "'");
							dbengine.update(host, database, "DELETE FROM visualisation_query WHERE vis = '" + visName + "'");
							dbengine.update(host, database, "DELETE FROM multi_visualisations WHERE name = '" + visName + "'");
							// Rebuilds both the Visualisations menu and the visualisation nodes of
							// the tree, so neither keeps the deleted entry.
							updateVisualisations();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Liefert eine tempor&auml;re DB-Verbindung f&uuml;r dieses Spiel.
	 * @return Die Verbindung.
	 */
	public Connection getTemporaryGameConnection(){
		// The connection is built for this frame's game by the KipmEpisodeData IO singleton.
		return DBKipmEpisodeDataIO.getInstance().getTemporaryConnection(contextData);
	}
	
	/**
	 * Walks up the Swing parent chain from c, checking c itself first; returns null when no
	 * ancestor is a Game_main_ui or c is null.
	 */
	public static Game_main_ui getGameParent(Component c){
		while (c != null){
			if (c instanceof Game_main_ui)
				return (Game_main_ui)c;
			c = c.getParent();
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return contextData.toString();
	}

	/**
	 * Both this and getSelectedGames return a one-element array holding this frame's game, since
	 * the frame shows exactly one.
	 */
	public ContextData[] getAllGames(){
		return new ContextData[] { contextData };
	}

	public ContextData[] getSelectedGames(){
		return new ContextData[] { contextData };		
	}

	/**
	 * Menu first, then tree, so both views of the stored queries are rebuilt.
	 */
	public void updateQueries(){
		updateQueriesMenu();
		contentTree.updateQueryNodes();		
	}
	
	/**
	 * Calls the private updateVisMenu of the inner Menu, which the outer class can reach, then
	 * refreshes the tree.
	 */
	public void updateVisualisations(){
		menu.updateVisMenu();
		contentTree.updateVisualisationNodes();
	}
	
	/**
	 * Fügt den contentTree einen classifier hinzu.
	 * @param selectedName
	 * @param classifier
	 * @param trainHeader
	 */
    public void addClassifier(String selectedName, Classifier classifier, Instances trainHeader){
    	// Bundles the name, model and training header into a NamedClassifier node in the content
    	// tree.
    	contentTree.addClassifierNode(new NamedClassifier(selectedName, classifier, trainHeader));
    }
    
    /**
     * Goes through the same addClassifierNode call as the classifier overloads, with the clusterer
     * wrapped in a NamedClusterer.
     */
    public void addClusterer(String selectedName, Clusterer clusterer, Instances trainHeader){
    	contentTree.addClassifierNode(new NamedClusterer(selectedName, clusterer, trainHeader));
    }
	
	/**
	 * Adds an already bundled classifier without wrapping it again.
	 */
	public void addClassifier(NamedClassifier nc){
		contentTree.addClassifierNode(nc);
	}
	
	public NamedClassifier[] getClassifiers(){
		return contentTree.getClassifiers();
	}
	
	/**
	 * Only the tree's feature nodes are rebuilt; the menus are left unchanged.
	 */
	public void updateFeatures(){
		contentTree.updateFeatureNodes();
	}	
}
