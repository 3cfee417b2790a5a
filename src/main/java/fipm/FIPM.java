/*
 * Starts the desktop application: command-line flags pick a display mode and a factory set, then
 * the constructor checks and connects the database and fills in settings through dialogs before
 * the window is built. The window nests two split panes: an image menu on the left, and on the
 * right a content tree beside a desktop pane for internal frames. As a ContextContainer, the frame
 * forwards the calls for games, results, classifiers and node updates to the content tree, and it
 * gets the open views from the main menu bar. The shared Settings.getStd() registry carries the
 * frame, the query engine and the connection values between these steps. Closing the window closes
 * each view and may ask to save dirty settings before exiting.
 */
package fipm;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.models.util.GameData;
import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.base.util.weka.NamedClassifier;
import de.tum.in.fipm.base.util.weka.NamedClusterer;

import fipm.gui.game.Game_main_ui;
import fipm.gui.main.ImageMenu;
import fipm.gui.main.ImageMenuPanel;
import fipm.gui.main.Mainmenu;
import fipm.gui.util.ContentTree;
import fipm.gui.util.optionDialog.OptionsDialog;
import fipm.util.BatchUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.swing.DefaultDesktopManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.BasicConfigurator;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.xml.sax.SAXException;

import weka.classifiers.Classifier;
import weka.clusterers.Clusterer;
import weka.core.Instances;


public class FIPM extends JFrame implements WindowListener, ContextContainer {

	
	private static class Starter {
		@Option(name="-kipm" ,usage="Start kipm instead of fipm")
		boolean kipm;
		@Option(name="-presentation" ,usage="Start in presentation mode")
		boolean presentation;
		public FIPM doMain(String[] args) throws FileNotFoundException, IOException, ParserConfigurationException, SAXException{
	    	CmdLineParser parser = new CmdLineParser(this);

	        try {
	            parser.parseArgument(args);
	        } catch( CmdLineException e ) {
	            System.err.println(e.getMessage()); 
	            System.err.println("java FIPM [options...]");
	            parser.printUsage(System.err);
	            System.err.println();
	            System.exit(1);
	        }
	    	// The presentation flag selects PRESENTATION mode, otherwise EXPERT. The kipm flag
	    	// selects the "kipm" factory set, otherwise "fipm".
	    	return new FIPM(presentation? PRESENTATION : EXPERT, kipm ? "kipm" : "fipm");
		}

	}
	
	public static void main(String[] args) throws FileNotFoundException,
			IOException, ParserConfigurationException, SAXException {
		// Sets up log4j console logging before any other work starts.
		BasicConfigurator.configure();

		// The frame is not kept, but the constructor makes it visible, so it stays open on the
		// Swing side.
		new Starter(). 
			doMain(args);
	}

	private static final long serialVersionUID = 1038987699925790626L;

	/**
	 * Display modes, passed from the constructor to setOutputMode.
	 */
	public static final int EXPERT =1;
	public static final int PRESENTATION = 2;
	private JDesktopPane desktop;
	private ContentTree contentTree;
	private JSplitPane contentSplitter;
	private JSplitPane presentationSplitter;
	private Mainmenu menubar;
	/**
	 * Singleton engine, also stored in Settings under "main_dbengine".
	 */
	private final Queryengine dbengine;

	// Preferred size reserves room for the vertical scrollbar when the viewport is smaller than its preferred extent.
	private class MyScrollPaneLayout extends ScrollPaneLayout {
		private static final long serialVersionUID = -8399519560210077551L;

		/**
		 * Follows the ScrollPaneLayout calculation: insets, then the viewport's preferred size,
		 * viewport border insets, visible row and column headers, then scrollbars. Example: insets
		 * of 2 on each side, an extent of 180x400, a viewport height of 300 and a vertical bar 15
		 * wide give a width of 4+180+15=199.
		 */
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			JScrollPane scrollPane = (JScrollPane) parent;
			// Policies are reread from the scroll pane on each call, so a policy set after
			// construction is honoured.
			vsbPolicy = scrollPane.getVerticalScrollBarPolicy();
			hsbPolicy = scrollPane.getHorizontalScrollBarPolicy();

			Insets insets = parent.getInsets();
			int prefWidth = insets.left + insets.right;
			int prefHeight = insets.top + insets.bottom;

