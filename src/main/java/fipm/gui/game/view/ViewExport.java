package fipm.gui.game.view;

import de.tum.in.fipm.base.gui.visualisation.View;

import fipm.util.SVG2PDF;
import fipm.util.SuffixFileFilter;
import fipm.util.tgif.TGIFGraphics2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Exports the given view in various formats.
 * The supported formats are:<ul>
 * <li>tgif (*.obj), text based format for tgif</li>
 * <li>svg (*.svg), vector image in XML format</li>
 * <li>pdf (*.pdf), viewable document with vector image of the task</li>
 * <li>jpg (*.jpg), bitmap image</li>
 * <li>png (*.png), bitmap image with transparent background</li>.
 * <p>Export is initiated by the "actionPerformed" method and done in a new
 * parallel thread.
 * </p>
 * <p>It is possible to create a popup menu for saving the view.  When
 * clicked, a save dialog is displayed.  The dialog contains a
 * DimensionChooser panel for adjusting the image dimensions.  There
 * is one option to save in the normal, i.e. colour, mode and another
 * option to save in black&white.
 * Note: Currently, there is only one image size selection for all possible file
 * saver targets.</p>
 */
public final class ViewExport implements ActionListener {

  /**
   * The keys serve three roles: they are the suffixes the filters accept, the extension appended
   * to names without one, and the lookup keys used by getFilter.
   */
  private static final HashMap<String,SuffixFileFilter> fileFilters = new HashMap<String,SuffixFileFilter>();
  static {
    fileFilters.put("svg",new SuffixFileFilter("svg"));
    fileFilters.put("obj",new SuffixFileFilter("obj"));
    fileFilters.put("pdf",new SuffixFileFilter("pdf"));
    fileFilters.put("jpg",new SuffixFileFilter("jpg"));
    fileFilters.put("png",new SuffixFileFilter("png"));
  }

  /**
   * Lets you choose a dimension.
   * Since svg and pdf are vectorized image formats they do not need a specific dimension. jpg for example of course needs one.
   * This task -selecting a dimension- is done by this dialog.
   * Note: This dialog does not separate the settings for vectorial formats and for pixel formats.
   */
  public class DimensionChooser extends JPanel {
    private static final long serialVersionUID = 2472374054975551284L;
    protected JFileChooser parent;
    protected Dimension dim;
    protected double ratio;
    protected JFormattedTextField widthField;
    protected JFormattedTextField heightField;

    public DimensionChooser(JFileChooser fc, Dimension d) {
      this.parent = fc;
      this.dim = d;
      // The division is done in floating point, so 800x600 gives 1.333... A zero height gives
      // Infinity or NaN instead of throwing.
      this.ratio = 1.0*dim.width/dim.height;
      initGUI();
    }

    public void initGUI() {
      setLayout(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();
      JLabel lbl = new JLabel("Width:");
      add(lbl,gc);
      widthField = new JFormattedTextField(NumberFormat.getIntegerInstance());
      widthField.setText(String.valueOf(dim.width));
      gc.gridx = 1;
      add(widthField,gc);
      lbl = new JLabel("Height:");
      gc.gridx = 0;
      gc.gridy = 1;
      add(lbl,gc);
      heightField = new JFormattedTextField(NumberFormat.getIntegerInstance());
      heightField.setText(String.valueOf(dim.height));
      gc.gridx = 1;
      add(heightField,gc);
    }

    public int getWidthValue() {
      try {
        // NumberFormat parses the leading number in the default locale, so "800px" gives 800 and
        // "1,024" gives 1024 in an English locale. Text with no number falls back to the starting
        // width.
        return NumberFormat.getIntegerInstance().parse(widthField.getText()).intValue();
      } catch(ParseException e) {
        e.printStackTrace();
        return dim.width;
      }
    }

    public int getHeightValue() {
      try {
        return NumberFormat.getIntegerInstance().parse(heightField.getText()).intValue();
      } catch(ParseException e) {
        e.printStackTrace();
        return dim.height;
      }
    }

    public Dimension getDimension() {
      return new Dimension(getWidthValue(),getHeightValue());
    }
  }

  /** Show the svg result in batik */
  public static boolean showSVG = false;
  /** The parent component */
  private JComponent parent;
  /** The internal view */
  private View view;
  /** Color or black&white */
  private boolean color = false;

  /**
   * Create an export action for the given view.
   * @param parent The parent component for message output etc.
   * @param v The view to export
   */
  public ViewExport(JComponent parent, View v, boolean color) {
    this.parent = parent;
    this.view = v;
    this.color = color;
  }

