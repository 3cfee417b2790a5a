/*
 * Labels rows with a saved conditional random field (CRF) model. calculate walks each group of the
 * "class" input and cuts it into runs of consecutive rows that share an instance id and class
 * value. Each run becomes one sequence of string rows: the mapped opt values followed by the class
 * as the label. StringArray2FeatureVectorSequence turns these into feature vector sequences. A
 * CRF4 read from classifiers/crf.model then tags every sequence, and each predicted label becomes
 * one output row. lineContexts is filled in the same line order, and the output row number indexes
 * into it.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.Signature.Necessity;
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

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

public class SavedCRF extends QueryFeature {


	/**
	 * Turns rows of string tokens (features, then the label last) into a
	 * feature vector sequence with a label sequence as target.
	 */
	public static class StringArray2FeatureVectorSequence extends Pipe {

		static final long serialVersionUID = 0L;

		public StringArray2FeatureVectorSequence() {
			// The pipe gets a feature alphabet class and a label alphabet class; getDataAlphabet
			// and getTargetAlphabet below return the alphabets of these kinds.
			super(Alphabet.class, LabelAlphabet.class);
		}

		/**
		 * Expects the carrier data to be a String[][] with one inner array per sequence position;
		 * with target processing on, the last string of each inner array is taken as that
		 * position's label.
		 */
		public Instance pipe(Instance carrier) {
			Object inputData = carrier.getData();
			Alphabet features = getDataAlphabet();
			LabelSequence target = null;


			String[][] tokens = (String[][]) inputData;
			FeatureVector[] fvs = new FeatureVector[tokens.length];
			if (isTargetProcessing()) {
				LabelAlphabet labels = (LabelAlphabet) getTargetAlphabet();
				target = new LabelSequence(labels, tokens.length);
			}

			for (int l = 0; l < tokens.length; l++) {
				int nFeatures;
				if (isTargetProcessing()) {
					// A row with no tokens cannot supply a label, so it is rejected before
					// tokens[l][length-1] would run out of bounds.
					if (tokens[l].length < 1)
						throw new IllegalStateException("Missing label at line " + l + " instance "
								+ carrier.getName());
					// Example: the row {"opt01_a","opt02_b","X"} gives nFeatures 2, adds label
					// "X", and uses only the first two strings as features.
					nFeatures = tokens[l].length - 1;
					target.add(tokens[l][nFeatures]);
				}
				else {
					nFeatures = tokens[l].length;
				}

				int[] featureIndices = new int[nFeatures];
				for (int f = 0; f < nFeatures; f++) {
					// lookupIndex maps each token string to an index in the pipe's shared data
					// alphabet, so equal strings in any row or instance get the same feature
					// index.
					featureIndices[f] = features.lookupIndex(tokens[l][f]);
				}
				fvs[l] = new FeatureVector(features, featureIndices);
			}

			// The string array is replaced by the feature sequence; the label sequence is attached
			// only when target processing is on, matching how target was built.
			carrier.setData(new FeatureVectorSequence(fvs));
			if (isTargetProcessing())
				carrier.setTarget(target);
			return carrier;
		}


	}

	/*
	 * 
	 * *******************************
	 * *******************************
	 * **** Section: QueryOperator****
	 * *******************************
	 * *******************************
	 */

	public static final Vector<Signature> inputSemantics = new Vector<Signature>();
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	/**
	 * Filled in calculate from the serialized model file and used there to tag each sequence.
	 */
	protected CRF4 crf;

	static {
		// "class" and "instance" must be mapped and delimit the sequences; opt01 to opt10 are
		// optional feature columns, and each mapped one adds one feature per line.
		inputSemantics.add(new Signature("class", Necessity.MUST,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("instance", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt01", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt02", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt03", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt04", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt05", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt06", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt07", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt08", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt09", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("opt10", Necessity.OPTIONAL,
				"ANY", "", new String[] { "ANY" }));

		outputSemantics.add(new Signature("classified", Necessity.MUST,
				"ANY", "", new String[] { "ANY" }));
	}

	public SavedCRF() {
		super(inputSemantics, outputSemantics);
		this.name = "SavedCRF";
	}

	@Override
	public void calculate() {

		// The number of mapped opt columns fixes the row width: features take columns 0 to
		// numInputColumns-1, and the label sits at numInputColumns.
		int numInputColumns = 0;

		if (isMapped("opt01")) 
			numInputColumns++;
		if (isMapped("opt02")) 
			numInputColumns++;
		if (isMapped("opt03")) 
			numInputColumns++;
		if (isMapped("opt04")) 
			numInputColumns++;
		if (isMapped("opt05")) 
			numInputColumns++;
		if (isMapped("opt06")) 
			numInputColumns++;
		if (isMapped("opt07")) 
			numInputColumns++;
		if (isMapped("opt08")) 
			numInputColumns++;
		if (isMapped("opt09")) 
			numInputColumns++;
		if (isMapped("opt10")) 
			numInputColumns++;


		Pipe p = new StringArray2FeatureVectorSequence();
		// With target processing on, the pipe reads the last column (the class value) as the
		// label, so every row needs at least that column.
		p.setTargetProcessing(true);
		InstanceList testData = new InstanceList(p);
		// the context of every line of the instances, in their order
		Vector<ContextData> lineContexts = new Vector<ContextData>();


		// instanceCnt restarts at 0 in every group, so instance names repeat across groups.
		for (int group = 0; group < getNumGroups("class"); group++) {
			int line = 0, numLinesInInstance, instanceID, tempLine;
			int instanceCnt = 0;
			while (line < getNumRows("class", group)) {
				// count instance lines
				numLinesInInstance = 0;
				// The instance value is parsed through toString, so a value that is not an integer
				// string throws NumberFormatException.
				instanceID = Integer.valueOf(getValue("instance", group, line).toString());
				String classID = getValue("class", group, line).toString();
				tempLine = line;

				// Counts the run length first so the array can be sized. A run ends where the
				// instance value is null or where the instance id or class changes; e.g. instance
				// 1,1,2 with class A,A,A gives a first run of 2.
				while (getValue("instance", group, tempLine) != null && instanceID == Integer.valueOf(getValue("instance", group, tempLine).toString()) && classID.equals(getValue("class", group, tempLine).toString())) {
					tempLine++;
					numLinesInInstance++;
				}


				//[line][opt]
				String[][] currentInstance = new String[numLinesInInstance][numInputColumns + 1];
				int currentInstanceIter = 0;
				// Repeats the run condition while filling rows and advancing line, so the outer
				// loop resumes at the first row of the next run.
				while (getValue("instance", group, line) != null && instanceID == Integer.valueOf(getValue("instance", group, line).toString()) && classID.equals(getValue("class", group, line).toString())) {
					// the mapped opt columns fill the first columns in their order
					int col = 0;
					if (isMapped("opt01")) 
						currentInstance[currentInstanceIter][col++] = "opt01_"+getValue("opt01", group, line).toString();
					if (isMapped("opt02")) 
						currentInstance[currentInstanceIter][col++] = "opt02_"+getValue("opt02", group, line).toString();
					if (isMapped("opt03")) 
						currentInstance[currentInstanceIter][col++] = "opt03_"+getValue("opt03", group, line).toString();
					if (isMapped("opt04")) 
						currentInstance[currentInstanceIter][col++] = "opt04_"+getValue("opt04", group, line).toString();
					if (isMapped("opt05")) 
						currentInstance[currentInstanceIter][col++] = "opt05_"+getValue("opt05", group, line).toString();
					if (isMapped("opt06")) 
						currentInstance[currentInstanceIter][col++] = "opt06_"+getValue("opt06", group, line).toString();
					if (isMapped("opt07")) 
						currentInstance[currentInstanceIter][col++] = "opt07_"+getValue("opt07", group, line).toString();
					if (isMapped("opt08")) 
						currentInstance[currentInstanceIter][col++] = "opt08_"+getValue("opt08", group, line).toString();
					if (isMapped("opt09")) 
						currentInstance[currentInstanceIter][col++] = "opt09_"+getValue("opt09", group, line).toString();
					if (isMapped("opt10")) 
						currentInstance[currentInstanceIter][col++] = "opt10_"+getValue("opt10", group, line).toString();

					currentInstance[currentInstanceIter][numInputColumns] = getValue("class", group, line).toString();
					// One context per line in input order; calculate later looks it up by output
					// row number.
					lineContexts.add(getContext(group, line));

					currentInstanceIter++;
					line++;
				}
				// instanceCnt serves as the instance name, which the pipe reports if a label is
				// missing.
				Instance tempInstance = new Instance(currentInstance, null, instanceCnt, null, p);
				testData.add(tempInstance);
				instanceCnt++;
			}
		}


		try {
			// The model path is relative to the working directory; a missing or unreadable file
			// ends in the catch below with no rows added.
			ObjectInputStream s = new ObjectInputStream(new FileInputStream("classifiers/crf.model") );
			crf = (CRF4) s.readObject();
			s.close();

			initOutputData();
			for (int i = 0; i < testData.size(); i++) {
				Sequence input = (Sequence) testData.getInstance(i).getData();
				Sequence[] outputs = new Sequence[1];
				// The transduced label sequence has one label per input line, so the inner loop
				// adds exactly one row per line of this instance.
				outputs[0] = crf.transduce(input);

				for(int j=0; j<outputs[0].size(); j++){
					// The new row number doubles as the index into lineContexts, which lines up
					// only because sequences are tagged in the same order their lines were
					// collected.
					int row = outputData.addRow(-1);
					outputData.setElement(row, "classified", outputs[0].get(j));	
					outputData.setContext(lineContexts.get(row));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
