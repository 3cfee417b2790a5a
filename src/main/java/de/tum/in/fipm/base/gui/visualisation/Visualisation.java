package de.tum.in.fipm.base.gui.visualisation;

import de.tum.in.fipm.base.data.IQueryDataInput;
import de.tum.in.fipm.base.gui.visualisation.controls.AbstractControl;

import java.util.Vector;

/**
 * A single visualisation.
 * 
 * 
 * 
 */
public interface Visualisation extends View, IQueryDataInput {

    /**
     * Sets the visualisation name which will be used to identify this
     * visualisation.
     * 
     * @param name
     *            Visualisation name.
     */
    public void setName(String name);

    /**
     * Returns the name of the visualisation. The name, as returned, can be used
     * to uniquely identify the visualisation (i.e. within a visualisation pool).
     * 
     * @return The name of the visualisation.
     */
    public String getName();

    /**
     * Returns a description of the visualisation. The description is possibly
     * non-unique and should, e.g., be used to inform users of the intention of
     * the visualisation.
     * 
     * @return
     */
    public String getDescription();

    /**
     * Flag is true if visualisation has been set with input data.
     * 
     * @return True when data is set.
     */
    public boolean isDataSet();

    /**
     * Returns the controls for the given constraint.
     * 
     * @return controls.
     */
    public Vector<? extends AbstractControl> getControls(String constraint);

}
