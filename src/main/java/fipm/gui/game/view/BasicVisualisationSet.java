/*
 * Holds visualisations in a Vector and keeps them in the order they were added. Duplicates are
 * allowed, and a hint passed to add has no effect. showVisualisations asks StoredVisualisation for
 * a frame for each entry and adds each frame to the given container, in list order.
 */
package fipm.gui.game.view;

import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.gui.visualisation.Visualisation;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;

import fipm.data.StoredVisualisation;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Basic implementation of a VisualisationSet interface.
 * Just encapsulates a vector.
 * @see Vector
 */
public class BasicVisualisationSet implements VisualisationSet {

    //==================================================================================================================
    // Variables, properties
    Vector<Visualisation> visualisations = new Vector<Visualisation>();

    //==================================================================================================================
    // Constructors
    public BasicVisualisationSet() {
    }

    /**
     * Goes through addVisualisation for each element, so a subclass override of it is used here,
     * unlike the Collection constructor.
     */
    public BasicVisualisationSet(Visualisation... vis) {
        for(Visualisation v : vis) {
            addVisualisation(v);
        }
    }

    /**
     * Copies the collection straight into the vector without calling addVisualisation.
     */
    public BasicVisualisationSet(Collection<Visualisation> vis) {
        visualisations.addAll(vis);
    }

    //==================================================================================================================
    // Methods

    @Override
    public void showVisualisations(ContextContainer gc) {
        for (Visualisation v : visualisations) {
            gc.addView(StoredVisualisation.getVisualisationFrame(v));
        }
    }

    @Override
    public boolean addVisualisation(Visualisation v) {
        return addVisualisation(v, null);
    }

    @Override
    public boolean addVisualisation(Visualisation v, Object hint) {
        // The hint is not used; Vector.add returns true, so this add always succeeds.
        return visualisations.add(v);
    }

    @Override
    public boolean removeVisualisation(Visualisation v) {
        // Removes only the first equal entry; later duplicates stay.
        return visualisations.remove(v);
    }

    @Override
    public int size() {
        return visualisations.size();
    }

    @Override
    public List<Visualisation> getVisualisations() {
        // Returns a shallow copy, so changes to the returned list do not affect this set, while
        // the Visualisation objects themselves are shared.
        return (Vector<Visualisation>) visualisations.clone();
    }

    @Override
    public Visualisation get(int index) {
        return visualisations.get(index);
    }

    @Override
    public Iterator<Visualisation> iterator() {
        // This iterator runs over the live vector, not over a copy.
        return visualisations.iterator();
    }

    @Override
    public boolean addAllVisualisations(VisualisationSet vs) {
        boolean result = true;
        for (Visualisation v : vs) {
            // The result is false if any single add fails, but the loop still tries every element;
            // with this class's add it always stays true.
            if (!addVisualisation(v))
                result = false;
        }
        return result;
    }

}
