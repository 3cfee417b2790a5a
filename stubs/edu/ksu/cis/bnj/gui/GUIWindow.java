/*
 * Stands in for edu.ksu.cis.bnj.gui.GUIWindow, the Bayesian network editor of BNJ
 * (Bayesian Network tools in Java, not served by any registry).
 * Plain stand-in: opens a window saying that the editor is not part of this build.
 */
package edu.ksu.cis.bnj.gui;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class GUIWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	public GUIWindow() {
		super("Bayesian Network Tool");
	}

	/** the BNJ editor registers itself with its application here; nothing to do */
	public void register() {
	}

	/** shows the window; the file (null = new network) is not opened */
	public void open(String file) {
		getContentPane().add(new JLabel(
				"The BNJ Bayesian network editor is not available in this build.",
				SwingConstants.CENTER));
		setSize(450, 150);
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
