package fipm.data;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;
import de.tum.in.fipm.base.util.IParameterized;

/**
 * A stored analysis that can be run on a set of games, edited in a view and deleted, with
 * parameters exposed through IParameterized.
 */
public interface AnalysisTask extends IParameterized<Object> {
	
	/** Runs the analysis on a set of games.
	 * @param game The games to analyse.
	 * @return The resulting visualisations.
	 */
	public VisualisationSet execute(ContextData[] game);
	
	
	/** Shows a GUI to edit this task.
	 */
	public void showVisualEditor(ContextContainer gc);
	
	/** Deletes this task from persistent memory (if applicable).
	 * @return Did it work?
	 */
	public boolean delete();

	
	/**
	 * The name the task is stored and listed under.
	 */
	public String getName();
}
