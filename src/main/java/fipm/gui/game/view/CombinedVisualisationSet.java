package fipm.gui.game.view;

import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.gui.visualisation.Visualisation;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;

import fipm.data.StoredVisualisation;
import fipm.gui.game.CombinableVisualisation;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Implementation of VisualisationSet that only contains one Visualisation.
 * If several Visualisations are added through addVisualisation, they are combined in a CombinableVisualisation.
 * @see VisualisationSet
 */

public class CombinedVisualisationSet implements VisualisationSet {

    //==================================================================================================================
    // Variables, properties
    protected CombinableVisualisation vis = null;

    //==================================================================================================================
    // Constructors
    public CombinedVisualisationSet() {
    }

    public CombinedVisualisationSet(Visualisation... vis) {
        for(Visualisation v : vis) {
            addVisualisation(v);
        }
    }

    public CombinedVisualisationSet(Collection<Visualisation> vis) {
        for(Visualisation v : vis) {
            addVisualisation(v);
        }
    }

    /**
     * Checks if the given Visualisation is combinable with this one.
     * If this VisualisationSet is empty, always true.
     * @param v the Visualisation to combine with this one
     * @return true if the Visualisation can be combined this one
     */
    public boolean isCombinable(CombinableVisualisation v) {
        if (vis == null)
            return true;

        // Compatibility is judged only by the classes the first, base visualisation lists, never
        // by layers added later.
        for(Class<? extends CombinableVisualisation> c : vis.combinableClasses()) {
            if (c.isInstance(v))
                return true;
        }

        return false;
    }

    //==================================================================================================================
    // Methods

    @Override
    public boolean addVisualisation(Visualisation v) {
        return addVisualisation(v, null);
    }

    @Override
    public boolean addVisualisation(Visualisation v, Object hint) {
        // Visualisations that are not combinable, or not compatible with the base, are rejected
        // with false and leave the set unchanged.
        if (!(v instanceof CombinableVisualisation))
            return false;

        if (!isCombinable((CombinableVisualisation)v))
            return false;

        // The first accepted visualisation becomes the base, and later ones are added to it as
        // layers together with the hint.
        if (vis == null) {
            vis = (CombinableVisualisation)v;
        } else {
            // If this really works always has to be tested manually
            vis.addLayer(v, hint);
        }
        return true;
    }

    @Override
    public boolean addAllVisualisations(VisualisationSet vs) {
        boolean result = true;
        for (Visualisation v : vs) {
            // addVisualisation is evaluated before result, so one failure does not skip the
            // remaining elements.
            result = addVisualisation(v) && result;
        }
        return result;
    }

    /**
     * @param v the Visualisation to remove
     * @return always false, as Visualisations are combined and cannot be removed anymore
     */
    @Override
    public boolean removeVisualisation(Visualisation v) {
        return false;
    }

    @Override
    public int size() {
        // A combined set holds at most one element.
        if (vis == null)
            return 0;
        else
            return 1;
    }

    @Override
    public Visualisation get(int index) {
        // The index is ignored, and null is returned while the set is empty.
        return vis;
    }

    @Override
    public List<Visualisation> getVisualisations() {
        Vector<Visualisation> result =  new Vector<Visualisation>();
        if (vis != null)
            result.add(vis);
        return result;
    }

    @Override
    public void showVisualisations(ContextContainer gc) {
        gc.addView(StoredVisualisation.getVisualisationFrame(vis));
    }

    @Override
    public ListIterator<Visualisation> iterator() {
        // Iterates over a fresh list, so removing through the iterator does not affect this set.
        return getVisualisations().listIterator();
    }

}
