package fipm.util.tgif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TGIFGraphics2DTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The drawing of TGIFGraphics2D.main; grey 100,100,100 gets the nearest colour of rgb.txt. */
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
		assertTrue(lines.contains("color_info(11,255,0,["));
		assertTrue(lines.contains("\t\"DarkSlateGray\",47,79,79,47,79,79,1,")
			|| lines.contains("\t\"DarkSlateGray\",47,79,79,47,79,79,1"));
		int i = lines.indexOf("page(1,\"\",1,'').");
		assertEquals("box('red','',100,100,200,200,0,1,1,0,0,0,0,0,0,'1',0,[", lines.get(i + 1));
		assertEquals("polygon('DarkSlateGray','',6,[", lines.get(i + 3));
		assertEquals("\t100,100,150,30,200,100,270,150,200,200,100,100],1,1,1,0,1,0,0,0,0,0,'1',0,", lines.get(i + 4));
		assertEquals("oval('DarkSlateGray','',250,50,350,150,1,1,1,2,0,0,0,0,0,'1',0,[", lines.get(i + 7));
		assertEquals("text('black',300,100,1,0,1,36,16,3,13,3,0,0,0,0,2,36,16,0,0,\"\",0,0,0,0,113,'',[", lines.get(i + 9));
		assertEquals("\t\"Test\")])", lines.get(i + 14));
	}
}
