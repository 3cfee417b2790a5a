package fipm.data;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.gui.visualisation.Visualisation;
import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;
import de.tum.in.fipm.base.gui.visualisation.controls.AbstractControl;
import de.tum.in.fipm.base.util.ContentNode;
import de.tum.in.fipm.base.util.ParameterBase;
import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.base.util.TypeDomain;

import fipm.data.db.DBConstants;
import fipm.data.queryfeatures.GraphFeature;
import fipm.gui.InteractiveQuery;
import fipm.gui.game.VisDialog;
import fipm.gui.game.view.CombinedVisualisationSet;
import fipm.gui.game.view.GameInternalFrame;
import fipm.gui.util.VTextIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * This class allows the user to create and use complex visualisations.
 * These complex visualisations are based on relatively simple basic visualisations.
 * Given the basic visualisations, which differ only in the <b>single</b> displayed query,
 * the StoredVisualisation can create a suggestion for other displayed data and additional information.
 */
public class StoredVisualisation implements DBConstants, ContentNode, AnalysisTask {

	// name of this visualisation, as stored in the database
	protected String m_name;
	
	// parameter base that stores all parameters set to this stored visualisation instance
	protected ParameterBase<Object> parameterBase;
	
	// whether parameters have been set, i.e. necessary parameters been determined
	protected boolean parametersSet = false;

	public boolean isForcedInteractive() {
		return forcedInteractive;
	}

	public void setForcedInteractive(boolean forcedInteractive) {
		this.forcedInteractive = forcedInteractive;
	}

	/**
	 * Complex visualisations copy this flag to each part before running it, so every part in one
	 * combined result uses the same setting.
	 */
	protected boolean forcedInteractive = true;
	
	/**
	 * readVisualisation builds a plain instance only for names that exist in multi_visualisations.
	 * Names in saved_visualisations get a SingleVisualisation instead.
	 */
	protected StoredVisualisation(String name) {
		super();
		parameterBase = new ParameterBase<Object>(null);
		
		m_name = name;
	}
	