  /**
   * Called when an export is initiated.
   * First, a file chooser dialog is displayed.  After the user selected
   * a file and file format, it is saved. The chooser panel contains
   * a dimension chooser for adjusting the view dimensions.
   */
  public void actionPerformed(ActionEvent e) {
    JFileChooser fc = new JFileChooser();
    for(String filter:fileFilters.keySet()) {
      fc.addChoosableFileFilter(fileFilters.get(filter));
    }
    // The fields start at the view's norm size, and the same size applies to every format, vector
    // ones included.
    final DimensionChooser dc = new DimensionChooser(fc,view.getNormSize());
    fc.setAccessory(dc);
    if(fc.showSaveDialog(parent)!=JFileChooser.APPROVE_OPTION)
      return;

    boolean found = false;
    boolean hasExtension = true;
    File f = fc.getSelectedFile();
    // Any dot counts as an extension. A name like "a.b" is therefore not given a suffix, and ends
    // in "File format not supported" unless some filter accepts it.
    if(f.getName().indexOf('.') < 0) {
      hasExtension = false;
    }
    // HashMap order is unspecified, so the chooser's filter order is not fixed. The loop stops at
    // the first match, so no two filters may accept the same name.
    for(String filterName:fileFilters.keySet()) {
      SuffixFileFilter sff = fileFilters.get(filterName);
      // A filter is taken when the name has an extension and the filter accepts it. It is also
      // taken when the name has no dot and the filter is the one selected in the chooser, even
      // though it cannot accept the bare name. For example, "court" with the png filter selected
      // is saved as "court.png", while "court.svg" goes to svg whatever filter is selected.
      if((hasExtension || !sff.equals(fc.getFileFilter())) && !fileFilters.get(filterName).acceptFile(f))
        continue;
      final File file;
      // The suffix appended is the map key of the chosen filter, so a name without a suffix gets
      // exactly that suffix.
      if(!hasExtension)
        file = new File(f.getParentFile(),f.getName()+"."+filterName);
      else
        file = f;
      // The save runs off the event thread so the dialog closes at once. The width and height
      // fields are read inside this thread, and the error dialog is raised from it as well.
      new Thread(new Runnable() {
        public void run() {
          try {
            ViewExport.save(
                view,
                dc.getDimension(),
                file,
                color);
          } catch(IOException ioe) {
            ioe.printStackTrace();
            JOptionPane.showMessageDialog(parent,"Could not save image:\n"+ioe);
          }
        }
      }).start();
      found = true;
      break;
    }
    if(!found)
      JOptionPane.showMessageDialog(parent,"File format not supported.");
  }

  /**
   * Create a popup menu for the possibility to save the visualized task view.
   * @param comp The component to add the menu to
   * @param v The view to save
   */
  public static void makeSavePopup(JComponent comp, final View v) {
    final JPopupMenu popup = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem("Save as... (color)");
    // Both entries export the same view from the same component and differ only in the colour
    // flag.
    menuItem.addActionListener(new ViewExport(comp,v,true));
    popup.add(menuItem);
    menuItem = new JMenuItem("Save as... (B&W)");
    menuItem.addActionListener(new ViewExport(comp,v,false));
    popup.add(menuItem);
    comp.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if(e.isPopupTrigger()) {
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });
  }

  /**
   * Add entries to save the visualized task view to a popup menu.
   * @param comp The component to add the menu to
   * @param v The view to save
   * @param popup The popup menu to add entries to
   */
  public static void addSaveEntry(JComponent comp, final View v, final JPopupMenu popup) {
    JMenuItem menuItem = new JMenuItem("Save as... (color)");
    menuItem.addActionListener(new ViewExport(comp,v,true));
    popup.add(menuItem);
    menuItem = new JMenuItem("Save as... (B&W)");
    menuItem.addActionListener(new ViewExport(comp,v,false));
    popup.add(menuItem);
  }

  /**
   * Get the file filter associated with the given suffix.
   * A filter accepts all files with the given suffix.
   * @param suffix The suffix of the file type
   */
  private static SuffixFileFilter getFilter(String suffix) {
    // This returns null for a suffix not in the map. save only asks for the five registered keys.
    return ViewExport.fileFilters.get(suffix);
  }

  /**
   * Save a task view in normal color to the given file.
   * @param view The view which is saved
   * @param dim The dimensions of the image
   * @param fileName File name with full path or relative path to the current directory
   * @throws IOException
   */
  public static void save(View view, Dimension dim, String fileName) throws IOException {
    // This passes false, so this overload saves in black&white.
    ViewExport.save(view,dim,new File(fileName),false);
  }

  /**
   * Save a task view to the given file.
   * @param view The view which is saved
   * @param dim The dimensions of the image
   * @param fileName File name with full path or relative path to the current directory
   * @param color Should the view be saved in colour or in black&white?
   * @throws IOException
   */
  public static void save(View view, Dimension dim, String fileName, boolean color) throws IOException {
    ViewExport.save(view,dim,new File(fileName),color);
  }

