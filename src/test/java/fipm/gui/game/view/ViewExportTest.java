/*
 * Checks that ViewExport.save writes a View to SVG and to PNG, in colour and in black and white.
 * Bar fills one 20×10 rectangle at 10,5 inside its 40×20 norm size, red for colour and black
 * otherwise. The test saves it three times into a temporary folder, then reads the SVG back as
 * text and the PNGs back as images.
 */
package fipm.gui.game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.gui.visualisation.View;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A view that draws a red bar in colour and a black one in black&white. */
	static class Bar implements View {
		public Dimension getNormSize() {
			return new Dimension(40, 20);
		}

		public Dimension drawNormSize(Graphics2D g, boolean color) {
			draw(g, 40, 20, color);
			return getNormSize();
		}

		/**
		 * Ignores w and h, so the bar stays at 10,5 whatever size is passed to save.
		 */
		public void draw(Graphics2D g, int w, int h, boolean color) {
			g.setColor(color ? Color.RED : Color.BLACK);
			g.fillRect(10, 5, 20, 10);
		}
	}

	/**
	 * Compares only the low 24 RGB bits with the colour's and also requires alpha 255, so a
	 * transparent pixel never counts as that colour.
	 */
	static boolean hasColour(BufferedImage img, Color c) {
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff) && (img.getRGB(x, y) >>> 24) == 255)
					return true;
		return false;
	}

	@Test
	public void savesSvgAndPngInColourAndBlackAndWhite() throws Exception {
		View v = new Bar();
		File svg = tmp.newFile("bar.svg");
		ViewExport.save(v, v.getNormSize(), svg, true);
		String text = new String(Files.readAllBytes(svg.toPath()), "UTF-8");
		// The text itself is the assertion message, so a failure shows the whole SVG written.
		assertTrue(text, text.contains("<svg") && text.contains("width=\"40\"") && text.contains("height=\"20\""));
		assertTrue(text, text.contains("fill=\"red\""));

		File color = new File(tmp.getRoot(), "color.png");
		ViewExport.save(v, v.getNormSize(), color, true);
		BufferedImage img = ImageIO.read(color);
		assertEquals(40, img.getWidth());
		assertEquals(20, img.getHeight());
		assertTrue(hasColour(img, Color.RED));

		File bw = new File(tmp.getRoot(), "bw.png");
		ViewExport.save(v, v.getNormSize(), bw, false);
		img = ImageIO.read(bw);
		assertTrue(hasColour(img, Color.BLACK));
		// No red may survive in black and white, and pixel 0,0, which lies outside the bar, must
		// keep alpha 0.
		assertTrue(!hasColour(img, Color.RED));
		// the background stays transparent
		assertEquals(0, img.getRGB(0, 0) >>> 24);
	}
}
