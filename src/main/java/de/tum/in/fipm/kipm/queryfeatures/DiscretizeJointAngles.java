/*
 * Rescales every joint column to integers on a 0 to 10 scale while copying the episode,
 * occurrence, instance and time columns unchanged. calculate makes two passes over all primary
 * groups: the first records each joint's minimum and maximum over the whole input, and the second
 * writes one output row per input row with each joint value mapped linearly between those bounds.
 * Row counts come from the EPISODE_NR column.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.HashMap;
import java.util.Vector;

public class DiscretizeJointAngles extends QueryFeature {

	/**
	 * Column names of the joint values; each one is declared as both input and output and is
	 * scaled on its own.
	 */
	public final static String[] jointnames = new String[] { "becx", "becy",
		"becz", "ulwx", "ulwy", "ulwz", "olwx", "olwy", "olwz", "ubwx",
		"ubwy", "ubwz", "obwx", "obwy", "obwz", "uhwx", "uhwy", "uhwz",
		"brkx", "brky", "brkz", "ohwx", "ohwy", "ohwz", "kox", "koy",
		"koz", "sehx", "sehy", "sehz", "oslx", "osly", "oslz", "uslx",
		"usly", "uslz", "fulx", "fuly", "fulz", "fblx", "fbly", "fblz",
		"osrx", "osry", "osrz", "usrx", "usry", "usrz", "furx", "fury",
		"furz", "fbrx", "fbry", "fbrz", "sblx", "sbly", "sblz", "oalx",
		"oaly", "oalz", "ualx", "ualy", "ualz", "halx", "haly", "halz",
		"filx", "fily", "filz", "sbrx", "sbry", "sbrz", "oarx", "oary",
		"oarz", "uarx", "uary", "uarz", "harx", "hary", "harz", "firx",
		"firy", "firz" };

	public HashMap<String, Float> jointPositions = new HashMap<String, Float>();

	// Synopsis of parameters

	public final static Vector<Signature> semantic = new Vector<Signature>();

	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();

	static {
		semantic.add(new Signature("EPISODE_NR", Signature.Necessity.MUST,
			"NUM", "owl:Thing", new String[] { "ANY" }));
		semantic.add(new Signature("OCCURRENCE_NR", Signature.Necessity.MUST,
			"NUM", "owl:Thing", new String[] { "ANY" }));
		semantic.add(new Signature("INSTANCE_NR", Signature.Necessity.MUST,
			"NUM", "owl:Thing", new String[] { "ANY" }));

		semantic.add(new Signature("time", Signature.Necessity.MUST, "NUM",
			"owl:Thing", new String[] { "ANY" }));

		// Add all the joints as parameters
		for (String joint : jointnames)
			semantic.add(new Signature(joint, Signature.Necessity.MUST, "NUM",
				"owl:Thing", new String[] { "ANY" }));

		outputSemantics.add(new Signature("EPISODE_NR",
			Signature.Necessity.MUST, "NUM", "owl:Thing",
			new String[] { "ANY" }));
		outputSemantics.add(new Signature("OCCURRENCE_NR",
			Signature.Necessity.MUST, "NUM", "owl:Thing",
			new String[] { "ANY" }));
		outputSemantics
			.add(new Signature("INSTANCE_NR", Signature.Necessity.MUST,
				"NUM", "owl:Thing", new String[] { "ANY" }));
		outputSemantics.add(new Signature("time", Signature.Necessity.MUST,
			"NUM", "owl:Thing", new String[] { "ANY" }));

		// Add all the joints as parameters
		for (String joint : jointnames)
			outputSemantics.add(new Signature(joint,
				Signature.Necessity.MUST, "NUM", "owl:Thing",
				new String[] { "ANY" }));
	}

	public DiscretizeJointAngles() {
		super(semantic, outputSemantics);
		name = "DiscretizeJointAngles";
	}

	@Override
	public void calculate() {
		this.initOutputData();
		// Bounds are kept per joint over all groups together, not per group.
		HashMap<String, Float> minima = new HashMap<String, Float>();
		HashMap<String, Float> maxima = new HashMap<String, Float>();
		// A bound only changes once a value lies below 1000 or above -1000 respectively.
		for (String joint : jointnames) {
			minima.put(joint, 1000.0f); // Some high value, so the first value
						    // in the image is the temporary minimum
			maxima.put(joint, -1000.0f); // low value, see above
		}
		// First scan all the image to find minimums and maximums
		for (int group = 0; group < this.getNumPrimaryGroups(); group++) {
			for (int row = 0; row < this.getNumRows("EPISODE_NR",
				group); row++) {
				for (String joint : jointnames) {
					// Values are parsed from their string form, so each joint cell must hold a
					// number Float.valueOf accepts.
					float val = Float.valueOf(this
						.getValue(joint, group, row).toString());
					if (val < minima.get(joint))
						minima.put(joint, val);
					if (val > maxima.get(joint))
						maxima.put(joint, val);
				}

			}
		}

		// Second.go through the image again and discretise the joints
		for (int group = 0; group < this.getNumPrimaryGroups(); group++) {
			for (int row = 0; row < this.getNumRows("EPISODE_NR",
				group); row++) {
				// Each input row yields exactly one output row, in group and row order.
				int newRow = this.outputData.addRow(-1);
				// Output the fixed columns
				this.outputData.setElement(newRow, "EPISODE_NR",
					this.getValue("EPISODE_NR", group, row));
				this.outputData.setElement(newRow, "OCCURRENCE_NR",
					this.getValue("OCCURRENCE_NR", group, row));
				this.outputData.setElement(newRow, "INSTANCE_NR",
					this.getValue("INSTANCE_NR", group, row));
				this.outputData.setElement(newRow, "time",
					this.getValue("time", group, row));

				// Output the discretised joints
				for (String joint : jointnames) {
					float cont = Float.valueOf(this.getValue(joint, group,
						row).toString());
					// Example: minimum -20, maximum 30 and value 5 give 10 * 25 / 50 = 5; the
					// minimum maps to 0 and only the maximum reaches 10, since the cast truncates
					// toward zero. For a constant joint the division is 0f / 0f, which is NaN, and
					// the int cast turns it into 0.
					int discr = (int) (10.0f * (cont - minima.get(joint)) / (maxima
						.get(joint) - minima.get(joint)));
					this.outputData.setElement(newRow, joint, discr);
				}

				// Context holds information about which line in the source
				// data is used
				this.outputData.setContext(this.getContext(group, row));
			}
		}
	}
}
