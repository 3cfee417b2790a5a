/*
 * Gives the game views a shared internal frame that asks for confirmation before closing while its
 * dirty flag is set. Closing does nothing by default, so the closing listener alone decides
 * whether to dispose; subclasses set the flag through setDirty.
 */
package fipm.gui.game.view;

import de.tum.in.fipm.base.util.ContentNode;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class GameInternalFrame extends JInternalFrame implements ContentNode {
	private static final long serialVersionUID = -6980505993270685336L;
	boolean m_dirty = false;

	/**
	 * This constructor adds no closing listener and keeps the default close operation, so the
	 * dirty check applies only to frames built through the titled constructors.
	 */
	public GameInternalFrame() {
		super();
	}
	public GameInternalFrame(String title) {
		this(title, true);
	}
	
	public GameInternalFrame(String title, boolean resizable) {
		this(title, resizable, true, true, true);
	}
	
	public GameInternalFrame(String title,
            boolean resizable,
            boolean closable,
            boolean maximizable,
            boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
		// Without this, the frame would close before the listener could ask; the listener then
		// calls dispose itself.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				if( !isDirty() ) dispose();
				else if( JOptionPane.showConfirmDialog(GameInternalFrame.this, "Really discard changes?", "Close frame "+title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					dispose();
			}
		});
	}

	/**
	 * Sets the iconized flag for this GameInternalFrame and hides it while iconized.
	 */
	public void setIcon(boolean b) {
		// Does not call the base setIcon, so none of the base class's iconify handling runs here;
		// the frame is just hidden while the flag is set.
		isIcon = b;
		setVisible(!b);
	}
	
	public String toString() {
		return getTitle() == null ? "<unknown>" : getTitle();
    }

	protected void setDirty(boolean dirty) {
		m_dirty = dirty;
	}
	
	public boolean isDirty() {
		return m_dirty;
	}
}
