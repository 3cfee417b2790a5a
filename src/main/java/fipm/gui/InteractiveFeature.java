/*
 * Wraps an IQueryFeature, forwards data, games, names and descriptions to it, and adds a dialog
 * step before each calculation. calculate pushes this wrapper's parameters into the feature and
 * asks the user about every parameter the feature names, whenever there is at least one. It then
 * runs the feature and restores the feature's earlier parameters. The calculateFeature overloads
 * load data into the wrapped feature, call calculate and return the feature's result. Parameter
 * lookups merge the wrapped feature's parameters with this wrapper's own.
 */
package fipm.gui;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.IQueryFeature;
import de.tum.in.fipm.base.data.feature.QueryFeatureData;
import de.tum.in.fipm.base.util.ParameterBase;
import de.tum.in.fipm.base.util.Settings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

/**
 * Interactive feature. Asks for missing parameters on a GUI.
 * 
 */
public class InteractiveFeature extends ParameterBase<Object> implements
		IQueryFeature
{
	/**
	 * This is null after the no-argument constructor, so the delegating methods need setFeature to
	 * be called first.
	 */
	IQueryFeature feature = null;

	public InteractiveFeature()
	{
	}

	public InteractiveFeature(IQueryFeature feature)
	{
		this.feature = feature;
	}

	@Override
	public void calculate()
	{
		// The parameters are saved first, so the finally block restores the feature even when
		// calculation throws or the user cancels.
		Map<String, Object> savedParameters = feature.getAllParameters();
		feature.setParameters(parameters);
		try
		{
			Set<String> varNames = feature.getParameterNames();
			Set<String> vars = new HashSet<String>();
			for (String varName : varNames)
			{
				Object value = feature.getParameter(varName);
				if (value == null)
					vars.add(varName);
				else
					vars.add(varName + "=" + value);
			}
			if (!vars.isEmpty())
			{
				JFrame owner = (JFrame) Settings.getStd().get("main_desktop");
				HashMap<String, String> varMappings = InteractiveQuery
						.showVarDialog(owner, getName(), vars);
				// On a cancelled dialog, feature.calculate is skipped, and calculateFeature then
				// returns whatever getData yields without a new calculation.
				if (varMappings == null)
					return;
				feature.setParameters(varMappings);
			}
			feature.calculate();
		}
		finally
		{
			feature.revertTo(savedParameters);
		}
	}

	public QueryResult calculateFeature(HashMap<String, int[]> mappings,
			ContextData[] games, int[][] groupColumns, QueryResult... data)
	{
		// Data and games go to the wrapped feature before calculate, which only adjusts parameters
		// and triggers the feature's own calculation.
		feature.setData(mappings, groupColumns, data);
		feature.setGames(games);
		calculate();
		return feature.getData();
	}

	/**
	 * Unlike the overload above, this one sets no games, so the feature keeps any games set
	 * earlier.
	 */
	public QueryResult calculateFeature(HashMap<String, int[]> mapping,
			int[][] groups, QueryResult... data)
	{
		feature.setData(mapping, groups, data);
		calculate();
		return feature.getData();
	}

	public QueryResult calculateFeature(QueryFeatureData data)
	{
		feature.setData(data);
		calculate();
		return feature.getData();
	}

	public QueryResult getData()
	{
		return feature.getData();
	}

	public String getDescription()
	{
		return feature.getDescription();
	}

	public List<Signature> getInputSemantics()
	{
		return feature.getInputSemantics();
	}

	public String getName()
	{
		return feature.getName();
	}

	public List<Signature> getOutputSemantics()
	{
		return feature.getOutputSemantics();
	}

	public void setData(HashMap<String, int[]> mappings, int[][] groupColumns,
			QueryResult... data)
	{
		feature.setData(mappings, groupColumns, data);
	}

	public void setData(QueryFeatureData data)
	{
		feature.setData(data);
	}

	@Override
	public Object getParameter(String name)
	{
		// The wrapped feature's value wins; this wrapper's own value is used only when the feature
		// returns null.
		Object param = feature.getParameter(name);
		if (param == null)
			param = super.getParameter(name);
		return param;
	}

	@Override
	public Map<String, Object> getAllParameters()
	{
		// The feature's map is added after the wrapper's own, so on a shared name the feature's
		// value overwrites the wrapper's, matching getParameter.
		Map<String, Object> params = super.getAllParameters();
		params.putAll(feature.getAllParameters());
		return params;
	}

	@Override
	public Set<String> getParameterNames()
	{
		HashSet<String> names = new HashSet<String>(super.getParameterNames());
		names.addAll(feature.getParameterNames());
		return names;
	}

	public Set<String> getNecessaryParameters()
	{
		return feature.getNecessaryParameters();
	}

	public IQueryFeature getFeature()
	{
		return feature;
	}

	public void setFeature(IQueryFeature feature)
	{
		this.feature = feature;
	}

	public void setGames(ContextData[] games)
	{
		feature.setGames(games);
	}

	public void setDescription(String description)
	{
		feature.setDescription(description);
	}

	public void setName(String name)
	{
		feature.setName(name);
	}

}
