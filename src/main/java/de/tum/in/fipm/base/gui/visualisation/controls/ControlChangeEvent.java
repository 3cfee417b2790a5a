/*
 * Carries one change from a control to a listener: the firing control, the name the listener
 * registered under, and the changed parameter with its new value.
 */
package de.tum.in.fipm.base.gui.visualisation.controls;

public class ControlChangeEvent {
    public Control source;
    public String controlName;
    public String parameterName;
    public Object value;

    public ControlChangeEvent(Control source, String controlName,
            String parameterName, Object value) {
        this.source = source;
        this.controlName = controlName;
        this.parameterName = parameterName;
        this.value = value;
    }
}