			Dimension extentSize = null;
			Dimension viewSize = null;
			Dimension viewportSize = null;
			Component view = null;

			if (viewport != null) {
				extentSize = viewport.getPreferredSize();
				viewSize = viewport.getViewSize();
				viewportSize = viewport.getSize();
				view = viewport.getView();
			}
			if (extentSize != null) {
				prefWidth += extentSize.width;
				prefHeight += extentSize.height;
			}

			Border viewportBorder = scrollPane.getViewportBorder();
			if (viewportBorder != null) {
				Insets vpbInsets = viewportBorder.getBorderInsets(parent);
				prefWidth += vpbInsets.left + vpbInsets.right;
				prefHeight += vpbInsets.top + vpbInsets.bottom;
			}

			if ((rowHead != null) && rowHead.isVisible()) {
				prefWidth += rowHead.getPreferredSize().width;
			}
			if ((colHead != null) && colHead.isVisible()) {
				prefHeight += colHead.getPreferredSize().height;
			}

			// With an as-needed policy, the bar is counted only when the view does not track the
			// viewport height and the current viewport height is below the preferred extent
			// height.
			if ((vsb != null)
					&& (vsbPolicy != ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER)) {
				if (vsbPolicy == ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS) {
					prefWidth += vsb.getPreferredSize().width;
				} else if (viewSize != null && extentSize != null) {
					boolean canScroll = true;
					if (view instanceof Scrollable) {
						canScroll = !((Scrollable) view)
								.getScrollableTracksViewportHeight();
					}
					if (canScroll && (viewportSize.height < extentSize.height)) {
						prefWidth += vsb.getPreferredSize().width;
					}
				}
			}
			// The horizontal case compares the view width with the extent width. initGUI sets the
			// image menu pane to NEVER, so this branch is skipped there.
			if ((hsb != null)
					&& (hsbPolicy != ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)) {
				if (hsbPolicy == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS) {
					prefHeight += hsb.getPreferredSize().height;
				} else if (viewSize != null && extentSize != null) {
					boolean canScroll = true;
					if (view instanceof Scrollable) {
						canScroll = !((Scrollable) view)
								.getScrollableTracksViewportWidth();
					}
					if (canScroll && (viewSize.width > extentSize.width)) {
						prefHeight += hsb.getPreferredSize().height;
					}
				}
			}