	/**
	 * doubles single quotes so the value can be used inside an SQL string literal
	 */
	private static String escape(String value) {
		// A null value is passed on unchanged. String concatenation then writes it into the query
		// as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * returns the (internal) name of this stored visualisation
	 */
	public String getName() {
		return m_name;
	}
	
	/**
	 * returns the names of all stored (single and complex) visualisations as a Vector<String>
	 */
	public static Vector<String> getNames() {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		// UNION drops duplicates, so a name stored as both a single and a complex visualisation is
		// listed once. ORDER BY sorts the combined result.
		return dbengine.query_sr("SELECT name FROM saved_visualisations UNION SELECT name FROM multi_visualisations ORDER BY name").getColumn(0);		
	}
	
	/**
	 * returns the names of all stored (single) visualisations as a Vector<String>
	 */
	public static Vector<String> getNamesSingle() {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		return dbengine.query_sr("SELECT name FROM saved_visualisations").getColumn(0);		
	}
	
	/**
	 * returns the names of all known visualisation modules as a Vector<String>
	 */
	public static Vector<String> getVisModNames() {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		return dbengine.query_sr("SELECT name FROM visualisation_modules").getColumn(0);		
	}
	
	/**
	 * returns the names of all known graph visualisations as a Vector<String>
	 */
	public static Vector<String> getGraphVisNames() {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		return dbengine.query_sr("SELECT name FROM graph_visualisations").getColumn(0);		
	}
	
	/**
	 * returns the graph visualisation module stored under the name "graphName"; null if not existing
	 * @param graphName
	 */
	public static VisualisationModule getGraphVisModule(String graphName) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		String host = (String)Settings.getStd().get("primary_host");
		String database = (String)Settings.getStd().get("primary_database");
		Vector<Vector<String>> visModClassNames = dbengine.query_v(host,database,"SELECT graph FROM graph_visualisations WHERE name='"+escape(graphName)+"'");
		// Only the first matching row is used.
		if (visModClassNames.size() > 0) {
			try {
				
				GraphFeature gf = new GraphFeature(visModClassNames.get(0).get(0));
				gf.setName(graphName);

				// Any exception while creating the GraphFeature is printed and the method returns
				// null.
				return gf;
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
		
		return null;
	}
	
	/**
	 * returns the graph visualisation modules stored under the names in the given Vector<String>; element can be null;
	 * @param graphNames
	 */
	public static Vector<VisualisationModule> getGraphVisModules(Vector<String> graphNames) {
		// The result has the same size and order as the input. Names that cannot be resolved leave
		// a null in their place.
		Vector<VisualisationModule> res = new Vector<VisualisationModule>(graphNames.size());
		
		for (String name : graphNames) {
			res.add(getGraphVisModule(name));
		}
		
		return res;
	}
	
	public static Vector<VisualisationModule> getAllGraphVisModules() {
		return getGraphVisModules(getGraphVisNames());
	}
	
	/**
	 * returns the visualisation modules stored under the names in the given Vector<String>; element can be null;
	 * @param moduleNames
	 */
	public static Vector<VisualisationModule> getVisualisationModules(Vector<String> moduleNames) {
		Vector<VisualisationModule> res = new Vector<VisualisationModule>(moduleNames.size());
		
		for (String name : moduleNames) {
			res.add(getVisModule(name));
		}
		
		return res;
	}
	
	public static Vector<VisualisationModule> getAllVisualisationModules() {
		return getVisualisationModules(getVisModNames());
	}
	
	/**
	 * returns the visualisation module stored under the name "modName"; null if not existing
	 * @param modName
	 */
	public static VisualisationModule getVisModule(String modName) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		String host = (String)Settings.getStd().get("primary_host");
		String database = (String)Settings.getStd().get("primary_database");
		// Names that have no row here fall back to the graph visualisations.
		Vector<Vector<String>> visModClassNames = dbengine.query_v(host,database,"SELECT class FROM visualisation_modules WHERE name='"+escape(modName)+"'");
		if (visModClassNames.size() > 0) {
			try {
				
				// The stored class must have a public no-argument constructor. If instantiation
				// fails, null is returned and there is no graph fallback.
				return (VisualisationModule)Class.forName(visModClassNames.get(0).get(0)).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}				
		}
		
		return getGraphVisModule(modName);
	}
	
	/**
	 * creates and returns (a new instance of) the StoredVisualisation stored in the database under the given name
	 * @param visName
	 */
	public static StoredVisualisation readVisualisation(String visName) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		// A single visualisation takes precedence over a complex one with the same name. A name
		// found in neither table gives null.
		Vector<Vector<String>> vis = dbengine.query_v("SELECT * FROM saved_visualisations WHERE name='"+escape(visName)+"'"); 
		if (vis.size() == 0) {
			if (dbengine.query_v("SELECT name FROM multi_visualisations WHERE name='"+escape(visName)+"'").size() > 0) {
				return new StoredVisualisation(visName);
			} else {
				return null;
			}
		}
		// Columns 1 and 2 of the SELECT * row are read as the query name and the module name, so
		// the table's column order matters here.
		String queryName = vis.get(0).get(1);
		String visModName = vis.get(0).get(2);
		
		Hashtable<String,String> colmappings = SingleVisualisation.readColumnMappings(visName);
		Vector<String> sem = SingleVisualisation.readSemanticColumns(visName);
		
		return new SingleVisualisation(visName,queryName,colmappings,sem,visModName);
	}
	
	/**
	 * reads the names for all visualisations the given (complex) visualisation is composed of. 
	 * @param visName
	 */
	public static Vector<String> readVisParts(String visName) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		// Parts are ordered by layer. Null (rather than an empty vector) signals that the name has
		// no parts, which execute and getNecessaryParameters test for.
		QueryResult sr = dbengine.query_sr("SELECT vis FROM multi_visualisations WHERE name='"+escape(visName)+"' ORDER BY layer");
		
