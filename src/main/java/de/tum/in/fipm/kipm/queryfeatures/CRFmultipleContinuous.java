/*
 * Trains a linear-chain CRF from the MALLET library on the feature and class columns, then writes
 * its predicted labels next to the true ones. calculate turns each primary group into one
 * String[][] sequence whose rows hold the feature values followed by the class label. The nested
 * pipe converts that sequence into a FeatureVectorSequence plus a LabelSequence. Training and test
 * lists are built the same way from the same groups, so test instance i lines up with group i of
 * the input.
 */
package de.tum.in.fipm.kipm.queryfeatures;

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

import java.util.Vector;

@SuppressWarnings("serial")
public class CRFmultipleContinuous extends QueryFeature {
	
	/**
	 * MALLET pipe that reads a String[][] whose rows are numeric feature strings, with the label
	 * as the last entry when target processing is on, and emits one dense feature vector per row.
	 */
	public static class StringArrayOfDoubles2FeatureVectorSequence extends Pipe {
		static final long serialVersionUID = 0;
		LabelAlphabet labels = new LabelAlphabet();

		public StringArrayOfDoubles2FeatureVectorSequence() {
			super(Alphabet.class, LabelAlphabet.class);
		}

		// Expect data to be list of string arrays (feature1 feature2 ... label)
		// 1 per instance (/token)
		public Instance pipe(Instance carrier) {
			Object inputData = carrier.getData();
			LabelSequence target = null;
			// The carrier data must be a String[][]; anything else fails here with a
			// ClassCastException.
			String[][] tokens = (String[][]) inputData;
			FeatureVector[] fvs = new FeatureVector[tokens.length];
			if (isTargetProcessing()) {
				labels = (LabelAlphabet) getTargetAlphabet();
				target = new LabelSequence(labels, tokens.length);
			}
			for (int l = 0; l < tokens.length; l++) {
				int nFeatures;
				if (isTargetProcessing()) {
					// With targets on, each row needs at least its label; one empty row stops the
					// whole instance.
					if (tokens[l].length < 1)
						throw new IllegalStateException("Missing label at line "
								+ l + " instance " + carrier.getName());
					// Example: row {"0.5", "1.2", "walk"} gives nFeatures 2, label "walk" and
					// values 0.5 and 1.2; every feature string must parse as a double, or
					// Double.valueOf throws NumberFormatException.
					nFeatures = tokens[l].length - 1;
					// get the lable on the last place of line.
						labels.lookupIndex(tokens[l][nFeatures], true);
						target.add(tokens[l][nFeatures]);
				} else {
					nFeatures = tokens[l].length;
				}
				double[] featureValues = new double[nFeatures];
				for (int f = 0; f < nFeatures; f++) {
					featureValues[f] = Double.valueOf(tokens[l][f]);
				}
				fvs[l] = new FeatureVector(getDataAlphabet(), featureValues);
			}

			carrier.setData(new FeatureVectorSequence(fvs));
			if (isTargetProcessing())
				carrier.setTarget(target);
			return carrier;
		}
	}
	
	//Input
    public static final Vector<Signature> inputSemantics = new Vector<Signature>();

    //Output
    protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
    