			return new Dimension(prefWidth, prefHeight);
		}
	};

	/**
	 * Defaults to EXPERT mode with the "fipm" factories.
	 */
	public FIPM() throws FileNotFoundException, IOException,
			ParserConfigurationException, SAXException {
		this(EXPERT, "fipm");
	}

	/**
	 * Steps run in this order: engine check, settings load, connection, cache prompt, menu
	 * default, factories, GUI.
	 */
	public FIPM(int mode, String version) throws FileNotFoundException,
			IOException, ParserConfigurationException, SAXException {
		super("Automated Kitchen Actions Analyzer");
		// Stores the frame under "main_desktop" before any dialog opens.
		Settings.getStd().put("main_desktop", this);
		dbengine = Queryengine.getInstance();
		// A failed engine check exits with status 1 before any dialog appears.
		if (!dbengine.check()) {
			System.exit(1);
		}
		Settings.getStd().put("main_dbengine", dbengine);

		// If the stored settings cannot be loaded, the user must enter database settings, and
		// cancelling exits with status 2.
		if (!Settings.getStd().load()) {
			Settings options = OptionsDialog.showDatabaseDialog(this);
			if (options != null) {
				Settings.getStd().update(options);
			} else {
				System.exit(2);
			}
		}
		boolean settings_ok = false;
		// Retries the connection with the primary_* values until it succeeds, with no limit. Each
		// failure reopens the dialog filled with the current settings, and cancelling exits with
		// status 2.
		while (!settings_ok) {
			if (dbengine.connect((String) Settings.getStd().get(
					"primary_host"), (String) Settings.getStd().get(
					"primary_port"), (String) Settings.getStd().get(
					"primary_database"), (String) Settings.getStd().get(
					"primary_user"), (String) Settings.getStd().get(
					"primary_password"))) {
				settings_ok = true;
			} else {
				Settings options = OptionsDialog.showDatabaseDialog(this,
						Settings.getStd());
				if (options == null) {
					System.exit(2);
				}
				Settings.getStd().update(options);

			}
		}
		// A missing cache only prompts the user. Declining, or cancelling the dialog, continues
		// without a cache.
		if (Settings.getStd().get("primary_cache") == null) {
			if (JOptionPane.showConfirmDialog(this,
					"No cache directory specified. Make up for it now?") == JOptionPane.YES_OPTION) {
				Settings options = OptionsDialog.showDatabaseDialog(this,
						Settings.getStd());
				if (options != null) {
					Settings.getStd().update(options);
				}
			}
		}
		// The default is a bundled resource stored as a URL. initGUI casts this value to URL, so
		// anything stored under this key must be a URL.
		if (Settings.getStd().get("image_menu_file")==null)  {
			Settings.getStd().put("image_menu_file", ClassLoader.getSystemResource("fipm/gui/main/imgMnu.xml"));
		}
		// Any other version string initializes no factories.
		if( version.equals("fipm"))
			BatchUtil.initializeFIPMFactories();
		else if(version.equals("kipm"))
			BatchUtil.initializeKIPMFactories();

		initGUI(mode);
	}

	/**
	 * presentationSplitter holds the image menu on the left and contentSplitter on the right.
	 * contentSplitter holds the content tree on the left and the desktop on the right.
	 */
	protected void initGUI(int mode) throws FileNotFoundException,
			IOException, ParserConfigurationException, SAXException {
		presentationSplitter = new JSplitPane();
		presentationSplitter.setOneTouchExpandable(true);
		getContentPane().add(presentationSplitter);
		URL imgMnuURL = (URL) Settings.getStd().get("image_menu_file");
		ImageMenu mnu = ImageMenu.readMenu(imgMnuURL.openStream());
		ImageMenuPanel imp = new ImageMenuPanel(mnu);
		imp.setBackground(Color.darkGray);
		JScrollPane sp = new JScrollPane(imp);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The custom layout adds the vertical bar's width to the preferred width. With the
		// horizontal bar set to NEVER, the menu is then not clipped by that bar.
		sp.setLayout(new MyScrollPaneLayout());
		presentationSplitter.setLeftComponent(sp);
		// On a menu change, the viewport's view size is reset to the new preferred size, and
		// divider location -1 lets the split pane resize the left side to its preferred size.
		imp.addImageMenuListener(new ImageMenuPanel.ImageMenuListener() {
			@Override
			public void menuChanged(ImageMenu oldMenu, ImageMenu newMenu) {
				JViewport vp = ((JScrollPane) presentationSplitter
						.getLeftComponent()).getViewport();
				vp.setViewSize(vp.getView().getPreferredSize());
				presentationSplitter.setDividerLocation(-1);
			}
		});
		contentSplitter = new JSplitPane();
		contentSplitter.setOneTouchExpandable(true);
		presentationSplitter.setRightComponent(contentSplitter);
		contentTree = new ContentTree(this);
		// Preselects the game at index 6. If a GameData with this database name exists, it is also
		// selected and index 2 is deselected. Fewer than 7 games throws
		// ArrayIndexOutOfBoundsException.
		contentTree.getAllGames()[6].setSelected(true);
		for (ContextData game : contentTree.getAllGames()) {
			if (game instanceof GameData
					&& ((GameData) game).getDatabase().equals("stt-def-cutlery")) {
				game.setSelected(true);
				contentTree.getAllGames()[2].setSelected(false);
				break;
			}
		}
		JScrollPane jsp = new JScrollPane(contentTree);
		// The height is the frame's height at this point, which is before the setSize call below.
		jsp.setPreferredSize(new Dimension(200, getSize().height));
		contentTree.setBackground(Color.white);
		contentSplitter.setLeftComponent(jsp);

		URL imgURL = ClassLoader.getSystemResource("images/ias.png");
		final ImageIcon iasIcon = new ImageIcon(Toolkit.getDefaultToolkit()
				.getImage(imgURL));
		imgURL = ClassLoader.getSystemResource("images/cotesys.png");
		final ImageIcon cotesysIcon = new ImageIcon(Toolkit.getDefaultToolkit()
				.getImage(imgURL));
		// Two logos are painted over the background, 80 px above the bottom edge and 410 and 270
		// px from the right edge, so they follow resizing.
		desktop = new JDesktopPane() {
			private static final long serialVersionUID = -2325048205265693985L;

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(cotesysIcon.getImage(), getWidth() - 410,
						getHeight() - 80, this);
				g.drawImage(iasIcon.getImage(), getWidth() - 270,
						getHeight() - 80, this);
			}
		};
		desktop.setDesktopManager(new DefaultDesktopManager());
		desktop.setBackground(Color.gray);
		contentSplitter.setRightComponent(desktop);

		menubar = new Mainmenu();
		presentationSplitter.setDividerSize(1);
		// Closing does nothing by itself, so windowClosing decides whether to exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		// Runs before setSize and setVisible, while the frame is still hidden.
		setOutputMode(mode);
		setSize(1000, 700);
		setVisible(true);

	}

	/**
	 * Registers the menubar as the view's listener, adds the view to the desktop, selects it,
	 * sizes it to its preferred size and shows it. It then queues a menu entry for the view.
	 */
	public void addView(final JInternalFrame new_view) {
		final JInternalFrame view = new_view;

		view.addInternalFrameListener(menubar);

		desktop.add(new_view);

		try {
			// A veto is only printed; the view is still sized and shown.
			new_view.setSelected(true);
		} catch (PropertyVetoException e) {

			e.printStackTrace();
		}
		new_view.setSize(new_view.getPreferredSize());
		new_view.setVisible(true);

		// Deferred to the event thread, so the title is read when the task runs.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				String frame_title = view.getTitle();

				JMenu frame = new JMenu(frame_title);
				

				frame.setToolTipText("code=" + view.hashCode());
				frame.setSize(frame.getPreferredSize());
				frame.setVisible(true);

				JMenuItem show = new JMenuItem("Show");
				// Action commands are the verb followed by the view's hashCode, such as "hide"
				// plus that number, and all three items share the menubar listener.
				show.setActionCommand("show" + view.hashCode());
				show.addActionListener(menubar);

				JMenuItem hide = new JMenuItem("Hide");
				hide.setActionCommand("hide" + view.hashCode());
				hide.addActionListener(menubar);

				JMenuItem close = new JMenuItem("Close");
				close.setActionCommand("close" + view.hashCode());
				close.addActionListener(menubar);

				frame.add(show);
				frame.add(hide);
				frame.add(close);
				
				// The entry goes into the menubar's menu at index 3.
				menubar.getMenu(3).add(frame);
			}
		});

	}

	public JDesktopPane getDesktopPane() {
		return desktop;
	}

	/**
	 * Unlike addView, this adds no listener and no menu entry.
	 */
	public void addFrame(JInternalFrame frame) {
		desktop.add(frame);
	}

	/**
	 * Adds the game frame to the desktop and returns the tree node the content tree creates for
	 * it.
	 */
	public TreeNode addGame(Game_main_ui game) {
		desktop.add(game);
		return contentTree.addGameNode(game);
	}

	/**
	 * Whenever the main frame is activated, the first showing modal dialog owned by any frame gets
	 * focus instead, which keeps open modal dialogs in front.
	 */
	@Override
	public void windowActivated(final WindowEvent e) {
		Frame[] fs = Frame.getFrames();
		for (int i = 0; i < fs.length; i++) {
			Window[] ws = fs[i].getOwnedWindows();
			for (int j = 0; j < ws.length; j++) {
				Window aktcomp = ws[j];
				if (aktcomp instanceof Dialog) {
					Dialog d = (Dialog) aktcomp;
					if (d.isModal() && d.isShowing()) {
						d.requestFocus();
						return;
					}
				}

			}
		}

		return;
	}

	/**
	 * Disposing the frame ends the process with status 0.
	 */
	@Override
	public void windowClosed(final WindowEvent e) {
		System.exit(0);

	}

	@Override
	public void windowDeactivated(final WindowEvent e) {

	}

	@Override
	public void windowDeiconified(final WindowEvent e) {

	}

	@Override
	public void windowIconified(final WindowEvent e) {

	}

	@Override
	public void windowOpened(final WindowEvent e) {

	}

	/**
	 * Each view gets its default close action, and if any view stays open, closing stops there.
	 * Clean settings exit at once. Otherwise No exits without saving, Cancel or dismissing returns
	 * to the application, and Yes saves.
	 */
	@Override
	public void windowClosing(final WindowEvent e) {
		for (JInternalFrame view : getAllViews()) {
			view.doDefaultCloseAction();

			if (!view.isClosed()) {
				return;
			}
		}
		if (!Settings.getStd().isDirty())
		{
			System.exit(0);
		}
		int result = JOptionPane.showConfirmDialog(this,
				"Shall the settings be saved?", "Save settings",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.NO_OPTION) {
			System.exit(0);
		} else if (result == JOptionPane.YES_OPTION) {
			// The first attempt calls saveDefault(true), and retries call saveDefault().
			Settings.getStd().saveDefault(true);
			if (!Settings.getStd().isDirty()) {
				System.exit(0);
			} else {
				// Repeats while the user answers Yes and the settings stay dirty. A successful
				// save ends the loop and exits with status 0.
				while (result == JOptionPane.YES_OPTION
						&& Settings.getStd().isDirty()) {
					result = JOptionPane.showConfirmDialog(this,
							"The settings could not be saved... Try again?",
							"Save settings", JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.ERROR_MESSAGE);
					if (result == JOptionPane.YES_OPTION) {
						Settings.getStd().saveDefault();
					} else if (result == JOptionPane.NO_OPTION) {
						System.exit(0);
					} else {
						return;
					}
				}
				System.exit(0);
			}
		} else {
			return;
		}

	}

	/**
	 * These accessors and update methods forward to the content tree, which holds the games,
	 * results and classifiers.
	 */
	public ContextData[] getAllGames() {
		return contentTree.getAllGames();
	}

	public ContextData[] getSelectedGames() {
		return contentTree.getSelectedGames();
	}

	public QueryResult[] getSelectedResults() {
		return contentTree.getSelectedResults();
	}

	public QueryResult[] getAllResults() {
		return contentTree.getAllResults();
	}

	/**
	 * The view list comes from the menubar, which addView registers as the listener for each view.
	 */
	public JInternalFrame[] getAllViews() {
		return menubar.getAllViews();
	}

	public void addResult(final QueryResult qr) {
		contentTree.addResultNode(qr);
	}

	public boolean removeResult(final QueryResult qr) {
		return contentTree.removeResult(qr);
	}

	@Override
	public void updateQueries() {
		contentTree.updateQueryNodes();
	}

	@Override
	public void updateFeatures() {
		contentTree.updateFeatureNodes();
	}

	@Override
	public void updateVisualisations() {
		contentTree.updateVisualisationNodes();
	}

	@Override
	public void addClassifier(String selectedName, Classifier classifier,
			Instances trainHeader) {
		contentTree.addClassifierNode(new NamedClassifier(selectedName,
				classifier, trainHeader));
	}

	@Override
	public void addClusterer(String selectedName, Clusterer clusterer,
			Instances trainHeader) {
		// The clusterer is wrapped in a NamedClusterer and passed to the same addClassifierNode as
		// classifiers.
		contentTree.addClassifierNode(new NamedClusterer(selectedName,
				clusterer, trainHeader));
	}

	@Override
	public void addClassifier(NamedClassifier nc) {
		contentTree.addClassifierNode(nc);
		
	}

	@Override
	public NamedClassifier[] getClassifiers() {
		return contentTree.getClassifiers();
	}

	// Collapses the image menu by clicking the divider's one-touch left button.
	public void setOutputMode(int mode) {
		// Both dividers first go back to the preferred sizes of their children.
		contentSplitter.setDividerLocation(-1);
		presentationSplitter.setDividerLocation(-1);
		// The casts expect the split pane's first child to be a BasicSplitPaneDivider whose first
		// child is the left arrow button added by setOneTouchExpandable(true) in initGUI.
		BasicSplitPaneDivider divider = (BasicSplitPaneDivider) presentationSplitter.getComponent(0);
		JButton leftButton = (JButton)divider.getComponents()[0];
		leftButton.doClick();
	}
	
	/**
	 * Walks up from c, including c itself, and returns the first ContextContainer. It returns null
	 * when no ancestor is one or when c is null.
	 */
	public static ContextContainer getGameContainer(Component c){
		for(;c !=null; c = c.getParent()){
			if(c instanceof  ContextContainer)
				return (ContextContainer) c;
		}
		return null;
	}


}
