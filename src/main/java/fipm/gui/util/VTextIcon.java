package fipm.gui.util;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * An icon showing a text turned by 90 degrees, e.g. as title of the tabs of
 * a JTabbedPane whose tabs are placed left or right.
 */
public class VTextIcon implements Icon {

	private static final int PADDING = 4;

	private Component component;

	private String label;

	private int rotation;

	/**
	 * @param component the component whose font is used
	 * @param label the text
	 * @param rotation SwingConstants.LEFT (read from bottom to top) or
	 *            SwingConstants.RIGHT (read from top to bottom)
	 */
	public VTextIcon(Component component, String label, int rotation) {
		this.component = component;
		this.label = label;
		this.rotation = rotation;
	}

	private FontMetrics getFontMetrics() {
		return component.getFontMetrics(component.getFont());
	}

	public int getIconWidth() {
		FontMetrics fm = getFontMetrics();
		return fm.getAscent() + fm.getDescent();
	}

	public int getIconHeight() {
		return getFontMetrics().stringWidth(label) + 2 * PADDING;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(component.getFont());
		g2.setColor(c.isEnabled() ? c.getForeground() : c.getBackground().darker());
		FontMetrics fm = getFontMetrics();
		if (rotation == SwingConstants.RIGHT) {
			g2.translate(x + fm.getDescent(), y + PADDING);
			g2.rotate(Math.PI / 2);
		} else {
			g2.translate(x + fm.getAscent(), y + getIconHeight() - PADDING);
			g2.rotate(-Math.PI / 2);
		}
		g2.drawString(label, 0, 0);
		g2.dispose();
	}
}
