/*
 * Abstracts a source of hatch tiles, each call returning a BufferedImage.
 */
package fipm.gui.util;

import java.awt.image.BufferedImage;

public interface Hatching
{
  public BufferedImage getHatchImage();

}
