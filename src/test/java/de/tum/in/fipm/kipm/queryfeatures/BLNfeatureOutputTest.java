/*
 * Runs BLNfeatureOutput and BLNfeatureOutputCMU on small label tables and reads back what they
 * write into data/blnFeatureOutputTest. Depending on the class this is a BLOG declaration (.abl),
 * a PMML network or one .blogdb evidence file per episode. The input's context is named after that
 * directory, and every input name is mapped to its own column of the single result. removeFiles
 * deletes everything afterwards and removes data only if it is then empty.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.tum.in.fipm.base.data.QueryResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data dictionary, BLN structure and BLOG model that BLNfeatureOutput
 * writes through the srldb replacement (stubs/edu/tum).
 */
public class BLNfeatureOutputTest {

	private final File dir = new File("data/blnFeatureOutputTest");

	@After
	public void removeFiles() {
		// The files go first because File.delete removes a directory only when it is empty.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
		new File("data").delete(); // only if empty
	}

	@Test
	public void writesStructureAndModelOfTheFrames() throws Exception {
		// Three frames of episode 0: reach, reach, then grasp, with speeds slow, fast, slow.
		calculate(new String[][] { { "reach", "idle", "stand", "0", "0", "1", "slow" },
				{ "reach", "idle", "stand", "0", "0", "2", "fast" },
				{ "grasp", "idle", "stand", "0", "0", "3", "slow" } });

		// Domain values are capitalised and listed in order of first appearance (Reach, Grasp),
		// and feature values are prefixed with Speed_.
		assertEquals("type frame;\n\n"
				+ "type domFrameT;\nguaranteed domFrameT Reach, Grasp;\n"
				+ "type domSpeed;\nguaranteed domSpeed Speed_slow, Speed_fast;\n\n"
				+ "random domFrameT frameT(frame);\nrandom domSpeed speed(frame);\n"
				+ "random Boolean precedes(frame, frame);\n",
				read("data.abl"));

		Document pmml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dir, "data.pmml"));
		// The first DataField is frameT(f1), with the values Reach and Grasp in that order.
		NodeList fields = pmml.getElementsByTagName("DataField");
		assertEquals("frameT(f1)", ((Element) fields.item(0)).getAttribute("name"));
		assertEquals("[Reach, Grasp]", children((Element) fields.item(0), "Value", "value").toString());
		NodeList nodes = pmml.getElementsByTagName("Node");
		// There are eight Node elements; the third is precedes(f1, f2) and the fifth has type
		// decision.
		assertEquals(8, nodes.getLength());
		Element precedes = (Element) nodes.item(2);
		assertEquals("precedes(f1, f2)", precedes.getAttribute("name"));
		assertEquals("[!(f1=f2), frameT(f1), #frameT(f2)]",
				children(precedes, "Parent", "name").toString());
		assertEquals("decision", ((Element) nodes.item(4)).getAttribute("type"));

		// Only the last line of segm.abl is compared: after trimming, the regex removes everything
		// up to and including the last newline.
		assertEquals("random Boolean precedes(segment, segment);",
				read("segm.abl").trim().replaceAll("(?s).*\n", ""));
	}

	@Test
	public void segmentOfEveryEpisodeHasOneTypeAndBodyPart() throws Exception {
		// Episode 1 has instances 1 and 2 and episode 2 has instance 1. In the second row only the
		// right hand changes, from idle to grasp.
		calculate(new String[][] { { "reach", "idle", "stand", "1", "0", "1", "slow" },
				{ "reach", "grasp", "stand", "1", "0", "2", "slow" },
				{ "reach", "grasp", "stand", "2", "0", "1", "slow" } });

		// both hands change in the first row: the left hand types the segment
		assertEquals("segmentT(S_1_0)=Reach;\nbodyPartUsed(S_1_0)=LeftHand;\n"
				+ "objectActedOn(S_1_0)=SpatialThing;\n"
				+ "segmentT(S_1_1)=Grasp;\nbodyPartUsed(S_1_1)=RightHand;\n"
				+ "objectActedOn(S_1_1)=SpatialThing;\nprecedes(S_1_0,S_1_1)=True;\n",
				read("segm1.blogdb"));
		// Segment numbers run on across episodes: after S_1_0 and S_1_1, episode 2's only segment
		// is S_2_2.
		assertEquals("segmentT(S_2_2)=Reach;\nbodyPartUsed(S_2_2)=LeftHand;\n"
				+ "objectActedOn(S_2_2)=SpatialThing;\n", read("segm2.blogdb"));
		// No row belongs to episode 0, so no segm0.blogdb is written.
		assertFalse(new File(dir, "segm0.blogdb").exists());
	}

	@Test
	public void cmuOutputWritesTheEpisodesOfItsInputOnly() throws Exception {
		// Each mapping key is the column name itself, pointing at its column of the one input
		// result.
		dir.mkdirs();
		String[] inputs = { "EPISODE_NR", "INSTANCE_NR", "Action", "objectActedOn",
				"fromLocation", "toLocation", "primaryObjectMoving" };
		QueryResult in = FeatureInput.result(inputs,
				new String[] { "1", "0", "reach", "cup", "table", "shelf", "cup" },
				new String[] { "1", "1", "grasp", "cup", "shelf", "", "cup" });
		in.setContext(FeatureInput.context(dir.getName()));
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		for (int c = 0; c < inputs.length; c++)
			mapping.put(inputs[c], new int[] { 0, c });

		new BLNfeatureOutputCMU().calculateFeature(mapping, null, in);

		// An empty toLocation is written as ToLocationNull, and the precedes line comes right
		// after the second action's type.
		assertEquals("actionT(Reach_1_0)=Reach;\nobjectActedOn(Reach_1_0)=Cup;\n"
				+ "toLocation(Reach_1_0)=Shelf;\nactionT(Grasp_1_1)=Grasp;\n"
				+ "precedes(Reach_1_0,Grasp_1_1)=True;\nobjectActedOn(Grasp_1_1)=Cup;\n"
				+ "toLocation(Grasp_1_1)=ToLocationNull;\n", read("data1.blogdb"));
		// The input has only episode 1, so only data1.blogdb is written.
		assertFalse(new File(dir, "data0.blogdb").exists());
	}

	/**
	 * Applies BLNfeatureOutput to rows of lefthand, righthand, trunk,
	 * EPISODE_NR, OCCURRENCE_NR, INSTANCE_NR and the feature speed.
	 */
	private void calculate(String[][] rows) {
		// The mapping keys are the column names except the last: speed is mapped under "feature".
		dir.mkdirs();
		QueryResult in = FeatureInput.result(new String[] { "lefthand", "righthand",
				"trunk", "EPISODE_NR", "OCCURRENCE_NR", "INSTANCE_NR", "speed" }, rows);
		in.setContext(FeatureInput.context(dir.getName()));
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		String[] inputs = { "lefthand", "righthand", "trunk", "EPISODE_NR",
				"OCCURRENCE_NR", "INSTANCE_NR", "feature" };
		for (int c = 0; c < inputs.length; c++)
			mapping.put(inputs[c], new int[] { 0, c });

		new BLNfeatureOutput().calculateFeature(mapping, null, in);
	}

	private String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(dir, file).toPath()),
				StandardCharsets.UTF_8);
	}

	/**
	 * Collects the given attribute of every descendant element with the tag, in document order.
	 */
	private static List<String> children(Element e, String tag, String attribute) {
		List<String> result = new ArrayList<String>();
		NodeList l = e.getElementsByTagName(tag);
		for (int i = 0; i < l.getLength(); i++)
			result.add(((Element) l.item(i)).getAttribute(attribute));
		return result;
	}
}
