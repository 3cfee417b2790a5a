/*
 * Trains a WEKA classifier or clusterer, chosen by class name, on the mapped class and feature
 * columns, then outputs its prediction beside the true class for every row. The constructor sets a
 * BayesNet default, which calculate overrides when both classifName and classifParams are mapped.
 * calculate copies the inputs into a new QueryResult with the class in column 0, converts it to
 * WEKA Instances, builds and saves the model under classifiers/, and classifies every training
 * instance again to fill the output.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.util.weka.WEKAQueryResultInterface;

import de.tum.in.fipm.base.util.weka.NamedClassifier;
import de.tum.in.fipm.base.util.weka.NamedClusterer;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import weka.classifiers.Classifier;
import weka.clusterers.Clusterer;
import weka.core.Instance;
import weka.core.Instances;

public class GeneralClassifier extends QueryFeature {

	public final static Vector<Signature> inputSemantics;
	protected final static Vector<Signature> outputSemantics;
	
	protected Object classifier;

	static {
		inputSemantics = new Vector<Signature>();
		inputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("feature", Signature.Necessity.OPTIONAL, "ANY", "", true, new String[]{"ANY"}));

		inputSemantics.add(new Signature("classifName", Signature.Necessity.OPTIONAL, "TXT", "", new String[]{"ANY"}));
		inputSemantics.add(new Signature("classifParams", Signature.Necessity.OPTIONAL, "TXT", "", new String[]{"ANY"}));

		outputSemantics = new Vector<Signature>();
		outputSemantics.add(new Signature("classified", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
		outputSemantics.add(new Signature("class", Signature.Necessity.MUST, "ANY", "", new String[]{"ANY"}));
	}

	public GeneralClassifier() {
		super(inputSemantics, outputSemantics);
		name = "GeneralClassifier";
		
		// The defaults below apply unless the query maps classifName and classifParams together.
		parameterBase.defineParameter("classifierName", String.class, true);
		parameterBase.defineParameter("classifierParams", String.class, true);
		
		parameterBase.setParameter("classifierName", "weka.classifiers.bayes.BayesNet");
		parameterBase.setParameter("classifierParams", "-D -Q weka.classifiers.bayes.net.search.local.K2 -- -P 1 -S BAYES -E weka.classifiers.bayes.net.estimate.SimpleEstimator -- -A 0.5");
	}

	public void calculate() {

		if (isMapped("classifName") && isMapped("classifParams")) {
			// Only the first row of the first group is read, so one model configuration serves the
			// whole query.
			parameterBase.setParameter("classifierName", getValue("classifName", 0, 0));
			parameterBase.setParameter("classifierParams", getValue("classifParams", 0, 0));
		}

		// Construct sub structure of query result that matches the needs of the classifier
		QueryResult qr = new QueryResult();
		// The class must be column 0 because toInstances is called with class index 0 and the
		// clusterer copy later drops attribute 0.
		qr.addColumn(inputSemantics.get(0));

		for (int group=0; group<getNumPrimaryGroups(); group++) {
			for (int row=0; row<getNumRows("feature", group); row++) {

				int newRow = qr.addRow(-1);

				// Is there more than one input value?
				if (getValue("feature", group, row) instanceof Object[]) {

					// Map to original columns
					int i = 0;
					// An Object[] value means several columns are mapped to "feature";
					// inputMapping lists them as (source index, column index) pairs, so element i
					// uses columns[2*i] and columns[2*i+1].
					int[] columns = inputMapping.get("feature");
					ArrayList<Signature> sigs = new ArrayList<Signature>();

					// Add columns
					for (Object col : (Object[]) getValue("feature", group, row)) {

						int srcIndex = columns[2*i], colIdx = columns[2*i+1];
						String colName = inputData[srcIndex].getColumnName(colIdx);

						if (!qr.getColumnNames().contains(colName))
							sigs.add(inputData[srcIndex].getColumnSig(colIdx));

						i++;
					}

					qr.addColumns(sigs);

					// Set values
					i = 0;
					for (Object col : (Object[]) getValue("feature", group, row)) {

						int srcIndex = columns[2*i], colIdx = columns[2*i+1];
						String colName = inputData[srcIndex].getColumnName(colIdx);

						// Multi-column values are stored as strings, while a single feature value
						// is stored as returned.
						qr.setElement(newRow, colName, col.toString());
						qr.setContext(getContext(group, row));

						i++;
					}

				}
				else if (getValue("feature", group, row) instanceof Object) { // single input value

					// Map to original column
					int [] columns = inputMapping.get("feature");
					int srcIndex = columns[0], colIdx = columns[1];
					String colName = inputData[srcIndex].getColumnName(colIdx);

					// Add column
					if (!qr.getColumnNames().contains(colName)) {
						ArrayList<Signature> sigs = new ArrayList<Signature>();
						sigs.add(inputData[srcIndex].getColumnSig(colIdx));
						qr.addColumns(sigs);
					}

					// Set value
					qr.setElement(newRow, colName, getValue("feature", group, row));
					qr.setContext(getContext(group, row));
				}

				// Set class
				qr.setElement(newRow, 0, getValue("class", group, row));
			}
		}

		Instances instances = WEKAQueryResultInterface.toInstances(qr, 0);
		// clusterers take the same instances without the class attribute
		Instances clusterInstances = new Instances(instances);
		// Unsetting the class index first is needed because WEKA refuses to delete the class
		// attribute; afterwards instance i still matches row i of qr and instances.
		clusterInstances.setClassIndex(-1);
		clusterInstances.deleteAttributeAt(0);

		// Train the classifier
		try {
			// Options are split on single spaces, so tokens in the parameter must be separated by
			// exactly one space.
			String[] options = parameterBase.getParameter("classifierParams").toString().split(" ");
			classifier = Class.forName(parameterBase.getParameter("classifierName").toString()).newInstance();
			
			try {
				// A class without setOptions keeps its default settings; an exception thrown
				// inside setOptions reaches the outer catch.
				classifier.getClass().getMethod("setOptions", options.getClass()).invoke(classifier, new Object [] {options});
			} catch (NoSuchMethodException  e) {
				// the classifier takes no options
			}
						
			if (classifier instanceof Classifier) {

				((Classifier)classifier).buildClassifier(instances);
				NamedClassifier nc = new NamedClassifier(parameterBase.getParameter("classifierName").toString(), (Classifier) classifier, instances);

				if (isMapped("classifFile"))
					nc.save(new File("classifiers/"+getValue("classifName", 0, 0)));
				else
					nc.save(new File("classifiers/"+nc.getName()));

			} else if (classifier instanceof Clusterer) {

				((Clusterer)classifier).buildClusterer(clusterInstances);
				NamedClusterer nc = new NamedClusterer(parameterBase.getParameter("classifierName").toString(), (Clusterer) classifier, clusterInstances);

				if (isMapped("classifFile"))
					nc.save(new File("classifiers/"+getValue("classifName", 0, 0)));
				else
					nc.save(new File("classifiers/"+nc.getName()));
			}

			// Run and return classifier output
			initOutputData();

			for (int i=0; i<instances.numInstances(); i++) {

				int row = outputData.addRow(-1);
				Instance temp_instance = instances.instance(i);
				outputData.setElement(row, "class", qr.getElement(i, 0));

				double classified = 0;

				if (classifier instanceof Classifier)
					classified = ((Classifier)classifier).classifyInstance(temp_instance);
				else if (classifier instanceof Clusterer)
					classified = ((Clusterer)classifier).clusterInstance(clusterInstances.instance(i));

				// The numeric result indexes the class attribute's values for clusterers too, so
				// cluster 1 yields the second class label; if the object is neither type,
				// classified stays 0 and the first label is used.
				String label = instances.classAttribute().value((int) classified);

				outputData.setElement(row, "classified", label);
				outputData.setContext(qr.getContext(i));

			}

		} catch (Exception e) {
			// A failure in loading, training, saving or predicting is only printed; output rows
			// already written remain.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

	}


}
