package fipm.util.tgif;

import de.tum.in.fipm.base.util.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.AttributedCharacterIterator;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Graphics2D that collects drawing calls as tgif object strings in memory and writes them to the
 * file only when save is called.
 */
public class TGIFGraphics2D extends Graphics2D
{
	/** alle erzeugten Zeichenobjekte, die in die Datei geschrieben werden
	 *  sollen */
	private Vector<String> objects = new Vector<String>();
	
	/** Datei, in welche geschrieben wird */
	private File file = null; 
	
	/** Ausgabedatei */
	private PrintWriter out = null;
	
	/** aktuelle Zeichenfarbe */
	private String aktColor = "black";
	
	/** Hintergrundfarbe */
	private String bgColor = "white"; 
	
	private AffineTransform at = new AffineTransform();
	
	private float lineWidth = 1;
	
	/** aktuelle Schrift */
	private Font font = new Font("Helvetica", Font.PLAIN, 12);
	
	/** dash-pattern for tgif */	
	private int lineStyle = 0;
	
	/** spline */
	private int spline;
	
	/** Standard Rgb-Namen Datei */
	private final static String DEFAULT_RGB_NAME =
		Settings.getStd().get("fipm_home") + "/fipm/util/tgif/rgb.txt";
	
	/** Standard Rgb-Namen Datei */
	public final static File DEFAULT_RGB_FILE = 
		new File("fipm/util/tgif/rgb.txt");

	/** Basisfarben, die immer vorkommen sollen */
  protected final static HashMap<String, Color> baseColors = new HashMap<String, Color>();
	
	/** Farben für RGB-Werte, die bereits benutzt wurden und somit in die 
	 * Objektdatei geschrieben werden müssen 
	 * (Key ist der RGB-Wert des Colors) */
	private HashMap<Integer, String> rgbColors;
	
	/** Farben die aktuell verwendet werden 
	 	(Key ist der RGB-Wert des Colors) */
	private HashMap<Integer, String> colors;
	
	/** Farben die aktuell verwendet werden 
	 	(Key ist der Name der Farbe) */
	private HashMap<String, Color> colorNames;
	
	/** Erzeugt ein TGIFGraphics2D Objekt, das in keine Datei schreibt. */
	public TGIFGraphics2D()
	{
		this(null, null);
	}
	
	public TGIFGraphics2D(File file)
	{
		this(file, null);
	}

	public TGIFGraphics2D(File file, File rgbFile)
	{
		// baseColors is static and is refilled by every constructor. Repeated puts of the same
		// keys leave it unchanged.
		baseColors.put("magenta", new Color(255, 0, 255));
		baseColors.put("red", new Color(255,0,0));
		baseColors.put("green", new Color(0,255,0));
		baseColors.put("blue", new Color(0,0,255));
		baseColors.put("yellow", new Color(255,255,0));
		baseColors.put("pink", new Color(255,193,204));
		
		baseColors.put("cyan", new Color(0,255,255));
		baseColors.put("CadetBlue", new Color(95,159,161));
		
		baseColors.put("white", new Color(255,255,255));
		baseColors.put("black", new Color(0,0,0));
	
		baseColors.put("DarkSlateGray",new Color(47,79,79));
		

		rgbColors = new HashMap<Integer, String>();
		colors = new HashMap<Integer, String>();
		this.file = file;
		if(rgbFile == null)
			rgbFile = DEFAULT_RGB_FILE;
		readRGBColors(rgbFile);
		// Base colours are entered under their RGB values so setColor reuses their names instead
		// of names from the RGB table.
		Iterator it = baseColors.keySet().iterator();
		String name;
		Color col;
		while(it.hasNext())
		{
			name = (String)it.next();
			col = baseColors.get(name);
			colors.put(new Integer(col.getRGB()), name);
		}
		// The copy keeps names added by setColor out of the shared static map. The base colours
		// are always written, so writeColors never sees an empty map.
		colorNames = (HashMap<String, Color>)baseColors.clone();
		aktColor = "black";
	}
	
	public void setFile(File file)
	{
		this.file = file;
	}
	
