/*
 * Converts class labels and feature values into numbers and writes them per episode into CSV files
 * in a folder named after the first row's context. calculate counts rows per episode, then walks
 * all rows, collecting one label number and one feature vector per row into per-episode buffers
 * that are split whenever EPISODE_NR changes; each row's class text also goes to outputData with
 * its context. Text values are looked up in label2ID and any other value must parse as a double.
 * Each episode yields a labels file with one line of IDs and a data file holding one line per
 * feature column.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Writes class labels and feature values per episode to numeric CSV files.
 * 
 *
 */
public class LDCRFfeatureOutput extends QueryFeature {
	
	
	public static final Vector<Signature> inputSemantics = new Vector<Signature>();
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	
	/**
	 * Maps text values to the numbers written out; class labels and feature values both use this
	 * one map, so equal text always gets the same number whichever column it comes from.
	 */
	HashMap<String,Double> label2ID;
	static
	{
		// Requires class and the three numeric columns, takes optional feature columns, and
		// outputs class.
		inputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("EPISODE_NR", Signature.Necessity.MUST, "NUM", "owl:Thing", new String[]{"ANY"}));
		inputSemantics.add(new Signature("OCCURRENCE_NR", Signature.Necessity.MUST, "NUM", "owl:Thing", new String[]{"ANY"}));
		inputSemantics.add(new Signature("INSTANCE_NR", Signature.Necessity.MUST, "NUM", "owl:Thing", new String[]{"ANY"}));
		inputSemantics.add(new Signature("feature", Signature.Necessity.OPTIONAL, "ANY", "", true, new String[]{"ANY"}));
		outputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
	}

	
	public LDCRFfeatureOutput()
	{
		super(inputSemantics, outputSemantics);
		name = "LDCRFfeatureOutput";
		
		label2ID = new HashMap<String,Double>();
		
		// Binary features
		label2ID.put("null", 0.0);
		label2ID.put("FALSE", 0.0);
		label2ID.put("false", 0.0);
		label2ID.put("TRUE", 1.0);
		label2ID.put("true", 1.0);	
		
		// Hand state features
		label2ID.put("open_door0", 1.0);
		label2ID.put("open_door3", 2.0);
		label2ID.put("open_door4", 3.0);
		
		// Spatial movement features
		label2ID.put("BELOW0.0", 0.0);
		label2ID.put("ABOVE_0.0", 1.0);
		
		// Finger movement features
		label2ID.put("retracting", 0.0);
		label2ID.put("extending", 1.0);
		// Lookup comes before numeric parsing, so a feature whose text is 0 is written as 1.0.
		label2ID.put("0", 1.0);
	    
	    
	    // Contact features
	    label2ID.put("P0", 0.0);
	    label2ID.put("P1", 1.0);
	    label2ID.put("P2", 2.0);
	    label2ID.put("P3", 3.0);

	    label2ID.put("cupboard0", 1.0);
	    label2ID.put("cupboard1", 2.0);
	    label2ID.put("cupboard2", 3.0);
	    label2ID.put("cupboard3", 4.0);
	    label2ID.put("cupboard4", 5.0);
	    label2ID.put("cupboard5", 6.0);	    
	    label2ID.put("dishwasher", 7.0);
	    label2ID.put("OvenHandle", 8.0);
	    
	    // event class labels	    
	    label2ID.put("PICK_PlaceMat", 1.0);
	    label2ID.put("PICK_Napkin", 2.0);
	    label2ID.put("PICK_Cup", 3.0);
	    label2ID.put("PICK_DinnerPlate", 4.0);
	    label2ID.put("PICK_Saucer", 5.0);
	    
	    // primitive class labels
	    label2ID.put("idle_carry", 0.0);
	    label2ID.put("reach", 1.0);
	    label2ID.put("take", 2.0);
	    label2ID.put("put", 3.0);
	    label2ID.put("release", 4.0);
	    label2ID.put("open_drawer", 5.0);
	    label2ID.put("close_drawer", 6.0);
	    label2ID.put("open_cupboard", 7.0);
	    label2ID.put("close_cupboard", 8.0);
	    label2ID.put("standing", 9.0);
	    label2ID.put("moving", 10.0);
	}
	
	public void calculate() 
	{		
		initOutputData();		
		
		FileWriter fw_data = null;
		FileWriter fw_labels = null;

		// All episodes go into one folder named after the first row's context, and that folder
		// must already exist for the writers to open.
		String context = getContext(0,0).getName();
		
		// Row counts per episode, written as the row count in each file's header line.
		HashMap<Integer, Integer>  framePerEpisode = new HashMap<Integer, Integer>(); 
		for( int group = 0; group < getNumPrimaryGroups(); group++ )
		{
			for(int row = 0; row < getNumRows("EPISODE_NR", group); row++)
			{
				Integer episode = Integer.valueOf(getValue("EPISODE_NR", group, row).toString());
				
				if( framePerEpisode.get(episode) != null )
				{
					Integer oldval = Integer.valueOf(framePerEpisode.get(episode).toString());
					framePerEpisode.put(episode, oldval+1);
				}
				else
				{					
					framePerEpisode.put(episode, 1);
				}
			}
		}
		
		// Buffers
		ArrayList<ArrayList<ArrayList<Double>>> databuffer = new ArrayList<ArrayList<ArrayList<Double>>>();
		ArrayList<ArrayList<Double>> current_databuffer = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> labelbuffer = new ArrayList<ArrayList<Double>>();
		ArrayList<Double> current_labelbuffer = new ArrayList<Double>();
		ArrayList<Integer> episodes = new ArrayList<Integer>();
		
		try 
		{			
			// Starting from the first row's episode keeps the first row from flushing an empty
			// buffer.
			int lastEpisode = Integer.valueOf(getValue("EPISODE_NR", 0, 0).toString());
			episodes.add(lastEpisode);
			
			// extract data and labels per episode			
			for(int group = 0; group < getNumPrimaryGroups(); group++)
			{
				for(int row = 0; row < getNumRows("feature", group); row++)
				{	
					int episode = Integer.valueOf(getValue("EPISODE_NR",group,row).toString());
					
					// start new episode
					if( episode != lastEpisode )					
					{
						// A change of episode stores both filled buffers and records the new
						// number; an episode whose rows are not contiguous gets two buffers, and
						// the later one overwrites the earlier files of the same name.
						databuffer.add(current_databuffer);						
						current_databuffer = new ArrayList<ArrayList<Double>>();
						
						labelbuffer.add(current_labelbuffer);
						current_labelbuffer = new ArrayList<Double>();
						
						episodes.add(episode);
						
						lastEpisode = episode;
					}

					// append the label ID of the class
					if(label2ID.get(getValue("class",group, row).toString()) == null){
						// An unknown class aborts the whole conversion; the catch below only
						// prints it, so no file is written.
						throw new Exception("Class value not found in HashMap");
					}							
				    current_labelbuffer.add(label2ID.get(getValue("class",group, row).toString()));
					
					// Each row's class text goes unchanged into outputData, with the context of
					// that row.
					int newRow = outputData.addRow(-1);
					outputData.setElement(newRow, "class", getValue("class",group, row).toString());
					outputData.setContext(getContext(group,row));
					// add feature vector to output buffer
					if( getValue("feature", group, row) instanceof Object[]){
						ArrayList<Double> temp = new ArrayList<Double>();
					    for (Object col : (Object[])getValue("feature", group, row))
					    {
					    	// use the label ID if known, otherwise the numeric value
					    	if(label2ID.get(col.toString()) == null)
					    	try {
					    		// A value missing from label2ID must parse as a double, so 0.25 is
					    		// written as 0.25, while an unknown word aborts everything just as
					    		// an unknown class does.
					    		temp.add(Double.parseDouble(col.toString()));
					    	} catch (NumberFormatException e) {
					    		throw new Exception("Label not found in HashMap");
					    	}
					    	else 
					    		temp.add(label2ID.get(col.toString()));
					    }
					    current_databuffer.add(temp);
					}
					// else executed if there is only one feature
					else if( getValue("feature", group, row) instanceof Object){						
						// Same conversion for a single feature value, giving a one-element frame.
						ArrayList<Double> temp = new ArrayList<Double>(); 
						if (label2ID.get(getValue("feature", group, row).toString()) == null) try {
							temp.add(Double.parseDouble(getValue("feature", group, row).toString()));
						} catch (NumberFormatException e) {
							throw new Exception("Label not found in HashMap");
 						}
						else
							temp.add(label2ID.get(getValue("feature", group, row).toString()));
						current_databuffer.add(temp);
					}	
				}		
			}
			
			// Stores the buffers of the last episode, which no episode change closes.
			labelbuffer.add(current_labelbuffer);
			databuffer.add(current_databuffer);
						
			if (labelbuffer.size() != databuffer.size()){
				throw new Exception("Sizes of label buffer and data buffer do not match!");
			}
			
			for(int i = 0; i< labelbuffer.size();i++)
			{
				// Episode numbers come in the order they were met, matching the buffer index i.
				int episode = episodes.get(i);			
				// write labels to file				
				fw_labels = new FileWriter("data/" + context + "/labels" + episode+".csv");
				// write number of columns (1) and rows to csv
				fw_labels.write("1," + framePerEpisode.get(episode) + "\n");
				// write labels comma separated
				for(int j = 0; j< labelbuffer.get(i).size();j++){
					
					// Labels follow a header of 1 and the row count, as one comma-separated line
					// of Double text such as 3.0,3.0,4.0.
					fw_labels.write(labelbuffer.get(i).get(j).toString());
					if (j<labelbuffer.get(i).size()-1) fw_labels.write(",");
				}
				fw_labels.write("\n");
				// and close
				fw_labels.close();			

				// write data to file
				fw_data = new FileWriter( "data/" + context + "/data" + episode+".csv");
								
				ArrayList<ArrayList<Double>> current_databuffer2 = databuffer.get(i);
						
				// write number of columns and rows to csv
				fw_data.write(current_databuffer2.get(0).size() + "," +
				framePerEpisode.get(episode) + "\n");
								
				// write data as numeric csv
				for(int col = 0; col< current_databuffer2.get(0).size();col++){
					for(int row = 0; row< current_databuffer2.size();row++){
					
						ArrayList<Double> r = current_databuffer2.get(row);
						fw_data.write(r.get(col).toString());
						if (row<current_databuffer2.size()-1) fw_data.write(",");
					}
					fw_data.write("\n");
				}
				// Close file
				fw_data.close();
			}
		}
		catch (IOException e) 
		{
			// An I/O failure stops writing the remaining episodes; files already closed stay on
			// disk.
			System.err.println("Could not create CSV files");
		}
		catch(Exception e)
		{
			// Any other failure, including unknown labels, is printed and calculate returns
			// normally.
			System.err.println(e.toString());
		}
	}
	
}
