/*
 * Wraps another analysis task and shows a modal dialog before it runs. The dialog lists the task's
 * parameters, unset ones by name and set ones as name=value, and the user's edits are applied to
 * the task. The parameters held by this wrapper are pushed into the wrapped task for the run. The
 * task's previous parameters are restored afterwards, even if execution throws.
 */
package fipm.gui;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;
import de.tum.in.fipm.base.util.ParameterBase;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.AnalysisTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

/**
 * Interactive analysis task. Asks for missing parameters on a GUI.
 * 
 */
public class InteractiveAnalysisTask extends ParameterBase<Object> implements
		AnalysisTask
{
	AnalysisTask analysisTask = null;

	public InteractiveAnalysisTask()
	{
	}

	public InteractiveAnalysisTask(AnalysisTask analysisTask)
	{
		this.analysisTask = analysisTask;
	}

	@Override
	public VisualisationSet execute(ContextData[] games)
	{
		// The snapshot is taken before overriding, so the finally block can put the wrapped task
		// back as it was.
		Map<String, Object> savedParameters = analysisTask.getAllParameters();
		analysisTask.setParameters(parameters);
		try
		{
			Set<String> varNames = analysisTask.getParameterNames();
			Set<String> vars = new HashSet<String>();
			for (String varName : varNames)
			{
				Object value = analysisTask.getParameter(varName);
				if (value == null)
					vars.add(varName);
				else
					vars.add(varName + "=" + value);
			}
			if (!vars.isEmpty())
			{
				// The dialog's owner frame is looked up in the standard settings under
				// "main_desktop".
				JFrame owner = (JFrame) Settings.getStd().get("main_desktop");
				HashMap<String, String> varMappings = InteractiveQuery
						.showVarDialog(owner, getName(), vars);
				// null means the dialog was closed without OK, so the task is not executed and
				// null is returned.
				if (varMappings == null)
					return null;
				analysisTask.setParameters(varMappings);
			}
			return analysisTask.execute(games);
		}
		finally
		{
			analysisTask.revertTo(savedParameters);
		}
	}

	public boolean delete()
	{
		return analysisTask.delete();
	}

	public String getName()
	{
		return analysisTask.getName();
	}

	public void showVisualEditor(ContextContainer gc)
	{
		analysisTask.showVisualEditor(gc);
	}

}
