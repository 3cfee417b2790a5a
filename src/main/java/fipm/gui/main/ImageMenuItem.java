package fipm.gui.main;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * The normal MenuItem to be shown in a MenuPanel.<br />
 * Use the setAction-Method to assign an action to the menuItem.<br />
 * Don't use the setActionCommand method... use an action to describe, what
 * the button has to do when fired.
 */
public class ImageMenuItem extends JButton implements Cloneable {

	private static final long serialVersionUID = 1L;
	private Action action;
	protected ImageMenu parentMnu;

	/**
	 * Text is placed below the icon, centred horizontally.
	 */
	public ImageMenuItem(ImageMenu parent){
		super();
		parentMnu = parent;
		setVerticalTextPosition(BOTTOM);
		setHorizontalTextPosition(CENTER);
	}
	
	public ImageMenuItem(Action action,ImageMenu parent){
		super(action);
		parentMnu = parent;
		setVerticalTextPosition(BOTTOM);
		setHorizontalTextPosition(CENTER);
	}
	
	/**
	 * Colours and border flags are reapplied on every paint, overriding values set elsewhere.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		setBackground(Color.darkGray);
		setForeground(Color.white);
		setFocusPainted(false);
		setBorderPainted(false);
	}
	
	public void setAction(Action action){
		super.setAction(action);
	}
	
	/**
	 * The copy shares the action and parent menu with the original.
	 */
	public Object clone(){
		return new ImageMenuItem(getAction(),parentMnu);
	}
	
	public ImageMenu getParentMenu(){
		return parentMnu;
	}

}
