package de.tum.in.fipm.base.gui.visualisation.controls;

import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * Superclass for Implementations f.g. of IText, ICombobox etc.
 * 
 * 
 * 
 */
public abstract class AbstractControl extends JPanel implements Control {

    protected String m_name;

    public AbstractControl(String name) {
        m_name = name;
    }

    /**
     * Each listener is held once, keyed to the control name it registered with. Hashtable rejects
     * null, so a null listener or control name throws NullPointerException.
     */
    protected Hashtable<ControlListener, String> listeners = new Hashtable<ControlListener, String>();

    /**
     * Adds a listener to the control.
     * 
     * @param listener
     *            The listener to add.
     * @return The fail or success of this operation.
     */
    @Override
    public boolean addListener(ControlListener listener, String controlName) {

        // listener already in table.
        if (this.listeners.containsKey(listener)) {
            return false;
        }

        this.listeners.put(listener, controlName);
        return true;
    }

    /**
     * Removes a listener from the control.
     * 
     * @param listener
     *            The listener to remove.
     * @return The fail or success of this operation.
     */
    @Override
    public boolean removeListener(ControlListener listener) {
        // listener isn't in table.
        if (!this.listeners.containsKey(listener)) {
            return false;
        }

        this.listeners.remove(listener);
        return true;
    }

    /**
     * Every listener gets its own event, carrying the name it registered with rather than m_name.
     * The order in which listeners are called is not defined.
     */
    public void fireChangeEvent(String parameterName, Object parameterValue) {
        for (ControlListener cl : this.listeners.keySet()) {
            String controlName = this.listeners.get(cl);
            cl.parameterChanged(new ControlChangeEvent(this, controlName,
                    parameterName, parameterValue));

        }
    }

    /**
     * @return The name of IControl.
     */
    public String getControlName() {
        return this.m_name;
    }

    /**
     * This replaces Component.setName. The value goes to m_name, which getControlName returns.
     */
    @Override
    public void setName(String name) {
        this.m_name = name;
    }

}
