/*
 * Turns each group of the IN column into first differences, one output row per input row, carrying
 * that row's context.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.Vector;

public class Gradient extends QueryFeature {
	
	public final static Vector<Signature> semantic;
	protected final static Vector<Signature> outputSemantics;
	
	static {
		semantic = new Vector<Signature>();
		semantic.add(new Signature("IN", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
		
		outputSemantics = new Vector<Signature>();
		outputSemantics.add(new Signature("OUT", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
	}
	
	public Gradient() {
		super(semantic, outputSemantics);
		name = "Gradient";
	}
	
	public void calculate() {
		
		initOutputData();
		
		for (int group=0; group<getNumGroups("IN"); group++) {
			
			int row = outputData.addRow(-1);
			// Example: inputs 3, 5, 4 give 0, 2, -1; the leading 0 keeps the output as long as the
			// group.
			outputData.setElement(row, 0, 0); // set gradient zero for first row
			outputData.setContext(getContext(group, 0));
			
			for (int line=1; line<getNumRows("IN", group); line++) {
				
				row = outputData.addRow(-1);
				// Values pass through toString and Double.valueOf, so a non-numeric entry throws
				// NumberFormatException.
				outputData.setElement(row, 0, Double.valueOf(getValue("IN", group, line).toString()) - Double.valueOf(getValue("IN", group, (line-1)).toString()));
				outputData.setContext(getContext(group, line));
			}
			
		}
		
	}
	
}
