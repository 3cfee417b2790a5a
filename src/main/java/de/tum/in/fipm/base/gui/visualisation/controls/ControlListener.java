package de.tum.in.fipm.base.gui.visualisation.controls;

/**
 * Implementations of this interface can be registered to catch parameter
 * changes on implementations of IControl
 * 
 * 
 */
public interface ControlListener {
    /**
     * AbstractControl.fireChangeEvent calls this once per listener and ignores the returned value.
     */
    public boolean parameterChanged(ControlChangeEvent cce);
}
