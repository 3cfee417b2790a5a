/*
 * Labels each value of IN as above or below one threshold and emits the label text as column OUT,
 * one row per input row, with its context.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.Vector;

public class Thresholding extends QueryFeature {
	
	public static final Vector<Signature> semantic = new Vector<Signature>();
	static {
		semantic.add(new Signature("IN", Signature.Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		semantic.add(new Signature("THRESHOLD", Signature.Necessity.MUST, "ANY", "", new String[] { "ANY" }));
	}
	
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	static {
		outputSemantics.add(new Signature("OUT", Signature.Necessity.MUST, "TXT", "", new String[] { "ANY" }));
	}
	
	public Thresholding() {
		super(semantic, outputSemantics);
		name = "Thresholding";
	}
	
	public void calculate() {
		this.initOutputData();
		// The threshold comes only from the first row of the first THRESHOLD group and is parsed
		// from text.
		double threshold = Double.valueOf(getValue("THRESHOLD", 0, 0).toString());
		
		for (int group = 0; group < getNumGroups("IN"); group++) {			
			for (int line = 0; line < getNumRows("IN", group); line++) {			
				double in = Double.valueOf(getValue("IN", group, line).toString());
				
				int row = outputData.addRow(-1);
				// The comparison is strict, so a value equal to the threshold gets the below
				// label. With threshold 0.5, an input of 0.7 yields ABOVE_0.5, since the double
				// prints with its decimal part.
				outputData.setElement(row, 0, in > threshold ? "ABOVE_"+threshold : "BELOW"+threshold);
				
				/* set context of result */
				outputData.setContext(getContext(group, line));
				
			}
		}
	}
}
