/*
 * Hosts one ImageMenu at a time and tells registered listeners when it switches. showMenu rebuilds
 * the panel through the menu's showMe, records the menu, then fires menuChanged with the previous
 * and new menu.
 */
package fipm.gui.main;

import java.util.HashSet;

import javax.swing.JPanel;

public class ImageMenuPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private ImageMenu m_menu;
	
	protected HashSet<ImageMenuListener> listeners = new HashSet<ImageMenuListener>();

	public interface ImageMenuListener{
		public void menuChanged(ImageMenu oldMenu, ImageMenu newMenu);
	}
	
	public ImageMenuPanel(ImageMenu mnu){
		showMenu(mnu);
	}
	
	public void addImageMenuListener(ImageMenuListener listener){
		listeners.add(listener);
	}
	
	public void removeImageMenuListener(ImageMenuListener listener){
		listeners.remove(listener);
	}
	
	public void showMenu(ImageMenu menu){
		// The same instance means no rebuild and no event. In the constructor, the first call
		// reports a null old menu before any listener can register.
		if(menu == m_menu) return;
		ImageMenu menuOld = m_menu;
		menu.showMe(this);
		m_menu = menu;
		fireMenuChangedEvent(menuOld, menu);
	}
	
	public ImageMenu getMenu(){
		return m_menu;
	}
	
	public void setMenu(ImageMenu menu){
		showMenu(menu);
	}
	
	protected void fireMenuChangedEvent(ImageMenu oldMenu,ImageMenu newMenu){
		for(ImageMenuListener listener:listeners){
			listener.menuChanged(oldMenu, newMenu);
		}
	}
}
