package fipm.data;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.queryfeatures.GraphFeature;
import fipm.gui.featureGraph.FeatureGraph;
import fipm.gui.featureGraph.FeatureGraphModel;
import fipm.gui.featureGraph.FeatureGraphPanel;
import fipm.gui.game.view.GameInternalFrame;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** This class manages the persistent storage of graph features, i.e. storing in/reading from the database
 * under a name.
 */
public class GraphAnalysis implements AnalysisTask {

	/**
	 * Key of the row in saved_analysis. load and delete both select by this name.
	 */
	protected String m_name = null;

	/** The feature potentially managed by this feature manager.
	 */
	GraphFeature m_feature = null;

	/** Constructor: Constructs a Feature storage entity with null feature. The feature is loaded
	 * from the database when it is first needed.
	 */
	public GraphAnalysis(String name) {
		m_name = name;
	}


	/** Loads a feature from persistent memory.
	 */
	protected void load() {
		try {
			Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
			// Single quotes are doubled so a name with an apostrophe stays one SQL string literal.
			// String.valueOf turns a null name into the text "null".
			Vector<Vector<String>> v = dbengine.query_v("SELECT graph FROM saved_analysis WHERE name='"+String.valueOf(m_name).replace("'", "''")+"'");
			// With no row, or with several rows, m_feature stays null and the caller decides what
			// that means. Any exception is printed and swallowed, with the same result.
			if (v==null || v.size()!=1)
				return;
			String graphString = v.get(0).get(0);
			m_feature = new GraphFeature((FeatureGraphModel)new FeatureGraph(graphString).getModel());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/** Executes the feature according to current settings on a set of games.
	 * @param games Set of games to execute on.
	 * @return The visualisations produced by the feature, or null if it cannot be loaded.
	 */
	public VisualisationSet execute(ContextData[] games) {
		// The feature is loaded lazily on first use. If it still cannot be loaded, the result is
		// null rather than an exception.
		if(m_feature==null) {
			load();
			if(m_feature==null)
				return null;
		}
		
		// The games must be set before calculate, because calculate works on the games given last.
		m_feature.setGames(games);

		m_feature.calculate();
		return m_feature.getVisualisations();
	}


	/** Shows the editor for this feature.
	 */
	public void showVisualEditor(ContextContainer gc) {
		// Unlike execute, the editor cannot open without a feature, so a failed load throws here.
		if(m_feature == null) {
			load();
			if(m_feature == null)
				throw new IllegalArgumentException("Cannot load feature: "+m_name);
		}

		GameInternalFrame gif = new GameInternalFrame("FeatureEditor");
		try {
			gif.getContentPane().add(new FeatureGraphPanel(m_feature.getModel()));
			gc.addView(gif);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/** Deletes everything about a graph feature from the database.
	 * @return Whether the deletion worked.
	 */
	public boolean delete() {
		try {
			Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
			dbengine.update("DELETE FROM saved_analysis WHERE name='"+String.valueOf(m_name).replace("'", "''")+"'");
			// True only means the statement ran without an exception. It is also true when no row
			// had this name.
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Returns the first column of every saved_analysis row, or null if the query fails.
	 */
	public static Vector<String> getNames() {
		try {
			Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
			Vector<Vector<String>> nameVecs = dbengine.query_v("SELECT name FROM saved_analysis");
			Vector<String> res = new Vector<String>(nameVecs.size());
			for(Vector<String> nameVec: nameVecs)
				res.add(nameVec.get(0));
			return res;
		} catch(Exception e) {
			return null;
		}
	}


	public String getName() {
		return m_name;
	}
	
	
	/**
	 * Changes only the in-memory name. An already loaded feature is kept, and later load and
	 * delete calls use the new name.
	 */
	public void setName(String name) {
		m_name = name;
	}
	
	
	public String toString() {
		return m_name;
	}
	
	/**
	 * The parameter methods below load the feature on demand and then pass the call through to it.
	 */
	@Override
	public Set<String> getNecessaryParameters() {
		if(m_feature == null)
			load();
		return m_feature.getNecessaryParameters();
	}


	@Override
	public Map<String, Object> getAllParameters() {
		if(m_feature == null)
			load();
		return m_feature.getAllParameters();
	}

	
	@Override
	public Set<String> getMissingParameters() {
		if(m_feature == null)
			load();
		return m_feature.getMissingParameters();
	}


	@Override
	public Object getParameter(String name) {
		if(m_feature == null)
			load();
		return m_feature.getParameter(name);
	}


	@Override
	public Set<String> getParameterNames() {
		if(m_feature == null)
			load();
		return m_feature.getParameterNames();
	}


	@Override
	public void removeParameter(String varname) {
		if(m_feature == null)
			load();
		m_feature.removeParameter(varname);
	}


	@Override
	public void revertTo(Map<String, ? extends Object> values) {
		if(m_feature == null)
			load();
		m_feature.revertTo(values);
	}


	@Override
	public void setParameter(String name, Object value) {
		if(m_feature == null)
			load();
		m_feature.setParameter(name, value);
	}


	@Override
	public void setParameters(Map<String, ? extends Object> varnames) {
		if(m_feature == null)
			load();
		m_feature.setParameters(varnames);
	}


	@Override
	public Class<? extends Object> getParameterType(String name) {
		if(m_feature == null)
			load();
		return m_feature.getParameterType(name);
	}
}
