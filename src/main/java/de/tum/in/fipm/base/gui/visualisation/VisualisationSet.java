package de.tum.in.fipm.base.gui.visualisation;

import de.tum.in.fipm.base.gui.ContextContainer;

import java.util.List;

/**
 * Wrapper around a collection of visualisations
 * 
 * TODO should probably be part of management layer
 * 
 * 
 */
public interface VisualisationSet extends Iterable<Visualisation> {

    /**
     * Add a visualisation
     * 
     * @param vis
     */
    public boolean addVisualisation(Visualisation vis);

    /**
     * Add a visualisation and constraint
     * 
     * @param vis
     * @param constraint
     * @return
     */
    public boolean addVisualisation(Visualisation vis, Object constraint);

    /**
     * Add a whole visualisation pool
     * 
     * @param vis
     * @return
     */
    public boolean addAllVisualisations(VisualisationSet vis);

    /**
     * Remove a visualisation
     * 
     * @param vis
     * @return
     */
    public boolean removeVisualisation(Visualisation vis);

    /**
     * Get number of visualisations
     * 
     * @return
     */
    public int size();

    /**
     * Get idx'th visualisation
     * 
     * @param idx
     * @return
     */
    public Visualisation get(int idx);

    /**
     * Get all visualisations
     * 
     * @return
     */
    public List<Visualisation> getVisualisations();

    /**
     * Show all visualisations in a container
     * 
     * @param cController
     */
    public void showVisualisations(ContextContainer cController);
}
