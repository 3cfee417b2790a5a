/*
 * Builds the application's menu bar and installs it on the main window stored in Settings under
 * main_desktop. Each menu item routes its action command to actionPerformed. That method opens
 * tools as internal frames on that desktop, shows the preferences dialog, or closes the window.
 * Commands of the form show, hide or close followed by a frame's hash code act on the matching
 * internal frame. internalFrameClosed removes the Views entry whose tooltip carries that code.
 */
package fipm.gui.main;

import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.base.util.TypeDomain;

import edu.ksu.cis.bnj.gui.GUIWindow;
import edu.ksu.cis.bnj.ver3.plugin.IOPlugInLoader;
import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;

import fipm.FIPM;
import fipm.gui.featureGraph.FeatureGraphPanel;
import fipm.gui.game.view.GameInternalFrame;
import fipm.gui.jython.JythonConsole;
import fipm.gui.util.ThreadPanel;
import fipm.gui.util.optionDialog.OptionsDialog;

import instruction.gui.EHowInstructionPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import uk.ac.man.cs.mig.coode.owlviz.ui.OWLVizTab;

public class Mainmenu extends JMenuBar implements ActionListener ,InternalFrameListener
{
	private static final long serialVersionUID = 1L;
public JPopupMenu popup  = new JPopupMenu();
  public JMenu subMenu = new JMenu( );

