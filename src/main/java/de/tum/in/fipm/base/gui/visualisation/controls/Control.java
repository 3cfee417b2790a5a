package de.tum.in.fipm.base.gui.visualisation.controls;

/**
 * A IControl is used to provide general interaction from within a visualisation
 * to the by the user of the system. The IControl implementations can than be
 * added to the visualisation's user interface.
 * 
 * 
 */
public interface Control {

    /**
     * Registers a control listener for which parameterChanged is called on value
     * change
     * 
     * @param listener
     * @param controlName
     *            The name of the IControl.
     * @return
     */
    public boolean addListener(ControlListener listener, String controlName);

    /**
     * Removes control listener
     * 
     * @param listener
     * @return
     */
    public boolean removeListener(ControlListener listener);

    /**
     * The name of Icontrol
     * 
     * @return
     */
    public String getControlName();

}
