/*
 * Runs a feature defined as a graph of input, query, feature, visualisation and output cells
 * joined by mapping edges. calculate first feeds inputData through the input cell, then computes
 * each output cell by recursively calculating the sources of its incoming edges, memoizing results
 * in m_results so shared cells are computed once. Query, feature and visualisation cells run with
 * this feature's parameters temporarily imposed and then reverted. Visualisations gathered during
 * the run are served through the VisualisationModule interface. The state field and the lazy
 * initVariables keep results and parameter definitions in step with input, parameter and graph
 * changes.
 */
package fipm.data.queryfeatures;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.IQueryFeature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;

import fipm.data.StoredVisualisation;
import fipm.gui.featureGraph.FeatureGraph;
import fipm.gui.featureGraph.FeatureGraphModel;
import fipm.gui.featureGraph.MappingEdge;
import fipm.gui.featureGraph.cells.AbstractFIPMCell;
import fipm.gui.featureGraph.cells.FeatureCell;
import fipm.gui.featureGraph.cells.InputCell;
import fipm.gui.featureGraph.cells.OutputCell;
import fipm.gui.featureGraph.cells.QueryCell;
import fipm.gui.featureGraph.cells.VisualisationCell;
import fipm.gui.game.view.BasicVisualisationSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphCell;

public class GraphFeature extends QueryFeature implements VisualisationModule
{
	protected FeatureGraphModel m_model;

	/**
	 * Results per graph cell for the current calculate run; replaced at the start of each run and
	 * used as a memo.
	 */
	protected HashMap<Object, QueryResult> m_results;
	/**
	 * STATE_INIT without a model, STATE_MODELSET once a model exists or after input or parameters
	 * change, STATE_CALCULATED after calculate.
	 */
	protected int state;
	protected VisualisationSet visualisations;
	protected boolean calculated = false;
	
	public static final int STATE_INIT = 0;
	public static final int STATE_MODELSET = 1;
	public static final int STATE_CALCULATED = 2;
	
	public GraphFeature()
	{
		this((FeatureGraphModel) null);
	}

	public GraphFeature(FeatureGraphModel model)
	{
		super(model == null ? null : model.getInputSemantics(),
		      model == null ? null : model.getOutputSemantics());
		m_model = model;
		state = STATE_INIT;
		if (model != null)
		{
			state = STATE_MODELSET;
			initVariables();
			// Keep variables and semantics in sync with the graph
			m_model.addGraphModelListener(new GraphModelListener()
			{
				// On any graph change the parameter definitions are marked stale, so the next
				// parameter getter rebuilds them, and the semantics are copied from the model
				// again.
				public void graphChanged(GraphModelEvent e)
				{
					variablesSet = false;
					
					setInputSemantics(m_model.getInputSemantics());
					setOutputSemantics(m_model.getOutputSemantics());
				}
			});
		}
	}

	/**
	 * Generates a GraphFeature from a GXL-graph.
	 *
	 * @param GXLGraph A GXL-Representation of the graph
	 * @throws Exception Any Error during parsing
	 */
	public GraphFeature(String GXLGraph) throws Exception
	{
		this((FeatureGraphModel) new FeatureGraph(GXLGraph).getModel());
	}

	/**
	 * Calculates this instance.<br>
	 * <b>Note:</b> The inputData has to be set using {@link #setData}.
	 */
	public void calculate()
	{
		// Fresh visualisation set and result map each run, so nothing from an earlier run is
		// reused.
		visualisations = new BasicVisualisationSet();
		
		final InputCell inputCell = m_model.getInputCell();
		final OutputCell outputCell = m_model.getOutputCell();
		
		m_results = new HashMap<Object, QueryResult>();

		// Top Cell in the hierarchy
		if (inputCell != null)
		{
			// Missing input is an error only if the input cell needs it; otherwise the input cell
			// is calculated even with null inputData.
			if (inputData == null && inputCell.hasNecessaryInput())
				throw new IllegalStateException("Set inputData first!");
			final QueryResult inputRes = ((SimpleIOFeature)inputCell.getUserObject()).calculateFeature(inputMapping,groupingColumns,inputData);
			m_results.put(inputCell,inputRes);
		}

		// Calculate Results
		// Find output nodes
		final Set<GraphCell> toCalc = m_model.getOutputCells();
		// Each output cell pulls in its ancestors through the recursive calculate.
		for(GraphCell c:toCalc)
			calculate(c);
		
		// Set this instances Result to the outputCell output
		if (outputCell != null)
			outputData = m_results.get(outputCell);
		state = STATE_CALCULATED;
		calculated = true;
	}

