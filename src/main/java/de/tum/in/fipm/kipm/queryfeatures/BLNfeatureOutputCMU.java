/*
 * Writes one BLOG evidence file per episode describing action rows, plus a single PMML network and
 * BLOG model derived from them. calculate walks groups and rows in order and turns each row into
 * an action object with an actionT and the attributes objectActedOn and toLocation. It links every
 * earlier action of the same episode to that object by precedes. Facts go to data<episode>.blogdb
 * under data/<context of the first row>/, and a new file is opened whenever EPISODE_NR changes.
 * Links are buffered and committed after all objects, then the Database's data dictionary yields
 * data.pmml and data.abl.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.Signature.Necessity;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import edu.ksu.cis.bnj.ver3.core.BeliefNode;
import edu.tum.cs.srldb.Database;
import edu.tum.cs.srldb.Link;
import edu.tum.cs.srldb.datadict.DDAttribute;
import edu.tum.cs.srldb.datadict.DDRelation;
import edu.tum.cs.srldb.datadict.DataDictionary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Converts CMU action data to a flat BLOG model.
 * 
 * Generated model does not contain CPDs for connected nodes 
 * 
 */
public class BLNfeatureOutputCMU extends QueryFeature
{
	
	/* Input semantics */

	public final static Vector<Signature> inputSemantics;
	static
	{
		inputSemantics = new Vector<Signature>();
		inputSemantics.add(new Signature("EPISODE_NR", Necessity.MUST, "NUM", "owl:Thing", new String[] { "ANY" }));
		inputSemantics.add(new Signature("INSTANCE_NR", Necessity.MUST, "NUM", "owl:Thing", new String[] { "ANY" }));
		inputSemantics.add(new Signature("Action", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("objectActedOn", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("fromLocation", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("toLocation", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("primaryObjectMoving", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("Action", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
	}

	/* Output semantics */

	protected final static Vector<Signature> outputSemantics;
	static
	{
		outputSemantics = new Vector<Signature>();
		// calculate copies each row's raw Action value here, one output row per input row.
		outputSemantics.add(new Signature("Action", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
	}


	HashMap<String, Double> label2ID = new HashMap<String, Double>();
	
	/**
	 * Precedes links buffered during the row loop and committed after every action object; reset
	 * at each calculate call.
	 */
	protected Vector<Link> uncommitedLinks;
	
	

	public BLNfeatureOutputCMU()
	{
		super(inputSemantics, outputSemantics);
		name = "BLNfeatureOutputCMU";
	}

	public void calculate()
	{
		initOutputData();

		FileWriter fw_blogdb = null;
		Database db = new Database();
		edu.tum.cs.srldb.Object currentAction = null;
		uncommitedLinks = new Vector<Link>();
		
		// Its keys decide which attribute nodes the network gets; it starts with actionT and
		// precedes and gains objectActedOn and toLocation from the first row.
		HashMap<String, ArrayList<String>> frame_domains= new HashMap<String, ArrayList<String>>();
		frame_domains.put("actionT", new ArrayList<String>());
		frame_domains.put("precedes", new ArrayList<String>());
		frame_domains.get("precedes").add("True");
		frame_domains.get("precedes").add("False");

			
		// all files are written into the directory of the first context
		String context = getContext(0, 0).getName();
		try
		{
			// Seeds the episode from group 0 row 0 so the first file can be opened before the
			// loop; a non-numeric value ends the run in the general catch.
			int lastEpisode = Integer.valueOf(getValue("EPISODE_NR", 0, 0).toString());
			fw_blogdb = new FileWriter("data/" + context + "/data" + lastEpisode + ".blogdb");
			ArrayList<edu.tum.cs.srldb.Object> prevSegmInEpsiode = new ArrayList<edu.tum.cs.srldb.Object>();
			
			for (int group = 0; group < getNumPrimaryGroups(); group++)
			{
				for (int row = 0; row < getNumRows("Action", group); row++)
				{ 					
					int newRow = outputData.addRow(-1);
					outputData.setElement(newRow, "Action", getValue("Action", group, row).toString());
					outputData.setContext(getContext(group, row));

						
					int episode = Integer.valueOf(getValue("EPISODE_NR", group, row).toString());
					if (episode != lastEpisode)
					{
						//create a new document for new episode
						fw_blogdb.close();
						fw_blogdb = new FileWriter("data/" + context + "/data" + episode + ".blogdb");
						prevSegmInEpsiode.clear();
						lastEpisode = episode;
					}

					
					// Create action node
					String action = getValue("Action", group, row).toString();
					action = action.substring(0, 1).toUpperCase() + action.substring(1);
					// IDs join the capitalized action with episode and instance, e.g. walk in
					// episode 2, instance 7 gives Walk_2_7; rows sharing all three get the same
					// ID.
					String actionID = action + "_" + getValue("EPISODE_NR", group, row).toString()
							+ "_" + getValue("INSTANCE_NR", group, row).toString();	
					
					
					currentAction = new edu.tum.cs.srldb.Object(db, "frame", actionID);
					currentAction.addAttribute("actionT", action);
					fw_blogdb.write("actionT(" + actionID + ")=" + action + ";\n");
					if (!frame_domains.get("actionT").contains(action))
					{
						frame_domains.get("actionT").add(action);
					}
					// every earlier action of the episode precedes this one
					
						for (edu.tum.cs.srldb.Object prevSegm : prevSegmInEpsiode)
						{
							// The k-th action of an episode receives k-1 precedes facts, e.g. the
							// fourth gets three.
							fw_blogdb.write("precedes(" 
									+ prevSegm.getConstantName() + "," + actionID + ")=True;\n");
							uncommitedLinks.add(new Link(db, "precedes", prevSegm, currentAction));
						}
					
					
					
					// handle next feature
					for (String colName : new String[] {"objectActedOn", "toLocation"})
					{
						String val = getValue(colName, group, row).toString();
						// Empty values become the column name plus Null, then capitalized, e.g. an
						// empty objectActedOn gives ObjectActedOnNull; other values are only
						// capitalized, e.g. cup becomes Cup.
						if (val==null || val.equals(""))
							val = colName + "Null";	
						val = val.substring(0, 1).toUpperCase() + val.substring(1);
						fw_blogdb.write(colName + "(" +  actionID + ")=" + val + ";\n");
						currentAction.addAttribute(colName, val);
						if (frame_domains.get(colName) == null)
						{
							frame_domains.put(colName, new ArrayList<String>());
						}
						if (!frame_domains.get(colName).contains(val))
						{
							frame_domains.get(colName).add(val);
						}
					}
					if (currentAction != null)
					{
						currentAction.commit();
					}
					// Added after its own links are written, so an action never precedes itself.
					prevSegmInEpsiode.add(currentAction);
				}
			}
			fw_blogdb.close();
			
			for (Link link : uncommitedLinks)
			{
				link.commit();
			}
			uncommitedLinks.clear();

			// create bln based on dd for the features
			DataDictionary dd = db.getDataDictionary();
			db.check();

			DataDictionary.BLNStructure bs = dd.createBasicBLNStructure();
			DDAttribute actionT_rel = dd.getAttribute("actionT");
			DDRelation prec_rel = dd.getRelation("precedes");
			// action type nodes for f1 and f2
	        BeliefNode frameF1 = bs.getNode(actionT_rel);
	        frameF1.setName("actionT(f1)");
	        
	        BeliefNode frameF2 = bs.bn.addNode("#actionT(f2)");
	        
	        BeliefNode _f1f2 = bs.bn.addDecisionNode("!(f1=f2)");
	        
	        BeliefNode precedes = bs.getNode(prec_rel);
	        precedes.setName("precedes(f1, f2)");
	        BeliefNode f1f2 = bs.bn.addDecisionNode("f1=f2");
	        BeliefNode precedes2 = bs.bn.addNode("precedes(f1, f2)");
	        
	        //TODO define precedes CPD
	        bs.bn.bn.connect(f1f2, precedes2);
	        bs.bn.bn.connect( _f1f2, precedes);
	        bs.bn.bn.connect(frameF1, precedes);
	        bs.bn.bn.connect(frameF2, precedes);

			for (String att : frame_domains.keySet())
			{
				// Only objectActedOn and toLocation pass this test, being the only other keys put
				// into frame_domains; their f1 and f2 nodes become direct parents of precedes.
				if (att.equals("actionT") || att.equals("precedes") || att.equals("primaryObjectMoving") || att.equals("fromLocation"))
					continue;
				BeliefNode f1 = bs.getNode(dd.getAttribute(att));
				f1.setName(att + "(f1)");
				bs.bn.bn.connect(f1, precedes);
				
				BeliefNode f2 = bs.bn.addNode("#" + att + "(f2)");
				bs.bn.bn.connect(f2, precedes);
	        }
	        // One network and one model for all episodes, overwritten on each run.
	        bs.bn.savePMML("data/" + context + "/data.pmml");
	        PrintStream bln = new PrintStream(new File("data/" + context + "/data.abl"));
	        dd.writeBasicBLOGModel(bln);
	        bln.close();
	        
		}
		catch(IOException ex) {
			// I/O failures only print a message; calculate returns normally and anything already
			// written stays on disk.
			System.err.println("Could not create CSV files");
			
		}
		catch(Exception ex) 
		{
			System.err.println(ex.toString());
			
		}
	
	}
}
