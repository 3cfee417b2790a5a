/*
 * Stands in for instruction.gui.EHowInstructionPanel, the importer of how-to
 * instructions from ehow.com (not served by any registry; it needs the web site).
 * Plain stand-in: a panel saying that the importer is not available offline.
 */
package instruction.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class EHowInstructionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public void init() {
		setLayout(new BorderLayout());
		add(new JLabel("The ehow.com instruction importer is not available offline.",
				SwingConstants.CENTER), BorderLayout.CENTER);
	}
}
