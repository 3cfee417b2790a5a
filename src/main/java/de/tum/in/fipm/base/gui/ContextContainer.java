package de.tum.in.fipm.base.gui;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.util.weka.NamedClassifier;

import javax.swing.JInternalFrame;

import weka.gui.explorer.ExplorerListener;

/**
 * 
 * Allows others (like computational models) to register for modifications of
 * the context
 * 
 * 
 */
public interface ContextContainer extends ExplorerListener {
    /**
     * Adds a view to the container.
     * 
     * @param frame
     *            The view to add
     */
    public void addView(JInternalFrame frame);

    /**
     * Adds a query result to the list of loaded query results.
     * 
     * @param result
     */
    public void addResult(QueryResult result);

    /**
     * Removes a result from the list of loaded results.
     * 
     * @param result
     * @return True for success.
     */
    public boolean removeResult(QueryResult result);

    /**
     * The results that are selected in the explorer
     * 
     * @return Selected results.
     */
    public QueryResult[] getSelectedResults();

    /**
     * Updates the list of available queries in the gui with those in the folder
     * specified in the settings FILE_DIR_QRY parameter.
     */
    public void updateQueries();

    /**
     * Updates the list of available features.
     */
    public void updateFeatures();

    /**
     * Update the list of available visualisation.
     */
    public void updateVisualisations();

    /**
     * The games that are loaded in the game list.
     * 
     * @return Loaded games.
     */
    public ContextData[] getAllGames();

    /**
     * The selected games in the game list.
     * 
     * @return selected games.
     */
    public ContextData[] getSelectedGames();

    /**
     * Adds a classifier to the classifier list.
     * 
     * @param c
     *            Classifier.
     */
    public void addClassifier(NamedClassifier c);

    /**
     * Returns an array of all loaded classifier.
     * 
     * @return Classifier.
     */
    public NamedClassifier[] getClassifiers();
}
