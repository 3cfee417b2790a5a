/*
 * Trains a MALLET HMM on two labelled frame sequences and checks that it labels an unseen sequence
 * the same way before and after a round trip through Java serialization. It then drives
 * HMMmultiple through FeatureInput, once without and once with an episode column. The before and
 * after hooks move any existing classifiers/HMM1250.model aside and put it back, so a model
 * written during a test does not replace one already on disk. In each frame the feature strings
 * come first and the activity label comes last, and the expected labels are those last elements.
 */
package edu.umass.cs.mallet.base.fst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.kipm.queryfeatures.FeatureInput;
import de.tum.in.fipm.kipm.queryfeatures.HMMmultiple;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.Sequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Trains an HMM the way HMMmultiple does and labels frames before and after a save/load;
 * HMMmultiple itself trains on episodes 0-4 (all rows without EPISODE_NR), saves the HMM as
 * classifiers/HMM1250.model and labels episode 5 (all rows without EPISODE_NR).
 */
public class HMMTest {

	/**
	 * The file HMMmultiple writes its model to, as the class comment describes; the hooks clear it
	 * around every test.
	 */
	private final File model = new File("classifiers/HMM1250.model");
	/**
	 * A model that already exists is parked under this name during each test; it sits in the same
	 * directory as the model.
	 */
	private final File kept = new File("classifiers/HMM1250.model.HMMTest");
	/**
	 * True only when this test run created the classifiers directory, so the restore hook removes
	 * the directory only in that case.
	 */
	private boolean madeDir;

	@Before
	public void keepUsersModel() {
		// mkdir returns false when the directory already exists. renameTo just returns false when
		// there is no model to keep, so a missing model is no error.
		madeDir = model.getParentFile().mkdir();
		model.renameTo(kept);
	}

	@After
	public void restoreUsersModel() {
		// Deleting first clears whatever the test wrote, so the rename back can take the name;
		// when nothing was kept, that rename fails and no model is left.
		model.delete();
		kept.renameTo(model);
		// File.delete only removes an empty directory, so leftover files keep the directory in
		// place.
		if (madeDir)
			model.getParentFile().delete();
	}

	/**
	 * CARRY shares hand_fast with REACH and dist_near with GRASP, so only the pair of feature
	 * strings tells the activities apart.
	 */
	static final String[] REACH = {"hand_fast", "dist_far", "reach"};
	static final String[] GRASP = {"hand_slow", "dist_near", "grasp"};
	static final String[] CARRY = {"hand_fast", "dist_near", "carry"};
	static final String[] RELEASE = {"hand_slow", "dist_far", "release"};
	/** A frame not seen in training. */
	static final String[] JERK = {"hand_jerk", "dist_near", "carry"};

	/**
	 * Varargs helper that lets a frame sequence be written as a list of rows.
	 */
	static String[][] frames(String[]... rows) {
		return rows;
	}

	/**
	 * Casts each transduced element to String; an output that is not a String would throw
	 * ClassCastException.
	 */
	static String[] labels(Sequence s) {
		String[] labels = new String[s.size()];
		for (int i = 0; i < s.size(); i++)
			labels[i] = (String) s.get(i);
		return labels;
	}

