/*
 * Converts a one-rectangle SVG to PDF, first from a File and then from a Reader. The test checks
 * the output's header and end marker and, through SVG2JPGTest.isOpen, that no file stays open.
 */
package fipm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SVG2PDFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsSvgToPdf() throws Exception {
		File svg = tmp.newFile("box.svg");
		FileWriter w = new FileWriter(svg);
		w.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\">"
			+ "<rect x=\"10\" y=\"5\" width=\"20\" height=\"10\" fill=\"red\"/></svg>");
		w.close();
		File pdf = new File(tmp.getRoot(), "box.pdf");
		SVG2PDF.convert(svg, pdf);
		byte[] b = Files.readAllBytes(pdf.toPath());
		// ISO-8859-1 maps each byte to one char, so the first four bytes read as %PDF and the
		// whole file can be searched for %%EOF.
		assertEquals("%PDF", new String(b, 0, 4, "ISO-8859-1"));
		assertTrue(new String(b, "ISO-8859-1").contains("%%EOF"));
		// both conversions close the files they open
		assertFalse(SVG2JPGTest.isOpen(svg) || SVG2JPGTest.isOpen(pdf));
		FileReader r = new FileReader(svg);
		SVG2PDF.convert(r, pdf);
		// The test closes the Reader itself, so the check that follows concerns only the PDF
		// output.
		r.close();
		assertFalse(SVG2JPGTest.isOpen(pdf));
	}
}