  public
  Mainmenu()
  {
	  
	// Generate menu bar
    final JMenu menu = new JMenu( "File" );
    // Items without setActionCommand use their label as the command, so Exit and Preferences...
    // are matched by their visible text in actionPerformed.
    JMenuItem mi = new JMenuItem("Exit");
    menu.add(mi);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK));
    mi.addActionListener(this);
    add( menu );
    
    //Settings menu:
    JMenu settings_menu = new JMenu("Settings");
    mi = new JMenuItem("Preferences...");
    settings_menu.add(mi);
    mi.addActionListener(this);
    add(settings_menu);
    
    // Tools menu:
    JMenu tools_menu = new JMenu("Tools");
    mi = new JMenuItem("XProlog");
    tools_menu.add(mi);
    mi.addActionListener(this);
    mi = new JMenuItem("MPEGPlayer");
    tools_menu.add(mi);
    mi.addActionListener(this);
    mi = new JMenuItem("Building Classifier / Data Analyzer");
    mi.setActionCommand("tools_analyzer");
    tools_menu.add(mi);
    mi.addActionListener(this);
    mi = new JMenuItem("Jython Console");
    mi.setActionCommand("jython");
    mi.addActionListener(this);
    tools_menu.add(mi);
    mi = new JMenuItem("Type Domain Viewer");
    mi.setActionCommand("types");
    mi.addActionListener(this);
    tools_menu.add(mi);
    mi = new JMenuItem("FeatureGraph Editor");
    mi.setActionCommand("featureEditor");
    mi.addActionListener(this);
    tools_menu.add(mi);    
    mi = new JMenuItem("Bayesian Network Tool");
    mi.setActionCommand("bnj");
    mi.addActionListener(this);
    tools_menu.add(mi);
    mi = new JMenuItem("Threads");
    mi.setActionCommand("Threads");
    mi.addActionListener(this);
    tools_menu.add(mi);
    mi = new JMenuItem("OWLViz");
    mi.setActionCommand("OWLViz");
    mi.addActionListener(this);
    tools_menu.add(mi);
    mi = new JMenuItem("ehow.com");
    mi.setActionCommand("ehow.com");
    mi.addActionListener(this);
    tools_menu.add(mi);
    
    add(tools_menu);
    
    // VIEW MENU
    JMenu view_menu=new JMenu("Views");
    // Views is the fourth menu added, index 3, which internalFrameClosed relies on, so it must
    // keep this position when menus are added before it.
    add(view_menu);
    
    
    // Fill available space
    add( Box.createHorizontalGlue() );

    // Add current institution
    JLabel org = new JLabel( "Example Research Lab" );
    org.setForeground( Color.darkGray );
    org.setFont( new Font( null, Font.BOLD, 14 ) );
    add( org );
    
    add( Box.createRigidArea( new Dimension( 10, 0 ) ) );

    // Add logo
    add( new JLabel( new ImageIcon( Toolkit.getDefaultToolkit().getImage( ClassLoader.getSystemResource("fipm/gui/main/TUM.gif") ) ) ) );

    add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
    
    ((JFrame)Settings.getStd().get("main_desktop")).setJMenuBar(this);
  }

  @Override
  public void internalFrameClosed(InternalFrameEvent e) {
	  // Frames are identified by the decimal string of their hashCode. The first Views item whose
	  // tooltip contains it is removed, and the loop stops there because removal shifts the
	  // indices.
	  String frame_code=""+e.getInternalFrame().hashCode();
	  JMenu view_menu=getMenu(3);
	  for (int i=0;i<view_menu.getItemCount();i++) {
		  if (view_menu.getItem(i).getToolTipText().contains(frame_code)) {
			  view_menu.remove(view_menu.getItem(i));
			  break;
		  }
	  }
  }

  @Override
  public void internalFrameActivated(InternalFrameEvent e) {
	  
  }

  @Override
  public void internalFrameClosing(InternalFrameEvent e) {
	  
  }

  @Override
  public void internalFrameDeactivated(InternalFrameEvent e) {
	  
  }

  @Override
  public void internalFrameDeiconified(InternalFrameEvent e) {
	  
  }

  @Override
  public void internalFrameIconified(InternalFrameEvent e) {
	  
  }

  @Override
  public void internalFrameOpened(InternalFrameEvent e) {
	  
  }

  /**
   * Lets the user pick a file, starting in the working directory, and returns it as a file URL
   * built from its canonical path. Cancelling, or a failure resolving the path, returns null.
   */
  public URL getMPEGURL() {
    File fFile = null;
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File("."));
    if (chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION)
      fFile = chooser.getSelectedFile();

    if (fFile == null)
      return null;

    try {
      return new URL("file", "", fFile.getCanonicalPath() );
    } catch (Exception e){ return null; }
  }

  public JInternalFrame[] getAllViews() {
    // The main_desktop setting is cast to FIPM here, to JFrame in the constructor, and to Frame
    // and WindowListener on exit, so it must be all of these.
    return ((FIPM)Settings.getStd().get("main_desktop")).getDesktopPane().getAllFrames();
  }

  public JInternalFrame findFrame(String view_code) {
    JInternalFrame[] all_views = getAllViews();
   
    for (int i=0;i<all_views.length;i++)
    {

        // Matches on the decimal hashCode string, the same code carried by show, hide and close
        // commands and by Views tooltips.
        String str_hash=""+all_views[i].hashCode();

        if (str_hash.equals(view_code)==true) return all_views[i];
    }
    // Null when no open frame has that code.
    return null;
  }

  /**
   * This method acts as global dispatcher for all external actions, that
   * are triggered by the main menu.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    // The branches are independent ifs rather than else-ifs, so every test runs for each command.
    // For show and hide the frame code follows a four-letter prefix, for example show12345 gives
    // 12345; close uses five letters.
    if (actionEvent.getActionCommand().startsWith("show"))
    {
        String frame_code=actionEvent.getActionCommand().substring(4);
        JInternalFrame selected_frame=findFrame(frame_code);

        // De-iconifying can be vetoed by the frame. The veto is ignored and the frame is still
        // brought to the front.
        try{ selected_frame.setIcon(false); }catch (java.beans.PropertyVetoException ex) {}

        selected_frame.moveToFront();

        selected_frame.setEnabled(true);

        selected_frame.requestFocus();
    }

    if (actionEvent.getActionCommand().startsWith("hide"))
    {

        String frame_code=actionEvent.getActionCommand().substring(4);
        JInternalFrame selected_frame=findFrame(frame_code);

        // Hiding iconifies and disables the frame; show re-enables it.
        try{ selected_frame.setIcon(true); }catch (java.beans.PropertyVetoException ex) {}

        selected_frame.setEnabled(false);
    }

    if (actionEvent.getActionCommand().startsWith("close"))
    {

        String frame_code=actionEvent.getActionCommand().substring(5);
        JInternalFrame selected_frame=findFrame(frame_code);
        // Uses the frame's own configured close behaviour.
        selected_frame.doDefaultCloseAction();
    }

   
	  if (actionEvent.getActionCommand().equals("jython")){
		  final JythonConsole con = new JythonConsole();
		  GameInternalFrame frame = new GameInternalFrame("Jython Console");
		  frame.setContentPane(con);
		  // Closing the console frame interrupts the console, so it stops along with its window.
		  frame.addInternalFrameListener(new InternalFrameAdapter(){
			public void internalFrameClosed(InternalFrameEvent evt) {
					con.interrupt();
				}			  
		  });
		  ((FIPM)Settings.getStd().get("main_desktop")).addView(frame);
		  try {
			  // The frame is maximized after being added to the desktop; a veto is only printed.
			  frame.setMaximum(true);
		  } catch (PropertyVetoException e){
			  e.printStackTrace();
		  }
	  }
	  if (actionEvent.getActionCommand().equals("types")){
		  JInternalFrame jif = new GameInternalFrame("Type Viewer");
		  jif.getContentPane().add(new JTree(TypeDomain.getTreeModel()));
		  ((FIPM)Settings.getStd().get("main_desktop")).addView(jif);
	  }
	  if (actionEvent.getActionCommand().equals("featureEditor")){
		  GameInternalFrame gif = new GameInternalFrame("FeatureEditor");
		  gif.getContentPane().add(new FeatureGraphPanel());
		  ((FIPM)Settings.getStd().get("main_desktop")).addView(gif);
	  }	
	  if (actionEvent.getActionCommand().equals("bnj")){
		  try {
			// The plug-in loader is set up with its directory before the window is created, and
			// any failure is only printed.
			IOPlugInLoader.getInstance("bayesnets/plugins");
			GUIWindow window = new GUIWindow();
			window.register();
			window.open(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
	  if (actionEvent.getActionCommand().equals("Threads")){
		  GameInternalFrame gif = new GameInternalFrame("Threads");
		  gif.setContentPane(new ThreadPanel());
		  // Sized to the thread panel's preferred size.
		  gif.pack();
		  ((FIPM)Settings.getStd().get("main_desktop")).addView(gif);
	  }
	  if (actionEvent.getActionCommand().equals("OWLViz")) {			
		  GameInternalFrame gif = new GameInternalFrame("OWLViz");
		  try {
			  ArrayList errors = new ArrayList();
			  // If loading or setup throws, the frame is never added and only the stack trace is
			  // printed.
			  Project proj = Project.loadProjectFromURI(new URI("http://knowledge.example/kb/entities.pprj"), errors);
			  OWLVizTab tab = new OWLVizTab((JenaOWLModel)proj.getKnowledgeBase());
			  tab.initialize();
			  gif.getContentPane().add( tab );
			  ((FIPM)Settings.getStd().get("main_desktop")).addView(gif);
		  } catch(Exception e) {
			  e.printStackTrace();
		  }
	  }
	  if (actionEvent.getActionCommand().equals("ehow.com")) {			
		  GameInternalFrame gif = new GameInternalFrame("ehow.com");
		  EHowInstructionPanel ehow = new EHowInstructionPanel();
		  // Initialised before it becomes the frame's content.
		  ehow.init();
		  gif.setContentPane(ehow);
		  ((FIPM)Settings.getStd().get("main_desktop")).addView(gif);
	  }
	  if (actionEvent.getActionCommand().equals("Preferences..."))
	  {
		  Settings settings = OptionsDialog.showOptionsDialog( (FIPM)Settings.getStd().get("main_desktop"), Settings.getStd() );
		  // A null result from the dialog leaves the current settings unchanged.
		  if (settings != null) {
			  Settings.getStd().update(settings);
		  }
	  }

        
    if (actionEvent.getActionCommand().compareTo("Exit")==0) {
      // windowClosing is called directly on the main frame's listener, so its closing logic runs
      // at once, as if the user had closed the window.
      Frame frame = (Frame)Settings.getStd().get("main_desktop");
      ((WindowListener)frame).windowClosing( new WindowEvent( frame, WindowEvent.WINDOW_CLOSING ) );
    }
  }
}
