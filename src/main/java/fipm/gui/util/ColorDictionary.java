/*
 * Maps values and value combinations to display colors, plus per-color hatchings and gray levels
 * for black-and-white output. One static block reads named colors from an rgb text resource into
 * rgbColors; two more preset hatchings and grays for twelve colors. Each instance keeps dict,
 * keyed by sets of attribute pairs and seeded with fixed colors for success, team and velocityType
 * values; a combination seen for the first time takes the next palette color and keeps it. The
 * palette counter and the hatching and gray maps are static, so all instances share them.
 */
package fipm.gui.util;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorDictionary {

  /**
   * Twelve-entry palette, cycled for new combinations and indexed by getColor(int).
   */
  private static final Color[] color = new Color[] {
    Color.red, Color.green, new Color(153,153,255), Color.yellow,
    new Color(255,0,255), new Color(255,255,0),
    new Color(255,153,0), new Color(153,153,153), new Color(255,205,255),
    Color.blue,  new Color(255,0,153), new Color(153,0,0)};

  private static final String DEFAULT_RGB_FILE =
    "fipm/util/tgif/rgb.txt";

  /**
   * Filled once at class load from the rgb file, keyed by the color name as written there.
   */
  private static final HashMap<String, Color> rgbColors =
    new HashMap<String, Color>();

  private static final int DEFAULT_DELTA = 6;

  /**
   * Keys are exact Color values; a color without an entry gets a generated one on first request
   * and keeps it.
   */
  private static HashMap<Color, Hatching> hatchings;

  /**
   * Counters for generated hatchings and grays, each used modulo 12.
   */
  private static int aktHatching = 0;
  private static int aktBWColor = 0;
  private static HashMap<Color, Color> bwColors;

  static {
  try {
    BufferedReader br = new BufferedReader(
      new InputStreamReader(
        ClassLoader.getSystemResource(DEFAULT_RGB_FILE).openStream()));

    // Three integers followed by a name, with surrounding spaces trimmed; "255 250 250  snow" maps
    // "snow" to Color(255,250,250).
    Pattern pat = Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(.*?)\\s*");

    String line;
    while( (line = br.readLine()) != null) {
      // Lines starting with "!" are skipped.
      if(line.startsWith("!")) // comment
        continue;

      Matcher match = pat.matcher(line);
      // Non-matching lines are reported on stderr and skipped.
      if(!match.matches()) {
        System.err.println("RGBLine does not match: " + line);
        continue;
      }

      int red = Integer.parseInt(match.group(1));
      int green = Integer.parseInt(match.group(2));
      int blue = Integer.parseInt(match.group(3));

      Color c = new Color(red, green, blue);
      String name = match.group(4);
      // A name that appears again overwrites its earlier color.
      rgbColors.put(name, c);
    }
  } catch (IOException e) {
    e.printStackTrace();
  }
  }

  static {
    hatchings = new HashMap<Color, Hatching>();
    // Preset angles are multiples of pi/4, pi/6 and pi/8, so the twelve preset colors get
    // different directions.
    hatchings.put(new Color(0xff,0x00,0x00), new SingleHatching(Math.PI * 1/4, DEFAULT_DELTA));
    hatchings.put(new Color(0x00,0xff,0x00), new SingleHatching(Math.PI * 3/4, DEFAULT_DELTA));
    hatchings.put(new Color(0x00,0x00,0xff), new SingleHatching(Math.PI * 0/4, DEFAULT_DELTA));
    hatchings.put(new Color(0xff,0x00,0xff), new SingleHatching(Math.PI * 2/4, DEFAULT_DELTA));
    hatchings.put(new Color(0x00,0xff,0xff), new SingleHatching(Math.PI * 2/6, DEFAULT_DELTA));
    hatchings.put(new Color(0xff,0xff,0x00), new SingleHatching(Math.PI * 4/6, DEFAULT_DELTA));
    hatchings.put(new Color(0xff,0x99,0x00), new SingleHatching(Math.PI * 1/6, DEFAULT_DELTA));
    hatchings.put(new Color(0x99,0x99,0x99), new SingleHatching(Math.PI * 5/6, DEFAULT_DELTA));
    hatchings.put(new Color(0xff,0xcd,0xff), new SingleHatching(Math.PI * 1/8, DEFAULT_DELTA));
    hatchings.put(new Color(0x99,0x99,0xff), new SingleHatching(Math.PI * 3/8, DEFAULT_DELTA));
    hatchings.put(new Color(0xff,0x00,0x99), new SingleHatching(Math.PI * 5/8, DEFAULT_DELTA));
    hatchings.put(new Color(0x99,0x00,0x00), new SingleHatching(Math.PI * 7/8, DEFAULT_DELTA));
  }

  static {
    bwColors = new HashMap<Color, Color>();
    // Preset gray levels run from 0 for blue up to 7/8.
    bwColors.put(new Color(0xff,0x00,0x00), getGray(1f/3f));
    bwColors.put(new Color(0x00,0xff,0x00), getGray(2f/3f));
    bwColors.put(new Color(0x00,0x00,0xff), getGray(0/3f));
    bwColors.put(new Color(0xff,0x00,0xff), getGray(1f/2f));
    bwColors.put(new Color(0x00,0xff,0xff), getGray(1f/4f));
    bwColors.put(new Color(0xff,0xff,0x00), getGray(3f/4f));
    bwColors.put(new Color(0xff,0x99,0x00), getGray(1f/6f));
    bwColors.put(new Color(0x99,0x99,0x99), getGray(5f/6f));
    bwColors.put(new Color(0xff,0xcd,0xff), getGray(1f/8f));
    bwColors.put(new Color(0x99,0x99,0xff), getGray(3f/8f));
    bwColors.put(new Color(0xff,0x00,0x99), getGray(5f/8f));
    bwColors.put(new Color(0x99,0x00,0x00), getGray(7f/8f));
  }

  /**
   * Gives a gray with all three components equal to g; g must lie in 0..1, or the Color
   * constructor throws IllegalArgumentException.
   */
  private static Color getGray(float g)
  {
    return new Color(g, g, g);
  }

  // this dictionary is used to store a color for a list of attribute-pairs
  // used for fixed colors as in success/no_success
  private Hashtable<HashSet<Object>, Color> dict = new Hashtable<HashSet<Object>, Color>();

  /**
   * Static, so the order of first requests across all dictionaries decides which palette color a
   * combination gets.
   */
  private static int nextColor = 0;

  /**
   * Each preset key is a set holding one pair [name, value]; getColor(qr, columns, row) on a
   * column "team" with value "1" builds an equal set and gets yellow.
   */
  public ColorDictionary() {
    Vector<Vector<String>> attributes=new Vector<Vector<String>>();
    Vector<String> attribute=new Vector<String>();
    attribute.add("success");
    attribute.add("1");
    attributes.add(attribute);
    setColor(attributes,Color.green);
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("success");
    attribute.add("0");
    attributes.add(attribute);
    setColor(attributes,Color.red);
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("success1");
    attribute.add("1");
    attributes.add(attribute);
    setColor(attributes,new Color(0,155,0));
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("success1");
    attribute.add("0");
    attributes.add(attribute);
    setColor(attributes,new Color(178,34,34));
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("success2");
    attribute.add("1");
    attributes.add(attribute);
    setColor(attributes,new Color(100,255,100));
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("success2");
    attribute.add("0");
    attributes.add(attribute);
    setColor(attributes,new Color(255,99,71));
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("team");
    attribute.add("0");
    attributes.add(attribute);
    setColor(attributes,Color.blue);
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("team");
    attribute.add("1");
    attributes.add(attribute);
    setColor(attributes,Color.yellow);
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("velocityType");
    attribute.add("0");
    attributes.add(attribute);
    setColor(attributes,Color.RED);
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("velocityType");
    attribute.add("1");
    attributes.add(attribute);
    setColor(attributes,Color.BLUE);
    attributes=new Vector<Vector<String>>();
    attribute=new Vector<String>();
    attribute.add("velocityType");
    attribute.add("2");
    attributes.add(attribute);
    setColor(attributes,Color.GREEN);
  }

  public void setColor(Vector<? extends Object> attributes, Color color) {
    // Storing the attributes as a HashSet makes the order of pairs irrelevant and collapses
    // duplicates.
    dict.put(new HashSet<Object>(attributes), color);
  }

  /**
   * returns the color for a value of a column with the given signature.
   * Success types are shown green or red.
   *
   * @param sig the signature of the column
   * @param value the value
   * @return the color associated with the value
   */
  public Color getColor(Signature sig, Object value)
  {
    // Checked only when assertions are enabled.
    assert(sig.getOWLType()!=null && !sig.getOWLType().equals(""));
    String[] types = sig.getExtendedTypes();
    for(int i=0;i<types.length;i++)
    {
        // Any extended type "SUC" makes the value a boolean; only "true", in any case, gives
        // green, so "1" gives red.
        if(types[i].equals("SUC"))
        {
            if(Boolean.parseBoolean(value.toString()))
                return Color.GREEN;
            else
                return Color.RED;
        }
    }

    // Otherwise the key pair holds the Signature object itself, not a column name.
    Vector<Object> attribute=new Vector<Object>();
    attribute.add(sig);
    attribute.add(value);
    Vector<Vector<Object>> attributes=new Vector<Vector<Object>>();
    attributes.add(attribute);

    return getColor(attributes);
  }

  /**
   * Each element must be a list of at least two items. A pair named "color" sets the color
   * directly: first as a name from rgbColors, then as an integer RGB value, e.g. "16711680" gives
   * 0xFF0000.
   */
  public Color getColor(Vector<? extends Object> attributes) {
    Iterator it = attributes.iterator();
    while(it.hasNext()) {
      Vector pair = (Vector)it.next();
      if(pair.get(0).equals("color")) {
        Color c = rgbColors.get(pair.get(1));
        try {
          c = c != null ? c : new Color(Integer.parseInt((String)pair.get(1)));
        } catch (NumberFormatException e) {
          // not a numeric color
        }
        // If the value is neither a known name nor a number, scanning continues and then falls
        // back to the dictionary.
        if(c != null)
          return c;
      }
    }

    HashSet<Object> attrSet = new HashSet<Object>(attributes);
    Color c = dict.get(attrSet);
    if(c == null) {
      // With nextColor at 13 this takes index 1, green, and moves the counter to 14.
      c = color[(nextColor++) % color.length];
      // Stored so the same combination gets the same color next time.
      dict.put(attrSet, c);
    }
    return c;
  }


  /**
   * gets a color for the values of the attributes in "row"
   *
   * @param qr QueryResult
   * @param columns Vector of Integer
   * @return the color associated with the combination
   */
  public Color getColor(QueryResult qr, Vector columns, int row) {
    Vector<Vector<String>> attributes = new Vector<Vector<String>>();
    Iterator it = columns.iterator();
    while(it.hasNext()) {
      // Each element of columns must be an Integer column index.
      int col = (Integer)it.next();
      Vector<String> attribute=new Vector<String>();
      attribute.add(qr.getColumnName(col));
      // Values are compared by their toString form, matching the string pairs stored by the
      // constructor.
      attribute.add(qr.getElement(row, col).toString());
      attributes.add(attribute);
    }
    return getColor(attributes);
  }

  /**
   * gets a color with the given index.
   * @param i the index of the color
   * @return the color; negative indexes are starting from the right end
   */
  public Color getColor(int i) {
    // Negative indexes count from the end: -1 gives 11, and -13 gives -1 and then 11.
    while(i < 0)
      i = this.color.length + i;

    // Large indexes wrap, e.g. 14 gives index 2.
    return color[i % color.length];
  }

  /**
   * gets the index of the given color.
   * @param c the color
   * @return the index of the color, or -1 if it is not in the list
   */
  public int getColorIndex(Color c) {
    // Returns the first equal entry; Color.yellow at index 3 equals (255,255,0) at index 5, so
    // that color gives 3.
    for(int i = 0; i < color.length; ++i)
      if(color[i].equals(c))
        return i;

    return -1;
  }

  public static Hatching getHatching(Color c)
  {
    if(hatchings.containsKey(c))
      return hatchings.get(c);

    // The k-th unknown color gets angle pi*(k mod 12 + 1)/13, e.g. pi/13 for the first, and the
    // thirteenth repeats it.
    double angle = Math.PI * ((aktHatching++) % 12 + 1) / 13.0;

    Hatching hatching = new SingleHatching(angle, DEFAULT_DELTA);
    hatchings.put(c, hatching);
    return hatching;
  }

  public static void setHatching(Color c, Hatching hatching)
  {
    // Adds a hatching or replaces an existing one, preset ones included.
    hatchings.put(c, hatching);
  }

  public static Color getBWColor(Color color)
  {
    if(bwColors.containsKey(color))
      return bwColors.get(color);

    // Unknown colors get gray levels (k mod 12 + 1)/13, from 1/13 up to 12/13, never pure black or
    // white.
    Color c = getGray((float)((aktBWColor++) % 12 + 1) / (float)13);
    bwColors.put(color, c);
    return c;
  }
}
