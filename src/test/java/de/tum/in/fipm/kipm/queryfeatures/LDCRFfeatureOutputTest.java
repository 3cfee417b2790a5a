package de.tum.in.fipm.kipm.queryfeatures;

import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.QueryResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/**
 * LDCRFfeatureOutput writes per episode the label IDs of the class and the
 * feature columns (one line per column) as CSV into data/<context>/.
 */
public class LDCRFfeatureOutputTest {

	/**
	 * The context name is this directory's name, so LDCRFfeatureOutput writes its CSV files into
	 * data/ldcrfFeatureOutputTest.
	 */
	private final File dir = new File("data/ldcrfFeatureOutputTest");

	@After
	public void removeFiles() {
		// File.delete removes a directory only when it is empty, so the files have to go first.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
		new File("data").delete(); // only if empty
	}

	@Test
	public void writesLabelsAndFeaturesPerEpisode() throws Exception {
		// The feature mapping {0, 4, 0, 5} selects columns 4 (x) and 5 (touching) of input 0. From
		// the files below, the label IDs are reach 1, take 2, idle_carry 0 and release 4, and
		// "true"/"false" are written as 1.0/0.0.
		QueryResult out = calculate(new int[] { 0, 4, 0, 5 },
				new Object[] { "reach", 0, 0, 0, 0.5, "true" },
				new Object[] { "take", 0, 0, 1, 1.5, "false" },
				new Object[] { "idle_carry", 2, 0, 0, 2.5, "true" },
				new Object[] { "release", 2, 0, 1, 3.5, "false" });

		assertEquals("[reach, take, idle_carry, release]", out.getColumn("class").toString());
		// The first line gives the number of lines that follow and the number of frames. Here that
		// is one label line and two frames.
		assertEquals("1,2\n1.0,2.0\n", read("labels0.csv"));
		// Episode 0 has two feature lines over two frames: x is 0.5, 1.5 and touching is 1.0, 0.0.
		assertEquals("2,2\n0.5,1.5\n1.0,0.0\n", read("data0.csv"));
		// episode 2 is the second one written: its frame count is that of episode 2
		assertEquals("1,2\n0.0,4.0\n", read("labels2.csv"));
		assertEquals("2,2\n2.5,3.5\n1.0,0.0\n", read("data2.csv"));
	}

	@Test
	public void oneFeatureColumnOfLabelsAndNumbersFromEpisodeOne() throws Exception {
		calculate(new int[] { 0, 4 }, new Object[] { "reach", 1, 0, 0, "cupboard1" },
				new Object[] { "take", 1, 0, 1, "cupboard2" },
				new Object[] { "release", 1, 0, 2, 2.5 });

		// The single feature column is x. The strings in it come out as numbers, and 2.5 stays as
		// it is.
		assertEquals("1,3\n1.0,2.0,4.0\n", read("labels1.csv"));
		assertEquals("1,3\n2.0,3.0,2.5\n", read("data1.csv"));
		// Only episode 1 is written, as labels1.csv and data1.csv.
		assertEquals(2, dir.list().length);
	}

	@Test
	public void unknownClassWritesNoFiles() {
		calculate(new int[] { 0, 4 }, new Object[] { "reach", 0, 0, 0, "true" },
				new Object[] { "walk", 0, 0, 1, "false" });

		// "walk" has no label ID, so nothing is written for the episode.
		assertEquals(0, dir.list().length);
	}

	/**
	 * Applies LDCRFfeatureOutput to rows of class, EPISODE_NR, OCCURRENCE_NR,
	 * INSTANCE_NR and feature values.
	 * 
	 * @param feature the mapping of the feature columns
	 */
	private QueryResult calculate(int[] feature, Object[]... rows) {
		// The directory is created up front because dir.list() returns null for a missing
		// directory. The assertions on dir.list().length and removeFiles rely on it existing even
		// when nothing is written.
		dir.mkdirs();
		QueryResult in = FeatureInput.result(new String[] { "class", "EPISODE_NR",
				"OCCURRENCE_NR", "INSTANCE_NR", "x", "touching" }, rows);
		in.setContext(FeatureInput.context(dir.getName()));
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		String[] inputs = { "class", "EPISODE_NR", "OCCURRENCE_NR", "INSTANCE_NR" };
		// Each {0, c} means column c of input 0, so the four fixed inputs map to the first four
		// columns.
		for (int c = 0; c < inputs.length; c++)
			mapping.put(inputs[c], new int[] { 0, c });
		mapping.put("feature", feature);

		// Without groups, the episodes are told apart by EPISODE_NR.
		return new LDCRFfeatureOutput().calculateFeature(mapping, null, in);
	}

	private String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(dir, file).toPath()),
				StandardCharsets.UTF_8);
	}
}