	public boolean readRGBColors(File file)
	{
		int red;
		int green;
		int blue;
		Color c;
		HashMap<Integer, String> newRGBColors = new HashMap<Integer, String>();
		// RGBFile einlesen
		// Datei öffnen
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.err.println("RGBFile not found: " + file.getAbsolutePath());
			return false;
		}
		// eine Zeile lesen
		String line;
		// A line holds three decimal integers followed by a name, which may contain spaces.
		// Surrounding whitespace is dropped by the lazy group and the trailing \s*. Lines starting
		// with '!' are skipped.
		Pattern pat = Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(.*?)\\s*");
		Matcher match;
		try {
			while((line = br.readLine()) != null)
			{
				// Zeile mit Hilfe des Patterns interpretieren
				if(line.startsWith("!"))
					continue;
				match = pat.matcher(line);
				if(!match.matches())
				{
					System.err.println("RGBLine does not match: " + line);
					continue;
				}
				// A number too large for an int throws NumberFormatException, and a component
				// outside 0..255 makes the Color constructor throw. Neither is caught here.
				red = Integer.parseInt(match.group(1));
				green = Integer.parseInt(match.group(2));
				blue = Integer.parseInt(match.group(3));
				// Color Objekt erzeugen
				c = new Color(red, green, blue);
				// Farbe in die Liste eintragen
				String name = match.group(4);
				// If two lines give the same RGB value, the later name replaces the earlier one.
				newRGBColors.put(new Integer(c.getRGB()), name);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// The table is replaced only after a complete read, so a missing file or read error leaves
		// the previous table in place.
		rgbColors = newRGBColors;
		return true;
	}
	
	/** Oeffnet die Ausgabedatei */
	private void openFile() throws IOException
	{
		// The file must be set; the no-argument constructor leaves it null.
		if(out == null)
			out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
	}
	
	/** Schließt die Ausgabedatei */
	private void closeFile() throws IOException
	{
		out.close();
		// Resetting out lets the next save reopen and overwrite the file.
		out = null;
	}
	
	/** bildet einen String für tgif der auf der 
	 *  Datei gespeichert werden muss, um eine Farbe anzumelden 
	 *@param name Farbenname 
	 *@param c Farbe */
	private String getColorString(String name, Color c)
	{
		int red = c.getRed();
		int green = c.getGreen();
		int blue = c.getBlue();
		// "name",r,g,b,r,g,b,1
		String rgb = "," + red + "," + green + "," + blue;
		// The r,g,b triple is written twice.
		String result = "\"" + name + "\"" + rgb + rgb + ",1";
		return result;
	}
	
	/** schreibt alle die Farben, die für tgif registriert werden müssen,
	 * in die Ausgabedatei */
	private void writeColors()
	{
		out.println("color_info(" + colorNames.size() + ",255,0,[");
		Iterator<String> it = colorNames.keySet().iterator();
		// erstes Element, da Komma etwas anders
		String name = it.next();
		out.print("\t" + getColorString(name, colorNames.get(name)));
		while(it.hasNext())
		{
			name = it.next();
			out.print(",\n\t" + getColorString(name, colorNames.get(name)));
		}
		out.println("\n]).");
	}
	
	/** Schreibt den Kopf der Datei */
	private void writeHeader() throws IOException
	{
		String header = "%TGIF 4.1.43\n" +
		"state(0,37,100.000,0,0,0,16,1,9,1,1,0,0,1,0,1,0,'Courier',0,80640,0,0,0,10,0,0,1,1,0,16,0,0,1,1,1,1,1088,1408,1,0,2880,0).\n" +
		"%\n" +
		"% @(#)$Header$\n" +
		"% %W%\n" +
		"%\n" +
		"";
		out.println(header);
		out.println("unit(\"1 pixel/pixel\").");
		writeColors();
		out.println("fg_bg_colors('black','white').");
		out.println("page(1,\"\",1,'').");
	}
	
	/** schreibt alle erzeugten Objekte in die Datei */
	private void writeObjects() throws IOException
	{
		Iterator<String> it = objects.iterator();
		String obj;
		while(it.hasNext())
		{
			obj = it.next();
			out.println(obj);
		}
	}
	
	/** schreibt die erzeugten Objekte in die Datei */
	public void save() throws IOException
	{
		// The order header, colours, then objects is required because the colour list must cover
		// every colour the objects use. Objects are kept after saving, so a second save rewrites
		// the whole file.
		openFile();
		writeHeader();
		writeObjects();
		closeFile();
	}
	
	public void dispose()
	{
		
	}
	
	public void setPaintMode()
	{
		
	}
	
	public void translate(int x, int y) 
	{
		at.translate(x,y);
	}
	
	/** zeichnet ein Rechteck in die aktuelle Ausgabe mit der angegebenen 
	 *  Strichstärke */
	protected void drawRectIntern(int x, int y, int width, int height,
			boolean fill) 
	{
		Rectangle2D origBounds = new Rectangle2D.Double(x,y,width,height);
		
		String obj;
		// Nummer des naechsten Objektes
		int id = objects.size();
		
		// Without a transform the box is written directly. Otherwise the axis-aligned bounds of
		// the transformed box are written, one flag field switches from 0 to 1, and the
		// untransformed box plus the matrix follow.
		if(at.isIdentity())
		{
			obj =  "box('" + aktColor +"','',"+
				x + "," + y +"," +
				(x + width) + "," + (y + height) + "," +
				(fill ? "1" : "0") + ",1,1," +
				id + ",0,0,0,0,0,'1',0,[\n" +
				"])." ;
		}
		else
		{
	
			Rectangle2D finalBounds = getFinalBounds(origBounds);
			
			obj =  "box('" + aktColor +"','',"+
				Math.round(finalBounds.getMinX()) + "," + 
				Math.round(finalBounds.getMinY()) +"," +
				Math.round(finalBounds.getMaxX()) + "," +
				Math.round(finalBounds.getMaxY()) + "," +
				(fill ? "1" : "0") + ",1,1," +
				id + ",0,0,0,1,0,'1',0," +
				getTransformString(origBounds) + ",[\n" +
				"])." ;
		}
	  objects.add(obj);
	}
	
	public void drawRect(int x, int y, int width, int height) 
	{
		drawRectIntern(x,y,width,height,false);
	}

	public void fillRect(int x, int y, int width, int height) 
	{
		drawRectIntern(x,y,width,height,true);
	}

	public void clearRect(int x, int y, int width, int height) 
	{
		throw new IllegalArgumentException("clearRect not implemented yet!");
	}

	public void clipRect(int x, int y, int width, int height) 
	{
		throw new IllegalArgumentException("clipRect not implemented yet!");
		
	}

	public void drawLine(int x1, int y1, int x2, int y2) 
	{
		// A line is written as a two-point polyline, so it gets the current line style and width.
		drawPolyline(new int[] {x1, x2}, new int[] {y1, y2}, 2);
	}
	
	public void drawOval(int x, int y, int width, int height) 
	{
		Rectangle2D origBounds = new Rectangle2D.Double(x,y,width,height);
		
		String obj;

		int id = objects.size();
		int lw = getLineWidth();
		
		if(at.isIdentity())
		{
			obj = "oval('" + aktColor + "','',"+
				x + "," + y +"," +
				(x + width) + "," + (y + height) + "," +
				"0," + lw + ",1," +
				id + ",0,0,0,0,0,'" + lw + "',0,[\n" +
				"])." ;
		}
		else
		{
	
			Rectangle2D finalBounds = getFinalBounds(origBounds);
			
			obj = "oval('" + aktColor + "','',"+	
				Math.round(finalBounds.getMinX()) + "," + 
				Math.round(finalBounds.getMinY()) +"," +
				Math.round(finalBounds.getMaxX()) + "," +
				Math.round(finalBounds.getMaxY()) + "," +
				"0," + lw + ",1," +
				id + ",0,0,0,1,0,'" + lw + "',0," +
				getTransformString(origBounds) + ",[\n" +
				"])." ;
		}
	  objects.add(obj);
	}
	
	public void fillOval(int x, int y, int width, int height) 
	{
	// TODO: nachschauen, welche Linienbreite die Korrekte ist
		Rectangle2D origBounds = new Rectangle2D.Double(x,y,width,height);
		
		String obj;

		int id = objects.size();
		int lw = getLineWidth();
		
		if(at.isIdentity())
		{
			obj = "oval('" + aktColor + "','',"+
				x + "," + y +"," +
				(x + width) + "," + (y + height) + "," +
				"1," + lw + ",1," +
				id + ",0,0,0,0,0,'" + lw + "',0,[\n" +
				"])." ;
		}
		else
		{
	
			Rectangle2D finalBounds = getFinalBounds(origBounds);
			
			obj = "oval('" + aktColor + "','',"+	
				Math.round(finalBounds.getMinX()) + "," + 
				Math.round(finalBounds.getMinY()) +"," +
				Math.round(finalBounds.getMaxX()) + "," +
				Math.round(finalBounds.getMaxY()) + "," +
				"1," + lw + ",1," +
				id + ",0,0,0,1,0,'" + lw + "',0," +
				getTransformString(origBounds) + ",[\n" +
				"])." ;
		}
	  objects.add(obj);
	}

	public void setClip(int x, int y, int width, int height) 
	{
		throw new IllegalArgumentException("setClip not implemented yet!");
		
	}
	
	public void copyArea(int x, int y, int width, int height, int dx, int dy) 
	{
		throw new IllegalArgumentException("copyArea not implemented yet!");		
	}
	
	public void drawArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) 
	{
		// Integer halves are used, so a width of 101 gives a radius of 50. The end points use cos
		// for x and add sin to y.
		int xC = x + width/2;
		int yC = y + height/2;
		int x1 = (int)(xC + (width/2) * Math.cos(startAngle * Math.PI / 180)); 
		int y1 = (int)(yC + (height/2) * Math.sin(startAngle * Math.PI / 180));
		int x2 = (int)(xC + (width/2) * Math.cos((startAngle + arcAngle) * Math.PI / 180));
		int y2 = (int)(yC + (height/2) * Math.sin((startAngle + arcAngle) * Math.PI / 180));
		// Angles are written in 1/64 degree, so 90 becomes 5760. dir is 0 only for a positive
		// arcAngle.
		int angle1 = 64 * startAngle;
		int angle2 = 64 * arcAngle;
		int dir = (arcAngle > 0) ? 0 : 1; 
		int id = objects.size();
		int lw = getLineWidth();
		// Arcs have no transform spec, so a non-identity transform throws.
		if(at.isIdentity())
		{
			//arc('blue','',0,"0",1,0,400,400,348,251,478,325,0,176,31,19712,-16320,0,-1,0,0,0,0,0,'0',0,[
	//,-1,0,0,0,0,0,'0',0],"","","",[
	//]).
			String obj = "arc('" + aktColor + "','',0," + lw + ",1,0," + 
				x + "," + y + "," + xC + "," + yC + "," + 
				x1 + "," + y1 + "," + x2 + "," + y2 + "," + 
				dir + "," + width + "," + height + "," + 
				angle1 + "," + angle2 + "," + id + ",0," + lineStyle + ",8,3,0,0,0,'" + lw + "','8','3',0" +
				",[\n])."; 
			objects.add(obj);
		}
		else
		{
			throw new IllegalArgumentException("Transformed arcs not implemented yet!");		
		}

	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight) 
	{
		throw new IllegalArgumentException("drawRoundRect not implemented yet!");		
	}

