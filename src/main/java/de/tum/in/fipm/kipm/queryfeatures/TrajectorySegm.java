/*
 * Cuts a robot trajectory into segments at object events, clusters segment positions with Weka's
 * EM, and emits one row per kept segment. Event i closes segment i and opens segment i+1, so n
 * events give n+1 segments. The first segment starts at the first trajectory sample with action
 * STARTUP, and the last ends at the final sample with action SHUTDOWN. calculate fills parallel
 * per-segment arrays and three position tables in one pass, trains and saves EM on the event
 * positions, then writes only segments whose start and end plan match. Trajectory columns are read
 * with the object columns' group indices, so their groups must line up.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.util.weka.WEKAQueryResultInterface;

import de.tum.in.fipm.base.util.weka.NamedClusterer;

import java.io.File;
import java.util.Vector;

import weka.clusterers.EM;
import weka.core.Instances;

public class TrajectorySegm extends QueryFeature {

	public static final Vector<Signature> semantic = new Vector<Signature>();
	static {
		semantic.add(new Signature("robX", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("robY", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("robAZ", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("robTime", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("robPlan", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("robEpisode", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("objID", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("objAction", Signature.Necessity.MUST, "TXT", "", new String[] { "ANY" }));
		semantic.add(new Signature("objTime", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		// The two arm columns are optional; where a value is null, that segment's start arm value
		// stays 0.
		semantic.add(new Signature("objLeftArm", Signature.Necessity.OPTIONAL, "NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("objRightArm", Signature.Necessity.OPTIONAL, "NUM", "", new String[] { "ANY" }));
	}
	
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	static {
		outputSemantics.add(new Signature("startCluster", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endCluster", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startX", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startY", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endX", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endY", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startObject", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endObject", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startTime", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endTime", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startLeftArm", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startRightArm", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startAction", Signature.Necessity.MUST, "TXT", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endAction", Signature.Necessity.MUST, "TXT", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("distance", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("plan", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("episode", Signature.Necessity.MUST, "NUM", "", new String[] { "ANY" }));
	}
	
	protected EM em;
	
	public TrajectorySegm() {
		super(semantic, outputSemantics);
		name = "TrajectorySegm";
	}
	
	public void calculate() {
		// startPos and endPos each get one row per segment (n+1 rows), while startEndPos, the EM
		// training set, holds only the n positions at event times.
		QueryResult startPos = new QueryResult();
		QueryResult endPos = new QueryResult();
		QueryResult startEndPos = new QueryResult();
		
		startPos.addColumn("X", "NUM");
		startPos.addColumn("Y", "NUM");
		
		endPos.addColumn("X", "NUM");
		endPos.addColumn("Y", "NUM");
		
		startEndPos.addColumn("X", "NUM");
		startEndPos.addColumn("Y", "NUM");
		
		/* the object events of all groups, one after the other */
		int numEvents = getQueryResult("objID").getRowCount();
		// Index i describes segment i. Its start entries come from event i-1, or from the
		// trajectory start when i is 0; its end entries come from event i, or from the trajectory
		// end when i is n.
		String[] startActions = new String[numEvents + 1];
		String[] endActions = new String[numEvents + 1];
		startActions[0] = "STARTUP";
		endActions[numEvents] = "SHUTDOWN";
		
		long[] startTimes = new long[numEvents + 1];
		long[] endTimes = new long[numEvents + 1];
		startTimes[0] = Long.valueOf(getValue("robTime", 0, 0).toString());
		// The end time is the last robTime of the last object-event group.
		endTimes[numEvents] = Long.valueOf(getValue("robTime", getNumGroups("objID") - 1, getNumRows("robTime", getNumGroups("objID") - 1) - 1).toString());
		
		int[] startObjects = new int[numEvents + 1];
		int[] endObjects = new int[numEvents + 1];
		startObjects[0] = 0;
		endObjects[numEvents] = 0;
		
		int[] startLeftArm = new int[numEvents + 1];
		int[] startRightArm = new int[numEvents + 1];
		startLeftArm[0] = 0;
		startRightArm[0] = 0;
		
		int[] startPlan = new int[numEvents + 1];
		int[] endPlan = new int[numEvents + 1];
		startPlan[0] = 0;
		endPlan[numEvents] = 0;
		
		int[] startEpisode = new int[numEvents + 1];
		int[] endEpisode = new int[numEvents + 1];
		startEpisode[0] = 0;
		endEpisode[numEvents] = 0;
		
		// distances[i] is the path length covered during segment i; the last entry is never
		// written and stays 0.
		double[] distances = new double[numEvents + 1];
		
		// The first sample of group 0 gives segment 0 its start position.
		int row = startPos.addRow(-1);
		startPos.setElement(row, 0, getValue("robX", 0, 0));
		startPos.setElement(row, 1, getValue("robY", 0, 0));
		startPos.setContext(row, getContext(0, 0));
		
		int event = 0;
		for (int group = 0; group < getNumGroups("objID"); group++) {
			// trajIdx is the trajectory cursor for the current group; it restarts at 0 for each
			// group and only moves forward across that group's events.
			int trajIdx = 0;
			for (int line = 0; line < getNumRows("objID", group); line++, event++) {												
				// Each event's action ends the current segment and starts the next one; the object
				// ID is stored the same way.
				startActions[event + 1] = getValue("objAction", group, line).toString();
				endActions[event] = getValue("objAction", group, line).toString();
				
				startObjects[event + 1] = Integer.valueOf(getValue("objID", group, line).toString());
				endObjects[event] = Integer.valueOf(getValue("objID", group, line).toString());
				
				if (getValue("objLeftArm", group, line) != null) {
					startLeftArm[event + 1] = Integer.valueOf(getValue("objLeftArm", group, line).toString());
				}
				if (getValue("objRightArm", group, line) != null) {
					startRightArm[event + 1] = Integer.valueOf(getValue("objRightArm", group, line).toString());
				}										
				
				/* update distance */
				double lastX = Double.valueOf(getValue("robX", group, trajIdx).toString());
				double lastY = Double.valueOf(getValue("robY", group, trajIdx).toString());
				double distance = 0;
				
				// Advances to the first sample whose time is not earlier than the event time,
				// stopping at the group's last sample, and sums the straight-line steps on the
				// way. For example, samples (0,0), (3,4), (3,8) at times 0, 1, 2 with an event at
				// time 2 move the cursor from 0 to 2, giving a distance of 5 + 4 = 9.
				while (trajIdx < getNumRows("robTime", group) - 1 && Long.valueOf(getValue("robTime", group, trajIdx).toString()) < Long.valueOf(getValue("objTime", group, line).toString()) ) {
					trajIdx++;
					
					double x = Double.valueOf(getValue("robX", group, trajIdx).toString());
					double y = Double.valueOf(getValue("robY", group, trajIdx).toString());
					
					distance += Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY));
					
					lastX = x;
					lastY = y;
				}
				
				distances[event] = distance;
				
				// Plan, episode and time come from the sample where the cursor stopped, not from
				// the event's own time.
				startPlan[event + 1] = Integer.valueOf(getValue("robPlan", group, trajIdx).toString());
				endPlan[event] = Integer.valueOf(getValue("robPlan", group, trajIdx).toString());
				
				startEpisode[event + 1] = Integer.valueOf(getValue("robEpisode", group, trajIdx).toString());
				endEpisode[event] = Integer.valueOf(getValue("robEpisode", group, trajIdx).toString());
				
				startTimes[event + 1] = Long.valueOf(getValue("robTime", group, trajIdx).toString());
				endTimes[event] = Long.valueOf(getValue("robTime", group, trajIdx).toString());
												
				/* next start */
				row = startPos.addRow(-1);
				startPos.setElement(row, 0, getValue("robX", group, trajIdx));
				startPos.setElement(row, 1, getValue("robY", group, trajIdx));
				startPos.setContext(row, getContext(group, trajIdx));
				
				/* end */
				row = endPos.addRow(-1);
				endPos.setElement(row, 0, getValue("robX", group, trajIdx));				
				endPos.setElement(row, 1, getValue("robY", group, trajIdx));
				
				/* next start and end position of segment */
				row = startEndPos.addRow(-1);
				startEndPos.setElement(row, 0, getValue("robX", group, trajIdx));
				startEndPos.setElement(row, 1, getValue("robY", group, trajIdx));
			}
		}
		
		/* finish endPos */
		row = endPos.addRow(-1);
		// The last end position is the final sample of the last group, matching the SHUTDOWN end
		// time.
		endPos.setElement(row, 0, getValue("robX", getNumGroups("objID") - 1, getNumRows("robX", getNumGroups("objID") - 1) - 1));
		endPos.setElement(row, 1, getValue("robY", getNumGroups("objID") - 1, getNumRows("robY", getNumGroups("objID") - 1) - 1));
	
		// The tables become Weka Instances without a class attribute; row i of startPosInst and
		// endPosInst is segment i.
		Instances startPosInst = WEKAQueryResultInterface.toInstancesNoClass(startPos);
		Instances endPosInst = WEKAQueryResultInterface.toInstancesNoClass(endPos);
		Instances startEndPosInst = WEKAQueryResultInterface.toInstancesNoClass(startEndPos);
		
		try {
			em = new EM();
			// A value of -1 lets Weka's EM pick the number of clusters itself by cross-validation.
			em.setNumClusters(-1);
			em.buildClusterer(startEndPosInst);
			
			NamedClusterer nc = new NamedClusterer("TrajectoryClusterer", em, startEndPosInst);
			// The path is relative, so the file lands under the process working directory; any
			// exception from saving goes to the catch below.
			nc.save(new File("classifiers/trajectoryClusterer"));
			
			// Output is initialised only after training and saving have succeeded.
			initOutputData();
			
			for (int i = 0; i < startActions.length; i++) {
				/* only take these positions when we have no plan transition */
				if (startPlan[i] == endPlan[i]) {
					row = outputData.addRow(-1);
					
					// Both endpoints are clustered with the model trained on event positions,
					// including the first and final samples, which need not be among the training
					// points.
					outputData.setElement(row, "startCluster", em.clusterInstance(startPosInst.instance(i)));
					outputData.setElement(row, "endCluster", em.clusterInstance(endPosInst.instance(i)));
					
					outputData.setElement(row, "startX", startPos.getElement(i, 0));
					outputData.setElement(row, "startY", startPos.getElement(i, 1));
					
					outputData.setElement(row, "endX", endPos.getElement(i, 0));
					outputData.setElement(row, "endY", endPos.getElement(i, 1));

					outputData.setElement(row, "startObject", startObjects[i]);
					outputData.setElement(row, "endObject", endObjects[i]);
					
					outputData.setElement(row, "startAction", startActions[i]);
					outputData.setElement(row, "endAction", endActions[i]);
					
					outputData.setElement(row, "startLeftArm", startLeftArm[i]);
					outputData.setElement(row, "startRightArm", startRightArm[i]);
					
					outputData.setElement(row, "startTime", startTimes[i]);
					outputData.setElement(row, "endTime", endTimes[i]);
					
					outputData.setElement(row, "distance", distances[i]);
					
					// Plan and episode are reported from the segment's start; the end values only
					// decide the filter above.
					outputData.setElement(row, "plan", startPlan[i]);
					outputData.setElement(row, "episode", startEpisode[i]);
										
					outputData.setContext(startPos.getContext(i));
				}
			}
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();			
		}

	}
}