		return (sr.getRowCount() > 0)?sr.getColumn(0):null;
	}
	
	public static Vector<String> readVisVariables(String visName) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		// DISTINCT lists each outer variable once, even when several inner variables map to it.
		QueryResult sr = dbengine.query_sr("SELECT DISTINCT mapping FROM multi_vis_variables WHERE vis='"+escape(visName)+"'");
		
		return sr.getColumn(0);
	}
	
	/**
	 * For the visualisation given by visName the names of the inner variables
	 * that are mapped to the variable varName are returned.
	 * @param visName
	 * @param varName
	 */
	public static Vector<String> readVarMappings(String visName, String varName) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		QueryResult sr = dbengine.query_sr("SELECT variable FROM multi_vis_variables WHERE vis='"+escape(visName)+"' AND mapping='"+escape(varName)+"'");
		
		return sr.getColumn(0);
	}
	
	/**
	 * returns the variable mapping for the whole (complex) visualisation
	 * @param visName
	 */
	public static Hashtable<String,String> readVarMappings(String visName) {
		Hashtable<String,String> ret = new Hashtable<String,String>();
		for (String mapping : readVisVariables(visName)) {
			for (String variable : readVarMappings(visName,mapping)) {
				// The table maps inner variable to outer variable. If one inner variable is mapped
				// to two outer ones, the one read last wins.
				ret.put(variable,mapping);
			}
		}
		return ret;
	}
	
	/**
	 * returns the visualisation resulting from the combination of all single visualisations that form this complex visualisation.
	 */
	public VisualisationSet execute(ContextData game) {
		return execute(game,null);
	}
	
	/**
	 * returns the visualisation resulting from the combination of all single visualisations that form this complex visualisation.
	 */
	public VisualisationSet execute(ContextData game, Hashtable<String,? extends Object> bindings) {
		return execute(new ContextData[]{game},bindings);
	}
	
	/**
	 * returns the visualisation resulting from the combination of all single visualisations that form this complex visualisation.
	 */
	public VisualisationSet execute(ContextData[] games) {
		return execute(games,null);
	}
	
	
	/**
	 * The caller's bindings are copied, never modified. Stored parameters are applied afterwards
	 * and override them: for example, bindings {team=A} with parameter team=B gives team=B.
	 */
	public VisualisationSet execute(ContextData[] games, Hashtable<String,? extends Object> bindings) {
		Hashtable<String,Object> myBindings;
		if (bindings == null) {
			myBindings = new Hashtable<String,Object>(); 
		} else {
			myBindings = new Hashtable<String,Object>(bindings);
		}
		myBindings.putAll(parameterBase.getAllParameters());

		Vector<String> v = readVisParts(m_name);
		if (v != null) {
			Vector<String> variables = readVisVariables(m_name);
			
			HashSet<String> unbound = new HashSet<String>(); 
			for (String varName : variables) {
				if (!myBindings.containsKey(varName)) {
					unbound.add(varName);
				}
			}
			
			HashMap<String,String> mappings = new HashMap<String,String>();
			// Only outer variables with no value open the dialog. A null answer means the dialog
			// was cancelled, and execute then returns null.
			if (!unbound.isEmpty()) {
				JFrame owner = (JFrame)Settings.getStd().get("main_desktop");
				mappings = InteractiveQuery.showVarDialog(owner,m_name,unbound);
				if (mappings == null) {
					return null;
				}
			}
			
			Hashtable<String,Object> newBindings = new Hashtable<String,Object>(myBindings);

			// Values entered in the dialog override existing bindings of the same name.
			newBindings.putAll(mappings);
			
			for (String varName : variables) {
				Vector<String> varMapping = readVarMappings(m_name,varName);
				for (String innerVar : varMapping) {
					if (newBindings.containsKey(innerVar)) {
						// A conflicting earlier binding is only reported. The outer variable's
						// value then replaces it.
						if (!newBindings.get(innerVar).equals(newBindings.get(varName))) {
							new Throwable(m_name+": Variable "+innerVar+" bound multiple times!").printStackTrace();
						}
					}
					newBindings.put(innerVar,newBindings.get(varName));
				}
			}
			
			CombinedVisualisationSet cvs = new CombinedVisualisationSet(); 
			// Parts are added from the highest layer down to the lowest. A part that cannot be
			// read or added is reported and skipped, and the rest are still combined.
			for (int i=v.size()-1; i>=0; i--) {
				StoredVisualisation vis = readVisualisation(v.get(i));
				if (vis == null) {
					new Throwable("Visualisation not found: "+v.get(i)).printStackTrace();
					continue;
				}
				vis.forcedInteractive = this.forcedInteractive;
				// Parts receive the fully resolved bindings, so nested complex parts resolve their
				// own variables from them.
				VisualisationSet visTmp = vis.execute(games,newBindings);
				
				if (cvs.addAllVisualisations(visTmp) == false) {
					new Throwable("Visualisations not added: "+v.get(i)).printStackTrace();;
				}
			}
			
			return cvs;
		}
				
		// Reached when the name has no parts.
		return null;
	}
	
	/**
	 * uses vis.getControls(direction) to add possible controls in a tabbed pane in the direction.
	 * @param panel
	 * @param vis
	 * @param direction
	 * @return the panel with added controls
	 */
	private static JComponent addControls(JComponent panel, Visualisation vis, String direction) {
		// Side tabs get rotated VTextIcon titles. Top tabs use plain text titles.
		Vector<? extends AbstractControl> controls = vis.getControls(direction);
		if (controls != null && !controls.isEmpty()) {
			int orientation,rotation;
			
			if (direction.equals(BorderLayout.SOUTH)) {
				orientation = JTabbedPane.TOP;
				rotation = SwingConstants.TOP;
			} else if (direction.equals(BorderLayout.NORTH)) {
				orientation = JTabbedPane.TOP;
				rotation = SwingConstants.TOP;
			} else if (direction.equals(BorderLayout.EAST)) {
				// Tabs on east and west control panes are placed on the side facing the
				// visualisation.
				orientation = JTabbedPane.LEFT;
				rotation = SwingConstants.LEFT;
			} else if (direction.equals(BorderLayout.WEST)) {
				orientation = JTabbedPane.RIGHT;
				rotation = SwingConstants.RIGHT;
			} else {
				throw new IllegalArgumentException("The direction is none of the BorderLayout constants but the visualisation knows the direction???");
			}

			JTabbedPane tp = new JTabbedPane(orientation);
			for (AbstractControl control : controls) {
				if (rotation == SwingConstants.TOP) {
					tp.addTab(control.getControlName(),control);
				} else {
					tp.addTab(null,new VTextIcon(tp,control.getControlName(),rotation),control);
				}
			}
		
			return addSplitPanePanel(panel,tp,direction);
		}
		
		return panel;	
	}
	
	public static JComponent addSplitPanePanel(JComponent panel, JComponent comp, String direction) {
		int splitDirection, number;
		if (direction.equals(BorderLayout.SOUTH)) {
			splitDirection = JSplitPane.VERTICAL_SPLIT;
			number = 0;
		} else if (direction.equals(BorderLayout.NORTH)) {
			splitDirection = JSplitPane.VERTICAL_SPLIT;
			number = 1;
		} else if (direction.equals(BorderLayout.WEST)) {
			splitDirection = JSplitPane.HORIZONTAL_SPLIT;
			number = 0;
		} else if (direction.equals(BorderLayout.EAST)) {
			splitDirection = JSplitPane.HORIZONTAL_SPLIT;
			number = 1;
		} else {
			throw new IllegalArgumentException("Directions only BorderLayout-directions not "+direction+"!");
		}
	
		// number 0 puts panel first (left or top) and comp second. number 1 reverses the order.
		JComponent left = (number==0)?panel:comp;
		JComponent right = (number==0)?comp:panel;
		
		JSplitPane newPane = new JSplitPane(splitDirection,left,right);
		newPane.setOneTouchExpandable(true);
		// The resize weight always sends extra space to panel: SOUTH gives weight 1 to the top
		// component (panel), and NORTH gives weight 0, so the bottom component (panel) grows.
		newPane.setResizeWeight(1-number);  		
		
		return newPane;
	}
	
	/**
	 * Returns null when vis is neither a JInternalFrame nor a Component.
	 */
	public static JInternalFrame getVisualisationFrame(Visualisation vis) {
		if (vis instanceof JInternalFrame) {
			return (JInternalFrame)vis;
		}
		if (vis instanceof Component) 
		{
			Component c = (Component)vis;
			JInternalFrame f = new GameInternalFrame(vis.getName(),true,true,true,true);
			JComponent p = new JPanel(new BorderLayout());
			p.add(c,BorderLayout.CENTER);
			// Each call wraps the previous result, so the west split is innermost and the north
			// controls span the full width of everything added before.
			p = addControls(p,vis,BorderLayout.WEST);
			p = addControls(p,vis,BorderLayout.EAST);
			p = addControls(p,vis,BorderLayout.SOUTH);
			p = addControls(p,vis,BorderLayout.NORTH);
			
			f.setContentPane(p);
			
			f.pack();
			
			return f;
		}
		return null;
	}
	
	public String toString() {
		return this.getName();
	}
	
	public String getToolTipText() {
		return this.getName();
	}

	/**
	 * deletes this stored visualisation from the database
	 */
	public boolean delete() {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		String host = (String)Settings.getStd().get("primary_host");
		String database = (String)Settings.getStd().get("primary_database");
		// Stops at the first delete that returns a negative count. Tables already cleared stay
		// cleared.
		if (dbengine.update(host,database,"DELETE FROM saved_visualisations WHERE name = '"+escape(m_name)+"'") >= 0) {
			if (dbengine.update(host,database,"DELETE FROM visualisation_query WHERE vis = '"+escape(m_name)+"'") >= 0) {
				if (dbengine.update(host,database,"DELETE FROM multi_visualisations WHERE name = '"+escape(m_name)+"'") >= 0) {
					return true;
				}
				else return false;
			} else return false; 
		} else return false;
	}

	public void showVisualEditor(ContextContainer gc) {
		VisDialog visDlg = new VisDialog(gc);
		visDlg.load(m_name);
		gc.addView(visDlg);
	}

	/**
	 * Returns a flat list of rows in the form [module name, column mapping], one row per possible
	 * weak mapping. Modules that the factory cannot provide are skipped.
	 */
	public static Vector<Vector<Object>> getPossibleWeakVisualisations(String[] colNames) {
		Vector<Vector<Object>> res = new Vector<Vector<Object>>();
		VisualisationModuleFactory vmf = VisualisationModuleFactory.getInstance();
		
		String modNames[] = vmf.getVisModNames().toArray(new String[]{});

		for (int i=0; i<modNames.length; i++) {
			List<Signature> visCols = null;
			VisualisationModule visModule = vmf.getVisModule(modNames[i]);
			if (visModule != null) {
				visCols = visModule.getInputSemantics();
				Vector<Hashtable<String,String>> mappings = TypeDomain.getPossibleWeakMappings(visCols,colNames);
				if (!mappings.isEmpty()) {
					for (int j=0; j<mappings.size(); j++) {
						Vector<Object> line = new Vector<Object>();
						line.add(modNames[i]);
						line.add(mappings.get(j));
						res.add(line);
					}
				}
			}
		}

		return res;
	}
	
	/**
	 * Like getPossibleWeakVisualisations, but rows are grouped per module, and modules with no
	 * mapping are left out.
	 */
	public static Vector<Vector<Vector<Object>>> getPossibleVisualisations(String[] colNames) {
		Vector<Vector<Vector<Object>>> res = new Vector<Vector<Vector<Object>>>();
		VisualisationModuleFactory vmf = VisualisationModuleFactory.getInstance();
		
		String modNames[] = vmf.getVisModNames().toArray(new String[]{});

		for (int i=0; i<modNames.length; i++) {
			List<Signature> visCols = null;
			VisualisationModule visModule = vmf.getVisModule(modNames[i]);
			if (visModule != null) {
				visCols = visModule.getInputSemantics();
				Vector<Hashtable<String,String>> mappings = TypeDomain.getPossibleMappings(visCols,colNames);
				if (!mappings.isEmpty()) {
					Vector<Vector<Object>> module = new Vector<Vector<Object>>();
					for (int j=0; j<mappings.size(); j++) {
						Vector<Object> line = new Vector<Object>();
						line.add(modNames[i]);
						line.add(mappings.get(j));
						module.add(line);
					}
					res.add(module);
				}
			}
		}

		return res;
	}

	/**
	 * This function determines all possible mappings of the given semantics to all known visualisations.
	 * @param semantics the semantics to be mapped
	 * @param weakness the weakness used for the mapping
	 */
	public static Hashtable<String,Vector<Hashtable<String,String>>> getPossibleVisualisations(Vector<Signature> semantics, Signature.Weakness weakness) {
		Hashtable<String,Vector<Hashtable<String,String>>> result = new Hashtable<String,Vector<Hashtable<String,String>>>();
		
		VisualisationModuleFactory vmf = VisualisationModuleFactory.getInstance();
		
		Vector<String> modNames = vmf.getVisModNames();
		
		// Modules without any mapping get no key in the result.
		for (String modName : modNames) {
			VisualisationModule module = vmf.getVisModule(modName);
			if (module == null) continue;
			List<Signature> sigs = module.getInputSemantics();
			Vector<Hashtable<String,String>> mappings = Signature.getPossibleMappings(semantics,sigs,weakness);
			if (!mappings.isEmpty()) {
				result.put(modName,mappings);
			}
		}
		
		return result;
	}
	
	@Override
	public Map<String, Object> getAllParameters() {
		return parameterBase.getAllParameters();
	}

	@Override
	public Set<String> getMissingParameters() {
		// Determines the necessary parameters on the first call, so that the missing set is
		// computed against them.
		if (!this.parametersSet) this.getNecessaryParameters();
		return parameterBase.getMissingParameters();
	}

	@Override
	public Set<String> getNecessaryParameters() {
		// determine the necessary parameters and return it
		if (this.parametersSet) return parameterBase.getNecessaryParameters();
		
		Vector<String> v = readVisParts(m_name);
			
		if (v != null) {
			Vector<String> variables = readVisVariables(m_name);
			HashSet<String> globalVariables = new HashSet<String>(variables);
			
			// we only set the necessary parameters....
			parameterBase.setNecessaryParameters(globalVariables);
			parametersSet = true;
			
			return globalVariables;
		}
		
		return null;
	}

	@Override
	public Object getParameter(String name) {
		return parameterBase.getParameter(name);
	}

	@Override
	public Set<String> getParameterNames() {
		return parameterBase.getParameterNames();
	}

	@Override
	public void removeParameter(String name) {
		parameterBase.removeParameter(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void revertTo(Map<String, ? extends Object> parameters) {
		parameterBase.revertTo(parameters);
	}

	@Override
	public void setParameter(String name, Object value) {
		parameterBase.setParameter(name, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setParameters(Map<String, ? extends Object> parameters) {
		parameterBase.setParameters(parameters);
	}

	@Override
	public Class<? extends Object> getParameterType(String name) {
		return parameterBase.getParameterType(name);
	}

}