  /**
   * Save a task view in normal color to the given file.
   * @param view The view which is saved
   * @param dim The dimensions of the image
   * @param file The output file
   * @throws IOException
   */
  public static void save(View view, Dimension dim, File file) throws IOException {
    // This passes false, so this overload saves in black&white.
    ViewExport.save(view,dim,file,false);
  }

  /**
   * Save a task view to the given file.
   * @param view The view which is saved
   * @param dim The dimensions of the image
   * @param file The output file
   * @param color Should the view be saved in colour or in black&white?
   * @throws IOException
   */
  public static void save(View view, Dimension dim, File file, boolean color) throws IOException {
    // The formats are tried in this order: obj, then svg and pdf, then jpg and png. An unmatched
    // suffix only prints to stderr, so callers get no IOException for it.
    if(getFilter("obj").acceptFile(file)) {
      TGIFGraphics2D g = new TGIFGraphics2D(file);
      // The view is drawn fully before g.save() writes the file. Failure to launch tgif afterwards
      // is ignored, so the export still counts as successful.
      view.draw(g,dim.width,dim.height,color);
      g.save();
      try {
        Runtime.getRuntime().exec("tgif "+file);
      } catch(IOException e) {}
    } else if(getFilter("svg").acceptFile(file) || getFilter("pdf").acceptFile(file)) {
      DOMImplementation domImpl =GenericDOMImplementation.getDOMImplementation();
      Document document = domImpl.createDocument(null, "svg", null);

      SVGGraphics2D svgGen = new SVGGraphics2D(document);
      view.draw(svgGen,dim.width,dim.height,color);
      // Drawing is already scaled to dim by view.draw. This sets the width and height written on
      // the svg root when it is streamed.
      svgGen.setSVGCanvasSize(dim);
      if(getFilter("svg").acceptFile(file)) {
        svgGen.stream(new PrintWriter(new BufferedWriter(new FileWriter(file))));
        if(showSVG) {
          try {
            Process p = Runtime.getRuntime().exec("java -jar /usr/stud/someuser/dist/batik-1.5.1/batik-squiggle.jar "+file);
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            String line;
            for(line=br.readLine();line!=null;line=br.readLine()) {
              System.err.println(line);
            }
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for(line=br.readLine();line!=null;line=br.readLine()) {
              System.out.println(line);
            }
          } catch(IOException e) {}
        }
      } else if(getFilter("pdf").acceptFile(file)) {
        // PDF is produced by streaming the SVG into memory and converting that text, so both
        // vector formats share the same drawing.
        StringWriter sw = new StringWriter();
        svgGen.stream(sw);
        StringReader sr = new StringReader(sw.toString());
        SVG2PDF.convert(sr,file);
      }
    } else if(getFilter("jpg").acceptFile(file) || getFilter("png").acceptFile(file)) {
      java.awt.image.BufferedImage bi;
      java.awt.Graphics2D g2D;
      if(getFilter("jpg").acceptFile(file)) {
        // A TYPE_INT_RGB buffer starts with all-zero pixels, which is black, and JPEG has no alpha
        // channel. The white fill gives the exported image a white background.
        bi = new java.awt.image.BufferedImage(dim.width,dim.height,java.awt.image.BufferedImage.TYPE_INT_RGB);
        g2D = bi.createGraphics();
        java.awt.Color c = java.awt.Color.WHITE;
        // The colour is put back so view.draw starts with the graphics' default colour rather than
        // the fill colour.
        java.awt.Color oldCol = g2D.getColor();
        g2D.setColor(c);
        g2D.fillRect(0,0,dim.width,dim.height);
        g2D.setColor(oldCol);
        view.draw(g2D,dim.width,dim.height,color);
        ImageIO.write(bi,"jpeg",file);
      } else if(getFilter("png").acceptFile(file)) {
        bi = new java.awt.image.BufferedImage(dim.width,dim.height,java.awt.image.BufferedImage.TYPE_INT_ARGB);
        g2D = bi.createGraphics();
        // The ARGB buffer already starts fully transparent. With the default composite, this
        // alpha-0 fill leaves it transparent, so the PNG keeps a see-through background.
        java.awt.Color c = new Color(255,255,255,0);
        java.awt.Color oldCol = g2D.getColor();
        g2D.setColor(c);
        g2D.fillRect(0,0,dim.width,dim.height);
        g2D.setColor(oldCol);
        view.draw(g2D,dim.width,dim.height,color);
        ImageIO.write(bi,"png",file);
      }
    } else {
      System.err.println("ViewExport.save: Unknown file type");
    }
  }
}
