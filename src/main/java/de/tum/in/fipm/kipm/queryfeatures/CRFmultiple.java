package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Alphabet;
import edu.umass.cs.mallet.base.types.FeatureVector;
import edu.umass.cs.mallet.base.types.FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.Sequence;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class implements a conditional random field classification.<br>
 * The CRF used in this class is a sequential model, which means it
 * can incorporate context information into its classification decision.
 * The data it processes has to be grouped in episodes, which can be
 * specified by mapping some input variable to EPISODE_NR.
 *
 * To create training and test data, it ignores all attributes listed in
 * the feature_blacklist variable.
 */
public class CRFmultiple extends QueryFeature {

	/**
	 * This class is needed to create feature vector sequences from
	 * the instances given to this class.
	 */
	public static class StringArray2FeatureVectorSequence extends Pipe {
		static final long serialVersionUID = 0;

		public StringArray2FeatureVectorSequence() {
			// The data alphabet holds the feature strings and the target alphabet the labels. Both
			// lists share them because they share this pipe.
			super(Alphabet.class, LabelAlphabet.class);
		}

		/**
		 * The data is one episode as a String[][]: one row per frame, feature strings first, then
		 * the label if target processing is on.
		 */
		@Override
		public Instance pipe(Instance carrier) {
			Object inputData = carrier.getData();
			Alphabet features = getDataAlphabet();
			LabelSequence target = null;
			String[][] tokens = (String[][]) inputData;

			// Both training and test lists use the same pipe with target processing on, so test
			// episodes are trimmed too. Predictions therefore cover only the kept frames.
			if (isTargetProcessing()) {
				double maxPartDelete = 0.1; // maximum percentage of data to
											// delete from the front and back
											// from plain labels
				int fixDelete = 10; // fixed number to delete,
				int deleted = 0;
				// Labels are trimmed per run of equal consecutive labels. Each run loses min(10%
				// of its length, 10) rows at its front and at its back. A run of 45 rows loses 4 +
				// 4 rows, a run of 250 loses 10 + 10, and a run shorter than 10 rows is kept
				// whole.
				for (int i = 0; i < tokens.length;) {
					// The label is always the last field of a row, so every row must be non-null
					// and non-empty here.
					String currToken = tokens[i][tokens[i].length - 1];
					int first = i;
					while (i < tokens.length
							&& tokens[i][tokens[i].length - 1].equals(currToken)) {
						i++;
					}
					int last = i - 1;
					int cut = Math.min((int) (maxPartDelete * (last - first + 1)),
							fixDelete);
					for (int k = first; k < first + cut; k++) {
						deleted++;
						tokens[k] = null;
					}
					for (int k = last; k > last - cut; k--) {
						deleted++;
						tokens[k] = null;
					}
				}

				// The cut is at most 10% of a run, so front and back cuts never overlap. That
				// keeps deleted equal to the number of nulled rows, which this array size relies
				// on.
				String[][] nw = new String[tokens.length - deleted][];
				for (int i = 0, k = 0; k < tokens.length; k++) {
					if (tokens[k] != null) {
						nw[i] = tokens[k];
						i++;
					}
				}

				tokens = nw;
			}

			FeatureVector[] fvs = new FeatureVector[tokens.length];

			if (isTargetProcessing()) {
				LabelAlphabet labels = (LabelAlphabet) getTargetAlphabet();
				target = new LabelSequence(labels, tokens.length);
			}

			// Extract the fields out of each line
			for (int l = 0; l < tokens.length; l++) {
				int nFeatures;
				if (isTargetProcessing()) {
					if (tokens[l].length < 1) {
						throw new IllegalStateException("Missing label at line " + l
								+ " instance " + carrier.getName());
					}
					nFeatures = tokens[l].length - 1;
					target.add(tokens[l][nFeatures]);
				} else {
					nFeatures = tokens[l].length;
				}

				int[] featureIndices = new int[nFeatures];
				for (int f = 0; f < nFeatures; f++) {
					// Features are strings of the form colName_value, so each distinct value of a
					// column becomes its own binary feature.
					featureIndices[f] = features.lookupIndex(tokens[l][f]);
				}

				fvs[l] = new FeatureVector(features, featureIndices);
			}

			carrier.setData(new FeatureVectorSequence(fvs));
			if (isTargetProcessing()) {
				carrier.setTarget(target);
			}

			return carrier;
		}
	}

