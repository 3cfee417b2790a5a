/*
 * Turns the rows of a query result into BLOG evidence files and then into a BLN structure. Each
 * row is a frame, and each run of rows with unchanged left- and right-hand values forms one
 * segment. calculate walks groups and rows in order, writing frame facts to data<episode>.blogdb
 * and segment facts to segm<episode>.blogdb under data/<context of the first row>/. It mirrors
 * each fact as an object or link in one of two in-memory Databases. A new pair of files is opened
 * whenever EPISODE_NR changes, so rows of one episode are expected to be contiguous, since
 * FileWriter truncates on reopening. After the loops, buffered links are committed and each
 * Database's data dictionary yields a PMML network and a BLOG model (data.* and segm.*) shared by
 * all episodes.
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
 * Generates linear temporal models, i.e. no hierarchical structure.
 * 
 * Writes a BLOG database of frames and of segments per episode, and the
 * corresponding BLN structures and BLOG models.
 */
public class BLNfeatureOutput extends QueryFeature
{
	
	/* Input semantics */

	public final static Vector<Signature> inputSemantics;
	static
	{
		inputSemantics = new Vector<Signature>();
		inputSemantics.add(new Signature("lefthand", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("righthand", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("trunk", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("EPISODE_NR", Necessity.MUST, "NUM", "owl:Thing", new String[] { "ANY" }));
		inputSemantics.add(new Signature("OCCURRENCE_NR", Necessity.MUST, "NUM", "owl:Thing", new String[] { "ANY" }));
		inputSemantics.add(new Signature("INSTANCE_NR", Necessity.MUST, "NUM", "owl:Thing", new String[] { "ANY" }));
		// The only optional input; calculate reads it per row either as an Object[] spanning
		// several columns or as one value, and writes no feature fact when it is neither.
		inputSemantics.add(new Signature("feature", Necessity.OPTIONAL, "ANY", "", true, new String[] { "ANY" }));
	}

	

	/* Output semantics */

	protected final static Vector<Signature> outputSemantics;
	static
	{
		outputSemantics = new Vector<Signature>();
		// One output column: calculate copies each input row's raw lefthand value into it, one
		// output row per input row.
		outputSemantics.add(new Signature("lefthand", Necessity.MUST, "ANY", "", new String[] { "ANY" }));
	}


	HashMap<String, Double> label2ID = new HashMap<String, Double>();
	
	/**
	 * Precedes links of both Databases, buffered during the row loop and committed only after
	 * every frame and segment object has been committed; reset at the start of each calculate
	 * call.
	 */
	protected Vector<Link> uncommitedLinks;
	
	

	public BLNfeatureOutput()
	{
		super(inputSemantics, outputSemantics);
		name = "BLNfeatureOutput";
	}

	public void calculate()
	{
		initOutputData();

		FileWriter fw_blogdb = null;
		FileWriter fw_segmblogdb = null;
		Database db = new Database();
		Database segmentdb = new Database();
		edu.tum.cs.srldb.Object prevFrame = null;
		edu.tum.cs.srldb.Object currentSegment = null;
		uncommitedLinks = new Vector<Link>();
		
		// Maps each frame attribute name to the values seen for it; its keys later decide which
		// attribute nodes the frame BLN gets, while the value lists are only used to skip
		// duplicates.
		HashMap<String, ArrayList<String>> frame_domains= new HashMap<String, ArrayList<String>>();
		frame_domains.put("frameT", new ArrayList<String>());
		frame_domains.put("precedes", new ArrayList<String>());
		frame_domains.get("precedes").add("True");
		frame_domains.get("precedes").add("False");

			
		HashMap<String, ArrayList<String>> segm_domains= new HashMap<String, ArrayList<String>>();
		segm_domains.put("segmT", new ArrayList<String>());
		segm_domains.put("precedes", new ArrayList<String>());
		segm_domains.get("precedes").add("True");
		segm_domains.get("precedes").add("False");
		
		// all files are written into the directory of the first context
		String context = getContext(0, 0).getName();
		try
		{
			// Seeds the episode from group 0 row 0 so the first files can be opened before the
			// loop; FileWriter does not create data/<context>, so a missing directory ends the run
			// in the IOException handler.
			int lastEpisode = Integer.valueOf(getValue("EPISODE_NR", 0, 0).toString());
			fw_blogdb = new FileWriter("data/" + context + "/data" + lastEpisode + ".blogdb");
			fw_segmblogdb = new FileWriter("data/" + context + "/segm" + lastEpisode + ".blogdb");
			// Segments created so far in the current episode; each new segment gets a precedes
			// link from every one of them, so n segments yield n(n-1)/2 links, e.g. 4 segments
			// give 6.
			ArrayList<edu.tum.cs.srldb.Object> prevSegmInEpsiode = new ArrayList<edu.tum.cs.srldb.Object>();
			
			// Not reset on an episode change, so numbering continues across episodes: if episode 1
			// used S_1_0 to S_1_2, episode 2 starts at S_2_3.
			int segmentCnt = 0;
			String prevFrameID = null;
			// Null at the start of each episode, so the first row of an episode always opens a new
			// segment, because equals(null) is false.
			String prevLeftHand = null;
			String prevRightHand = null;
			for (int group = 0; group < getNumPrimaryGroups(); group++)
			{
				for (int row = 0; row < getNumRows("feature", group); row++)
				{ 					
					int newRow = outputData.addRow(-1);
					outputData.setElement(newRow, "lefthand", getValue("lefthand", group, row).toString());
					outputData.setContext(getContext(group, row));

						
					int episode = Integer.valueOf(getValue("EPISODE_NR", group, row).toString());
					
					
					// lefthand is used as strings for segment nodes and frameT of frame nodes.
					String label = getValue("lefthand", group, row).toString();
					// Capitalizes the first letter, e.g. reach becomes Reach; an empty value
					// throws StringIndexOutOfBoundsException, which the general catch reports,
					// ending the run.
					label = label.substring(0, 1).toUpperCase() + label.substring(1);
					String lefthand = getValue("lefthand", group, row).toString();
					lefthand = lefthand.substring(0, 1).toUpperCase() + lefthand.substring(1);
					String righthand = getValue("righthand", group, row).toString();
					righthand = righthand.substring(0, 1).toUpperCase() + righthand.substring(1);
					String trunk = getValue("trunk", group, row).toString();
					trunk = trunk.substring(0, 1).toUpperCase() + trunk.substring(1);
					// if episode changed:
					if (episode != lastEpisode)
					{
						//create a new document for new episode
						fw_blogdb.close();
						fw_blogdb = new FileWriter("data/" + context + "/data" + episode + ".blogdb");
						fw_segmblogdb.close();
						fw_segmblogdb = new FileWriter("data/" + context + "/segm" + episode + ".blogdb");
						prevSegmInEpsiode.clear();
						lastEpisode = episode;
						// Clearing the previous frame and hands keeps frame links and segment
						// boundaries from crossing into the new episode.
						prevFrameID = null;
						prevFrame = null;
						prevLeftHand = null;
						prevRightHand = null;
					}
					
					// check if this is a new segment
					if (!lefthand.equals(prevLeftHand) || !righthand.equals(prevRightHand))
					{
						String segmentID =  "S_" + getValue("EPISODE_NR", group, row).toString() + "_" + segmentCnt++;
						currentSegment = new edu.tum.cs.srldb.Object(segmentdb, "segment", segmentID);
						// When both hands change on the same row, the left hand wins: previous
						// (Reach, Idle) and current (Take, Hold) give segmentT=Take with
						// bodyPartUsed LeftHand.
						if (!lefthand.equals(prevLeftHand))
						{
							currentSegment.addAttribute("segmentT", lefthand);
							currentSegment.addAttribute("bodyPartUsed", "LeftHand");
							fw_segmblogdb.write("segmentT(" + segmentID + ")=" + lefthand + ";\n");
							fw_segmblogdb.write("bodyPartUsed(" + segmentID + ")=LeftHand;\n");
						}
						else if (!righthand.equals(prevRightHand))
						{
							currentSegment.addAttribute("segmentT", righthand);
							currentSegment.addAttribute("bodyPartUsed", "RightHand");
							fw_segmblogdb.write("segmentT(" + segmentID + ")=" + righthand + ";\n");
							fw_segmblogdb.write("bodyPartUsed(" + segmentID + ")=RightHand;\n");
						}
						// the object acted on is not known here, a generic placeholder is used
						fw_segmblogdb.write("objectActedOn(" + segmentID + ")=SpatialThing;\n");
						currentSegment.addAttribute("objectActedOn", "SpatialThing");

						// precedes
						for (edu.tum.cs.srldb.Object prevSegm : prevSegmInEpsiode)
						{
							// Every earlier segment of the episode is written as preceding this
							// one, not just the last, so the relation is stored in transitive
							// form.
							fw_segmblogdb.write("precedes(" 
									+ prevSegm.getConstantName() + "," + segmentID + ")=True;\n");
							uncommitedLinks.add(new Link(segmentdb, "precedes", prevSegm, currentSegment));
						}
						currentSegment.commit();
						prevSegmInEpsiode.add(currentSegment);
						

						// The hands are stored only when a segment starts, but since any change
						// starts one, they always equal the latest row's values.
						prevLeftHand = lefthand;
						prevRightHand = righthand;
					}
					

					// Create frame node
					String frameID = "F_" + getValue("EPISODE_NR", group, row).toString()
							+ "_" + getValue("OCCURRENCE_NR", group, row).toString()
							+ "_" + getValue("INSTANCE_NR", group, row).toString();	
					
					// Frame IDs join episode, occurrence and instance, e.g. episode 1, occurrence
					// 4, instance 2 gives F_1_4_2; frameT is the capitalized lefthand.
					edu.tum.cs.srldb.Object currentFrame = new edu.tum.cs.srldb.Object(db, "frame", frameID);
					currentFrame.addAttribute("frameT", label);
					fw_blogdb.write("frameT(" + frameID + ")=" + label + ";\n");
					if (!frame_domains.get("frameT").contains(label))
					{
						frame_domains.get("frameT").add(label);
					}
					// prev frame, for linked list of frames
					if (prevFrameID != null)
					{
						fw_blogdb.write("precedes(" 
								+ prevFrameID + "," + frameID + ")=True;\n");
						// Unlike segments, only the immediately previous frame is linked, so
						// frames form a chain; the first frame of each episode gets no incoming
						// link.
						uncommitedLinks.add(new Link(db, "precedes", prevFrame, currentFrame));

					}
					
					
					// handle the feature columns
					if (getValue("feature", group, row) instanceof Object[])
					{
						int featureIdx = 0;
						// Holds a (source table, column) index pair per feature column, so feature
						// i reads columns[2i] and columns[2i+1], e.g. the third feature uses
						// columns[4] and columns[5].
						int[] columns = inputMapping.get("feature");
						
						for (Object colValue : (Object[]) getValue("feature", group, row))
						{
							int srcIndex = columns[2 * featureIdx];
							int colIdx = columns[2 * featureIdx + 1];
							String colName = inputData[srcIndex].getColumnName(colIdx);
							// The value is prefixed with the capitalized column name, so equal raw
							// values in different columns stay distinct: column speed with value 3
							// gives Speed_3, written as speed(F_1_4_2)=Speed_3;.
							String val = colName.substring(0, 1).toUpperCase() + colName.substring(1) + "_" + colValue.toString();
							fw_blogdb.write(colName + "(" +  frameID + ")=" + val + ";\n");
							
							currentFrame.addAttribute(colName, val);
							if (frame_domains.get(colName) == null)
							{
								frame_domains.put(colName, new ArrayList<String>());
							}
							if (!frame_domains.get(colName).contains(val))
							{
								frame_domains.get(colName).add(val);
							}
							featureIdx++;
						}
					} else if (getValue("feature", group, row) instanceof Object)
					{
						// A single value uses the first mapping pair; a null value matches neither
						// branch and the frame gets no feature attribute.
						int[] columns = inputMapping.get("feature");
						int srcIndex = columns[0];
						int colIdx = columns[1];
						String colName = inputData[srcIndex].getColumnName(colIdx);
						String col = getValue("feature", group, row).toString();

						String val  = colName.substring(0, 1).toUpperCase() + colName.substring(1) + "_" + col.toString();
						fw_blogdb.write(colName + "(" +  frameID + ")=" + val + ";\n");
						currentFrame.addAttribute(colName, val);
						if (frame_domains.get(colName) == null)
						{
							frame_domains.put(colName, new ArrayList<String>());
						}
						if (!frame_domains.get(colName).contains(val))
						{
							frame_domains.get(colName).add(val);
						}
						
					}
					if (currentFrame != null)
					{
						currentFrame.commit();
					}
					prevFrameID = frameID;
					prevFrame = currentFrame;
				}
			}
			fw_blogdb.close();
			fw_segmblogdb.close();
			
			// Committed only now, after all objects of both Databases have been committed.
			for (Link link : uncommitedLinks)
			{
				link.commit();
			}
			uncommitedLinks.clear();

			// create bln based on dd for the features
			DataDictionary dd = db.getDataDictionary();
			db.check();

			DataDictionary.BLNStructure bs = dd.createBasicBLNStructure();
			DDAttribute frametT_rel = dd.getAttribute("frameT");
			DDRelation prec_rel = dd.getRelation("precedes");
			// frame type nodes for f1 and f2
	        BeliefNode frameF1 = bs.getNode(frametT_rel);
	        // The generated frame-type node stands for f1; a second type node is added for f2, and
	        // both, with the !(f1=f2) decision node, become parents of the precedes node.
	        frameF1.setName("frameT(f1)");
	        
	        BeliefNode frameF2 = bs.bn.addNode("#frameT(f2)");
	        
	        BeliefNode _f1f2 = bs.bn.addDecisionNode("!(f1=f2)");
	        
	        BeliefNode precedes = bs.getNode(prec_rel);
	        precedes.setName("precedes(f1, f2)");
	        BeliefNode f1f2 = bs.bn.addDecisionNode("f1=f2");
	        // A second precedes(f1, f2) node whose only parent is the f1=f2 decision node.
	        BeliefNode precedes2 = bs.bn.addNode("precedes(f1, f2)");
	        
	        //TODO define precedes CPD
	        bs.bn.bn.connect(f1f2, precedes2);
	        bs.bn.bn.connect( _f1f2, precedes);
	        bs.bn.bn.connect(frameF1, precedes);
	        bs.bn.bn.connect(frameF2, precedes);

			for (String att : frame_domains.keySet())
			{
				if (att.equals("frameT") || att.equals("leftT") || att.equals("rightT") || att.equals("trunkT") || att.equals("precedes"))
					continue;
				// Each remaining key is a feature column name; its f1 node is placed below
				// frameT(f1) and a new f2 node below frameT(f2).
				BeliefNode f1 = bs.getNode(dd.getAttribute(att));
				f1.setName(att + "(f1)");
				bs.bn.bn.connect(frameF1, f1);
				
				BeliefNode f2 = bs.bn.addNode("#" + att + "(f2)");
				bs.bn.bn.connect(frameF2, f2);
	        }
	        // The PMML and model file names carry no episode number, so one network and one model
	        // cover the frames of all episodes and are overwritten on each run.
	        bs.bn.savePMML("data/" + context + "/data.pmml");
	        PrintStream bln = new PrintStream(new File("data/" + context + "/data.abl"));
	        dd.writeBasicBLOGModel(bln);
	        bln.close();
	        
	        // create a second bln for segmentation:
			dd = segmentdb.getDataDictionary();
			segmentdb.check();

			bs = dd.createBasicBLNStructure();
			DDAttribute segmentT_rel = dd.getAttribute("segmentT");
			prec_rel = dd.getRelation("precedes");
	        BeliefNode segmentS1 = bs.getNode(segmentT_rel);
	        segmentS1.setName("segmentT(s1)");
	        BeliefNode segmentS2 = bs.bn.addNode("#segmentT(s2)");
	        DDAttribute object_rel = dd.getAttribute("objectActedOn");
	        BeliefNode objectS1 = bs.getNode(object_rel);
	        objectS1.setName("objectActedOn(s1)");
	        BeliefNode objectS2 = bs.bn.addNode("#objectActedOn(s2)");
	        //TODO activity Node
	        BeliefNode activity = bs.bn.addNode("activityT(act)");
	        
	        BeliefNode _s1s2 = bs.bn.addDecisionNode("!(s1=s2)");
	        
	        precedes = bs.getNode(prec_rel);
	        precedes.setName("precedes(s1, s2, act)");
	        BeliefNode s1s2 = bs.bn.addDecisionNode("s1=s2");
	        precedes2 = bs.bn.addNode("precedes(s1, s2, act)");
	        
	        bs.bn.bn.connect(s1s2, precedes2);
	        bs.bn.bn.connect( _s1s2, precedes);
	        bs.bn.bn.connect(segmentS1, precedes);
	        bs.bn.bn.connect(segmentS2, precedes);
	        bs.bn.bn.connect(objectS1, precedes);
	        bs.bn.bn.connect(objectS2, precedes);
	        bs.bn.bn.connect(activity, precedes);

	        bs.bn.savePMML("data/" + context + "/segm.pmml");
	        bln = new PrintStream(new File("data/" + context + "/segm.abl"));
	        dd.writeBasicBLOGModel(bln);
	        bln.close();
	        
	        
	        
		}  		
		catch(IOException ex) {
			// I/O failures only print a message; calculate returns normally and whatever was
			// already written stays on disk.
			System.err.println("Could not create CSV files");
			
		}
		catch(Exception ex) 
		{
			// Any other exception, e.g. an empty hand value or a non-numeric EPISODE_NR, is
			// printed and likewise ends the run.
			System.err.println(ex.toString());
			
		}
	
	}
}