	/**
	 * Calculates the result of a given cell containing a Feature.
	 * Called by calculate() or itself.
	 * @param cell the cell to calculate
	 * @return the result of the cell, or <code>null</code> if it has none
	 */
	protected QueryResult calculate(Object cell)
	{
		// Not recalculated if currently assigned
		if (m_results.containsKey(cell))
			return m_results.get(cell);

		// A query cell has no incoming data; its query runs with this feature's parameters swapped
		// in and is restored with revertTo afterwards, so the shared query keeps its own settings.
		if (cell instanceof QueryCell) // Query is a special case
		{
			IQuery query = ((QueryCell)cell).getQuery();
			Map<String , Object> oldParams = query.getAllParameters();
			query.setParameters(parameterBase.getAllParameters());
			ContextData[] contexts = getGames();
			// With no selected games, a feature that declares input semantics falls back to every
			// available context.
			if(contexts.length == 0 && this.getInputSemantics() != null)
				contexts= getAllContexts().toArray(new ContextData[]{});
			QueryResult result = query.execute(contexts);
			query.revertTo(oldParams);
			m_results.put(cell,result);
			return result;
		}
		else if (cell instanceof InputCell)
			throw new IllegalArgumentException("Multiple Input Cells or initialisation error...");
		else if (!(cell instanceof FeatureCell || cell instanceof VisualisationCell || cell instanceof OutputCell))
			throw new IllegalArgumentException("Unknown Cell "+cell.getClass());

		// Collect Mappings, Groupings and Data to apply to this node
		Object[] edges = DefaultGraphModel.getIncomingEdges(m_model,cell);
		// Edge i supplies mappings[i], groups[i] and results[i], keeping the arrays aligned for
		// combineMappings and combineGroups; each source is calculated first, recursively.
		Hashtable[] mappings = new Hashtable[edges.length];
		Vector[] groups = new Vector[edges.length];
		QueryResult[] results = new QueryResult[edges.length];
		for(int i=0;i<edges.length;i++)
		{
			mappings[i] = ((MappingEdge)edges[i]).getMapping();
			groups[i] = ((MappingEdge)edges[i]).getGroupings();
			Object src = DefaultGraphModel.getSourceVertex(m_model,edges[i]);
			results[i] = calculate(src);
		}
		
		// Calculate (newly) mappings
		HashMap<String,int[]> resMappings = combineMappings(mappings,results);
		final int[][] resGroups = combineGroups(groups,results);
		
		QueryResult result = null;

		// Calculate this cell
		if (cell instanceof FeatureCell)
		{
			IQueryFeature aktFeature = ((FeatureCell)cell).getFeature();
			// Parameters are copied before being overwritten so revertTo can restore them after
			// the call.
			HashMap<String,Object> oldParams = new HashMap<String,Object>(aktFeature.getAllParameters());
			aktFeature.setParameters(parameterBase.getAllParameters());
			result = aktFeature.calculateFeature(resMappings,getGames(),resGroups,results);
			aktFeature.revertTo(oldParams);
		}
		else if (cell instanceof VisualisationCell)
		{
			// The module is fetched by name and fed the combined data; its visualisations
			// accumulate in the set for this run.
			VisualisationModule vis = StoredVisualisation
				.getVisModule(((VisualisationCell)cell).getVisualisation().getModuleName());
			HashMap<String,Object> oldParams = new HashMap<String,Object>(vis.getAllParameters());
			vis.setParameters(parameterBase.getAllParameters());
			vis.setData(resMappings,resGroups,results);
			visualisations.addAllVisualisations(vis.getVisualisations());
			vis.revertTo(oldParams);
			// Visualisation cells produce no QueryResult and are not stored in m_results.
			return null;
		}
		else if (cell instanceof OutputCell)
		{
			result = ((SimpleIOFeature) ((OutputCell)cell).getUserObject()).calculateFeature(resMappings,getGames(),resGroups,results);
		}
		
		// Null results are not cached, so such a cell is recomputed if reached again.
		if (result == null)
			return null;

		m_results.put(cell,result);
		return result;
	}

	@Override
	public List<Signature> getInputSemantics()
	{
		if(m_model == null)
			return null;
		return m_model.getInputSemantics();
	}

	@Override
	public List<Signature> getOutputSemantics()
	{
		if(m_model == null)
			return null;
		return m_model.getOutputSemantics();
	}

	public VisualisationSet getVisualisations()
	{
		// Calculates on first request and again after setData or a parameter change lowers the
		// state.
		if(state < STATE_CALCULATED)
			calculate();
		return visualisations;
	}

	public static final int TYPE_INPUT = 1;
	public static final int TYPE_OUTPUT = 2;
	public static final int TYPE_HAS_QUERY = 4;
	public static final int TYPE_HAS_VISUALISATION = 8;
	
	/**
	 * Composite types as bit sets: TYPE_FEATURE is 3, TYPE_QUERY is 6, TYPE_VISUALISATION is 9.
	 */
	public static final int TYPE_FEATURE = 	 TYPE_INPUT|TYPE_OUTPUT;
	public static final int TYPE_QUERY = 	 TYPE_OUTPUT|TYPE_HAS_QUERY;
	public static final int TYPE_VISUALISATION = TYPE_INPUT|TYPE_HAS_VISUALISATION;
	
