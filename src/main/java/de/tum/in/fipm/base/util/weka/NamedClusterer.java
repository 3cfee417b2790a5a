package de.tum.in.fipm.base.util.weka;

import de.tum.in.fipm.base.data.QueryResult;

import weka.clusterers.Clusterer;
import weka.core.Drawable;
import weka.core.Instances;

/**
 * A WEKA clusterer together with its name and the header (attributes) of its
 * training data. It has no classifier; classifying assigns the clusters.
 */
public class NamedClusterer extends NamedClassifier {

	private static final long serialVersionUID = 1L;

	protected Clusterer clusterer;

	public NamedClusterer(String name, Clusterer clusterer,
			Instances trainHeader) {
		super(name, null, trainHeader);
		this.clusterer = clusterer;
	}

	public Clusterer getClusterer() {
		return clusterer;
	}

	/**
	 * Assigns each row of the data to a cluster. Its columns are matched by
	 * name with the attributes of the training data.
	 * 
	 * @return a copy of the data with an additional column holding the
	 *         cluster number
	 */
	public QueryResult classify(QueryResult data) throws Exception {
		QueryResult result = data.copy();
		int column = result.addColumn("cluster", "INT");
		for (int row = 0; row < data.getRowCount(); row++) {
			result.setElement(row, column, clusterer.clusterInstance(toInstance(
					data, row)));
		}
		return result;
	}

	public boolean isDrawable() {
		return clusterer instanceof Drawable;
	}

	public String toDot() {
		try {
			return ((Drawable) clusterer).graph();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean providesRules() {
		return false;
	}
}
