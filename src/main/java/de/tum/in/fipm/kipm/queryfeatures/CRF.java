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

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * The CRF provides Conditional-Random-Field based classification, built on the CRF4
 * implementation in Mallet and adjusted to fit into the interfaces of the system.
 */
public class CRF extends QueryFeature {

	/**
	 * A pipe used in the calculate() function; it turns a String[][] instance (one row per token,
	 * the last column being the label) into a feature vector sequence.
	 */
	public static class StringArray2FeatureVectorSequence extends Pipe {
		
		static final long serialVersionUID = 0;

		public StringArray2FeatureVectorSequence () {
			super (Alphabet.class, LabelAlphabet.class);
		}

		public Instance pipe (Instance carrier) {
			Object inputData = carrier.getData();
			Alphabet features = getDataAlphabet();
			LabelSequence target = null;
			String[][] tokens = (String[][]) inputData;
			FeatureVector[] fvs = new FeatureVector[tokens.length];
			if (isTargetProcessing()) {
				LabelAlphabet labels = (LabelAlphabet) getTargetAlphabet();
				target = new LabelSequence (labels, tokens.length);
			}

		for (int tokenIndex=0; tokenIndex<tokens.length; tokenIndex++) {
			int nFeatures;
			if (isTargetProcessing()) {
				// A row with no columns has no label to take, so it is rejected rather than read
				// out of bounds.
				if (tokens[tokenIndex].length < 1)
					throw new IllegalStateException ("Missing label at line " + tokenIndex + " instance "+ carrier.getName());
				// The label is the last entry, so only the entries before it are features. For
				// example, a row of 3 mapped columns plus a label has length 4 and yields
				// nFeatures 3.
				nFeatures = tokens[tokenIndex].length - 1;
				target.add (tokens[tokenIndex][nFeatures]);
			}
			else {
				nFeatures = tokens[tokenIndex].length;
			}
			int [] featureIndices = new int[nFeatures];
			for (int featureIndex=0; featureIndex<nFeatures; featureIndex++) {
				// lookupIndex adds unseen feature strings to the shared data alphabet unless its
				// growth has been stopped.
				featureIndices[featureIndex] = features.lookupIndex (tokens[tokenIndex][featureIndex]);
			}
			fvs[tokenIndex] = new FeatureVector (features, featureIndices);
      	}
      	carrier.setData (new FeatureVectorSequence (fvs));
      	if (isTargetProcessing()) {
      		carrier.setTarget (target);
      	}
      	return carrier;
      }
    }
  
