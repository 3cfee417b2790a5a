/*
 * Trains a MALLET hidden Markov model on labelled feature rows and writes its per-frame
 * predictions next to the true labels. calculate first counts rows per episode from EPISODE_NR. It
 * then turns each episode's rows into a String[][] whose rows hold "column_value" tokens followed
 * by the class label, and wraps each episode as one Instance converted by
 * StringArray2FeatureVectorSequence. Training and test episodes go into two InstanceLists that
 * share that pipe and so its alphabets. The trained model is serialized to disk, each test
 * sequence is transduced, and every predicted label becomes an output row with its true class and
 * the context of the episode's last row.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import edu.umass.cs.mallet.base.fst.HMM;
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
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * Identifies primitives using Hidden Markov Models.
 * 
 *
 */
public class HMMmultiple extends QueryFeature {
	
	/** 
	 * Changes Instances into Seqences with FeatureVectorSeqences 
	 */
	public static class StringArray2FeatureVectorSequence extends Pipe
	{
		static final long serialVersionUID = 0;

		public StringArray2FeatureVectorSequence()
		{
			// Declares an Alphabet for the feature tokens and a LabelAlphabet for the labels;
			// lookupIndex in pipe adds tokens it has not seen yet to the data alphabet.
			super( Alphabet.class, LabelAlphabet.class );
		}

		/**
		 * Expects the carrier's data to be a String[][] with one row per frame; with target
		 * processing on, the last entry of each row is its label and all earlier entries are
		 * feature tokens.
		 */
		public Instance pipe (Instance carrier)
		{
			Object inputData = carrier.getData();
			Alphabet features = getDataAlphabet();

			LabelSequence target = null;
		    String[][] tokens = (String[][]) inputData;
		    	    		    		    
		    if ( isTargetProcessing() ) 
		    {
		    	double maxPartDelete = 0.0;			//maximal fraction of each class that will be removed at its start and end
		    	int fixDelete = 0;				//number of primitives that will be removed at most at start and end (does'nt work for very short classes)

		    	//# # # if frames at the beginning and end of class will be removed # # #
			    int deleted = 0;						//numer of deleted frames
			    
			    int j = 0;
			    int i = 0;
		    	// Walks runs of consecutive rows that share the same last token, the label; j
		    	// marks the first row of a run and i ends one past its last row.
		    	while (i<tokens.length) 
		    	{
		    		String currToken = tokens[i][tokens[i].length-1];		//token value
		    		j = i;		
		    		while(i<tokens.length && tokens[i][tokens[i].length-1].equals(currToken) )
				    {
				    	i++;
				    }
		    		int last = i-1;
		    		// With maxPartDelete at 0.0 the product is 0 for every run, so cut is 0 and
		    		// nothing is removed; with 0.1 and fixDelete 3, a 20-frame run gives
		    		// min((int)2.0, 3) = 2 frames trimmed at each end.
		    		int cut = Math.min( (int) ( maxPartDelete * (last-j+1) ) ,fixDelete);		//maximal fraction of class that will be removed
		    		
		    		// Nulls the first cut and last cut rows of the run and counts each in deleted,
		    		// which sizes the compacted array below.
		    		for (int k=j; k<j+cut; k++){
		    			deleted++;
		    			tokens[k]= null;
		    		}
		    		for (int k=last; k>last-cut; k--){
		    			deleted++;
		    			tokens[k]= null;
		    		}

			    } 

		    	// create new token Array with only primitives within classes
		    	String[][] nw = new String[tokens.length-deleted][];
		    	j = 0;
		    	// Copies the remaining rows in their order, dropping the nulled ones.
		    	for (int k=0; k<tokens.length;k++) 
		    	{
		    		if(tokens[k]!= null){
		    			nw[j] = tokens[k];
		    			j++;
		    		}
		    	}
		    	tokens =nw;
		   }	    		    		    

		    FeatureVector[] fvs = new FeatureVector [tokens.length];

		    if (isTargetProcessing())
			{
				// The LabelSequence indexes labels through the target alphabet shared by every
				// instance that passes through this pipe.
				LabelAlphabet dict = (LabelAlphabet) getTargetAlphabet();
				target = new LabelSequence (dict, tokens.length);
			}

			for (int l = 0; l < tokens.length; l++) 
			{
				int nFeatures;

				if (isTargetProcessing()) 
				{
					// A row with no entries cannot carry a label, so the whole instance is
					// rejected.
					if (tokens[l].length < 1)
						throw new IllegalStateException ("Missing label at line "+l+" instance "+carrier.getName());

					// The label is the last entry, so only the entries before it become feature
					// tokens.
					nFeatures = tokens[l].length - 1;
					target.add (tokens[l][nFeatures]);
				} 
				else 
				{
					nFeatures = tokens[l].length;
				}

				int[] featureIndices = new int[nFeatures];
				for (int f = 0; f < nFeatures; f++) 
				{
					featureIndices[f] = features.lookupIndex(tokens[l][f]);
				}

				// One FeatureVector per frame, built from token indices only.
				fvs[l] = new FeatureVector (features, featureIndices);
			}

			// Replaces the raw String[][] in the same carrier with the sequence, and sets the
			// labels as its target.
			carrier.setData (new FeatureVectorSequence (fvs));
			if ( isTargetProcessing() )
				carrier.setTarget (target);

			return carrier;
			
		}
	}
	
