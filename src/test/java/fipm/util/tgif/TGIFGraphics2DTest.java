/*
 * Draws through TGIFGraphics2D, saves, and reads the written TGIF object file back line by line.
 * Each test finds the line page(1,"",1,''). and checks object lines at fixed offsets after it, so
 * a change in how many lines an object takes shifts every later index. Colours are written under
 * the names of the rgb.txt given to the constructor. The second argument of save's output is the
 * file given at construction or the one set afterwards with setFile.
 */
package fipm.util.tgif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TGIFGraphics2DTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The drawing of TGIFGraphics2D.main; grey 100,100,100 gets the nearest colour of rgb.txt, gray50. */
	@Test
	public void writesTheShapesAsTgifObjects() throws Exception {
		File f = new File(tmp.getRoot(), "test4.obj");
		TGIFGraphics2D tg = new TGIFGraphics2D(f, new File("src/main/resources/fipm/util/tgif/rgb.txt"));
		tg.setColor(Color.RED);
		tg.drawRect(100,100,100,100);
		tg.setColor(new Color(100,100,100));
		tg.fillPolygon(new int[] {100,150,200,270,200},
				new int[] {100,30,100,150,200}, 5);
		tg.fillOval(250,50,100,100);
		tg.setColor(Color.BLACK);
		tg.drawString("Test", 300,100);
		tg.save();

		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals("%TGIF 4.1.43", lines.get(0));
		// The gray50 entry is accepted with or without a trailing comma.
		assertTrue(lines.contains("color_info(12,255,0,["));
		assertTrue(lines.contains("\t\"gray50\",128,128,128,128,128,128,1,")
			|| lines.contains("\t\"gray50\",128,128,128,128,128,128,1"));
		int i = lines.indexOf("page(1,\"\",1,'').");
		// drawRect(100,100,100,100) is written as two corners, 100,100 and 200,200, the second
		// being x plus width and y plus height.
		assertEquals("box('red','',100,100,200,200,0,1,1,0,0,0,0,0,0,'1',0,[", lines.get(i + 1));
		assertEquals("polygon('gray50','',6,[", lines.get(i + 3));
		// Five polygon points come out as six because the first point, 100,100, is repeated at the
		// end; this matches the count 6 on the line before.
		assertEquals("\t100,100,150,30,200,100,270,150,200,200,100,100],1,1,1,0,1,0,0,0,0,0,'1',0,", lines.get(i + 4));
		// fillOval(250,50,100,100) likewise becomes the box 250,50 to 350,150, still in the gray50
		// set before the polygon.
		assertEquals("oval('gray50','',250,50,350,150,1,1,1,2,0,0,0,0,0,'1',0,[", lines.get(i + 7));
		assertEquals("text('black',300,100,1,0,1,36,16,3,13,3,0,0,0,0,2,36,16,0,0,\"\",0,0,0,0,113,'',[", lines.get(i + 9));
		assertEquals("\t\"Test\")])", lines.get(i + 14));
	}

	/** What a JFreeChart draws: shapes under a transform, a closed one filled and an open one stroked. */
	@Test
	public void shapesBecomeTransformedPolygonsAndPolylines() throws Exception {
		File f = new File(tmp.getRoot(), "shapes.obj");
		TGIFGraphics2D tg = new TGIFGraphics2D(f, new File("src/main/resources/fipm/util/tgif/rgb.txt"));
		// The translation is added to every later coordinate.
		tg.translate(10, 20);
		tg.setPaint(Color.GRAY);
		tg.fill(new Rectangle2D.Double(0, 0, 30, 40));
		// After this GradientPaint the stroked path is still expected in gray50, the name given to
		// the earlier Color.GRAY.
		tg.setPaint(new GradientPaint(0, 0, Color.RED, 1, 1, Color.BLUE));
		GeneralPath path = new GeneralPath();
		path.moveTo(0, 0);
		path.lineTo(5, 5);
		// The second moveTo starts a new subpath, so the open path is written as two poly objects
		// of two points each.
		path.moveTo(7, 0);
		path.lineTo(7, 9);
		tg.draw(path);
		tg.save();

		List<String> lines = Files.readAllLines(f.toPath());
		int i = lines.indexOf("page(1,\"\",1,'').");
		assertEquals("polygon('gray50','',6,[", lines.get(i + 1));
		// The 30×40 rectangle shifted by 10,20 spans 10,20 to 40,60, and its six points end with
		// 10,20 repeated where the shape closes.
		assertEquals("\t10,20,40,20,40,60,10,60,10,20,10,20],1,1,1,0,0,0,0,0,0,0,'1',0,", lines.get(i + 2));
		assertEquals("poly('gray50','',2,[", lines.get(i + 5));
		// 0,0 to 5,5 shifted by 10,20 gives 10,20,15,25, and the second subpath, 7,0 to 7,9, gives
		// 17,20,17,29.
		assertEquals("\t10,20,15,25],0,1,1,1,0,0,0,0,0,0,0,'1',0,0,", lines.get(i + 6));
		assertEquals("\t17,20,17,29],0,1,1,2,0,0,0,0,0,0,0,'1',0,0,", lines.get(i + 11));
	}

	/** Text keeps its quotes and backslashes; a second save, to another file, writes the drawing there too. */
	@Test
	public void textIsEscapedAndSavedAgain() throws Exception {
		File f = new File(tmp.getRoot(), "text.obj");
		TGIFGraphics2D tg = new TGIFGraphics2D(f, new File("src/main/resources/fipm/util/tgif/rgb.txt"));
		tg.drawString("say \"hi\" in C:\\dir", 0, 0);
		tg.save();
		File again = new File(tmp.getRoot(), "again.obj");
		// setFile redirects the next save, and the second file must match the first line for line.
		tg.setFile(again);
		tg.save();
		List<String> lines = Files.readAllLines(again.toPath());
		assertEquals(Files.readAllLines(f.toPath()), lines);
		// Each double quote of the text is written with a backslash before it and each backslash
		// is doubled, so C:\dir appears as C:\\dir.
		assertTrue(lines.contains("\t\"say \\\"hi\\\" in C:\\\\dir\")])"));
	}
}