  	/** The input semantics for the CRF. */
	public static final Vector<Signature> inputSemantics;
	/** Generates the input semantics for the CRF. */
	static {
		inputSemantics = new Vector<Signature>();

		inputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("episode", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("instance", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt01", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt02", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt03", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt04", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt05", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt06", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt07", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt08", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt09", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("opt10", Signature.Necessity.OPTIONAL, "ANY", "", new String[]{"ANY"}));
	}

	/** The output semantics for the CRF. */
	protected static final Vector<Signature> outputSemantics;
	/** Generates the output semantics for the CRF. */
	static {
		outputSemantics = new Vector<Signature>();
		outputSemantics.add(new Signature("classified", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"})); 
		outputSemantics.add(new Signature("classified1", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"})); 
		outputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"})); 
	}

	/** The model of the trained Conditional Random Field. It transduces an input sequence of input tokens to labels. */
	protected CRF4 crf;

	/** Constructor to generate a CRF instance. */
	public CRF() {
		super(inputSemantics, outputSemantics);
		name = "CRF";
	}
  
	/** Trains the CRF on the mapped input and writes the transduced labels to the output data. */
	public void calculate() {
		int numInputColumns = 0;

		if(isMapped("opt01")) numInputColumns++;
		if(isMapped("opt02")) numInputColumns++;
		if(isMapped("opt03")) numInputColumns++;
		if(isMapped("opt04")) numInputColumns++;
		if(isMapped("opt05")) numInputColumns++;
		if(isMapped("opt06")) numInputColumns++;
		if(isMapped("opt07")) numInputColumns++;
		if(isMapped("opt08")) numInputColumns++;
		if(isMapped("opt09")) numInputColumns++;
		if(isMapped("opt10")) numInputColumns++;

		// The pipe used
		Pipe pipe = new StringArray2FeatureVectorSequence();
		// Target processing makes the pipe read the last column of every row as the label. Without
		// it the label string would become one more feature.
		pipe.setTargetProcessing(true);

		// This list will store all training instances
		InstanceList trainingData = new InstanceList(pipe);
		// the context of every line of the instances, in their order
		Vector<ContextData> lineContexts = new Vector<ContextData>();

		// check if episode is included or not -> step from the episode through the different instances
		String episodeCol = "class";
		if(isMapped("episode")) episodeCol = "episode";
		for(int group = 0; group < getNumGroups(episodeCol); group++) {
			int line = 0;
			int instanceCnt = 0;
			// Consecutive rows sharing both the instance id and the episode (or class) value form
			// one sequence. A change in either starts the next instance.
			while(line < getNumRows(episodeCol,group)) {
				// Start with line -> one instance is over when the instance id or the episode id changes
				int instanceID = Integer.valueOf(getValue("instance",group,line).toString());
				String episodeID = getValue(episodeCol,group,line).toString();
				int numLinesInInstance = 0;
				int tempLine = line;
				// The first pass only counts rows so the array can be sized. Its condition must
				// match the filling loop below, or rows would overflow or stay null.
				while(getValue("instance",group,tempLine) != null && // in range?
					  instanceID == Integer.valueOf(getValue("instance",group,tempLine).toString()) && // instance ID the same?
					  episodeID.equals(getValue(episodeCol,group,tempLine).toString())) { // episode ID the same?
					// if so -> increase number of lines found and variable move through lines
					tempLine++;
					numLinesInInstance++;
				}
				// Transform the instance to a string array
				String[][] currentInstance = new String[numLinesInInstance][numInputColumns + 1];

				int currentInstanceIter = 0;
				// A null instance value is treated as the end of the group's rows.
				while(getValue("instance",group,line) != null && // in range?
					  instanceID == Integer.valueOf(getValue("instance",group,line).toString()) && // instance ID the same?
					  episodeID.equals(getValue(episodeCol,group,line).toString())) { // episode ID the same?

					// the mapped opt columns fill the first columns in their order
					int col = 0;
					// Prefixing the column name keeps equal values from different columns apart in
					// the feature alphabet. For example, "a" in opt01 and "a" in opt03 become
					// "opt01_a" and "opt03_a".
					if(isMapped("opt01")) currentInstance[currentInstanceIter][col++] = "opt01_" + getValue("opt01",group,line).toString();
					if(isMapped("opt02")) currentInstance[currentInstanceIter][col++] = "opt02_" + getValue("opt02",group,line).toString();
					if(isMapped("opt03")) currentInstance[currentInstanceIter][col++] = "opt03_" + getValue("opt03",group,line).toString();
					if(isMapped("opt04")) currentInstance[currentInstanceIter][col++] = "opt04_" + getValue("opt04",group,line).toString();
					if(isMapped("opt05")) currentInstance[currentInstanceIter][col++] = "opt05_" + getValue("opt05",group,line).toString();
					if(isMapped("opt06")) currentInstance[currentInstanceIter][col++] = "opt06_" + getValue("opt06",group,line).toString();
					if(isMapped("opt07")) currentInstance[currentInstanceIter][col++] = "opt07_" + getValue("opt07",group,line).toString();
					if(isMapped("opt08")) currentInstance[currentInstanceIter][col++] = "opt08_" + getValue("opt08",group,line).toString();
					if(isMapped("opt09")) currentInstance[currentInstanceIter][col++] = "opt09_" + getValue("opt09",group,line).toString();
					if(isMapped("opt10")) currentInstance[currentInstanceIter][col++] = "opt10_" + getValue("opt10",group,line).toString();

					// The label always goes in the extra final column. This holds however many opt
					// columns are mapped.
					currentInstance[currentInstanceIter][numInputColumns] = getValue("class",group,line).toString();
					// Contexts are appended in the same row order as the outputs are produced
					// below. This lets output row n take lineContexts.get(n).
					lineContexts.add(getContext(group,line));

					currentInstanceIter++;
					line++;
				}

				// Now store the instance into the data set
				Instance tempInstance = new Instance(currentInstance,
													  null,
													  instanceCnt,
													  null,
													  pipe);
				trainingData.add(tempInstance);
				instanceCnt++;
			}
	    }

	    try {

	    	// check if no crf model available
	    	if(crf == null) {
		    	crf = new CRF4(trainingData.getPipe(), null);
		    	int[] orders = new int[2];
		    	orders[0] = 0;
		    	orders[1] = 1;
		    	// Orders 0 and 1 create states for no label history and for one previous label.
		    	// "0" names the start state.
		    	String startName = crf.addOrderNStates(trainingData, orders, null,
		      		"0", null, null, false);

		    	// The variance of the Gaussian prior sets how strongly weights are regularized.
		    	crf.setGaussianPriorVariance(10.0);

		    	// Every state but the start gets infinite initial cost, so every decoded path
		    	// begins in the start state.
		    	for(int i = 0; i < crf.numStates(); i++) {
		        	crf.getState(i).setInitialCost(Double.POSITIVE_INFINITY);
		    	}
		    	crf.getState(startName).setInitialCost(0.0);
		   	}

		    // all set -> train model
		    crf.setUseSomeUnsupportedTrick(true);
		    // 50 is the cap on training iterations.
		    crf.train(trainingData, null, null, null, 50);

		   	// write CRF and feed into stream to store in the file
			ObjectOutputStream s = new ObjectOutputStream (new FileOutputStream ("classifiers/crf.model"));
			s.writeObject(crf);
			s.close();		  
			tikzexport(crf);
			crf.print();

			// Get the model from the stream again -> the restored model is used next to the trained one
			ObjectInputStream si = new ObjectInputStream (new FileInputStream ("classifiers/crf.model"));
			// The model is read back from the file and transduced alongside the in-memory one.
			// "classified1" therefore shows what the stored model produces.
			CRF4 crf1 = (CRF4) si.readObject();
			si.close();

			// Transduce every training instance with both models
			initOutputData();
			for(int i = 0; i < trainingData.size(); i++) {
				Sequence input = (Sequence) trainingData.getInstance(i).getData();
		        Sequence[] outputs = new Sequence[2];
		        outputs[0] = crf.transduce(input);
		        outputs[1] = crf1.transduce(input);
		        // Both models transduce the same input, so the length of the first output is used
		        // for both.
		        for(int j = 0; j < outputs[0].size(); j++) {
		        	// This assumes addRow returns indices from 0 upward in call order, matching
		        	// lineContexts.
		        	int row = outputData.addRow(-1);
		        	outputData.setElement(row, "classified", outputs[0].get(j));
		        	outputData.setElement(row, "classified1", outputs[1].get(j));
		        	outputData.setContext(lineContexts.get(row));
			    }
		   	}
			int row = 0;      
			// The true labels are copied in the order of the class groups. That order must equal
			// the row order of the first pass for labels to line up with predictions.
			for(int group = 0; group < getNumGroups("class"); group++) {
				for(int line = 0; line < getNumRows("class", group); line++) {
					outputData.setElement(row++,"class",getValue("class",group,line));
				}
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/** Function to write as tex graph. */
	public void tikzexport(CRF4 crf) {
	  FileWriter fw = null;
	  try {
		fw = new FileWriter("classifiers/crf.tex");
		fw.write("\\documentclass[a4paper,\n");
		fw.write("\t11pt,\n");
		fw.write("   landscape,\n");
		fw.write("\thalfparskip,\n");
		fw.write("\theadinclude,\n");
		fw.write("\tfootexclude,\n");
		fw.write("\theadsepline,\n");
		fw.write("\tnormalheadings\n");
		fw.write("\t]{scrartcl}\n");
		fw.write("\\usepackage{tikz}\n");
		fw.write("\\usetikzlibrary{automata}\n");
		fw.write("\\begin{document}\n");
		fw.write("\\begin{tikzpicture}[shorten >=1pt,node distance=2cm,auto]\n");
		String lastName = null;
		// Each state is placed to the right of the one before, so the states form a single row.
		for(int i = 0; i < crf.numStates(); i++) {
			CRF4.State currentState = (CRF4.State) crf.getState(i);
			fw.write("\\node[state] (");
			// State names go into the TeX source unescaped.
			fw.write(currentState.getName() + ")");
			if(lastName != null) {
				fw.write("\t[right of=" + lastName + "]");
			} else {
				fw.write("\t\t");
			}
			fw.write(	"\t{" + currentState.getName() + "};\n");
			lastName = currentState.getName();
		}
		fw.write("\\path[-]\n");
		for(int i = 0; i < crf.numStates(); i++) {
			CRF4.State currentState = (CRF4.State) crf.getState(i);
			for(int dest = 0; dest < currentState.numDestinations(); dest++) {
				CRF4.State currentDest = (CRF4.State) currentState.getDestinationState(dest);
				fw.write("(" + currentState.getName() + ")" + " edge ");
				// A self transition is drawn as a loop. A transition between non-neighbouring
				// states is bent so it does not run straight over the nodes in between.
				if(currentState.getIndex() == currentDest.getIndex()) {
					fw.write("[loop above]");
				} else if (Math.abs(currentState.getIndex() - currentDest.getIndex()) > 1) {
					fw.write("[bend left]");
				}	
				fw.write("node {" + "}" + " (" + currentDest.getName() + ")\n"); 
			}
		}
		// The semicolon closes the single path statement opened before the edge loop.
		fw.write(";\n");
		fw.write("\\end{tikzpicture}\n");
		fw.write("\\end{document}\n");
	  }
	  catch (IOException e) {
		System.err.println("Could not create TEX file for CRF graph output");
	  }
	  finally {
		if (fw != null) {
		  try {
  			fw.close();
		  } catch (IOException e) {
		  }
		}
	  }
    }
}
