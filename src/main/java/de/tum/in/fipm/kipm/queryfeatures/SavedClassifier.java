/*
 * Applies a saved Weka classifier or clusterer to the mapped rows. calculate first rebuilds a
 * table from the class column plus every mapped "feature" column, keeping the class at column 0.
 * It converts that table to Weka Instances with class index 0, and clusterers get a copy without
 * the class attribute. The model is loaded from the file in the classifierFile parameter, which
 * the first classifFile/classifType input values override when both are mapped. Each row's class,
 * prediction and class distribution go to the output with that row's context.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.Signature.Necessity;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.util.weka.WEKAQueryResultInterface;

import de.tum.in.fipm.base.util.weka.NamedClassifier;
import de.tum.in.fipm.base.util.weka.NamedClusterer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import weka.core.Instance;
import weka.core.Instances;

public class SavedClassifier extends QueryFeature {

	/*
	 * 
	 * *******************************
	 * *******************************
	 * **** Section: QueryOperator****
	 * *******************************
	 * *******************************
	 */

	public static final Vector<Signature> inputSemantics = new Vector<Signature>();
	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	/**
	 * Holds whatever NamedClassifier.load or NamedClusterer.load returned; the output loop picks
	 * the prediction call by its runtime type.
	 */
	protected Object classifier;

	static {
		inputSemantics.add(new Signature("class", Necessity.MUST,
				"ANY", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("feature", Necessity.OPTIONAL,
				"ANY", "", true, new String[] { "ANY" }));
		inputSemantics.add(new Signature("classifFile", Necessity.OPTIONAL,
				"TXT", "", new String[] { "ANY" }));
		inputSemantics.add(new Signature("classifType", Necessity.OPTIONAL,
				"TXT", "", new String[] { "ANY" }));

		
		outputSemantics.add(new Signature("classified", Necessity.MUST,
				"ANY", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("distribution", Necessity.MUST,
				"ANY", "", new String[] { "ANY" }));
		outputSemantics.add(new Signature("class", Necessity.MUST,
				"ANY", "", new String[] { "ANY" }));
	}

	public SavedClassifier() {
		super(inputSemantics, outputSemantics);
		this.name = "SavedClassifier";
		parameterBase.defineParameter("classifierFile", String.class, true);
		parameterBase.defineParameter("classifierType", String.class, true);
		// With no other setting the model file is loaded as a classifier.
		parameterBase.setParameter("classifierType","classifier");
	}


	@Override
	public void calculate() {

		QueryResult qr = new QueryResult();
		// The class column goes first; toInstances(qr,0) and setElement(newRow,0,...) both rely on
		// it staying at index 0.
		qr.addColumn(inputSemantics.get(0));

		for (int group = 0; group < getNumPrimaryGroups(); group++) {
			//Grouped selection of features  ==> reconstruct previous result (as table)
			for (int row = 0; row < getNumRows("feature", group); row++) {
				int newRow = qr.addRow(-1);

				// A grouped feature arrives as an Object[] with one value per mapped column. The
				// "feature" mapping array holds (source index, column index) pairs; e.g. {0,3,1,2}
				// puts the second value in column 2 of inputData[1].
				if (getValue("feature", group, row) instanceof Object[]) {
					//Grouped feature	
					int i = 0;
					int[] columns = inputMapping.get("feature");
					ArrayList<Signature> sigs = new ArrayList<Signature>();
					for (Object col : (Object[]) getValue("feature", group, row)) {

						int srcIndex = columns[2 * i];
						int colIdx = columns[2 * i + 1];
						String colName = inputData[srcIndex].getColumnName(colIdx);

						//Check if already added
						if (!qr.getColumnNames().contains(colName))
							sigs.add(inputData[srcIndex].getColumnSig(colIdx));
						i++;
					}

					qr.addColumns(sigs);

					i = 0;
					for (Object col : (Object[]) getValue("feature", group, row)) {
						int srcIndex = columns[2 * i];
						int colIdx = columns[2 * i + 1];
						String colName = inputData[srcIndex].getColumnName(colIdx);

						qr.setElement(newRow, colName, col.toString());
						qr.setContext(getContext(group, row));
						i++;
					}
				} else if (getValue("feature", group, row) instanceof Object) {
					//Single feature added 
					int[] columns = inputMapping.get("feature");
					// A single mapped feature uses only the first pair of the mapping array.
					int srcIndex = columns[0];
					int colIdx = columns[1];
					String colName = inputData[srcIndex].getColumnName(colIdx);

					if (!qr.getColumnNames().contains(colName)) {
						ArrayList<Signature> sigs = new ArrayList<Signature>();
						sigs.add(inputData[srcIndex].getColumnSig(colIdx));
						qr.addColumns(sigs);
					}

					qr.setElement(newRow, colName, getValue("feature", group, row));
					qr.setContext(getContext(group, row));
				}
				qr.setElement(newRow, 0, getValue("class", group, row));
			}
		}

		
		// Both inputs must be mapped; their first value in group 0 replaces the parameters for
		// this run.
		if (this.isMapped("classifFile")&&this.isMapped("classifType")) {
			parameterBase.setParameter("classifierFile",this.getValue("classifFile",0,0));
			parameterBase.setParameter("classifierType",this.getValue("classifType",0,0));
		}
		Instances instances = WEKAQueryResultInterface.toInstances(qr,0);
		// clusterers take the same instances without the class attribute
		Instances clusterInstances = new Instances(instances);
		clusterInstances.setClassIndex(-1);
		clusterInstances.deleteAttributeAt(0);


		try {

			// A type other than "classifier" or "clusterer" loads nothing, and the loop below then
			// writes classified 0 with distribution "[0.0]".
			if(getParameter("classifierType").toString().equals("classifier")){
				File f = new File(getParameter("classifierFile").toString());
				classifier = NamedClassifier.load(f);
			}
			else if(getParameter("classifierType").toString().equals("clusterer")){
				File f = new File(getParameter("classifierFile").toString());
				classifier = NamedClusterer.load(f);
			}

			initOutputData();
			for (int i = 0; i < instances.numInstances(); i++) {
				int row = outputData.addRow(-1);
				Instance temp_instance = instances.instance(i);

				outputData.setElement(row, "class", qr.getElement(i, 0));

				double classified = 0;
				// Stays the one-element default for clusterers, so their distribution column reads
				// "[0.0]".
				double[]  distrib = new double[1];
				if(classifier instanceof NamedClassifier && !(classifier instanceof NamedClusterer)){
					classified = ((NamedClassifier)classifier).getClassifier().classifyInstance(temp_instance);
					distrib = ((NamedClassifier)classifier).getClassifier().distributionForInstance(temp_instance);
				}
				else if(classifier instanceof NamedClusterer){
					// Row i of the copied, class-free instances matches row i of instances, so the
					// class and context written for row i still belong to it.
					classified = ((NamedClusterer)classifier).getClusterer().clusterInstance(clusterInstances.instance(i));
				}

				outputData.setElement(row, "classified",classified);
				outputData.setElement(row, "distribution",Arrays.toString(distrib));
				// Instances row i comes from qr row i, so qr's context is reused directly.
				outputData.setContext(qr.getContext(i));
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
