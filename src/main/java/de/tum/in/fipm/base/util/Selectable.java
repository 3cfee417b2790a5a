package de.tum.in.fipm.base.util;

/**
 * An object that can be selected (e.g. by a check box in the content tree).
 */
public interface Selectable {

	public boolean isSelected();

	public void setSelected(boolean selected);
}
