/*
 * Labels each input row as "extending" or "retracting" by whether the squared distance from the
 * origin of the filx/fily/filz triple, and separately of the firx/firy/firz triple, grew since the
 * previous row. The static block declares the required inputs and two text outputs, and the
 * constructor passes both to QueryFeature. calculate walks each group in row order, keeping the
 * previous squared distance for each triple, and appends one output row per input row.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.HashMap;
import java.util.Vector;

public class ExtremeHandPoses extends QueryFeature {
	
	/**
	 * Coordinate column names in x, y, z triples; each becomes a required numeric input, although
	 * calculate reads only the filx..filz and firx..firz triples.
	 */
	public final static String[] jointnames = {"becx", "becy", "becz", "ulwx", "ulwy", "ulwz", "olwx", "olwy", "olwz", "ubwx", "ubwy", "ubwz", 
	"obwx", "obwy", "obwz", "uhwx", "uhwy", "uhwz", "brkx", "brky", "brkz", "ohwx", "ohwy", "ohwz", "kox", "koy", "koz", "sehx", "sehy", "sehz",
	"oslx", "osly", "oslz", "uslx", "usly", "uslz", "fulx", "fuly", "fulz", "fblx", "fbly", "fblz", "osrx", "osry", "osrz", "usrx", "usry", "usrz",
	"furx", "fury", "furz", "fbrx", "fbry", "fbrz", "sblx", "sbly", "sblz", "oalx", "oaly", "oalz", "ualx", "ualy", "ualz", "halx", "haly", "halz",
	"filx", "fily", "filz", "sbrx", "sbry", "sbrz", "oarx", "oary", "oarz", "uarx", "uary", "uarz", "harx", "hary", "harz", "firx", "firy", "firz" };
	
	public HashMap<String, Float> jointPositions = new HashMap<String, Float>();
	
	public final static Vector<Signature> semantic;
	protected final static Vector<Signature> outputSemantics;
	
	static {
		semantic = new Vector<Signature>();
		semantic.add(new Signature("EPISODE_NR", Signature.Necessity.MUST, "NUM", "owl:Thing", new String[] {"ANY"}));
		semantic.add(new Signature("OCCURRENCE_NR", Signature.Necessity.MUST, "NUM", "owl:Thing", new String[] {"ANY"}));
		semantic.add(new Signature("INSTANCE_NR", Signature.Necessity.MUST, "NUM", "owl:Thing", new String[] {"ANY"}));
		semantic.add(new Signature("time", Signature.Necessity.MUST, "NUM", "owl:Thing", new String[] {"ANY"}));
		
		for (String joint : jointnames)
			semantic.add(new Signature(joint, Signature.Necessity.MUST, "NUM", "owl:Thing", new String[] {"ANY"}));
	
		outputSemantics = new Vector<Signature>();
		outputSemantics.add(new Signature("FilMotion", Signature.Necessity.MUST, "TXT", "", new String[] {"ANY"}));
		outputSemantics.add(new Signature("FirMotion", Signature.Necessity.MUST, "TXT", "", new String[] {"ANY"}));
		
	}
	
	public ExtremeHandPoses() {
		super(semantic, outputSemantics);
		name = "ExtremeHandPoses";
	}
	
	public void calculate() {
		
		initOutputData();
		
		// Group and row counts come from "filx" alone, so the fir columns need at least as many
		// rows in every group.
		for (int group=0; group<getNumGroups("filx"); group++) {
			
			double filx = Double.valueOf(getValue("filx", group, 0).toString());
			double fily = Double.valueOf(getValue("fily", group, 0).toString());
			double filz = Double.valueOf(getValue("filz", group, 0).toString());
			// Squared distance skips the square root without changing the sign of the comparison,
			// since distances are non-negative.
			double sqFilDist = filx*filx + fily*fily + filz*filz;
			// Seeding the previous value with the first row makes the first gradient zero, and the
			// first output row gets a plain 0 instead of a label.
			double lastSqFilDist = sqFilDist;
			double sqFilGrad = sqFilDist - lastSqFilDist;
		
			double firx = Double.valueOf(getValue("firx", group, 0).toString());
			double firy = Double.valueOf(getValue("firy", group, 0).toString());
			double firz = Double.valueOf(getValue("firz", group, 0).toString());
			double sqFirDist = firx*firx + firy*firy + firz*firz;
			double lastSqFirDist = sqFirDist;
			double sqFirGrad = sqFirDist - lastSqFirDist;
			
			int newRow = outputData.addRow(-1);
			outputData.setElement(newRow, "FilMotion", 0);
			outputData.setElement(newRow, "FirMotion", 0);
			
			for (int row=1; row<getNumRows("filx", group); row++) {
				
				newRow = outputData.addRow(-1);
				
				filx = Double.valueOf(getValue("filx", group, row).toString());
				fily = Double.valueOf(getValue("fily", group, row).toString());
				filz = Double.valueOf(getValue("filz", group, row).toString());
				sqFilDist = filx*filx + fily*fily + filz*filz;
				// Example: the previous row (1,2,2) gives 9 and this row (2,2,2) gives 12, so the
				// gradient is 3 and the label is "extending"; an unchanged distance gives 0 and
				// counts as "retracting".
				sqFilGrad = sqFilDist - lastSqFilDist;
			
				firx = Double.valueOf(getValue("firx", group, row).toString());
				firy = Double.valueOf(getValue("firy", group, row).toString());
				firz = Double.valueOf(getValue("firz", group, row).toString());
				sqFirDist = firx*firx + firy*firy + firz*firz;
				sqFirGrad = sqFirDist - lastSqFirDist;
				
				// These are updated only after both gradients are computed, so each row is
				// compared with the row directly before it.
				lastSqFilDist = sqFilDist;
				lastSqFirDist = sqFirDist;
				
				outputData.setElement(newRow, "FilMotion", sqFilGrad>0 ? "extending":"retracting");
				outputData.setElement(newRow, "FirMotion", sqFirGrad>0 ? "extending":"retracting");
				outputData.setContext(getContext(group, row));
			}
		}
	}
	
}
