/*
 * Callbacks a dialog component uses to report closing by OK or Cancel.
 */
package fipm.gui.featureGraph;

import java.awt.Component;

public interface DialogCloseListener
{
	public void ok(Component source);
	public void cancel(Component source);
}