	/**
	 * Builds the bit set from the model's parts; 0 without a model.
	 */
	public int getType()
	{
		if (m_model == null)
			return 0;
		else
		{
			int type = 0;
			if (m_model.hasInput())
				type |= TYPE_INPUT;
			if (m_model.hasOutput())
				type |= TYPE_OUTPUT;
			if (m_model.hasQuery())
				type |= TYPE_HAS_QUERY;
			if (m_model.hasVisualisation())
				type |= TYPE_HAS_VISUALISATION;
			return type;	
		}
	}
	
	public boolean isVisualisation()
	{
		if (getType() == TYPE_VISUALISATION)
			return true;
		else
			return false;
	}

	public boolean isAtLeastVisualisation()
	{
		if ((getType() & TYPE_VISUALISATION) == TYPE_VISUALISATION)
			return true;
		else
			return false;
	}

	public boolean isQuery()
	{
		if (getType() == TYPE_QUERY )
			return true;
		else
			return false;
	}

	/**
	 * Example: a model with input, output and a query has type 7; isQuery is false since 7 differs
	 * from 6, while isAtLeastQuery and isAtLeastFeature hold because 7&6 is 6 and 7&3 is 3.
	 */
	public boolean isAtLeastQuery()
	{
		if ((getType() & TYPE_QUERY) == TYPE_QUERY)
			return true;
		else
			return false;
	}

	public boolean isFeature()
	{
		if (getType() == TYPE_FEATURE)
			return true;
		else
			return false;
	}

	public boolean isAtLeastFeature()
	{
		if ((getType() & TYPE_FEATURE) == TYPE_FEATURE)
			return true;
		else
			return false;
	}

	/**
	 * Also returned as the module name by getModuleName.
	 */
	protected String name;

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public QueryResult getData()
	{
		return super.getData();
	}
	/* (non-Javadoc)
	 * @see de.tum.in.fipm.base.gui.visualisation.VisualisationModule#getModuleName()
	 */
	public String getModuleName()
	{
		return getName();
	}

	protected boolean variablesSet = false;
	/**
	 * initializes the variables of this instance's parameterBase
	 * uses the parameterlists of this model's cells
	 */
	protected void initVariables() {
		// A parameter is necessary if any cell lists it so; when several cells define one name,
		// the type from the last cell visited wins.
		HashSet<String> necessaryVariables = new HashSet<String>();
		Vector<GraphCell> cells = m_model.getVertices();
		HashMap<String, Class<? extends Object>> variableTypes = new HashMap<String,Class<? extends Object>>();
		for(GraphCell cell:cells)
		{
			if (!(cell instanceof AbstractFIPMCell))
				continue;
			AbstractFIPMCell aktCell = (AbstractFIPMCell)cell;
			// Collect necessary Parameters
			necessaryVariables.addAll(aktCell.getNecessaryParameters());
			final Set<String> allParameters = aktCell.getParameterNames();
			for(String parameter: allParameters)
				variableTypes.put(parameter,aktCell.getParameterType(parameter));
		}
		for(String parameter: variableTypes.keySet())
		{
			parameterBase.defineParameter(parameter, variableTypes.get(parameter), necessaryVariables.contains(parameter));
		}
		variablesSet = true;
	}
	
	/**
	 * @return the model
	 */
	public FeatureGraphModel getModel()
	{
		return m_model;
	}

	@Override
	public void setData(HashMap<String, int[]> mapping, int[][] groupingColumns, QueryResult... data)
	{
		// New input invalidates the last result; the state drops back to STATE_MODELSET but never
		// rises from STATE_INIT.
		super.setData(mapping, groupingColumns, data);
		calculated = false;
		if (state > STATE_MODELSET)
			state = STATE_MODELSET;
	}
	
	public Set<String> getMissingParameters() {
		// Rebuilds definitions lazily if the graph changed since the last build.
		if (!variablesSet)
			initVariables();
		return parameterBase.getMissingParameters();
	}

	public Set<String> getNecessaryParameters() {
		if (!variablesSet)
			initVariables();
		return parameterBase.getNecessaryParameters();
	}


	public Map<String, Object> getAllParameters() {
		if (!variablesSet)
			initVariables();
		return parameterBase.getAllParameters();	
	}

	public Set<String> getParameterNames() {
		if (!variablesSet)
			initVariables();
		return parameterBase.getParameterNames();
	}


	@Override
	public void setParameter(String name, Object value)
	{
		// Parameter changes invalidate the result the same way setData does.
		super.setParameter(name, value);
		calculated = false;
		if (state > STATE_MODELSET)
			state = STATE_MODELSET;
	}
	@Override
	public void setParameters(Map<String, ? extends Object> parameters) {
		super.setParameters(parameters);
		calculated = false;
		if (state > STATE_MODELSET)
			state = STATE_MODELSET;
	}
}
