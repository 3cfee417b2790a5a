package de.tum.in.fipm.base.gui.visualisation;

import de.tum.in.fipm.base.data.IQueryDataInput;
import de.tum.in.fipm.base.util.IParameterized;

/**
 * A wrapper for a set of visualisations.
 * 
 * 
 * 
 */
public interface VisualisationModule extends IQueryDataInput, IParameterized<Object> {

    /**
     * Returns a visualisation set (wrapper of collection of visualisations).
     * 
     * @return Visualisation module contents.
     */
    public VisualisationSet getVisualisations();

    /**
     * Returns a unique name of the module. Module names should be unique within
     * all modules.
     * 
     * @return
     */
    public String getModuleName();
}
