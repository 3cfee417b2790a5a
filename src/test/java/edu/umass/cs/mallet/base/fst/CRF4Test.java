package edu.umass.cs.mallet.base.fst;

import static org.junit.Assert.assertArrayEquals;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Alphabet;
import edu.umass.cs.mallet.base.types.FeatureVector;
import edu.umass.cs.mallet.base.types.FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.Sequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** Trains a CRF4 the way the KIPM CRF feature does and labels frames before and after a save/load. */
public class CRF4Test {

	/** The pipe of the CRF features: one row per frame, the last column is the label. */
	static class Frames2FeatureVectorSequence extends Pipe {

		static final long serialVersionUID = 0;

		Frames2FeatureVectorSequence() {
			super(Alphabet.class, LabelAlphabet.class);
		}

		public Instance pipe(Instance carrier) {
			String[][] tokens = (String[][]) carrier.getData();
			Alphabet features = getDataAlphabet();
			LabelSequence target = new LabelSequence((LabelAlphabet) getTargetAlphabet(), tokens.length);
			FeatureVector[] fvs = new FeatureVector[tokens.length];
			for (int l = 0; l < tokens.length; l++) {
				int nFeatures = tokens[l].length - 1;
				target.add(tokens[l][nFeatures]);
				int[] featureIndices = new int[nFeatures];
				for (int f = 0; f < nFeatures; f++)
					featureIndices[f] = features.lookupIndex(tokens[l][f]);
				fvs[l] = new FeatureVector(features, featureIndices);
			}
			carrier.setData(new FeatureVectorSequence(fvs));
			carrier.setTarget(target);
			return carrier;
		}
	}

	static final String[] REACH = {"opt01_fast", "opt02_far", "reach"};
	static final String[] GRASP = {"opt01_slow", "opt02_near", "grasp"};
	static final String[] CARRY = {"opt01_fast", "opt02_near", "carry"};
	static final String[] RELEASE = {"opt01_slow", "opt02_far", "release"};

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
	public void trainedCrfLabelsFramesBeforeAndAfterSaveLoad() throws Exception {
		Pipe pipe = new Frames2FeatureVectorSequence();
		pipe.setTargetProcessing(true);
		InstanceList trainingData = new InstanceList(pipe);
		trainingData.add(new Instance(frames(REACH, REACH, REACH, GRASP, GRASP, CARRY, CARRY, CARRY, RELEASE, RELEASE), null, 0, null, pipe));
		trainingData.add(new Instance(frames(REACH, REACH, GRASP, GRASP, GRASP, CARRY, CARRY, RELEASE), null, 1, null, pipe));
		trainingData.add(new Instance(frames(REACH, GRASP, CARRY, CARRY, RELEASE, RELEASE, RELEASE), null, 2, null, pipe));

		CRF4 crf = new CRF4(trainingData.getPipe(), null);
		String startName = crf.addOrderNStates(trainingData, new int[] {0, 1}, null, "0", null, null, false);
		crf.setGaussianPriorVariance(10.0);
		for (int i = 0; i < crf.numStates(); i++)
			crf.getState(i).setInitialCost(Double.POSITIVE_INFINITY);
		crf.getState(startName).setInitialCost(0.0);
		crf.setUseSomeUnsupportedTrick(true);
		crf.train(trainingData, null, null, null, 50);

		String[] expected = {"reach", "reach", "grasp", "carry", "carry", "carry", "release"};
		String[][] test = frames(REACH, REACH, GRASP, CARRY, CARRY, CARRY, RELEASE);
		Instance piped = new Instance(test, null, 3, null, pipe);
		assertArrayEquals(expected, labels(crf.transduce((Sequence) piped.getData())));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(crf);
		out.close();
		CRF4 loaded = (CRF4) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		// as SavedCRF: the frames go through a new pipe, whose features get other indices
		Pipe newPipe = new Frames2FeatureVectorSequence();
		newPipe.setTargetProcessing(true);
		new Instance(frames(RELEASE, GRASP), null, 0, null, newPipe);
		Instance repiped = new Instance(test, null, 3, null, newPipe);
		assertArrayEquals(expected, labels(loaded.transduce((Sequence) repiped.getData())));
	}
}