	public void fillArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) 
	{
		throw new IllegalArgumentException("fillArc not implemented yet!");		
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight) 
	{
		throw new IllegalArgumentException("fillRoundRect not implemented yet!");		
	}
	
	protected double[] transPoints(double[] points, int nPoints)
	{
		double[] transPoints = new double[2*nPoints];
		at.transform(points, 0, transPoints, 0, nPoints);
		return transPoints;
	}
	
	protected double[] createPointArray(int[] xPoints, int[] yPoints, int nPoints)
	{
		double[] result = new double[2*nPoints];
		for(int i = 0; i < nPoints; i++)
		{	
			// x values go to even indices and y values to odd ones. Both arrays need at least
			// nPoints entries.
			result[2 * i] = xPoints[i];
			result[2 * i + 1] = yPoints[i];
		}
		return result;
	}
	
	/** Erzeugt ein Polygon bzw. einen Linienzug, 
	 * wobei die Punkte bereits mit der aktuellen Transformation transformiert
	 * wurden.
	 *@param filled falls <code>true</code> dann wird das Polygon gefuellt 
	 * (als Polygon interpretiert), ansonsten wird die Form nur umrandet
	 * (wird als Linienzug interpretiert).*/
	protected void drawPolygonTrans(double[] points, int nPoints,
			boolean filled) 
	{
		// With at least one point, points[0] and points[1] exist for the closing repeat. The array
		// must hold 2*nPoints values.
		if(nPoints < 1)
			throw new IllegalArgumentException("At least 1 point has to be " +
					"specified!");
		// Nummer des naechsten Objektes
		int id = objects.size();
		int lw = getLineWidth();
		
		//polygon('red','',361,[
		//orientation("R0"),
		//orthoctrlpt("WV\"),
		//ctrlpt(2,"RV\"),
		//ctrlpt(32,"CV\")],0,0,1,295,0,0,-1,0,0,0,0,0,'0',0,[
		//,-1,0,0,0,0,0,'0',0],"","",[
		//]).
		String obj = "polygon('" + aktColor + "','',"
			+ (nPoints + 1) + ",[\n\t";
		obj += (int)points[0];
		for(int i = 1; i < 2*nPoints; i++)
		{
			obj += ",";
			// Starts a new line before every 16th value, so each line holds eight x,y pairs.
			if(i % 16 == 0)
				obj += "\n\t";
			obj += (int)points[i];
		}
		// Polygon wird durch Wiederholung des ersten Punktes geschlossen
		obj += "," + (int)points[0] + "," + (int)points[1]; 
		obj += "],"+ (filled ? "1" : "0") + "," + lw + ",1," + 
			spline + "," + id + ",0,0,0,0,0,'" + lw + "',0,\n\t";
				
		obj += "\"";
		// Writes nPoints/4 + 1 zeros. For example, 5 points give 2 zeros and 8 points give 3.
		for(int i = 0; i < nPoints/4 + 1; i++)
			obj += "0";
		
		obj += "\",[\n" +
			"]).";
		objects.add(obj);		
	}
	
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) 
	{
		// TODO: Polygon-Transformation testen		
		double[] points = createPointArray(xPoints, yPoints, nPoints);

		// Polygons and polylines carry no transform spec, so their points are transformed before
		// writing.
		if(at.isIdentity())
			drawPolygonTrans(points, nPoints, false);
		else
			drawPolygonTrans(transPoints(points, nPoints), nPoints, false);
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) 
	{
		double[] points = createPointArray(xPoints, yPoints, nPoints);
		
		if(at.isIdentity())
			drawPolygonTrans(points, nPoints, true);
		else
			drawPolygonTrans(transPoints(points, nPoints), nPoints, true);
	}
	
	private String getArrowSpec(int lineWidth)
	{
		// arrow_info([
		//	0,6,2,0,'6','2','0'],
		// [0,6,2,0,'6','2','0'])
		int spec1 = 6 + 2*lineWidth;
		int spec2 = 2 + lineWidth;
		String result = "[\n\t0," + spec1 + "," + spec2 + 
		",0,'" + spec1 + "','" + spec2 + "','0']," + 
		"[0," + spec1 + "," + spec2 + ",0,'" + spec1 + "'," +
		"'" + spec2 + "','0']";
		return result;
	}

	
	/** Erzeugt einen Linienzug, wobe die Punkte, welche für die Ausgabe in 
	 *  die Datei verwendet werden bereits transformiert sind. */
	protected void drawPolylineTransf(double[] points, int nPoints) 
	{
		if(nPoints < 1)
			throw new IllegalArgumentException("At least 1 point has to be " +
					"specified!");
		
		// Nummer des naechsten Objektes
		int id = objects.size();

		int lw = getLineWidth();
		
		//poly('green','',2,[
		//	67,295,
		//	361,295\" ],0,4,1,0,0,0,0,0,0,0,'0',0,0,
		//	"000",[					
		String obj = "poly('" + aktColor + "','',"
			+ nPoints + ",[\n\t"; 
		obj += (int)points[0];
		for(int i = 1; i < 2*nPoints; i++)
		{					
			obj += ",";
			if(i % 16 == 0)
				obj += "\n\t";
						
			obj += (int)points[i];
		}
		// In poly the object id comes before spline, while polygon writes spline before the id.
		obj += "],"+ lineStyle + "," + lw + ",1," + id + 
		"," + spline + ",0,0,0,0,0,0,'"
		+ lw + "',0,0,\n\t";
				
		obj += "\"";
		// Writes (nPoints + 3) / 4 zeros, which rounds nPoints/4 up. For example, 2 points give 1
		// zero and 5 points give 2.
		for(int i = 0; i < (nPoints + 3) / 4; i++)
			obj += "0";
		obj += "\",\"\",";
		obj += getArrowSpec(lw) + ",[\n" +
			"]).";
		objects.add(obj);
	}
	
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) 
	{
		double[] points = createPointArray(xPoints, yPoints, nPoints);
		
		if(at.isIdentity())
			drawPolylineTransf(points, nPoints);
		else
			drawPolylineTransf(transPoints(points, nPoints), nPoints);
	}

	public Color getColor() {
		return colorNames.get(aktColor);
	}

	public void setColor(Color c) 
	{
		// Lookup has three tiers: a colour already in use, an exact entry of the RGB table, and
		// the nearest table entry. getRGB includes alpha while table colours are opaque, so a
		// translucent colour never matches exactly and goes to the nearest search.
		if(colors.containsKey(new Integer(c.getRGB())))
			// Farbe wurde bereits verwendet
			aktColor = colors.get(new Integer(c.getRGB()));
		else
		if(rgbColors.containsKey(new Integer(c.getRGB())))
		{
			// Farbe ist bekannt, wurde aber noch nicht verwendet, d.h.
			// muß zur Liste der Farben hinzugefuegt werden
			String newColor = rgbColors.get(new Integer(c.getRGB()));
			colors.put(new Integer(c.getRGB()), newColor);
			colorNames.put(newColor, c);
			aktColor = newColor;
		}
		else  // Farbe ist nicht bekannt
		{
			// The nearest entry is registered under its own RGB value, not c's. The same c
			// therefore repeats the search each time, and getColor returns the substitute.
			Integer rgb = getClosestRGBColor(c);
			if(rgb == null)
			{
				// With an empty RGB table the current colour stays unchanged.
				System.err.println("Farbe " + c + " kann nicht gefunden werden!");
				return;
			}
			String name = rgbColors.get(rgb);
			colors.put(rgb, name);
			colorNames.put(name, new Color(rgb.intValue()));
			aktColor = name;
		}
	}
	
	/** Berechnet die Euklidische Distanz zwischen 2 Farben */
	private float getColorDiff(Color c1, Color c2)
	{
		int r = c1.getRed() - c2.getRed();
		int g = c1.getGreen() - c2.getGreen();
		int b = c1.getBlue() - c2.getBlue();
		
		// Each difference is at most 255, so the sum is at most 195075 and cannot overflow an int.
		float diff = (float)(r*r + g*g + b*b);
		return (float)Math.sqrt(diff);
	}

	/** Findet die RGB-Farbe in rgbColors, die am nächsten an der uebergebenen
	 * Farbe liegt, gemessen mit
	 * Distanz=Wurzel((rOrg-rGefu)²+(gOrg-gGefu)²+(bOrg-bGefu)²)
	 *@return RGB-Wert der naechsten Farbe oder <code>null</code>, falls
	 * keine Farben bekannt sind */
	private Integer getClosestRGBColor(Color c)
	{
		// Distances are compared with a strict "<", so on a tie the entry met first in HashMap
		// iteration order wins.
		if(rgbColors.isEmpty())
			return null;
		// beste Farbe
		Iterator it = rgbColors.keySet().iterator();
		int aktRGB = ((Integer)it.next()).intValue();
		// bester Wert bisher
		int bestRGB = aktRGB;
		// beste Farbe bisher
		Color bestColor = new Color(aktRGB);
		float bestDiff = this.getColorDiff(c, bestColor);
		while(it.hasNext())
		{
			aktRGB = ((Integer)it.next()).intValue();
			Color aktColor = new Color(aktRGB);
			float diff = this.getColorDiff(aktColor, c);
			if(diff < bestDiff)
			{
				bestColor = aktColor;
				bestRGB = aktRGB;
				bestDiff = diff;
			}
		}
		return new Integer(bestRGB);
	}
	
	public void setXORMode(Color c1) 
	{
		throw new IllegalArgumentException("not implemented yet!");		
	}

	public Font getFont() 
	{
		return font;
	}

	public void setFont(Font font) 
	{
		this.font = font;
	}

	public Graphics create() 
	{
		return null;
	}

	public Rectangle getClipBounds() 
	{
		return null;
	}

	public Shape getClip() 
	{
		return null;
	}

	public void setClip(Shape clip) 
	{
	}

	public void drawString(String str, int x, int y) 
	{
// TODO: Font behandeln
		int id = objects.size();
				
		// Only the position is transformed; the text itself is not rotated or scaled.
		double[] transPos = transPoints(new double[] {x, y}, 1);
		x = (int)transPos[0];
		y = (int)transPos[1];
		
		// Metrics are fixed whatever the current font: 9 pixels per character, ascent 13 and
		// descent 3. For example, "Test" becomes a 36×16 block.
		int width = 9 * str.length();
		int asc = 13;
		int dsc = 3;
		int height = asc + dsc;
		//(side of text); 1: LFT, 3: CTR)
		//FOO(text_width,text_height,off_x,off_y,xs,ys,line_count,mini_lines)
		//FOOL(length,ascent,descent,string_width,xs,ys,no_of_fonts,str_blocks)
		//FOOB(length,xs,ys,allign,hard,fontptr,punc_ptr,no_of_strs,str_seg)
		//FOOS(fg_color,ps_fontname,rotation,pixel_size,length,ascent,
		//	descent,xs,ys,istr_off,slen,strbp,estrp,state,wstr_ptr,nstr)
		
		// baseline
		int baselineY = y + asc;
		
		
		String obj = "text('" + aktColor + "'," + x + "," + y + ",1,0,1," + 
			width + "," + height + "," +
			id + "," +	asc + "," +	dsc + "," +
			"0,0,0,0,2," + // yl, yu, xs, tp
			width + "," + height + ",0,0,\"\",0,0,0,0," +
			baselineY + ",''," +
			"[\n" +
			"minilines(" + width + "," + height + ",0,0,0,0,0,[\n" +
			"mini_line(" + width + "," + (asc) + "," + dsc + ",0,0,0,[\n" +
			"str_block(0," + width + "," + (asc) + ","
			+ dsc+ ",0,-2,0,0,0,[\n" +
			"str_seg('" + aktColor + "','Helvetica',0,80640,"
			+ width + "," + (asc) + "," + dsc + ",0,-2,0,0,0,0,0,\n\t"
			+ "\"" + str.replace("\\", "\\\\").replace("\"", "\\\"") + "\")])\n])\n])]).";
		objects.add(obj);
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) 
	{
		throw new IllegalArgumentException("not implemented yet!");				
	}

	public FontMetrics getFontMetrics(Font f) 
	{
		// Metrics come from a scratch 1×1 image context; drawString does not use them.
		return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(f);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2, ImageObserver observer) 
	{
		return false;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height,
			ImageObserver observer) 
	{
		return false;
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) 
	{
		return false;
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2, Color bgcolor,
			ImageObserver observer) 
	{
		return false;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height,
			Color bgcolor, ImageObserver observer) 
	{
		return false;
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor,
			ImageObserver observer) 
	{
		return false;
	}
	
	public static void main(String[] args) throws IOException
	{
		File f = new File("C:\\cygwin\\home\\user\\test4.obj");
		System.out.println(f.getAbsolutePath());
		
		TGIFGraphics2D tg = new TGIFGraphics2D(f);	
		tg.setColor(Color.RED);
		tg.drawRect(100,100,100,100);
		tg.setColor(new Color(100,100,100));
		tg.fillPolygon(new int[] {100,150,200,270,200}, 
				new int[] {100,30,100,150,200}, 5);
		tg.fillOval(250,50,100,100);
		tg.setColor(Color.BLACK);
		tg.drawString("Test", 300,100);
		tg.save();
	}
	


	public void rotate(double theta) {
		at.rotate(theta);
	}

	public void scale(double sx, double sy) {
		at.scale(sx,sy);
	}

	public void shear(double shx, double shy) {
		at.shear(shx, shy);
	}

	public void translate(double tx, double ty) {
		at.translate(tx,ty);
	}

	public void rotate(double theta, double x, double y) {
		at.rotate(theta,x,y);
	}

	public Color getBackground() {
		throw new IllegalArgumentException("not implemented yet!");				
	}

	public void setBackground(Color color) {
		throw new IllegalArgumentException("not implemented yet!");				
	}

	public Composite getComposite() {
		return null;
	}

	public void setComposite(Composite comp) {

	}

	public GraphicsConfiguration getDeviceConfiguration() {
		throw new IllegalArgumentException("not implemented yet!");				
	}

	public Paint getPaint() {
		throw new IllegalArgumentException("not implemented yet!");				
	}

	public void setPaint(Paint paint) {
		if(paint instanceof Color)
			setColor((Color)paint);
	}

	public RenderingHints getRenderingHints() {
		throw new IllegalArgumentException("not implemented yet!");				
	}

	public void clip(Shape s) {

	}

	public void draw(Shape s) {
		drawShape(s, false);
	}

	public void fill(Shape s) {
		drawShape(s, true);
	}

	public Stroke getStroke() {
		throw new IllegalArgumentException("not implemented yet!");				
	}

	public void setStroke(Stroke s) {
		// Only the width of a BasicStroke is taken; other strokes are ignored.
		if(s instanceof BasicStroke)
		{
			BasicStroke b = (BasicStroke)s;
			lineWidth = b.getLineWidth();
		}
	}

	public FontRenderContext getFontRenderContext() {
		return new FontRenderContext(null, false, false);
	}

	public void drawGlyphVector(GlyphVector g, float x, float y) {
		throw new IllegalArgumentException("not implemented yet!");				
	}

	public AffineTransform getTransform() {
		// Returns a copy, so callers cannot change the current transform through it.
		return (AffineTransform)at.clone();
	}

	public void setTransform(AffineTransform Tx) {
		// Keeps the passed instance itself, so later translate, rotate, scale and shear calls
		// change the caller's object.
		at = Tx;
	}

	public void transform(AffineTransform Tx) {
		at.concatenate(Tx);
	}

	public void drawString(String s, float x, float y) {
		drawString(s, (int)x, (int)y);
	}

	public void drawString(AttributedCharacterIterator iterator, float x,
			float y) {
		throw new IllegalArgumentException("not implemented yet!");		
	}

	public void addRenderingHints(Map<?, ?> hints) {

	}

	public void setRenderingHints(Map<?, ?> hints) {
		throw new IllegalArgumentException("not implemented yet!");								
	}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		throw new IllegalArgumentException("not implemented yet!");								
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		throw new IllegalArgumentException("not implemented yet!");								
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		throw new IllegalArgumentException("not implemented yet!");								
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		throw new IllegalArgumentException("not implemented yet!");								
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		throw new IllegalArgumentException("not implemented yet!");								
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		throw new IllegalArgumentException("not implemented yet!");								
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		throw new IllegalArgumentException("not implemented yet!");								
	}
	
	/** Zerlegt ein Shape in Linienzuege bzw. Polygone, deren Punkte bereits
	 * mit der aktuellen Transformation transformiert sind.
	 *@param fill falls <code>true</code> werden gefuellte Polygone erzeugt */
	protected void drawShape(Shape s, boolean fill)
	{
		// Coordinates are kept interleaved as x,y. A subpath is only written once it holds at
		// least two points (four values); a lone MOVETO is dropped.
		Vector<Double> points = new Vector<Double>();
		double[] coords = new double[6];
		// Passing the transform and a flatness of 0.5 makes the iterator return transformed points
		// with curves already split into lines. Only MOVETO, LINETO and CLOSE segments reach the
		// loop.
		PathIterator it = s.getPathIterator(at, 0.5);
		while(true)
		{
			// When the iterator is exhausted the loop pretends to see a MOVETO, so the last open
			// subpath is still flushed by the block below before returning.
			int type = it.isDone() ? PathIterator.SEG_MOVETO : it.currentSegment(coords);
			// ein Teilpfad endet: als Polygon bzw. Linienzug ausgeben
			if(type != PathIterator.SEG_LINETO && points.size() >= 4)
			{
				double[] p = new double[points.size()];
				for(int i = 0; i < p.length; i++)
					p[i] = points.get(i);
				// A filled shape always becomes a polygon. An unfilled one becomes a polygon only
				// when its subpath was closed, and a polyline otherwise.
				if(fill || type == PathIterator.SEG_CLOSE)
					drawPolygonTrans(p, p.length / 2, fill);
				else
					drawPolylineTransf(p, p.length / 2);
			}
			if(it.isDone())
				return;
			// Any segment other than LINETO starts a new subpath. A MOVETO point then becomes its
			// first point; CLOSE carries no coordinates and adds none.
			if(type != PathIterator.SEG_LINETO)
				points.clear();
			if(type != PathIterator.SEG_CLOSE)
			{
				points.add(coords[0]);
				points.add(coords[1]);
			}
			it.next();
		}
	}
	
	/** Liefert die Transformations-Spezifikation, die fuer TGIF zur 
	 * Beschreibung einer letzten Transformation des Shapes dient.
	 * Das Shape, von dem boundingRect entnommen ist, muss daher vorher
	 * transformiert worden sein.
	 *@param boundingRect die in die Matrixoperation einzusetzende Bounding
	 * Box.
	 *@return Spezifikationsstring der gewuenschten Transformation. */
	protected String getTransformString(Rectangle2D boundingRect)
	{
		String result = "[\n\t0,0,";
		result += ((int)boundingRect.getMinX()) + 
			"," + ((int)boundingRect.getMinY()) + ","; 
		result += ((int)boundingRect.getMaxX()) + 
			"," + ((int)boundingRect.getMaxY()) + ","; 
		double[] matrix = new double[6];
		at.getMatrix(matrix);
		// Locale.US with grouping off keeps a dot as decimal separator and no thousands commas.
		// For example 1234.5 must not become "1,234.5" inside a comma-separated list.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(3);
		nf.setGroupingUsed(false);
		// Matrixelemente m00, m10, m01, m11 in Tausendsteln, danach die Verschiebung
		result += nf.format(matrix[0] * 1000) + ",";
		result += nf.format(matrix[1] * 1000) + ",";
		result += nf.format(matrix[2] * 1000) + ",";
		result += nf.format(matrix[3] * 1000) + ",";
		result += Math.round(matrix[4]) + ",";
		result += Math.round(matrix[5]) + "]";
		
		return result;
	}

	/** Findet die kleinste umschreibende Bounding-Box, die von einem 
	 * Rectangle2D, welches vom Ursprung aus liegt erzeugt wurde.
	 * D.h. Scherungen oder negative Verschiebungen können hier nicht richtig 
	 * berechnet
	 * werden, darum sollte diese Methode nur benutzt werden, wenn ein Shape
	 * ohne diese Transformationen transformiert wurde, also die Bounding Box,
	 * die in Tgif verwendet wird sich aus dem kleinsten x- und y-Wert 
	 * und dem groessten x und y-Wert ergibt.
	 * Geht von einer Drehung von maximal 90 Grad aus
	 *@param origBounds wird benutzt um den Ursprung festzulegen (x und y Attribut)
	 *  und um die Enden der Box auszurechnen (y und x Koordinate)*/
	protected Rectangle2D getFinalBounds(Rectangle2D origBounds)
	{
		// neue Bounding Box (beobachte roundings)
		double minX = Double.MAX_VALUE;
		double maxX = Double.MIN_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = Double.MIN_VALUE;
		
		double[] points = 
		{
			origBounds.getMinX(), origBounds.getMinY(),
			origBounds.getMinX(), origBounds.getMaxY(),
			origBounds.getMaxX(), origBounds.getMaxY(),
			origBounds.getMaxX(), origBounds.getMinY()
		};
		double[] tpoints = new double[8];
		// Transforms all four corners and takes the extremes. For example, rectangle (10,10,5,5)
		// after scale(2,2) gives bounds x 20..30 and y 20..30.
		at.transform(points, 0, tpoints, 0, 4);
		for(int i = 0; i < 4; i++)
		{
			if(tpoints[2*i] < minX) 
				minX = tpoints[2*i];
			if(tpoints[2*i] > maxX)
				maxX = tpoints[2*i];
			if(tpoints[2*i+1] < minY) 
				minY = tpoints[2*i+1];
			if(tpoints[2*i+1] > maxY)
				maxY = tpoints[2*i+1];				
		}
		return new Rectangle2D.Double(minX,minY,maxX-minX,maxY-minY);		
	}
	
	protected int getLineWidth()
	{
		Point2D lineW = new Point2D.Double(lineWidth, lineWidth);
		Point2D lineWT = new Point2D.Double();
		// deltaTransform ignores translation, so only scale, rotation and shear affect the width.
		// The result is the mean of the absolute components, rounded and at least 1. For example,
		// width 1 under scale(3,1) gives (3,1), which becomes 2.
		at.deltaTransform(lineW,lineWT);
		int lw = (int)Math.round((Math.abs(lineWT.getX()) + Math.abs(lineWT.getY())) / 2.0);
		// wenn keine Skalierung dann ist Linie eh mind. 1 dick
		// TODO: bei Ausrechnen der Skalierung noch beachten, dass evtl der 
		// Winkel zur Koordinatenachse alterniert 
		//   --> Überprüfung am besten auf Winkel = 0 durchführen (Tangens)
		if(lw < 1) lw = 1;
		return lw;
	}

	public int setLineStyle(int lineStyle)
	{
		// The previous value is returned so a caller can restore it.
		int origls = this.lineStyle;
		this.lineStyle = lineStyle;
		return origls;
	}
	
	/** Setzt Wert fuer Linienform: 0 = Polygon; 1 = Spline (gekruemmte Linien) */
	public int setSpline(int spline)
	{
		// The previous value is returned so a caller can restore it.
		int origsp = this.spline;
		this.spline = spline;
		return origsp;
	}
}
