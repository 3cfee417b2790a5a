package de.tum.in.fipm.kipm.queryfeatures;

import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.ContextData;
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

	private final File dir = new File("data/ldcrfFeatureOutputTest");

	@After
	public void removeFiles() {
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
		new File("data").delete(); // only if empty
	}

	@Test
	public void writesLabelsAndFeaturesPerEpisode() throws Exception {
		dir.mkdirs();
		QueryResult in = new QueryResult();
		for (String col : new String[] { "class", "EPISODE_NR",
				"OCCURRENCE_NR", "INSTANCE_NR", "x", "touching" })
			in.addColumn(col, "VARCHAR");
		Object[][] rows = { { "reach", 0, 0, 0, 0.5, "true" },
				{ "take", 0, 0, 1, 1.5, "false" },
				{ "idle_carry", 2, 0, 0, 2.5, "true" },
				{ "release", 2, 0, 1, 3.5, "false" } };
		for (Object[] r : rows) {
			int row = in.addRow(-1);
			for (int c = 0; c < r.length; c++)
				in.setElement(row, c, r[c]);
		}
		in.setContext(new ContextData(dir.getName()) {
			public String getToolTipText() {
				return name;
			}
		});
		HashMap<String, int[]> mapping = new HashMap<String, int[]>();
		String[] inputs = { "class", "EPISODE_NR", "OCCURRENCE_NR", "INSTANCE_NR" };
		for (int c = 0; c < inputs.length; c++)
			mapping.put(inputs[c], new int[] { 0, c });
		mapping.put("feature", new int[] { 0, 4, 0, 5 });

		QueryResult out = new LDCRFfeatureOutput().calculateFeature(mapping, null, in);

		assertEquals("[reach, take, idle_carry, release]", out.getColumn("class").toString());
		assertEquals("1,2\n1.0,2.0\n", read("labels0.csv"));
		assertEquals("2,2\n0.5,1.5\n1.0,0.0\n", read("data0.csv"));
		// episode 2 is the second one written: its frame count is that of episode 2
		assertEquals("1,2\n0.0,4.0\n", read("labels2.csv"));
		assertEquals("2,2\n2.5,3.5\n1.0,0.0\n", read("data2.csv"));
	}

	private String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(dir, file).toPath()),
				StandardCharsets.UTF_8);
	}
}
