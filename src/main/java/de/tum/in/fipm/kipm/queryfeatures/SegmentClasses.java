/*
 * Assigns each input segment a class number by exact match on all six columns: start and end
 * cluster, start and end object, and start and end action. calculate walks every group and row and
 * joins the six values into a text key. It numbers each key in the order it is first seen, using a
 * map local to the call, so numbering restarts at 0 on every run. Each input row is copied to one
 * output row, with the class as the seventh column and the input row's context attached.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.HashMap;
import java.util.Vector;

public class SegmentClasses extends QueryFeature {
	
	/**
	 * The row loops take their group and row counts from startCluster alone, so the other five
	 * columns are read at the same group and row and need at least as many rows.
	 */
	public static final Vector<Signature> semantic = new Vector<Signature>();
	static {
		semantic.add(new Signature("startCluster", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("endCluster", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("startObject", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("endObject", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("startAction", Signature.Necessity.MUST, "TXT", "", new String[] { "ANY" }));
		semantic.add(new Signature("endAction", Signature.Necessity.MUST, "TXT", "", new String[] { "ANY" }));
	}
	
	/**
	 * These are the input columns in the same order, plus class; calculate writes them by position
	 * 0 to 6, so this order must match those setElement calls.
	 */
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	static {
		outputSemantics.add(new Signature("startCluster", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endCluster", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startObject", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endObject", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startAction", Signature.Necessity.MUST, "TXT", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endAction", Signature.Necessity.MUST, "TXT", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("class", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
	}
	
	public SegmentClasses() {
		super(semantic, outputSemantics);
		name = "SegmentClasses";
	}
	
	public void calculate() {
		this.initOutputData();
		
		// Maps each distinct key to its class; segmClass is the next unused number.
		HashMap<String, Integer> segments = new HashMap<String, Integer>();
		int segmClass = 0;
			
		for (int group = 0; group < getNumGroups("startCluster"); group++) {			
			for (int line = 0; line < getNumRows("startCluster", group); line++) {						

				// Values are joined with underscores, so two rows 1,2,3,4,grasp,put build the same
				// key while 1,2,3,4,grasp,open does not. The four numeric values go through
				// toString, so a null there throws; the actions go through string concatenation,
				// where null becomes the text null.
				String current = 
					getValue("startCluster", group, line).toString()+"_"+
					getValue("endCluster", group, line).toString()+"_"+
					getValue("startObject", group, line).toString()+"_"+
					getValue("endObject", group, line).toString()+"_"+
					getValue("startAction", group, line)+"_"+
					getValue("endAction", group, line);

				int currClass = -1;
				
				// A new key takes the counter's value and advances it, so keys A, B, A get classes
				// 0, 1, 0.
				if (! segments.containsKey(current)) {
					currClass = segmClass;
					segments.put(current, segmClass++);
				} else {
					currClass = segments.get(current);
				}
				
				int row = outputData.addRow(-1);
				outputData.setElement(row, 0, getValue("startCluster", group, line));
				outputData.setElement(row, 1, getValue("endCluster", group, line));
				outputData.setElement(row, 2, getValue("startObject", group, line));
				outputData.setElement(row, 3, getValue("endObject", group, line));
				outputData.setElement(row, 4, getValue("startAction", group, line));
				outputData.setElement(row, 5, getValue("endAction", group, line));
				outputData.setElement(row, 6, currClass);
				outputData.setContext(getContext(group, line));
								
			}				
		}				
	}
}
