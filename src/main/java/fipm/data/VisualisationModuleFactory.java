/*
 * Merges every registered VisualisationModuleIO into one source. Names are concatenated in
 * registration order, and a lookup by name asks each source in that order. The list of sources is
 * static, so a registration affects every caller of getInstance.
 */
package fipm.data;

import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;

import java.util.Vector;

public class VisualisationModuleFactory implements VisualisationModuleIO {

	/**
	 * Shared by all instances; a source registered twice is asked twice.
	 */
	protected static Vector<VisualisationModuleIO> visModuleIOs = new Vector<VisualisationModuleIO>();
	
	protected static VisualisationModuleFactory singleton = null;
	
	protected VisualisationModuleFactory() {
		
	}
	
	public static VisualisationModuleFactory getInstance() {
		if (singleton == null) singleton = new VisualisationModuleFactory();
		return singleton;
	}

	public static void registerVisualisationModuleIO(VisualisationModuleIO moduleIO) {
		visModuleIOs.add(moduleIO);
	}
	
	@Override
	public Vector<String> getVisModNames() {
		Vector<String> result = new Vector<String>();
		
		for (VisualisationModuleIO vmio : visModuleIOs) {
			// Names known to several sources appear once per source.
			result.addAll(vmio.getVisModNames());
		}
		
		return result;
	}

	@Override
	public VisualisationModule getVisModule(String modName) {
		for (VisualisationModuleIO vmio : visModuleIOs) {
			VisualisationModule vm = vmio.getVisModule(modName);
			// The first source registered that knows the name wins; null if none does or none is
			// registered.
			if (vm != null) return vm;
		}
		
		return null;
	}

}
