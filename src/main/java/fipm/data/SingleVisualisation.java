package fipm.data;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.visualisation.Visualisation;
import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;
import de.tum.in.fipm.base.util.Settings;

import fipm.gui.InteractiveQuery;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class encapsulates a means to link queries and mappings into a
 * visualisation. It also encapsulates the functionality to produce
 * visualisations.
 */
public class SingleVisualisation extends StoredVisualisation{

	/** The name of the corresponding query.
	 */
	private String m_queryName;

	/** All linkings to query columns are stored in this.
	 */
	private Hashtable<String, String> m_mappings;

	/** All visualisation-only columns.
	 */
	private Vector m_semantics;

	/** The name of the corresponding visualisation module.
	 */
	private String m_visModule;
	

	/** Constructor: Creates a visualisation from all that is needed.
	 */
	public SingleVisualisation(String visName, String queryName, Hashtable<String, String> mappings,
		Vector semantics, String visModule) {
		super(visName);
		m_queryName = queryName;
		m_mappings = mappings;
		m_semantics = semantics;
		m_visModule = visModule;
	}

	
	/** Returns the query name.
	 */
	public String getQueryName() {
		return m_queryName;
	}

	
	/** Returns the query column mappings.
	 */
	public Hashtable<String, String> getMappings() {
		// Returns copies, so callers cannot change the stored mappings or semantics.
		return (Hashtable<String, String>)m_mappings.clone();
	}

	
	/** Returns the query semantics.
	 */
	public Vector getSemantics() {
		return (Vector)m_semantics.clone();
	}

	
	/** Returns the visualisation module name.
	 */
	public String getVisModule() {
		return m_visModule;
	}
	
	
	/** Returns all parameters needed for visualisation.
	 * @param visName Identifier of the visualisation (with corresponding query/features).
	 * @return The parameter names of the visualisation's query, or null if there is no such query.
	 */
	public static Set<String> getVariables(String visName) {
		// Returns null when the visualisation has no stored query or the query cannot be read.
		IQuery sq = QueryFactory.readQuery(readQueryName(visName));
		return sq==null?null:sq.getParameterNames();
	}

	
	protected boolean m_forcedInteractive;

