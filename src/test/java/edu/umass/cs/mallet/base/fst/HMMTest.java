package edu.umass.cs.mallet.base.fst;

import static org.junit.Assert.assertArrayEquals;

import de.tum.in.fipm.kipm.queryfeatures.HMMmultiple;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.Sequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** Trains an HMM the way HMMmultiple does and labels frames before and after a save/load. */
public class HMMTest {

	static final String[] REACH = {"hand_fast", "dist_far", "reach"};
	static final String[] GRASP = {"hand_slow", "dist_near", "grasp"};
	static final String[] CARRY = {"hand_fast", "dist_near", "carry"};
	static final String[] RELEASE = {"hand_slow", "dist_far", "release"};
	/** A frame not seen in training. */
	static final String[] JERK = {"hand_jerk", "dist_near", "carry"};

	static String[][] frames(String[]... rows) {
		return rows;
	}

	static String[] labels(Sequence s) {
		String[] labels = new String[s.size()];
		for (int i = 0; i < s.size(); i++)
			labels[i] = (String) s.get(i);
		return labels;
	}

	@Test
	public void trainedHmmLabelsFramesBeforeAndAfterSaveLoad() throws Exception {
		Pipe p = new HMMmultiple.StringArray2FeatureVectorSequence();
		p.setTargetProcessing(true);
		InstanceList trainingData = new InstanceList(p);
		trainingData.add(new Instance(frames(REACH, REACH, REACH, GRASP, GRASP, CARRY, CARRY, CARRY, RELEASE, RELEASE), null, "inst0", null, p));
		trainingData.add(new Instance(frames(REACH, GRASP, GRASP, GRASP, CARRY, CARRY, RELEASE), null, "inst0", null, p));
		Instance test = new Instance(frames(REACH, REACH, GRASP, CARRY, JERK, CARRY, RELEASE, RELEASE), null, "inst0", null, p);

		HMM hmm = new HMM(trainingData.getPipe(), null);
		for (int i = 0; i < hmm.numStates(); i++)
			hmm.getState(i).setInitialCost(Double.POSITIVE_INFINITY);
		hmm.train(trainingData, null, null, null);

		String[] expected = {"reach", "reach", "grasp", "carry", "carry", "carry", "release", "release"};
		assertArrayEquals(expected, labels(hmm.transduce((Sequence) test.getData())));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(hmm);
		out.close();
		HMM loaded = (HMM) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertArrayEquals(expected, labels(loaded.transduce((Sequence) test.getData())));
	}
}
