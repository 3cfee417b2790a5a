/*
 * Merges pickup and putdown records into a single event list sorted by time. Each pickup row and
 * each putdown row becomes one output row carrying its ID, an action tag, its time and the left
 * and right arm values, along with the source row's context. After both passes the rows are
 * ordered by the time column.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.Vector;

public class EventList extends QueryFeature {

    public static final Vector<Signature> semantic = new Vector<Signature>();

    protected static final Vector<Signature> outputSemantics = new Vector<Signature>();

    static {
        semantic.add(new Signature("PickupTime", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
        semantic.add(new Signature("PickupID", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
        semantic.add(new Signature("LeftArm", Signature.Necessity.OPTIONAL, "NUM", "", new String[]{"ANY"}));
        semantic.add(new Signature("RightArm", Signature.Necessity.OPTIONAL, "NUM", "", new String[]{"ANY"}));

        semantic.add(new Signature("PutdownTime", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
        semantic.add(new Signature("PutdownID", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
        
        outputSemantics.add(new Signature("ID", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
        outputSemantics.add(new Signature("Action", Signature.Necessity.MUST, "TXT", "", new String[]{"STR"}));
        outputSemantics.add(new Signature("Time", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
        outputSemantics.add(new Signature("LeftArm", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));
        outputSemantics.add(new Signature("RightArm", Signature.Necessity.MUST, "NUM", "", new String[]{"ANY"}));

    }

    public EventList() {
        super(semantic, outputSemantics);
        name = "EventList";
    }

    public void calculate() {
        this.initOutputData();
        
        // Pickup groups and rows are counted on PickupTime; PickupID and the optional arm columns
        // are read at the same group and line.
        for (int group = 0; group < this.getNumGroups("PickupTime"); group++) {
            for (int line = 0; line < this.getNumRows("PickupTime", group); line++) {
            	int row = outputData.addRow(-1);
            	// Columns are set by position 0 to 4, following the order ID, Action, Time,
            	// LeftArm, RightArm declared in outputSemantics.
            	this.outputData.setElement(row, 0, this.getValue("PickupID", group, line));
            	// The fixed tag tells pickups from putdowns once both are mixed.
            	this.outputData.setElement(row, 1, "PICKUP");
            	this.outputData.setElement(row, 2, this.getValue("PickupTime", group, line));
            	this.outputData.setElement(row, 3, this.getValue("LeftArm", group, line));
            	this.outputData.setElement(row, 4, this.getValue("RightArm", group, line));

            	this.outputData.setContext(this.getContext(group, line));
            }
        }
        // Putdowns are counted on PutdownTime but read LeftArm and RightArm at the same group and
        // line index as the pickup loop does.
        for (int group = 0; group < this.getNumGroups("PutdownTime"); group++) {
            for (int line = 0; line < this.getNumRows("PutdownTime", group); line++) {
            	int row = outputData.addRow(-1);
            	this.outputData.setElement(row, 0, this.getValue("PutdownID", group, line));
            	this.outputData.setElement(row, 1, "PUTDOWN");
            	this.outputData.setElement(row, 2, this.getValue("PutdownTime", group, line));
            	this.outputData.setElement(row, 3, this.getValue("LeftArm", group, line));
            	this.outputData.setElement(row, 4, this.getValue("RightArm", group, line));

            	this.outputData.setContext(this.getContext(group, line));
            }
        	
        }
        // Sorting on column 2, Time, interleaves pickups and putdowns; it must run after both
        // loops so every row is included.
        this.outputData.orderBy(2, false, true);
    }
}
