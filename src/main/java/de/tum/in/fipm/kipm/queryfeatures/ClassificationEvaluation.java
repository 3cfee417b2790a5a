/*
 * Scores classifier output per group by counting the lines where CLASS and CLASSIFIED differ and
 * by measuring how far apart the two label sequences are once repeated labels are merged.
 * calculate maps labels to single characters, builds one string per column, and hands both to LD,
 * a Levenshtein distance with Minimum as its helper. One output row is written per group.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.HashMap;
import java.util.Vector;

public class ClassificationEvaluation extends QueryFeature {

    //Input should be the output of a classifier
    public final static Vector<Signature> semantic = new Vector<Signature>();

    //Output
    protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
    
    static {
        //INPUT
    	//ANY-classifiersOutput
    	semantic.add(new Signature("CLASS", Signature.Necessity.MUST, "TXT", 
    			"", new String[]{"ANY"}));
    	semantic.add(new Signature("CLASSIFIED", Signature.Necessity.MUST, "TXT", 
    			"", new String[]{"ANY"}));

        //OUTPUT
        //NUM-#Incorrect(lines)
    	outputSemantics.add(new Signature("INCORRECT_LINES", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
        //NUM-edit distance between the label sequences
    	outputSemantics.add(new Signature("LABEL_SEQ_DIST", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
    }

    public ClassificationEvaluation() {
        super(semantic, outputSemantics);
        name = "ClassificationEvaluation";
    }

    public void calculate() {
    	this.initOutputData();
    	int numIncorrectClassified;
    	String groundTruth;
    	String classification;
    	String classString;
    	String classifiedString;
    	String lastGroundTruth;
    	String lastClassification;
    	char c;
    	HashMap<String, String> labelToChar;
        
    	// Letters, mapping and strings restart for every group, so letters are only comparable
    	// within one group.
    	for (int group = 0; group < this.getNumGroups("CLASS"); group++){
        	numIncorrectClassified = 0;
        	c = 'a';
        	labelToChar = new HashMap<String, String>();
        	classifiedString = "";
        	classString = "";
        	lastGroundTruth = "";
        	lastClassification = "";
        	for (int line = 0; line < this.getNumRows("CLASS", group); line++){
        		groundTruth = this.getValue("CLASS", group, line).toString();
        		classification = this.getValue("CLASSIFIED", group, line).toString(); 
        		
        		if (!groundTruth.equals(classification))
        			numIncorrectClassified++;
	    		// Labels get letters in first-seen order across both columns, so equal labels in
	    		// the two columns share a letter.
	    		if (!labelToChar.containsKey(groundTruth)){
	    			labelToChar.put(groundTruth, c+"");
	    			c++;
	    		}
	    		if (!labelToChar.containsKey(classification)){
	    			labelToChar.put(classification, c+"");
	    			c++;
	    		}
	    			
        		// Only a change of label appends a letter, so a run of equal labels counts once.
        		// Example: truth A A B B and output A B B B give 1 incorrect line, but both
        		// strings are "ab" and the distance is 0.
        		if (!groundTruth.equals(lastGroundTruth))
            		classString = classString+labelToChar.get(groundTruth);
        		if (!classification.equals(lastClassification))
        			classifiedString = classifiedString+labelToChar.get(classification);
        		
        		lastGroundTruth = groundTruth;
        		lastClassification = classification;
        	}
        	int row = this.outputData.addRow(-1);
        	this.outputData.setElement(row, "INCORRECT_LINES", numIncorrectClassified);
        	this.outputData.setElement(row, "LABEL_SEQ_DIST", LD(classString, classifiedString));
            
            // Context holds information about which line in the source data is used
            this.outputData.setContext(this.getContext(group, 0));
        }
    }
    
    /**
     * Returns the smallest of the three values.
     */
    private int Minimum (int a, int b, int c) {
        int mi;
     
        mi = a;
        if (b < mi) {
          mi = b;
        }
        if (c < mi) {
          mi = c;
        }
        return mi;
    }
	   /*****************************
	    * Compute Levenshtein distance
	    *****************************/
    public int LD (String s, String t) {
        int d[][]; // matrix
        int n; // length of s
        int m; // length of t
        int i; // iterates through s
        int j; // iterates through t
        char s_i; // ith character of s
        char t_j; // jth character of t
        int cost; // cost
     
        n = s.length ();
        m = t.length ();
        // An empty string needs as many edits as the other has characters.
        if (n == 0) {
          return m;
        }
        if (m == 0) {
          return n;
        }
        // d[i][j] is the edit distance between the first i characters of s and the first j of t;
        // row and column 0 hold i and j, the cost of deleting or inserting everything.
        d = new int[n+1][m+1];
     
        for (i = 0; i <= n; i++) {
          d[i][0] = i;
        }
     
        for (j = 0; j <= m; j++) {
          d[0][j] = j;
        }
     
        for (i = 1; i <= n; i++) {
     
          s_i = s.charAt (i - 1);
     
          for (j = 1; j <= m; j++) {
     
            t_j = t.charAt (j - 1);
     
            if (s_i == t_j) {
              cost = 0;
            }
            else {
              cost = 1;
            }
     
            // Cheapest of deletion, insertion, or substitution, which is free on a match. Example:
            // LD("ab", "b") fills d[2][1] = 1.
            d[i][j] = Minimum (d[i-1][j]+1, d[i][j-1]+1, d[i-1][j-1] + cost);
     
          }
     
        }
     
        return d[n][m];
     
      }
        
}
