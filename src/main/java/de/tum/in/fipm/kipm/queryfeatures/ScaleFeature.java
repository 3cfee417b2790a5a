/*
 * Multiplies every IN value by one FACTOR value and writes the products to OUT, one output row per
 * input row in group and line order, each keeping the context of its input row.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.Signature.Necessity;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.Vector;

public class ScaleFeature extends QueryFeature {

	
	/*
	 * 
	 * *******************************
	 * *******************************
	 * **** Section: QueryOperator****
	 * *******************************
	 * *******************************
	 */
	
	public static final Vector<Signature> semantic = new Vector<Signature>( );
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>( );
	
	static{
		semantic.add(new Signature("IN",Necessity.MUST,"ANY","",new String[]{"ANY"}));
		semantic.add(new Signature("FACTOR",Necessity.MUST,"ANY","",new String[]{"ANY"}));
		
		outputSemantics.add(new Signature("OUT",Necessity.MUST,"NUM","",new String[]{"ANY"}));
	}
	
	public ScaleFeature(){

		super(semantic,outputSemantics);
		this.name = "ScaleFeature";
	
	}
	
	@Override
	public void calculate() {
		initOutputData();
		// FACTOR is read once from its first row in group 0; e.g. factor 2.5 turns IN 4 into 10.0,
		// and a non-numeric value throws NumberFormatException.
		double factor = Double.valueOf(getValue("FACTOR",0,0).toString());
		for(int group = 0; group<getNumGroups("IN"); group++){
			for(int line = 0; line<getNumRows("IN",group); line++){
				
				double in = Double.valueOf(getValue("IN",group,line).toString());
				int row = outputData.addRow(-1);
				
				// Column 0 is OUT, the only output column.
				outputData.setElement(row,0,in*factor);
				outputData.setContext(getContext(group,line));
			}		
		}
	}
}
