package de.tum.in.fipm.base.util.weka;

import de.tum.in.fipm.base.data.QueryResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import weka.classifiers.Classifier;
import weka.classifiers.trees.RuleSet;
import weka.classifiers.trees.j48.Rule;
import weka.core.Attribute;
import weka.core.Drawable;
import weka.core.Instance;
import weka.core.Instances;

/**
 * A WEKA classifier together with its name and the header (attributes) of
 * its training data.
 */
public class NamedClassifier implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;

	protected Classifier classifier;

	/**
	 * The attributes of the training data (without instances).
	 */
	protected Instances trainHeader;

	public NamedClassifier(String name, Classifier classifier,
			Instances trainHeader) {
		this.name = name;
		this.classifier = classifier;
		// Keeps only the attribute header with zero instances, so serialising this object never
		// writes the training rows.
		this.trainHeader = new Instances(trainHeader, 0);
	}

	public String getName() {
		return name;
	}

	public Classifier getClassifier() {
		return classifier;
	}

	/**
	 * Classifies each row of the data. Its columns are matched by name with
	 * the attributes of the training data.
	 * 
	 * @return a copy of the data with an additional column holding the
	 *         predicted class
	 */
	public QueryResult classify(QueryResult data) throws Exception {
		Attribute classAttribute = trainHeader.classAttribute();
		QueryResult result = data.copy();
		// The new column's type follows the class attribute: nominal gives a TXT column, anything
		// else a NUM column.
		int column = result.addColumn("predicted_" + classAttribute.name(),
				classAttribute.isNominal() ? "TXT" : "NUM");
		for (int row = 0; row < data.getRowCount(); row++) {
			double value = classifier.classifyInstance(toInstance(data, row));
			// A missing prediction is stored as an empty string, the same form the converters in
			// this package read as missing.
			if (Instance.isMissingValue(value))
				result.setElement(row, column, "");
			else if (classAttribute.isNominal())
				result.setElement(row, column, classAttribute.value((int) value));
			else
				result.setElement(row, column, value);
		}
		return result;
	}

	/**
	 * Converts a row of the data into an instance of the training header; the
	 * class value and values of unknown columns are left missing.
	 */
	protected Instance toInstance(QueryResult data, int row) {
		Instance instance = new Instance(trainHeader.numAttributes());
		instance.setDataset(trainHeader);
		for (int i = 0; i < trainHeader.numAttributes(); i++) {
			Attribute attribute = trainHeader.attribute(i);
			int column = data.getColumnIndex(attribute.name());
			// Columns absent from the data (index -1) and the class column are left missing, so a
			// class value in the input cannot feed into its own prediction.
			Object element = column < 0 || i == trainHeader.classIndex() ? null
					: data.getElement(row, column);
			String value = element == null ? "" : element.toString();
			// A nominal value not seen in training becomes missing instead of failing.
			if (attribute.isNominal() && attribute.indexOfValue(value) >= 0) {
				instance.setValue(i, value);
			} else if (attribute.isNumeric() && value.length() > 0) {
				try {
					instance.setValue(i, Double.parseDouble(value));
				} catch (NumberFormatException e) {
					instance.setMissing(i);
				}
			} else {
				instance.setMissing(i);
			}
		}
		return instance;
	}

	/**
	 * Writes this object to the file.
	 * 
	 * @return Did it work?
	 */
	public boolean save(File f) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(f));
			try {
				out.writeObject(this);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads an object written by save.
	 * 
	 * @return the object, null if it could not be read
	 */
	public static NamedClassifier load(File f) {
		try {
			FileInputStream file = new FileInputStream(f);
			try {
				ObjectInputStream in = new ObjectInputStream(file);
				// A file holding another type makes the cast throw; the catch below turns that
				// into null.
				return (NamedClassifier) in.readObject();
			} finally {
				file.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return Can the classifier be drawn as a graph (e.g. a tree)?
	 */
	public boolean isDrawable() {
		return classifier instanceof Drawable;
	}

	/**
	 * @return the graph of the classifier in dot format, null if it has none
	 */
	public String toDot() {
		try {
			// If the classifier is not Drawable the cast throws, and the catch returns null.
			return ((Drawable) classifier).graph();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return Does the classifier consist of rules?
	 */
	public boolean providesRules() {
		return classifier instanceof RuleSet;
	}

	/**
	 * @return the rules of the classifier
	 */
	public Rule[] getRules() {
		// Call only when providesRules() is true; otherwise the cast throws ClassCastException.
		return ((RuleSet) classifier).getRules();
	}

	public String toString() {
		return name;
	}
}