	private ArrayList<String> feature_blacklist;	// features that will be dismissed
	/**
	 * Keys are the training episode numbers; values are their row counts, recounted in calculate
	 * and used to size each episode's token array.
	 */
	private HashMap <Integer, Integer> train_episodes;	// training episodes for the classifier
	/**
	 * Same layout as train_episodes, for the episodes that are classified after training.
	 */
	private HashMap <Integer, Integer> test_episodes;	// test episodes for the classifier
	private HashMap <String,String> replaceLabels;		// labels that will be replaced
	
	/**
	 * Input is an optional numeric EPISODE_NR, a required class and optional feature columns;
	 * output is the predicted label under classified and the true label under class.
	 */
	public static final Vector<Signature> inputSemantics = new Vector<Signature>();
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	static
	{
		inputSemantics.add(new Signature("EPISODE_NR", Signature.Necessity.OPTIONAL, "NUM", "", true, new String[]{"ANY"}));
		inputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("feature", Signature.Necessity.OPTIONAL, "ANY", "", true, new String[]{"ANY"}));
		outputSemantics.add(new Signature("classified", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
		outputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
	}

	
	public HMMmultiple()
	{
		super(inputSemantics, outputSemantics);
		name = "HMMmultiple";
		feature_blacklist = new ArrayList<String>();
		train_episodes = new HashMap <Integer, Integer>();
		test_episodes = new HashMap <Integer, Integer>();
		replaceLabels = new HashMap <String, String>();
	}

	/**
	 * Calculates the HMM Model.
	 */
	public void calculate() 
	{
		//###################
		// PARAMETERS
		//###################
		// non-existing features
		feature_blacklist.clear();
		// Feature columns whose names appear here yield no tokens and are subtracted from
		// numFeatures.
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

		//replace Labels
		replaceLabels.put("release_up","release");
		
		//training episodes
		train_episodes.clear();
		// Episodes 0 to 4 are training data and episode 5 is test data; the values are row counts,
		// reset to 0 and recounted below.
		train_episodes.put(0,0);
		train_episodes.put(1,0);
		train_episodes.put(2,0);
		train_episodes.put(3,0);
		train_episodes.put(4,0);
		
		//test episodes
		test_episodes.clear();
		test_episodes.put(5,0);
		
		// Target processing makes the pipe read each row's last entry as its label.
		Pipe p = new StringArray2FeatureVectorSequence();
		p.setTargetProcessing(true);
		
		// Both lists use the same pipe, so test tokens and labels map into the alphabets the HMM
		// is trained with.
		InstanceList trainingData = new InstanceList(p);
		InstanceList testData = new InstanceList(p);
		
		int numTrainInstances = 0;
		int numTestInstances = 0;
		// resets the number of primitives in the training episodes
		for (int episode : train_episodes.keySet()) 
		{
			train_episodes.put(episode,0);
		}
		
		// resets the number of primitives in the test episodes
		for (int episode : test_episodes.keySet()) 
		{
			test_episodes.put(episode,0);
		}
		
		// count the primitives per episode if episodes are given
		if(isMapped("EPISODE_NR")){
			// Counts rows per listed episode; rows with a null episode number are skipped, and
			// episodes in neither map are ignored.
			for (int group = 0; group < getNumGroups("EPISODE_NR"); group++) 
			{
				for (int row = 0; row < getNumRows("EPISODE_NR", group); row++) 
				{
					if(getValue("EPISODE_NR", group, row) == null)
						continue;
					int ep = Integer.valueOf(getValue("EPISODE_NR", group, row).toString());

					if(train_episodes.containsKey(ep)){
						train_episodes.put(ep, train_episodes.get(ep)+1);
					}
					
					if(test_episodes.containsKey(ep)){
						test_episodes.put(ep, test_episodes.get(ep)+1);
					}				
				}			
			}
			for (int t : train_episodes.values()) {
				numTrainInstances+=t;
			}
			for (int t : test_episodes.values()) {
				numTestInstances+=t;
			}
		}
		else{
			// Without episode numbers every row counts as episode 0 for both training and testing,
			// so both maps hold the full row count under key 0.
			for (int group = 0; group < getNumPrimaryGroups(); group++){
				numTrainInstances += getNumRows("feature", group);
				numTestInstances = numTrainInstances;
			}
			train_episodes.put(0,numTrainInstances);
			test_episodes.put(0,numTestInstances);
		}

		int numFeatures;		
		// inputMapping holds two ints per feature column, a source index and a column index, so
		// each pair names one column; numFeatures is the first row's value count minus blacklisted
		// columns, and the arrays below reserve one more slot for the label.
		if(getValue("feature", 0, 0) instanceof Object[]){
			numFeatures = ((Object[])getValue("feature", 0, 0)).length;
			int columns[] = inputMapping.get("feature");
			for (int i = 1; i < columns.length; i += 2)
				if (feature_blacklist.contains(inputData[columns[i-1]].getColumnName(columns[i])))
					numFeatures--;
		}
		else{
			numFeatures = 1;
		}
		
		// Sized from episode 0's row count; each row is later cut to its real token count plus the
		// label.
		String[][] currentInstance =  new String [train_episodes.get(0)][numFeatures+1] ;
		int lastEpisode = 0;
		int outputIndex = 0;
		
		for (int group = 0; group < getNumGroups("feature"); group++) 
		{
			for (int row = 0; row < getNumRows("feature", group); row++) 
			{
				
				int currentEpisode;
				// Rows of training episodes keep their episode number, rows count as episode 0
				// when EPISODE_NR is unmapped, and rows with a null or non-training episode are
				// skipped.
				if(isMapped("EPISODE_NR") && getValue("EPISODE_NR", group, row) != null && train_episodes.containsKey(Integer.valueOf(getValue("EPISODE_NR",group,row).toString()))){
					currentEpisode = Integer.valueOf(getValue("EPISODE_NR",group,row).toString());
				} else if(!isMapped("EPISODE_NR")){
					currentEpisode = 0;		// without episode numbers every row is of episode 0
				} else{
					continue;
				}
					
								
				// A change of episode closes the current one: the filled prefix of currentInstance
				// becomes one Instance and a new array is sized from the next episode's count, so
				// an episode whose rows reappear later forms a second Instance.
				if(currentEpisode != lastEpisode){					
					Instance tempInstance = new Instance(Arrays.copyOf(currentInstance, outputIndex), null, "inst0", null, p);						
					trainingData.add(tempInstance);
					
					currentInstance =  new String [train_episodes.get(currentEpisode)][numFeatures+1] ;
					outputIndex = 0;
				}

				lastEpisode = currentEpisode;
 									
				int featureIdx = 0;
				if( getValue("feature", group, row) instanceof Object[]){
					int i = 0;
					int columns[] = inputMapping.get("feature");
				    for (Object col : (Object[])getValue("feature", group, row))
				    {
				    	// The i-th value's column name comes from positions 2i and 2i+1 of
				    	// columns; a value 3 in a column named a becomes the token a_3, while null
				    	// values and blacklisted columns give no token.
				    	int srcIndex = columns[2*i];
				    	int colIdx = columns[ 2*i+1 ];
				    	String colName = inputData[srcIndex].getColumnName(colIdx);
				    	if (col != null && !feature_blacklist.contains(colName) ){   				    			
				    		currentInstance[outputIndex][featureIdx++] = colName+"_"+col.toString();
				    	}
				    	i += 1;
				    }
				}
				else if( getValue("feature", group, row) instanceof Object){
					currentInstance[outputIndex][featureIdx++] = getValue("feature", group, row).toString();
				}
		    	// a row with skipped values ends with its label
		    	currentInstance[outputIndex] = Arrays.copyOf(currentInstance[outputIndex], featureIdx+1);
		    	// Labels found in replaceLabels are stored as their replacement, so the HMM only
		    	// learns and reports the replacement.
		    	if(replaceLabels.containsKey(getValue("class",group,row).toString())){
		    		currentInstance[outputIndex++][featureIdx] = replaceLabels.get(getValue("class", group, row).toString());
		    	}
		    	else{
		    		currentInstance[outputIndex++][featureIdx] = getValue("class", group, row).toString();
		    	}			
			}			
		}
		// Flushes the last training episode, which no episode change closes.
		Instance tempInstance = new Instance(Arrays.copyOf(currentInstance, outputIndex), null, "inst0", null, p);						
		trainingData.add(tempInstance);		
		
		// Test episodes start from the smallest key, so if the first test row belongs to it, no
		// empty instance is flushed first.
		Vector<Integer> v = new Vector<Integer>(test_episodes.keySet());
		Collections.sort(v);
		currentInstance =  new String [test_episodes.get(v.get(0))][numFeatures+1] ;
		lastEpisode = v.get(0);
		// testContexts stays parallel to testData: each flush adds the context of the closed
		// episode's last row, so index i of both lists refers to the same episode.
		Vector<ContextData> testContexts = new Vector<ContextData>(); // the context of every test instance
		ContextData lastContext = null;
		outputIndex = 0;
		for (int group = 0; group < getNumPrimaryGroups(); group++) {
			for (int row = 0; row < getNumRows("feature", group); row++) 
			{
				// Skips rows with a null or non-test episode; without EPISODE_NR every row is kept
				// as episode 0.
				if (isMapped("EPISODE_NR") && (getValue("EPISODE_NR",group,row) == null || !test_episodes.containsKey(Integer.valueOf(getValue("EPISODE_NR",group,row).toString()))))
				{
					continue;
				}
				
				// get current episode
				int currentEpisode = isMapped("EPISODE_NR") ? Integer.valueOf(getValue("EPISODE_NR",group,row).toString()) : 0;
				if(currentEpisode != lastEpisode){
					
					tempInstance = new Instance(Arrays.copyOf(currentInstance, outputIndex), null, "inst0", null, p);
					
					testData.add(tempInstance);
					testContexts.add(lastContext);
					
					currentInstance =  new String [test_episodes.get(currentEpisode)][numFeatures+1] ;
					outputIndex = 0;
				}			
				lastEpisode = currentEpisode;
				lastContext = getContext(group, row);
 
				int featureIdx = 0;
				if( getValue("feature", group, row) instanceof Object[]){
					int i = 0;
					int columns[] = inputMapping.get("feature");
				    for (Object col : (Object[])getValue("feature", group, row))
				    {
				    	int srcIndex = columns[2*i];
				    	int colIdx = columns[ 2*i+1 ];
				    	String colName = inputData[srcIndex].getColumnName(colIdx);
				    	// Unlike the training loop, a null column name also drops the value.
				    	if (col == null || colName == null || feature_blacklist.contains(colName) ) {
				    		
				    	}
				    	else{   				    			
				    		currentInstance[outputIndex][featureIdx++] = colName+"_"+col.toString();
				    	}
				    	i += 1;
				    }
				}
				else if( getValue("feature", group, row) instanceof Object){
					currentInstance[outputIndex][featureIdx++] = getValue("feature", group, row).toString();
				}
		    	// a row with skipped values ends with its label
		    	currentInstance[outputIndex] = Arrays.copyOf(currentInstance[outputIndex], featureIdx+1);
		    	if(replaceLabels.containsKey(getValue("class",group,row).toString())){
		    		currentInstance[outputIndex++][featureIdx] = replaceLabels.get(getValue("class", group, row).toString());
		    	}
		    	else{
		    		currentInstance[outputIndex++][featureIdx] = getValue("class", group, row).toString();
		    	}			
			}
		}
		// Flushes the final test episode together with its context.
		tempInstance = new Instance(Arrays.copyOf(currentInstance, outputIndex), null, "inst0", null, p);

		testData.add(tempInstance);
		testContexts.add(lastContext);
		
		try{	        	
			// The HMM is built on the pipe shared with both instance lists, whose alphabets hold
			// every token and label seen in training and test data.
			HMM HMM1 = new HMM(trainingData.getPipe(), null) ;
			
			int orders[] = { 0, 1 };
			for(int i = 0; i<HMM1.numStates() ; i++){
				HMM1.getState(i).setInitialCost(Double.POSITIVE_INFINITY);
			}
						
			// Trains on the training list only; the three null arguments pass no further lists.
			HMM1.train(trainingData, null, null, null);
			
			// Serializes the trained model to a fixed relative path in the classifiers directory;
			// if it cannot be written, the exception skips all output below.
			ObjectOutputStream s = new ObjectOutputStream(new FileOutputStream("classifiers/HMM1250.model"));
			s.writeObject(HMM1); s.close();
			
			HMM1.print();
						
			// Output rows are written only after training and saving have succeeded.
			initOutputData();

			for(int i = 0; i<testData.size();i++){

				// The data is the FeatureVectorSequence and the target the LabelSequence built by
				// the pipe.
				Sequence input = (Sequence) testData.getInstance(i).getData();
				LabelSequence labels = (LabelSequence) testData.getInstance(i).getTarget();
				
				Sequence[] outputs = new Sequence[2];
				// transduce yields one predicted label per input frame, so index j lines up
				// predictions with true labels.
				outputs[0] = HMM1.transduce(input);
		
				
				for(int j=0; j<outputs[0].size();j++){
					// One output row per frame pairs prediction and true class and carries the
					// episode's context.
					int row = outputData.addRow(-1);
					outputData.setContext(testContexts.get(i));
					outputData.setElement(row, "classified", outputs[0].get(j));
					outputData.setElement(row, "class", labels.get(j));
				}
			}
		}catch(Exception e){
			// Failures in training, saving or classification are only printed; calculate still
			// returns normally.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
}