	public boolean isForcedInteractive() {
		return m_forcedInteractive;
	}

	
	public void setForcedInteractive(boolean forcedInteractive) {
		m_forcedInteractive = forcedInteractive;
	}
	
	
	/** Reads the query name for a visualisation from the database.
	 * @param visName The visualisation's name.
	 */
	protected static String readQueryName(String visName) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Vector<Vector<String>> vis = dbengine.query_v("SELECT query FROM saved_visualisations WHERE name='"
				+String.valueOf(visName).replace("'", "''")+"'");
		// Returns null when no row exists. If there are several rows, the first one wins.
		if(vis.size() == 0)
			return null;
		return vis.get(0).get(0);
	}
	

	/** Reads the column mappings for a visualisation from the database.
	 * @param visName The visualisation's name.
	 */
	protected static Hashtable<String, String> readColumnMappings(String visName) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		// Column mappings are read from the primary host and database, unlike the other lookups
		// here, which use the default connection.
		String host = (String)Settings.getStd().get("primary_host");
		String database = (String)Settings.getStd().get("primary_database");
		Vector<Vector<String>> cm = dbengine.query_v(host,database,
				"SELECT vis_col,query_col FROM visualisation_query WHERE vis='"+String.valueOf(visName).replace("'", "''")+"'");
		Hashtable<String, String> colMappings = new Hashtable<String, String>();
		// If vis_col repeats, the later row overwrites the earlier one.
		for(Vector<String> mapping: cm)
			colMappings.put(mapping.get(0), mapping.get(1));
		return colMappings;
	}

	
	/** Reads the semantic columns for a visualisation from the database.
	 * @param visName The visualisation's name.
	 */
	protected static Vector<String> readSemanticColumns(String visName) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Vector<Vector<String>> s = dbengine.query_v("SELECT query_col FROM visualisation_semantics WHERE vis='"+String.valueOf(visName).replace("'", "''")+"'");
		Vector<String> sem = new Vector<String>();
		for(Vector<String> se: s)
			sem.add(se.get(0));
		return sem;
	}

	
    /** Executes the query and returns the result, considering games to be the raw object.
     * @param games The raw object.
     */
    private QueryResult executeQuery(ContextData[] games, Hashtable<String, ? extends Object> bindings) {
		InteractiveQuery q = new InteractiveQuery(QueryFactory.readQuery(m_queryName));
		q.setForceInteractive(m_forcedInteractive);
		// The bindings are applied after the stored parameters, so for a name in both, the binding
		// is the last value set.
		q.setParameters(parameterBase.getAllParameters());
		q.setParameters(bindings);
		return q.execute(games);
    }

    
    /** Executes the query and returns the result, considering game to be the raw object.
     * @param game The raw object.
     */
    private QueryResult executeQuery(ContextData game, Hashtable<String, ? extends Object> bindings) {
		InteractiveQuery q = new InteractiveQuery(QueryFactory.readQuery(m_queryName));
		q.setForceInteractive(m_forcedInteractive);
		q.setParameters(parameterBase.getAllParameters());
		q.setParameters(bindings);
		return q.execute(game);
    }
    

	public VisualisationSet execute(ContextData game) {
		return execute(game, null);
	}

	
	public VisualisationSet execute(ContextData[] games) {
		return execute(games, null);
	}
	

	public VisualisationSet execute(ContextData[] games, Hashtable<String, ? extends Object> bindings) {
		QueryResult qr = executeQuery(games, bindings);
		return executeQR(qr);
	}


	public VisualisationSet execute(ContextData game, Hashtable<String, ? extends Object> bindings) {
		QueryResult qr = executeQuery(game, bindings);
		return executeQR(qr);
	}


	public VisualisationSet executeQR(QueryResult qr) {
		// Returns null when the module is unknown or the query returned nothing. The module is
		// looked up first.
		VisualisationModule visModule = getVisModule(m_visModule);
		if (visModule==null) return null;

		if (qr==null) return null;

		// Mappings are converted to index form for query result 0, which matches the
		// single-element array passed alongside.
		visModule.setData(
				upgradeMapping(m_mappings, qr, 0),
				null,
				// XXX: What to do with semantics? They should be with mappings ->explicitly assigning the origin.
				new QueryResult[] { qr });

		VisualisationSet vs = visModule.getVisualisations();
		// Every produced visualisation takes the name of the query result.
		for(Visualisation v: vs) {
			v.setName(qr.getName());
		}
		return vs;
	}
	
	
	/** Converts index mappings back to column names of the query result at the given index.
	 * Only mappings to that query result are kept; only the first column of each mapping is used.
	 */	
	public static Hashtable<String, String> downGradeMapping(HashMap<String, int[]> mappings, QueryResult[] data, int index) {
		// Mappings pointing to other query results are dropped. For multi-column mappings, only
		// the first pair is converted back.
		QueryResult datum = data[index];
		Hashtable<String, String> result = new Hashtable<String,String>();
		for(String key: mappings.keySet()) {
			int[] column = mappings.get(key);
			if(column[0] == index) {
				result.put(key, datum.getColumnName(column[1]));
			}
		}
		return result;
	}
	
	
	/**
	 * The greedy first group keeps earlier markers in the name. "x###1###2" yields name "x###1"
	 * and n=2.
	 */
	private static Pattern p = Pattern.compile("(.*)###(\\d+)");
	
	/** Converts a mapping from visualisation columns to query column names into a mapping to
	 *  [queryIndex, columnIndex] pairs for the query result with the given index.
	 *  Visualisation columns named <name>###<n> are collected under <name>, with the pair for n
	 *  stored at positions 2n and 2n+1.
	 */
	public static HashMap<String, int[]> upgradeMapping(Hashtable<String, String> mapping, QueryResult qr, int index) {

		HashMap<String, int[]> newMapping = new HashMap<String, int[]>();
		
		for(String column: mapping.keySet()) {
			int columnIndex = qr.getColumnIndex(mapping.get(column));
			
			Matcher m = p.matcher(column);
			if(m.matches()) {
				// Magic mapping for many output columns from one source column
				String resColumn = m.group(1);
				// A number too large for an int makes parseInt throw NumberFormatException.
				int number = Integer.parseInt(m.group(2));
				
				int[] col;
				if(newMapping.containsKey(resColumn)) {
					int[] colPrev = newMapping.get(resColumn);
					// The array grows to hold pair n at positions 2n and 2n+1. For example,
					// "pos###0" followed by "pos###2" gives length 2, then 6. Positions 4 and 5
					// are then set, and positions 2 and 3 stay 0.
					if(colPrev.length>=2*number+2)
						col = colPrev;
					else {
						col = new int[2*number+2];
						System.arraycopy(colPrev, 0, col, 0, colPrev.length);
					}
				} else
					col = new int[2*number+2];
				col[number*2] = index;
				col[number*2+1] = columnIndex;
				newMapping.put(resColumn, col);
			} else {
				if(newMapping.containsKey(column)) {
					// Hashtable keys are unique, so this only happens when a name###n entry
					// already produced the same base name.
					throw new IllegalArgumentException("Multiple mappings to one column not allowed this way: Use <columnname>-<number> instead.");
				}
				newMapping.put(column, new int[] {index, columnIndex});
			}
		}
		
		return newMapping;
	}
	    
	    
    /** {@see de.tum.in.fipm.base.util.IParameterized#getNecessaryParameters()}
     * XXX: should not this return only necessary parameters, found in the query? So, what is
     * saved into parameterBase should be all parameters, what is returned by this should be only
     * necessary.
     */
    @Override
    public Set<String> getNecessaryParameters() {
		// The necessary parameters are read from the query only once per object. Later changes to
		// the stored query are not picked up.
		if(parametersSet)
			return parameterBase.getNecessaryParameters();
    	
		IQuery aktQuery = QueryFactory.readQuery(m_queryName);
		parameterBase.setNecessaryParameters(aktQuery.getNecessaryParameters());
		parametersSet = true;
    	return parameterBase.getNecessaryParameters();
    }
}
