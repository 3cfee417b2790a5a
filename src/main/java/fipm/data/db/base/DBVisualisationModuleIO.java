/*
 * Serves visualisation module names and modules by delegating straight to StoredVisualisation.
 */
package fipm.data.db.base;

import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;

import fipm.data.StoredVisualisation;
import fipm.data.VisualisationModuleIO;
import fipm.data.db.DBConstants;

import java.util.Vector;

public class DBVisualisationModuleIO implements VisualisationModuleIO, DBConstants
{
	public Vector<String> getVisModNames()
	{
		return StoredVisualisation.getVisModNames();
	}

	public VisualisationModule getVisModule(
		String modName)
	{
		return StoredVisualisation.getVisModule(modName);
	}
}