    static {
        //INPUT
    	//ANY-class
    	inputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
    	
    	//ANY-feature
    	inputSemantics.add(new Signature("feature", Signature.Necessity.OPTIONAL, "ANY", "", true, new String[]{"ANY"}));
    	

        //OUTPUT
        //ANY-classified
    	outputSemantics.add(new Signature("classified", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
    	
    	//ANY-class
    	outputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
    	
    }

    public CRFmultipleContinuous() {
        super(inputSemantics, outputSemantics);
        name = "CRFmultipleContinuous";
    }

    public void calculate() {
    	Pipe p = new StringArrayOfDoubles2FeatureVectorSequence();
    	// Target processing makes the pipe read the last column of each row as the label.
    	p.setTargetProcessing(true);
    	InstanceList trainingData = new InstanceList(p);
    	InstanceList testData = new InstanceList(p);
    	int numFeatures;
    	// The feature width is taken from the first row of group 0: an array row gives its length,
    	// a single value gives 1, so at least one group with one row is needed.
    	if (this.getValue("feature", 0, 0) instanceof Object[])
    		numFeatures = ((Object[])this.getValue("feature", 0, 0)).length;
    	else
    		numFeatures = 1;
    	
    	//build one instance per group
    	for (int group = 0; group < this.getNumPrimaryGroups(); group++){
    		// One extra column per row holds the class label after the features, e.g. three
    		// features give rows of four strings.
    		String[][] currentInstance = new String[this.getNumRows("feature", group)][numFeatures+1];
    		for (int row = 0; row < this.getNumRows("feature", group); row++) {
    			int featureIdx = 0;
    			if (this.getValue("feature", group, row) instanceof Object[]){
	    			int i = 0;
	    			for(Object col: (Object[]) this.getValue("feature", group, row)){
	    				currentInstance[row][featureIdx++] = col.toString();
	    		
	        			i++;
	    			}
    			}else if (this.getValue("feature", group, row) instanceof Object){
    				currentInstance[row][featureIdx++] = this.getValue("feature", group, row).toString();
    			}
    			// featureIdx now points just past the last feature written, which is where the
    			// label goes.
    			currentInstance[row][featureIdx] = this.getValue("class", group, row).toString();
    		}
    		Instance tempInstance = new Instance(currentInstance, null, "inst0", null, p);
    		trainingData.add(tempInstance);
    	}
    	
    	//build one instance per group
    	for (int group = 0; group < this.getNumPrimaryGroups(); group++){
    		String[][] currentInstance = new String[this.getNumRows("feature", group)][numFeatures+1];
    		for (int row = 0; row < this.getNumRows("feature", group); row++) {
    			int featureIdx = 0;
    			if (this.getValue("feature", group, row) instanceof Object[]){
	    			int i = 0;
	    			for(Object col: (Object[]) this.getValue("feature", group, row)){
	    				currentInstance[row][featureIdx++] = col.toString();
	        			i++;
	    			}
    			}else if (this.getValue("feature", group, row) instanceof Object){
    				currentInstance[row][featureIdx++] = this.getValue("feature", group, row).toString();
    			}
    			currentInstance[row][featureIdx] = this.getValue("class", group, row).toString();
    		}
    		Instance tempInstance = new Instance(currentInstance, null, "inst0", null, p);
    		testData.add(tempInstance);
    	}
    	
		try {
	    	CRF4 crf = new CRF4 (trainingData.getPipe(), null);
	    	int[] orders = new int[1];
	    	orders[0] = 0;
	    	// States are created from the labels in trainingData with order 0; the returned name
	    	// is that of the start state.
	    	String startName = crf.addOrderNStates(trainingData, orders, null, "0", null, null, false);
	    	// Every state first gets infinite initial cost, so only the start state, reset to 0
	    	// next, can open a sequence.
	    	for (int i = 0; i < crf.numStates(); i++)
	    		crf.getState(i).setInitialCost(Double.POSITIVE_INFINITY);
	    	crf.getState(startName).setInitialCost(0);
	    	crf.setUseSomeUnsupportedTrick (true);
	    	// Trains on the training list with an iteration limit of 50.
	    	crf.train(trainingData, null, null, null, 50);
	    	
	    	this.initOutputData();
	    	// One output row per position: the predicted label from transduce, the true class at
	    	// group i row j, and that input row's context.
	    	for (int i = 0; i < testData.size(); i++){
	    		Sequence input = (Sequence) testData.getInstance(i).getData();
	    		Sequence[] outputs = new Sequence[2]; // array with the various required outputs
	    		outputs[0] = crf.transduce(input);
	    		for (int j = 0; j < outputs[0].size(); j++){
	    			int row = this.outputData.addRow(-1);
	    			this.outputData.setElement(row, "classified", outputs[0].get(j));
	    			this.outputData.setElement(row, "class", this.getValue("class", i, j));
	    			this.outputData.setContext(this.getContext(i, j));
	    		}
	    	}
	    	
	    } catch (Exception e) {
	    	System.out.println(e.getMessage());
	    	e.printStackTrace();
	    }
    }
}
