/*
 * Builds a tile of parallel black lines on light grey at a given angle and spacing. The protected
 * getHatchImage folds any angle into the range up to PI/4 by calling itself, each step adding a
 * rotation by PI/2 or a mirror in y to one shared AffineTransform. It then draws lines for the
 * folded angle with that transform applied about the tile centre, so they come out at the
 * requested angle.
 */
package fipm.gui.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class SingleHatching implements Hatching
{
  double angle;
  int delta;

  /**
   * @param angle the angle of the hatch lines in radians
   * @param distance the distance between the hatch lines, must not be 0
   */
  public SingleHatching(double angle, int distance)
  {
    super();
    this.angle = angle;
    if (distance == 0) throw new IllegalArgumentException("Distance has to be greater than 0!");
    // Negative spacings are taken as their magnitude; only 0 is refused, since it would make the
    // line counts below unbounded.
    this.delta = Math.abs(distance);
  }

  public BufferedImage getHatchImage()
  {
    // Each call starts from a new identity transform because the folding steps modify the one
    // passed in.
    return getHatchImage(new AffineTransform(), angle);
  }

  /**
   * Reduces the angle to the range [0, PI/4] by rotating and mirroring the transformation, then draws the hatch lines.
   */
  protected BufferedImage getHatchImage(AffineTransform trafo, double angle)
  {
    if (angle > Math.PI || angle < 0)
    {
      // For example, -PI/6 gives floor(-1/6) = -1, so the angle becomes 5PI/6, which the next
      // steps rotate to PI/3 and then mirror to PI/6.
      return getHatchImage(trafo, angle - Math.floor(angle / Math.PI) * Math.PI);
    }
    else if (angle >= Math.PI / 2)
    {
      trafo.rotate(Math.PI / 2);
      return getHatchImage(trafo, angle - Math.PI / 2);
    }
    else if (angle > Math.PI / 4)
    {
      trafo.scale(1, -1);
      return getHatchImage(trafo, Math.PI / 2 - angle);
    }
    else
    {
      // At angle 0, sin is 0, so dx is infinite, countX becomes 0 and x becomes 0, which selects
      // the branch that draws horizontal lines only.
      double dx = delta / Math.sin(angle);
      double dy = delta / Math.cos(angle);
      // The tile side is at least 20 pixels, rounded up to whole line spacings: with delta 5 at
      // PI/4 the spacing is about 7.07, giving 3 spacings and x = y = 21.
      int countX = (int) Math.ceil(20 / dx);
      int countY = (int) Math.ceil(20 / dy);
      int x = (int) (countX * dx);
      int y = (int) (countY * dy);
      BufferedImage bi;
      if (x == 0)
      {
        bi = new BufferedImage(y, y, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = (Graphics2D) bi.getGraphics();
        g2D.setColor(Color.LIGHT_GRAY);
        g2D.fillRect(0, 0, y, y);
        // These two translations make the transform act about the centre (y/2, y/2), so rotation
        // and mirroring map the square tile onto itself.
        trafo.preConcatenate(AffineTransform.getTranslateInstance(y / 2, y / 2));
        trafo.concatenate(AffineTransform.getTranslateInstance(-y / 2, -y / 2));
        g2D.setTransform(trafo);
        g2D.setColor(Color.BLACK);
        // Each line sits half a spacing into its band; with delta 5 and y = 20 the lines fall at
        // 2, 7, 12 and 17.
        for (int i = 0; i < countY; i++)
          g2D.drawLine(0, (int) (i * dy + dy / 2), y, (int) (i * dy + dy / 2));
        return bi;
      }
      else

      {
        // Passing both axis ends through the transform gives the tile size after rotation, since a
        // PI/2 turn swaps width and height.
        Point2D xaxis = trafo.transform(new Point2D.Double(x, 0), new Point2D.Double());
        Point2D yaxis = trafo.transform(new Point2D.Double(0, y), new Point2D.Double());
        int width = Math.max((int) Math.abs(xaxis.getX()), (int) Math.abs(yaxis.getX()));
        int height = Math.max((int) Math.abs(xaxis.getY()), (int) Math.abs(yaxis.getY()));
        bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = (Graphics2D) bi.getGraphics();
        g2D.setColor(Color.LIGHT_GRAY);
        g2D.fillRect(0, 0, width, height);
        trafo.preConcatenate(AffineTransform.getTranslateInstance(y / 2, y / 2));
        trafo.concatenate(AffineTransform.getTranslateInstance(-y / 2, -y / 2));
        g2D.setTransform(trafo);
        g2D.setColor(Color.BLACK);
        // Lines start along the top edge at multiples of dx, and in the next loop along the left
        // edge at multiples of dy; that loop starts at 1 so the line through the origin is not
        // drawn twice.
        for (int i = 0; i < countX; i++)
          g2D.drawLine((int) (i * dx), 0, (int) ((countY + i) * dx), y);
        for (int i = 1; i < countY; i++)
          g2D.drawLine(0, (int) (i * dy), x, (int) ((countX + i) * dy));


        return bi;
      }
    }
  }
}
