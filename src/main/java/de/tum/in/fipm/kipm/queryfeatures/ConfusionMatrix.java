/*
 * Builds a confusion matrix from the class and classified columns of group 0 only. All labels seen
 * in either column are collected, sorted and given indexes; count[i][j] then counts rows whose
 * true label is classes[i] and whose predicted label is classes[j]. One output row per label holds
 * its counts as a comma-separated, space-padded string.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class ConfusionMatrix extends QueryFeature {

    public final static Vector<Signature> semantic = new Vector<Signature>();

    // Output
    protected static final Vector<Signature> outputSemantics = new Vector<Signature>();

    private static final String listSep = ", ";

    private static final int strWith = 5;

    public static final String classAInp = "class";

    public static final String classBInp = "classified";

    public static final String classNameOut = "class";

    public static final String classifiedOut = "occurances";

    static {

	semantic.add(new Signature(classAInp, Signature.Necessity.MUST, "TXT",
		"", new String[] { "ANY" }));
	semantic.add(new Signature(classBInp, Signature.Necessity.MUST, "TXT",
		"", new String[] { "ANY" }));

	outputSemantics.add(new Signature(classNameOut, Signature.Necessity.MUST,
		"TXT", "", new String[] { "ANY" }));
	outputSemantics.add(new Signature(classifiedOut,
		Signature.Necessity.MUST, "TXT", "", new String[] { "ANY" }));
    }

    public ConfusionMatrix() {
	super(semantic, outputSemantics);
	this.name = "ConfusionMatrix";
    }

    public void calculate() {
	this.initOutputData();
	// Used first as a seen-set with value -1 to collect distinct labels in first-seen order, then
	// cleared and refilled with each label's sorted index.
	HashMap<String, Integer> classesTMP = new HashMap<String, Integer>();
	ArrayList<String> clsTMP = new ArrayList<String>();
	for (int i = 0; i < this.getNumRows(classAInp, 0); i++) {
	    if (!classesTMP.containsKey(this.getValue(classAInp, 0, i)
		    .toString())) {
		classesTMP.put(this.getValue(classAInp, 0, i).toString(), -1);
		clsTMP.add(this.getValue(classAInp, 0, i).toString());
	    }
	    if (!classesTMP.containsKey(this.getValue(classBInp, 0, i)
		    .toString())) {
		classesTMP.put(this.getValue(classBInp, 0, i).toString(), -1);
		clsTMP.add(this.getValue(classBInp, 0, i).toString());
	    }
	}
	String[] classes = clsTMP.toArray(new String[clsTMP.size()]);
	// sort
	Arrays.sort(classes);

	classesTMP.clear();
	for (int i = 0; i < classes.length; i++)
	    classesTMP.put(classes[i], i);

	// init counter;
	int[][] count = new int[classes.length][classes.length];
	// Rows index the true label, columns the predicted one.
	for (int i = 0; i < this.getNumRows(classAInp, 0); i++) {
	    count[classesTMP.get(this.getValue(classAInp, 0, i).toString())][classesTMP
		    .get(this.getValue(classBInp, 0, i).toString())]++;
	}
	int row = 0;
	// Example: classes A and B with row A counts 3 and 1 give "    3,     1".
	for (int i = 0; i < classes.length; i++) {
	    row = this.outputData.addRow(-1);
	    this.outputData.setElement(row, classNameOut, classes[i]);
	    String rs = "";
	    for (int j = 0; j < classes.length - 1; j++) {
		rs += this.toN(count[i][j], strWith) + listSep;
	    }
	    // The last count is appended without a separator; the check keeps an empty label set from
	    // indexing -1.
	    if (classes.length > 0)
		rs += this.toN(count[i][classes.length - 1], strWith);
	    this.outputData.setElement(row, classifiedOut, rs);
	}
    }

    /**
     * Left-pads the number with spaces to n characters; longer numbers are kept whole. Example:
     * toN(42, 5) gives "   42".
     */
    private String toN(int s, int n) {
	String r = "" + s;
	while (r.length() < n)
	    r = " " + r;
	return r;
    }

}