	@Test
	public void trainedHmmLabelsFramesBeforeAndAfterSaveLoad() throws Exception {
		Pipe p = new HMMmultiple.StringArray2FeatureVectorSequence();
		// Target processing makes the pipe also turn each instance's target into its labels, and
		// training needs those labels.
		p.setTargetProcessing(true);
		InstanceList trainingData = new InstanceList(p);
		trainingData.add(new Instance(frames(REACH, REACH, REACH, GRASP, GRASP, CARRY, CARRY, CARRY, RELEASE, RELEASE), null, "inst0", null, p));
		trainingData.add(new Instance(frames(REACH, GRASP, GRASP, GRASP, CARRY, CARRY, RELEASE), null, "inst0", null, p));
		Instance test = new Instance(frames(REACH, REACH, GRASP, CARRY, JERK, CARRY, RELEASE, RELEASE), null, "inst0", null, p);

		HMM hmm = new HMM(trainingData.getPipe(), null);
		// Every state's initial cost is set to positive infinity before training, following
		// HMMmultiple as the class comment says.
		for (int i = 0; i < hmm.numStates(); i++)
			hmm.getState(i).setInitialCost(Double.POSITIVE_INFINITY);
		// Only the training list is passed; the other three arguments are null.
		hmm.train(trainingData, null, null, null);

		// The fifth frame is JERK, whose hand_jerk never occurs in training, yet it must still
		// come out as carry, the label of its neighbours.
		String[] expected = {"reach", "reach", "grasp", "carry", "carry", "carry", "release", "release"};
		assertArrayEquals(expected, labels(hmm.transduce((Sequence) test.getData())));

		// Serializes to memory and reads it back, so the second check labels with an HMM built
		// only from what was written to the stream.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(hmm);
		out.close();
		HMM loaded = (HMM) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertArrayEquals(expected, labels(loaded.transduce((Sequence) test.getData())));
	}

	@Test
	public void hmmMultipleWithoutEpisodeNumbersTrainsAndLabelsEveryRow() {
		// the label follows f; becx is blacklisted
		QueryResult in = FeatureInput.result(new String[] { "class", "f", "becx" },
				new Object[] { "x", "a", 0.5 }, new Object[] { "x", "a", 0.5 }, new Object[] { "y", "b", 0.5 },
				new Object[] { "y", "b", 0.5 }, new Object[] { "x", "a", 0.5 }, new Object[] { "y", "b", 0.5 });
		// The mapping lists pairs: class twice, feature###0 to f, and feature###1 to becx. With no
		// EPISODE_NR column, all six rows serve for both training and labelling.
		QueryResult out = FeatureInput.calculate(new HMMmultiple(), in,
				new String[] { "class", "class", "feature###0", "f", "feature###1", "becx" });
		// Because f alone decides the class, the classified column must repeat class row for row:
		// x x y y x y.
		assertArrayEquals(FeatureInput.column(in, "class"), FeatureInput.column(out, "classified"));
	}

	@Test
	public void hmmMultipleLeavesOutMissingValuesAndEpisodeNumbersAndTakesRecurringEpisodes() {
		// episode 0 recurs after episode 1, as in another experiment; the test episode is of a second one
		QueryResult in = FeatureInput.result(new String[] { "EPISODE_NR", "class", "f", "g" },
				new Object[] { 0, "x", "a", 1 }, new Object[] { 0, "x", "a", null }, new Object[] { 1, "x", "a", 1 },
				new Object[] { 1, "y", "b", 2 }, new Object[] { 1, "y", "b", null }, new Object[] { 0, "x", "a", 1 },
				new Object[] { 0, "y", "b", 2 }, new Object[] { null, "x", "a", 1 }, new Object[] { 5, "x", "a", 1 },
				new Object[] { 5, "y", "b", null }, new Object[] { 5, "y", "b", 2 });
		// Rows 0 to 7 get a context named first and rows 8 to 10 a context named second.
		for (int row = 0; row < in.getRowCount(); row++)
			in.setContext(row, FeatureInput.context(row < 8 ? "first" : "second"));
		QueryResult out = FeatureInput.calculate(new HMMmultiple(), in, new String[] { "EPISODE_NR",
				"EPISODE_NR", "class", "class", "feature###0", "f", "feature###1", "g" });
		// Only the three episode-5 rows come out, in order. This includes the row whose g is null,
		// and every output row keeps the second context.
		assertArrayEquals(new Object[] { "x", "y", "y" }, FeatureInput.column(out, "classified"));
		for (int row = 0; row < out.getRowCount(); row++)
			assertEquals("second", out.getContext(row).getName());
	}
}
