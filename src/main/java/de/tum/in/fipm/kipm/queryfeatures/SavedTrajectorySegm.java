/*
 * Splits a robot run into segments between object events and labels each segment's ends with saved
 * position clusters. Each objID row is one event. For it, calculate finds the first robot row
 * whose robTime is not before objTime and takes that row's position and plan. An event ends one
 * segment and starts the next, with STARTUP opening the first segment and SHUTDOWN closing the
 * last. Start and end positions are clustered with the EM model loaded from
 * classifiers/trajectoryClusterer. One output row per segment gives clusters, objects, actions and
 * plan.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.Signature.Necessity;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.util.weka.WEKAQueryResultInterface;

import de.tum.in.fipm.base.util.weka.NamedClusterer;

import java.io.File;
import java.util.Vector;

import weka.clusterers.EM;
import weka.core.Instances;

public class SavedTrajectorySegm extends QueryFeature {


	/*
	 * 
	 * *******************************
	 * *******************************
	 * **** Section: QueryOperator****
	 * *******************************
	 * *******************************
	 */

	public static final Vector<Signature> semantic = new Vector<Signature>();
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	protected EM em;
	
	static {
		semantic.add(new Signature("robX", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("robY", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("robAZ", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("robTime", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("robPlan", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("objID", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		semantic.add(new Signature("objAction", Necessity.MUST,
				"TXT", "", new String[] { "ANY" }));
		semantic.add(new Signature("objTime", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));

		
		outputSemantics.add(new Signature("startCluster", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endCluster", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startObject", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endObject", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("startAction", Necessity.MUST,
				"TXT", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("endAction", Necessity.MUST,
				"TXT", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("plan", Necessity.MUST,
				"NUM", "", new String[] { "ANY" }));
	}

	public SavedTrajectorySegm() {
		super(semantic, outputSemantics);
		this.name = "SavedTrajectorySegm";
	}


	@Override
	public void calculate() {

		
		QueryResult startPos = new QueryResult();
		QueryResult endPos = new QueryResult();
		QueryResult startEndPos = new QueryResult();
		
		startPos.addColumn("X","NUM");
		startPos.addColumn("Y","NUM");
		endPos.addColumn("X","NUM");
		endPos.addColumn("Y","NUM");
		startEndPos.addColumn("X","NUM");
		startEndPos.addColumn("Y","NUM");
		/* the object events of all groups, one after the other */
		int numEvents = getQueryResult("objID").getRowCount();
		String[] startActions = new String[numEvents+1];
		String[] endActions = new String[numEvents+1];
		startActions[0]="STARTUP";
		endActions[numEvents]="SHUTDOWN";
		
		int[] startObjects = new int[numEvents+1];
		int[] endObjects = new int[numEvents+1];
		startObjects[0]=0;
		endObjects[numEvents]=0;
		
		int[] startPlan = new int[numEvents+1];
		int[] endPlan = new int[numEvents+1];
		startPlan[0]=0;
		endPlan[numEvents]=0;
		
		// The first segment starts at the first robot row of group 0, paired with the STARTUP
		// action and object 0.
		int row = startPos.addRow(-1);
		startPos.setElement(row,0, getValue("robX",0,0));
		startPos.setElement(row,1, getValue("robY",0,0));
		startPos.setContext(row, getContext(0,0));
		
		// event counts across all groups, so segments stay numbered globally while rows are read
		// per group.
		int event = 0;
		for(int group = 0;group<this.getNumGroups("objID");group++){
			for(int line = 0;line<getNumRows("objID",group);line++,event++){
				// Each event fills the end of segment event and the start of segment event+1; e.g.
				// events A,B give STARTUP to A, A to B, B to SHUTDOWN.
				startActions[event+1]=getValue("objAction",group,line).toString();
				endActions[event]=getValue("objAction",group,line).toString();
				startObjects[event+1]=Integer.valueOf(getValue("objID",group,line).toString());
				endObjects[event]=Integer.valueOf(getValue("objID",group,line).toString());
				
				long objTime = Long.valueOf(getValue("objTime",group,line).toString());
				int i = 0;
				// Scans from the first robot row of this group and stops at the first robTime not
				// before objTime, or at the last row if none qualifies; e.g. robTime 10,20,30 and
				// objTime 15 gives i=1.
				while(i<getNumRows("robTime",group)-1 && Long.valueOf(getValue("robTime",group,i).toString())<objTime){
					i++;
				}
				startPlan[event+1]=Integer.valueOf(getValue("robPlan",group,i).toString());
				endPlan[event]=Integer.valueOf(getValue("robPlan",group,i).toString());
				
				// The matched position starts segment event+1 in startPos and ends segment event
				// in endPos, keeping row i of both tables on the same segment.
				row = startPos.addRow(-1);
				startPos.setElement(row,0, getValue("robX",group,i));
				startPos.setElement(row,1, getValue("robY",group,i));
				startPos.setContext(row, getContext(group,i));
				
				row = endPos.addRow(-1);
				endPos.setElement(row,0, getValue("robX",group,i));
				endPos.setElement(row,1, getValue("robY",group,i));
				
				row = startEndPos.addRow(-1);
				startEndPos.setElement(row,0, getValue("robX",group,i));
				startEndPos.setElement(row,1, getValue("robY",group,i));
				
			}
		}
		// Closes the SHUTDOWN segment at the last robot row of the last objID group, so endPos
		// reaches n+1 rows like startPos.
		row = endPos.addRow(-1);
		endPos.setElement(row,0, getValue("robX",getNumGroups("objID")-1,getNumRows("robX",getNumGroups("objID")-1)-1));
		endPos.setElement(row,1, getValue("robY",getNumGroups("objID")-1,getNumRows("robY",getNumGroups("objID")-1)-1));

		// The positions are converted without a class attribute, so every X and Y column goes to
		// the clusterer.
		Instances startPosInst = WEKAQueryResultInterface.toInstancesNoClass(startPos);
		Instances endPosInst = WEKAQueryResultInterface.toInstancesNoClass(endPos);
		Instances startEndPosInst = WEKAQueryResultInterface.toInstancesNoClass(startEndPos);
		
		try {
			em = new EM();
			em.setNumClusters(-1);
			em.buildClusterer(startEndPosInst);

			NamedClusterer nc = (NamedClusterer) NamedClusterer.load( new File("classifiers/trajectoryClusterer"));
			em = (EM)nc.getClusterer();
			initOutputData();
			// Each of the n+1 segments reads row i of startPosInst and endPosInst, which both
			// tables hold.
			for(int i  = 0; i < startActions.length; i++){
				row = this.outputData.addRow(-1);
				
				outputData.setElement(row,"startCluster",em.clusterInstance(startPosInst.instance(i)));
				outputData.setElement(row,"endCluster",em.clusterInstance(endPosInst.instance(i)));
				outputData.setElement(row,"startObject",startObjects[i]);
				outputData.setElement(row,"endObject",endObjects[i]);
				outputData.setElement(row,"startAction",startActions[i]);
				outputData.setElement(row,"endAction",endActions[i]);
				// Only the plan at the segment start is written; endPlan is filled but not output.
				outputData.setElement(row,"plan",startPlan[i]);
				outputData.setContext(startPos.getContext(i));
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
