package de.tum.in.fipm.base.util;

/**
 * An object that is shown as a node of the content tree. The label is its
 * toString().
 */
public interface ContentNode {

	/**
	 * @return the tool tip of the node, may be null
	 */
	public String getToolTipText();
}
