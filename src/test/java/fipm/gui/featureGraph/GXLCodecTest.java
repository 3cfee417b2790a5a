/*
 * Checks GXLCodec by encoding a FeatureGraph to a GXL string and decoding it through the
 * FeatureGraph(String) constructor. The first test builds an input cell, an output cell and an
 * edge with a mapping and a grouping. After decoding it compares the signature, bounds, colour,
 * edge data and endpoints, and requires a second encoding to equal the first. The second test
 * checks that a DOCTYPE pointing at a DTD file does not stop decoding, and that a node naming a
 * class that is not a cell fails without that class being constructed. The third checks that
 * FeatureGraphModel.encodeXML leaves a fixed file under /tmp untouched.
 */
package fipm.gui.featureGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.tum.in.fipm.base.data.Signature;

import fipm.gui.featureGraph.cells.InputCell;
import fipm.gui.featureGraph.cells.OutputCell;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.junit.Test;

public class GXLCodecTest {

	@Test
	public void graphSurvivesEncodingAndDecoding() throws Exception {
		FeatureGraph graph = new FeatureGraph();
		InputCell input = graph.enableInputCell(true);
		Vector<Signature> sig = new Vector<Signature>();
		// Column a is required and typed FLOAT, with one extended type, STR, that must survive
		// decoding.
		sig.add(new Signature("a", Signature.Necessity.MUST, "FLOAT", "owl:Thing", new String[] { "STR" }));
		input.setSignature(sig);
		OutputCell output = graph.enableOutputCell(true);
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		// Maps the output name test to the input column a; the grouping *Game is stored on the
		// same edge.
		mapping.put("test", "a");
		Vector<String> groupings = new Vector<String>();
		groupings.add("*Game");
		graph.connectFIPMCells((GraphCell) input.getChildAt(0), (GraphCell) output.getChildAt(0), mapping, groupings);

		String gxl = GXLCodec.encode(graph);
		FeatureGraph copy = new FeatureGraph(gxl);

		GraphModel model = copy.getModel();
		InputCell inputCopy = null;
		OutputCell outputCopy = null;
		MappingEdge edgeCopy = null;
		// Picks out the decoded cells by type; each type occurs once in this graph.
		for (Object cell : DefaultGraphModel.getAll(model)) {
			if (cell instanceof InputCell) inputCopy = (InputCell) cell;
			if (cell instanceof OutputCell) outputCopy = (OutputCell) cell;
			if (cell instanceof MappingEdge) edgeCopy = (MappingEdge) cell;
		}
		assertEquals("a", inputCopy.getSignature().get(0).getUntypedName());
		assertEquals("STR", inputCopy.getSignature().get(0).getExtendedTypes()[0]);
		assertEquals(GraphConstants.getBounds(input.getAttributes()),
				GraphConstants.getBounds(inputCopy.getAttributes()));
		assertEquals(GraphConstants.getBackground(output.getAttributes()),
				GraphConstants.getBackground(outputCopy.getAttributes()));
		assertEquals(mapping, edgeCopy.getMapping());
		assertEquals(groupings, edgeCopy.getGroupings());
		// The edge must link the decoded cells themselves, so identity is compared rather than
		// equality.
		assertTrue(DefaultGraphModel.getSourceVertex(model, edgeCopy) == inputCopy);
		assertTrue(DefaultGraphModel.getTargetVertex(model, edgeCopy) == outputCopy);
		// Encoding the copy must give the same text, so a round trip neither loses nor reorders
		// anything.
		assertEquals(gxl, GXLCodec.encode(copy));
	}

	/** made by a GXL node that names it, which is no cell */
	public static class NoCell {
		/**
		 * Counts constructor calls; the count must stay 0 when decoding rejects the class.
		 */
		static int made = 0;

		public NoCell() {
			made++;
		}
	}

	@Test
	public void gxlFileIsReadWithoutItsDtdAndMakesCellsOnly() throws Exception {
		FeatureGraph graph = new FeatureGraph();
		graph.enableOutputCell(true);
		// Adds a DOCTYPE naming gxl-1.0.dtd. Decoding must still succeed and yield the one root,
		// which is the output cell.
		String gxl = GXLCodec.encode(graph).replace("<gxl ", "<!DOCTYPE gxl SYSTEM \"gxl-1.0.dtd\">\n<gxl ");
		assertEquals(1, DefaultGraphModel.getRoots(new FeatureGraph(gxl).getModel()).length);
		try {
			// Swaps the output cell's class name for NoCell's binary name, the form Class.forName
			// accepts for a nested class.
			new FeatureGraph(gxl.replace(OutputCell.class.getCanonicalName(), NoCell.class.getName()));
			fail("a node of a class that is no cell was decoded");
		} catch (ClassCastException e) {
			// The ClassCastException must come before any NoCell is constructed.
			assertEquals(0, NoCell.made);
		}
	}

	@Test
	public void modelEncodedAsXmlWritesNoSharedFile() {
		File shared = new File("/tmp/test.xml");
		// lastModified is 0 when the file does not exist, so the check holds whether or not the
		// file is there.
		long modified = shared.lastModified();
		assertTrue(new FeatureGraphModel().encodeXML().contains("FeatureGraphModel"));
		assertEquals(modified, shared.lastModified());
	}
}
