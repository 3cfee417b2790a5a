/*
 * Checks SVG2JPG.convert on an SVG file and on a Reader of SVG text. The output must have the
 * SVG's pixel size, a red rectangle and near-white surroundings, and no file may stay open. isOpen
 * lists this process's descriptors under /proc/self/fd, so it depends on that directory existing;
 * SVG2PDFTest reuses it.
 */
package fipm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SVG2JPGTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsSvgToJpg() throws Exception {
		File svg = tmp.newFile("box.svg");
		FileWriter w = new FileWriter(svg);
		w.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\">"
			+ "<rect x=\"10\" y=\"5\" width=\"20\" height=\"10\" fill=\"red\"/></svg>");
		w.close();
		File jpg = new File(tmp.getRoot(), "box.jpg");
		SVG2JPG.convert(svg, jpg);
		BufferedImage img = ImageIO.read(jpg);
		assertEquals(40, img.getWidth());
		assertEquals(20, img.getHeight());
		Color inside = new Color(img.getRGB(20, 10));
		// JPEG is lossy, so colours are checked within bounds: pixel 20,10 lies inside the
		// rectangle, which spans 10 to 30 by 5 to 15, and must be strongly red, while 2,2 lies
		// outside and must be near white.
		assertTrue(inside.toString(), inside.getRed() > 200 && inside.getGreen() < 60 && inside.getBlue() < 60);
		Color outside = new Color(img.getRGB(2, 2));
		assertTrue(outside.toString(), outside.getRed() > 200 && outside.getGreen() > 200 && outside.getBlue() > 200);
	}

	/** Both conversions close the files they open. */
	@Test
	public void closesItsFiles() throws Exception {
		String text = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"4\" height=\"2\"/>";
		File svg = tmp.newFile("box.svg");
		Files.write(svg.toPath(), text.getBytes("UTF-8"));
		File jpg = new File(tmp.getRoot(), "box.jpg");
		SVG2JPG.convert(svg, jpg);
		assertFalse(isOpen(svg) || isOpen(jpg));
		SVG2JPG.convert(new StringReader(text), jpg);
		assertFalse(isOpen(jpg));
	}

	/** Whether this process has the file open (Linux). */
	static boolean isOpen(File f) throws Exception {
		// Each entry is a link to a file this process holds open; getCanonicalFile resolves it, so
		// a match with the file's canonical path means it is still open.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalFile().equals(f.getCanonicalFile()))
				return true;
		return false;
	}
}
