/*
 * Adds one constant offset to every value of IN and emits each result as column OUT, one row per
 * input row, with that row's context.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.Vector;

public class ShiftFeature extends QueryFeature {
	
	public static final Vector<Signature> semantic = new Vector<Signature>();
	static {
		semantic.add(new Signature("IN", Signature.Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		semantic.add(new Signature("SHIFT", Signature.Necessity.MUST, "ANY", "", new String[] { "ANY" }));
	}
	
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	static {
		outputSemantics.add(new Signature("OUT", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
	}
	
	public ShiftFeature() {
		super(semantic, outputSemantics);
		name = "ShiftFeature";
	}
	
	public void calculate() {
		this.initOutputData();
		// The offset is read once, from the first row of SHIFT's first group, and later SHIFT
		// values are ignored. It is parsed from text, so a non-numeric value throws
		// NumberFormatException.
		double shift = Double.valueOf(getValue("SHIFT", 0, 0).toString());
		
		for (int group = 0; group < getNumGroups("IN"); group++) {			
			for (int line = 0; line < getNumRows("IN", group); line++) {			
				// For example, IN 2.5 with SHIFT -1 gives OUT 1.5.
				double in = Double.valueOf(getValue("IN", group, line).toString());
				
				int row = outputData.addRow(-1);
				outputData.setElement(row, 0, in + shift);
				outputData.setContext(getContext(group, line));			
			}
		}
	}
}
