/*
 * Builds a tree of image buttons from an XML stream and swaps menus in and out of a container.
 * readMenu parses the stream, and decodeMenu recurses through nested menu and menuitem elements,
 * passing each child its enclosing menu as parent. A menu button rebuilds its container with
 * showMe, and leaf items run a Jython function on a separate thread.
 */
package fipm.gui.main;

import fipm.gui.jython.JythonInterface;
import fipm.util.FIPMThread;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.python.util.PythonInterpreter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ImageMenu extends ImageMenuItem implements Cloneable, Iterable<ImageMenuItem> {

	private static final long serialVersionUID = 1L;

	/**
	 * Children in document order; showing this menu moves these same button instances into the
	 * target container.
	 */
	private Vector<ImageMenuItem> mnuItems = new Vector<ImageMenuItem>();
	private JPanel panel;

	/**
	 * Reads the clicked menu from the event source rather than the enclosing instance, so it still
	 * works when a clone reuses this action.
	 */
	private class MenuAction extends AbstractAction{
		private static final long serialVersionUID = 1L;
		
		public MenuAction(String text,ImageIcon img){
			super(text,img);
		}

		public void actionPerformed(ActionEvent evt) {
			ImageMenu src = (ImageMenu)evt.getSource();
			Container p = src.getParent();
			// Going through ImageMenuPanel lets it record the current menu and notify listeners;
			// other containers are rebuilt directly.
			if(p instanceof ImageMenuPanel)
				((ImageMenuPanel)p).showMenu(src);
			else
				src.showMe(src.getParent());
		}
		
	}
	
	private static class JythonAction extends AbstractAction{

		private static final long serialVersionUID = 1L;

		private String jythonCommands; 
		
		public JythonAction(String name,ImageIcon img,String commands){
			super(name,img);
			jythonCommands=commands;
		}
		
		public void actionPerformed(ActionEvent evt){
			final PythonInterpreter pi = JythonInterface.initPython();
			// The interpreter and command are passed in the parameter array and read back by index
			// inside run, which the started thread executes.
			FIPMThread ft = new FIPMThread(new Object[]{pi,jythonCommands},
					(String)this.getValue(Action.NAME),"PythonFunction: "+getValue(Action.NAME)){
				public void run(){
					((PythonInterpreter)parameter[0]).exec((String)parameter[1]);
				}
			};
			ft.start();
		}
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// Reapplied on each paint: 200 pixels wide, with the preferred height taken from the
		// current height.
		setBackground(Color.darkGray);
		setPreferredSize(new Dimension(200,getSize().height));		
	}

	private static class BackAction extends AbstractAction{
		private static final long serialVersionUID = 1L;
		ImageMenu mnu;
		public BackAction(ImageMenu mnu){
			super("Back");
			this.mnu = mnu;
		}

		public void actionPerformed(ActionEvent evt) {
			Container parent = ((Component)evt.getSource()).getParent();
			if(parent instanceof ImageMenuPanel)
				((ImageMenuPanel)parent).showMenu(mnu);
			else
				mnu.showMe(parent);
		}
	}
	
	/**
	 * Creates a menu that shows its items when activated.
	 * @param text The name of the menu.
	 * @param img The image of the menu.
	 * @param parent The parent menu.
	 */
	public ImageMenu(String text,ImageIcon img,ImageMenu parent){
		super(parent);
		setAction(createAction(text,img));
	}
	
	private Action createAction(String text,ImageIcon img) {
		return new MenuAction(text,img);
	}

	
	
	
	/**
	 * Lays the container out as one column: the items, a Back button when there is a parent, then
	 * a filler. Adding the items reparents them, so MenuAction then finds this container as their
	 * parent.
	 */
	void showMe(Container panel) {
		panel.setVisible(false);
		panel.removeAll();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		for(ImageMenuItem mi:mnuItems){
			panel.add(mi,c);
		}
		if(parentMnu != null){
			panel.add(new JButton(new BackAction(parentMnu)),c);
		}	
		panel.setPreferredSize(new Dimension(200,getSize().height));
		// GridBagLayout copies the constraints on each add, so this weighty affects only the
		// filler added next, which takes the spare height and keeps the buttons at the top.
		c.weighty = 1;
		
		JPanel newP = new JPanel();
		newP.setBackground(Color.darkGray);
		panel.add(newP,c);
		panel.setVisible(true);
	}

	public void addItem(ImageMenuItem mnuItem){
		mnuItems.add(mnuItem);
	}

	public static Action decodeJythonAction(Element jyElm, String name, ImageIcon imgIcon) {
		String module = jyElm.getAttribute("module");
		// For example, module tools and function run give import tools, a newline, then
		// tools.run() with no arguments.
		String command = "import "+module+"\n"+module+"."+
				jyElm.getAttribute("function")+"()";
		return new JythonAction(name,imgIcon,command);
	}

	public static ImageMenuItem decodeMenuItem(Element itemElm, ImageMenu parent) throws IOException {
		if(!itemElm.getNodeName().equals("menuitem"))
			throw new RuntimeException("<menuitem> element wrong... This should never happen...");
		String name = itemElm.getAttribute("name");
		String img = itemElm.getAttribute("image");
		// Images are found on the classpath; a missing one aborts the whole load with IOException.
		URL imgURL = ClassLoader.getSystemResource(img);
		if(imgURL == null){
			throw new IOException("Cannot find image: "+img);
		}
		ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imgURL));
		ImageMenuItem result = new ImageMenuItem(parent);

		NodeList children = itemElm.getChildNodes();
		// Only jython children count. With several, the last one sets the action; with none, the
		// item has no action and so shows neither name nor icon.
		for(int i=0; i<children.getLength(); i++){
			Node child = children.item(i);
			if(child.getNodeName().equals("jython")){
				result.setAction(decodeJythonAction((Element)child,name,icon));
			}
		}
		return result;
	}

	public static ImageMenu decodeMenu(Element mnuElm, ImageMenu parent) throws IOException {
		if(!mnuElm.getNodeName().equals("menu"))
			throw new RuntimeException("Erroneous <menu> element... This should never happen...");
		String name = mnuElm.getAttribute("name");
		String img = mnuElm.getAttribute("image");
		URL imgURL = ClassLoader.getSystemResource(img);
		if(imgURL == null){
			throw new IOException("Cannot find image: "+img);
		}
		ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imgURL));
		ImageMenu result = new ImageMenu(name,icon,parent);
		Node child;
		NodeList children = mnuElm.getChildNodes();
		// Text, comment and other element nodes are skipped, and nested menus recurse with the new
		// menu as parent.
		for(int i=0; i<children.getLength(); i++){
			child = children.item(i);
			if(child.getNodeName().equals("menu")){
				result.addItem(decodeMenu((Element)child,result));
			}else
				if(child.getNodeName().equals("menuitem")){
					result.addItem(decodeMenuItem((Element)child,result));
				}
		}
		return result;
	}

	public static ImageMenu readMenu(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(inputStream);
		Element root = doc.getDocumentElement();
		// The root is decoded with a null parent, so it gets no Back button.
		if(root.getNodeName().equals("menu")){
			return decodeMenu(root,null);
		}else
			throw new RuntimeException("Root element has to be a menu item!");
	}
	
	/**
	 * Shallow copy: the new menu shares this menu's action and the same item instances rather than
	 * copies.
	 */
	public Object clone(){
		ImageMenu result = new ImageMenu(null,null,parentMnu);
		result.setAction(getAction());
		for(ImageMenuItem mi:mnuItems){
			result.addItem(mi);
		}
		return result;		
	}

	public Iterator<ImageMenuItem> iterator() {
		return mnuItems.iterator();
	}

}
