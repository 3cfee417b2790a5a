/*
 * Empty internal frame type with only a serial version id.
 */
package fipm.gui.game;

import javax.swing.JInternalFrame;

public class Config_formations extends JInternalFrame {
	private static final long serialVersionUID = 6776692969490398477L;
}
