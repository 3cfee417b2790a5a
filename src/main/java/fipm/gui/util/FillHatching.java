/*
 * Produces a 10 by 10 pixel ARGB tile filled entirely with the colour given at construction,
 * drawing a fresh image on each call.
 */
package fipm.gui.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class FillHatching implements Hatching
{
  Color c;

  public FillHatching(Color c)
  {
    super();
    this.c = c;
  }

  public BufferedImage getHatchImage()
  {
    BufferedImage bi = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2D = (Graphics2D) bi.getGraphics();
    g2D.setColor(c);
    g2D.fillRect(0, 0, 10, 10);
    return bi;
  }
}