	/** Defining literal prefix of the input connectors */
	public static final Vector<Signature> inputSemantics;
	/** Defining literal prefix of the output connectors */
	protected static final Vector<Signature> outputSemantics;
	static {
		inputSemantics = new Vector<Signature>();
		inputSemantics.add(new Signature("EPISODE_NR", Signature.Necessity.OPTIONAL,
				"NUM", "", true, new String[]{"ANY"}));
		inputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "",
				new String[]{"ANY"}));
		inputSemantics.add(new Signature("feature", Signature.Necessity.OPTIONAL,
				"ANY", "", true, new String[]{"ANY"}));
		outputSemantics = new Vector<Signature>();
		outputSemantics.add(new Signature("classified", Signature.Necessity.MUST,
				"ANY", "", new String[]{"ANY"}));
		outputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "",
				new String[]{"ANY"}));
	}

	/**
	 * Column names must match getColumnName exactly to be dropped.
	 */
	private ArrayList<String> feature_blacklist; // stores all feature names
													// which have to be ignored
	private HashMap<Integer, Integer> train_episodes;
	/**
	 * Both episode maps go from episode number to the number of rows in that episode.
	 */
	private HashMap<Integer, Integer> test_episodes;
	/**
	 * Labels listed here are renamed before training and testing alike.
	 */
	private HashMap<String, String> replaceLabels;

	/**
	 * Initializes the CRF component
	 */
	public CRFmultiple() {
		super(inputSemantics, outputSemantics);
		name = "CRFmultiple";
		feature_blacklist = new ArrayList<String>();
		train_episodes = new HashMap<Integer, Integer>();
		test_episodes = new HashMap<Integer, Integer>();
		replaceLabels = new HashMap<String, String>();
	}

	/**
	 * Executes the CRF.<br>
	 * First it initiates all class variables (that means it sets the training
	 * and test set).<br>
	 * Afterwards, it calculates the CRF and saves it to the hard disk after
	 * training it.<br>
	 * Finally, it classifies the test instances and writes the predicted and
	 * the true labels side by side.
	 */
	@Override
	public void calculate() {
		// Initialize values
		feature_blacklist.clear();
		feature_blacklist.add("sehx");
		feature_blacklist.add("sehy");
		feature_blacklist.add("sehz");
		feature_blacklist.add("becx");
		feature_blacklist.add("becy");
		feature_blacklist.add("becz");

		feature_blacklist.add("uslx");
		feature_blacklist.add("usly");
		feature_blacklist.add("uslz");
		feature_blacklist.add("usrx");
		feature_blacklist.add("usry");
		feature_blacklist.add("usrz");
		feature_blacklist.add("oslx");
		feature_blacklist.add("osly");
		feature_blacklist.add("oslz");
		feature_blacklist.add("osrx");
		feature_blacklist.add("osry");
		feature_blacklist.add("osrz");

		feature_blacklist.add("ubwx");
		feature_blacklist.add("ubwy");
		feature_blacklist.add("ubwz");
		feature_blacklist.add("obwx");
		feature_blacklist.add("obwy");
		feature_blacklist.add("obwz");
		feature_blacklist.add("uhwx");
		feature_blacklist.add("uhwy");
		feature_blacklist.add("uhwz");
		feature_blacklist.add("ohwx");
		feature_blacklist.add("ohwy");
		feature_blacklist.add("ohwz");

		feature_blacklist.add("sbrx");
		feature_blacklist.add("sbry");
		feature_blacklist.add("sbrz");
		feature_blacklist.add("uarx");
		feature_blacklist.add("uary");
		feature_blacklist.add("uarz");
		feature_blacklist.add("oarx");
		feature_blacklist.add("oary");
		feature_blacklist.add("oarz");

		replaceLabels.put("release_up", "release");

		// create training and test set
		train_episodes.clear();
		// Episodes 0 to 4 are training data and episode 6 is test data. Rows of any other episode
		// are ignored.
		train_episodes.put(0, 0);
		train_episodes.put(1, 0);
		train_episodes.put(2, 0);
		train_episodes.put(3, 0);
		train_episodes.put(4, 0);
		test_episodes.clear();
		test_episodes.put(6, 0);
		Pipe p = new StringArray2FeatureVectorSequence();
		p.setTargetProcessing(true);
		InstanceList trainingData = new InstanceList(p);
		InstanceList testData = new InstanceList(p);

		// determine number of instances with training ans test episodes
		int numTrainInstances = 0;
		int numTestInstances = 0;

		// set all episodes to 0
		for (int k : train_episodes.keySet()) {
			train_episodes.put(k, 0);
		}
		for (int k : test_episodes.keySet()) {
			test_episodes.put(k, 0);
		}

		if (isMapped("EPISODE_NR")) {
			// count number of rows for training and test episodes
			for (int group = 0; group < getNumGroups("EPISODE_NR"); group++) {
				for (int row = 0; row < getNumRows("EPISODE_NR", group); row++) {
					if (getValue("EPISODE_NR", group, row) == null)
						continue;
					// A non-numeric episode value throws here, outside the try block, so it
					// escapes calculate.
					int ep = Integer.valueOf(getValue("EPISODE_NR", group, row)
							.toString());
					if (train_episodes.containsKey(ep)) {
						train_episodes.put(ep, train_episodes.get(ep) + 1);
					}
					if (test_episodes.containsKey(ep)) {
						test_episodes.put(ep, test_episodes.get(ep) + 1);
					}
				}
			}

			// sum up the row counts of all training and test episodes
			for (int t : train_episodes.values()) {
				numTrainInstances += t;
			}
			for (int t : test_episodes.values()) {
				numTestInstances += t;
			}

		} else {
			// Without EPISODE_NR every row counts as episode 0 for both sets, so the test data
			// equals the training data.
			for (int group = 0; group < getNumPrimaryGroups(); group++) {
				numTrainInstances += getNumRows("feature", group);
				numTestInstances = numTrainInstances;
			}
			train_episodes.put(0, numTrainInstances);
			test_episodes.put(0, numTestInstances);
		}

		// calculate the training data
		// determine number of features
		int numFeatures = 0;
		// The width is taken from the first row only, so every row's feature array is assumed to
		// have the same length.
		if (getValue("feature", 0, 0) instanceof Object[]) {
			numFeatures = ((Object[]) getValue("feature", 0, 0)).length;
			// In case any blacklisted features shall be omitted, deduct the
			// number of those among the input columns!
			int[] columns = inputMapping.get("feature");
			// columns holds pairs of (input index, column index), so i walks the column entries.
			// Each blacklisted column lowers the width by one.
			for (int i = 1; i < columns.length; i += 2)
				if (feature_blacklist.contains(inputData[columns[i - 1]].getColumnName(columns[i])))
					numFeatures--;
		} else {
			numFeatures = 1;
		}

		// The extra slot holds the label. The row count is the whole episode's count, an upper
		// bound; Arrays.copyOf below drops unfilled rows.
		String[][] currentInstance = new String[train_episodes.get(0)][numFeatures + 1];
		int lastEpisode = 0;
		int outputIndex = 0;

		for (int group = 0; group < getNumGroups("feature"); group++) {
			for (int row = 0; row < getNumRows("feature", group); row++) {
				// checks whether there is a training episode to work with.
				// If there's no EPISODE_NR mapped, every row is of episode 0
				if (isMapped("EPISODE_NR")) {
					if (getValue("EPISODE_NR", group, row) != null) {
						if (train_episodes.containsKey(Integer.valueOf(getValue(
								"EPISODE_NR", group, row).toString()))) {
						} else
							continue;
					} else
						continue;
				}

				// handle whether currently a new episode starts
				int currentEpisode = isMapped("EPISODE_NR") ? Integer.valueOf(getValue(
						"EPISODE_NR", group, row).toString()) : 0;

				// An episode ends when the episode number changes between consecutive accepted
				// rows.
				if (currentEpisode != lastEpisode) {
					// creates a new instance of the rows filled (an episode number
					// may recur, e.g. in another experiment) and resets all iterators
					Instance tempInstance = new Instance(Arrays.copyOf(currentInstance, outputIndex), null, "inst0",
							null, p);
					trainingData.add(tempInstance);
					currentInstance = new String[train_episodes.get(currentEpisode)][numFeatures + 1];
					outputIndex = 0;
				}
				lastEpisode = currentEpisode;

				// adds a new frame to the current episode, including the
				// frame's feature and class values
				int featureIdx = 0;

				if (getValue("feature", group, row) instanceof Object[]) {
					int i = 0;
					int inputColumn = 0;
					int colIdx = 0;
					String colName = null;
					// The indices of the Object[] feature value can be derived
					// from the inputMapping record
					int[] columns = inputMapping.get("feature");
					for (Object col : (Object[]) getValue("feature", group, row)) {
						inputColumn = columns[2 * i];
						colIdx = columns[2 * i + 1];
						colName = inputData[inputColumn].getColumnName(colIdx);
						if (col != null && !feature_blacklist.contains(colName)) {
							currentInstance[outputIndex][featureIdx++] = colName + "_"
									+ col.toString();
						}
						i++;
					}
				} else if (getValue("feature", group, row) instanceof Object) {
					currentInstance[outputIndex][featureIdx++] = getValue("feature",
							group, row).toString();
				}

				// a row with skipped values ends with its label
				currentInstance[outputIndex] = Arrays.copyOf(currentInstance[outputIndex], featureIdx + 1);
				// A null class value throws a NullPointerException here, outside the try block.
				if (replaceLabels.containsKey(getValue("class", group, row).toString())) {
					currentInstance[outputIndex++][featureIdx] = replaceLabels
							.get(getValue("class", group, row).toString());
				} else {
					currentInstance[outputIndex++][featureIdx] = getValue("class", group,
							row).toString();
				}

			}
		}

		Instance tempInstance = new Instance(Arrays.copyOf(currentInstance, outputIndex), null, "inst0", null, p);
		trainingData.add(tempInstance);

		// calculate the test data basically the same way as the training data
		Vector<Integer> v = new Vector<Integer>(test_episodes.keySet());
		Collections.sort(v);
		// Starting at the lowest test episode avoids flushing an empty instance when test rows
		// arrive in ascending episode order.
		currentInstance = new String[test_episodes.get(v.get(0))][numFeatures + 1];
		lastEpisode = v.get(0);
		Vector<ContextData> testContexts = new Vector<ContextData>(); // the context of every test instance
		ContextData lastContext = null;
		outputIndex = 0;

		for (int group = 0; group < getNumPrimaryGroups(); group++) {
			for (int row = 0; row < getNumRows("feature", group); row++) {
				// checks whether there is a test episode to work with
				if (getValue("EPISODE_NR", group, row) != null || !isMapped("EPISODE_NR")) {
					if (isMapped("EPISODE_NR")) {
						if (!test_episodes.containsKey(Integer.valueOf(getValue(
								"EPISODE_NR", group, row).toString()))) {
							continue;
						}
					}

				} else
					continue;

				// handle whether currently a new episode starts
				int currentEpisode = isMapped("EPISODE_NR") ? Integer.valueOf(getValue(
						"EPISODE_NR", group, row).toString()) : 0;
				if (currentEpisode != lastEpisode) {
					tempInstance = new Instance(Arrays.copyOf(currentInstance, outputIndex), null, "inst0", null, p);
					testData.add(tempInstance);
					// testContexts stays index-aligned with testData. Each entry is the context of
					// the last row of the flushed episode.
					testContexts.add(lastContext);
					currentInstance = new String[test_episodes.get(currentEpisode)][numFeatures + 1];
					outputIndex = 0;
				}
				lastEpisode = currentEpisode;
				// This is set after the flush check, so a flushed episode keeps its own last
				// context, not the next one's.
				lastContext = getContext(group, row);

				// adds a new frame to the current episode, including the
				// frame's feature and class values
				int featureIdx = 0;

				if (getValue("feature", group, row) instanceof Object[]) {
					int i = 0;
					int inputColumn = 0;
					int colIdx = 0;
					String colName = null;
					// The indices of the Object[] feature value can be derived
					// from the inputMapping record
					int[] columns = inputMapping.get("feature");
					for (Object col : (Object[]) getValue("feature", group, row)) {
						inputColumn = columns[2 * i];
						colIdx = columns[2 * i + 1];
						colName = inputData[inputColumn].getColumnName(colIdx);
						if (col != null && colName != null
								&& !feature_blacklist.contains(colName)) {
							currentInstance[outputIndex][featureIdx++] = colName + "_"
									+ col.toString();
						}
						i++;
					}
				} else if (getValue("feature", group, row) instanceof Object) {
					currentInstance[outputIndex][featureIdx++] = getValue("feature",
							group, row).toString();
				}

				// a row with skipped values ends with its label
				currentInstance[outputIndex] = Arrays.copyOf(currentInstance[outputIndex], featureIdx + 1);
				if (replaceLabels.containsKey(getValue("class", group, row).toString())) {
					currentInstance[outputIndex++][featureIdx] = replaceLabels
							.get(getValue("class", group, row).toString());
				} else {
					currentInstance[outputIndex++][featureIdx] = getValue("class", group,
							row).toString();
				}
			}
		}
		tempInstance = new Instance(Arrays.copyOf(currentInstance, outputIndex), null, "inst0", null, p);
		testData.add(tempInstance);
		testContexts.add(lastContext);

		// Train
		try {
			CRF4 crf = new CRF4(trainingData.getPipe(), null);

			int[] orders = new int[2];
			orders[0] = 0;
			orders[1] = 1;

			// Orders 0 and 1 build states that can depend on the previous label. The returned name
			// is the start state.
			String startName = crf.addOrderNStates(trainingData, orders, null, "0", null,
					null, false);

			// The Gaussian prior penalizes large weights. A larger variance means weaker
			// regularization.
			crf.setGaussianPriorVariance(10.0);

			// Every state except the start state gets infinite initial cost, so every decoded path
			// begins in the start state.
			for (int i = 0; i < crf.numStates(); i++)
				crf.getState(i).setInitialCost(Double.POSITIVE_INFINITY);
			crf.getState(startName).setInitialCost(0.0);

			crf.setUseSomeUnsupportedTrick(true);
			// Training stops after at most 200 iterations.
			crf.train(trainingData, null, null, null, 200);

			ObjectOutputStream modelStream;
			// The paths are relative to the working directory. If the classifiers folder is
			// missing this throws, and the exception is caught below before any output is written.
			modelStream = new ObjectOutputStream(new FileOutputStream(
					"classifiers/crf1250.model"));
			modelStream.writeObject(crf);
			modelStream.close();
			FileOutputStream fos2 = new FileOutputStream("classifiers/crf.text");
			crf.print(new PrintWriter(fos2));
			fos2.close();

			// Apply crf to testData
			initOutputData();
			for (int i = 0; i < testData.size(); i++) {
				Sequence input = (Sequence) testData.getInstance(i).getData();
				LabelSequence labels = (LabelSequence) testData.getInstance(i)
						.getTarget();
				Sequence[] outputs = new Sequence[2];
				// segment the Sequence
				outputs[0] = crf.transduce(input);

				// write predicted and true label for each frame
				for (int j = 0; j < outputs[0].size(); j++) {
					int row = outputData.addRow(-1);
					outputData.setContext(testContexts.get(i));
					outputData.setElement(row, "classified", outputs[0].get(j));
					outputData.setElement(row, "class", labels.get(j));
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, and calculate returns normally with whatever output
			// rows were already written.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/*
	 * Example to prepare the tikz file to plot the intersections of the crf
	 */
	public void tikzexport(CRF4 crf) {
		FileWriter fw = null;
		try {
			fw = new FileWriter("classifiers/crf.tex");
			fw.write("\\documentclass[a4paper," + "\n");
			fw.write("\t11pt," + "\n");
			fw.write("   landscape," + "\n");
			fw.write("\thalfparskip," + "\n");
			fw.write("\theadinclude," + "\n");
			fw.write("\tfootexclude," + "\n");
			fw.write("\theadsepline," + "\n");
			fw.write("\tnormalheadings" + "\n");
			fw.write("\t]{scrartcl}" + "\n");
			fw.write("\\usepackage{tikz}" + "\n"); // For Graphics
			fw.write("\\usetikzlibrary{automata}" + "\n");
			fw.write("\\begin{document}" + "\n");
			fw.write("\\begin{tikzpicture}[shorten >=1pt,node distance=2cm,auto]"
					+ "\n");

			// for each state
			String lastName = null;
			// Nodes are laid out in one row, each placed right of the previous state.
			for (int i = 0; i < crf.numStates(); i++) {
				// get the state
				CRF4.State currentState = (CRF4.State) crf.getState(i);
				fw.write("\\node[state] (");
				fw.write(currentState.getName() + ")");
				if (lastName != null)
					fw.write("\t[right of=" + lastName + "]");
				else
					fw.write("\t\t");
				fw.write("\t{" + currentState.getName() + "};" + "\n");

				// Update last state
				lastName = currentState.getName();

			}

			fw.write("\\path[-]" + "\n");

			// for each state
			for (int i = 0; i < crf.numStates(); i++) {
				// get the state
				CRF4.State currentState = (CRF4.State) crf.getState(i);
				for (int j = 0; j < currentState.numDestinations(); j++) {
					CRF4.State currentDest = (CRF4.State) currentState
							.getDestinationState(j);
					fw.write("(");
					fw.write(currentState.getName());
					fw.write(") edge ");
					// Check whether it's a loop
					if (currentState.getIndex() == currentDest.getIndex()) {
						fw.write("[loop above]");
					} else {
						// Bend edges to states that are not direct neighbours
						if (Math.abs(currentState.getIndex() - currentDest.getIndex()) > 1) {
							fw.write("[bend left]");
						}
					}

					fw.write("node {} (");
					fw.write(currentDest.getName());
					fw.write(")" + "\n");
				}
			}

			// This semicolon ends the single path command opened above, which holds all edges.
			fw.write(";" + "\n");
			fw.write("\\end{tikzpicture}" + "\n");
			fw.write("\\end{document}" + "\n");
		} catch (IOException e) {
			System.err.println("Could not create TEX file for CRF graph output");
		} finally {
			// Errors on close are ignored because the file has already been written or the failure
			// reported.
			if (fw != null)
				try {
					fw.close();
				} catch (IOException e) {
				}
		}
	}

}
