/*
 * Source of visualisation modules that lists its module names and builds a module by name.
 */
package fipm.data;

import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;

import java.util.Vector;

public interface VisualisationModuleIO {

	public abstract Vector<String> getVisModNames();

	public abstract VisualisationModule getVisModule(String modName);

}
