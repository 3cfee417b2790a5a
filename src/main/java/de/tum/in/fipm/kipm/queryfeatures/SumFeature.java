/*
 * Adds columns A and B row by row and emits each sum as column OUT, keeping the context of the
 * matching input row.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.Vector;

public class SumFeature extends QueryFeature {
	
	public static final Vector<Signature> semantic = new Vector<Signature>();
	static {
		semantic.add(new Signature("A", Signature.Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		semantic.add(new Signature("B", Signature.Necessity.MUST, "ANY", "", new String[] { "ANY" }));
	}
	
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	static {
		outputSemantics.add(new Signature("OUT", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
	}
	
	public SumFeature() {
		super(semantic, outputSemantics);
		name = "SumFeature";
	}
	
	public void calculate() {
		this.initOutputData();
		
		// Group and row counts come from A alone, so B is read at the same group and row and needs
		// at least as many rows in each group.
		for (int group = 0; group < getNumGroups("A"); group++) {			
			for (int line = 0; line < getNumRows("A", group); line++) {			
				double a = Double.valueOf(getValue("A", group, line).toString());
				// Both values are parsed from their text, so A 2 and B 0.5 give OUT 2.5, and a
				// non-numeric value throws NumberFormatException.
				double b = Double.valueOf(getValue("B", group, line).toString());
				
				int row = outputData.addRow(-1);
				outputData.setElement(row, 0, a + b);
				
				/* set context of result */
				outputData.setContext(getContext(group, line));
				
			}
		}
	}
}
