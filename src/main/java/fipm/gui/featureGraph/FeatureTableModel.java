package fipm.gui.featureGraph;

import de.tum.in.fipm.base.data.feature.IQueryFeature;

import fipm.data.queryfeatures.GraphFeature;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * FIPM: FeatureTableModel.java
 * 
 * This file contains a table model listing features,
 * as a basic component in the creation of new features by combining
 * installed features and database queries.
 * 
 */
public class FeatureTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1266648582124653719L;
	private static String[] colnames = {"Name", "Type", "Description"};
	
	private List<IQueryFeature> features;
	
	/**
	 * Initialize FeatureTableModel.
	 * 
	 * @param features Features which can be shown
	 */
	public FeatureTableModel(List<IQueryFeature> features) {
		// The list is kept by reference, so the add and remove methods change the caller's list as
		// well.
		this.features = features;
	}

	public int getRowCount() {
		return features.size();
	}

	public int getColumnCount() {
		return colnames.length;
	}
	
	/**
	 * @param column
	 * @return Column name
	 */
	public String getColumnName(int column) {
		try {
			// A column outside the names array yields null instead of throwing.
			return colnames[column];
		} catch (Exception e) {
			return null;
		}
	}
	 
	public Object getValueAt(int row, int col) {
		if (row<0 || row>=getRowCount()||col<0||col>=getColumnCount()) return null;
		IQueryFeature q = features.get(row);
		if (col==0) {
			return q.getName();
		} else if (col==1) {
			// "g" marks a GraphFeature. Every other feature shows "j".
			if (q instanceof GraphFeature) {
				return "g";
			} else {
				return "j";
			}		
		} else if (col==2) {
			return q.getDescription();
		}
		return null;
    }
	
	/**
	 * @param rowIndex
	 * @param columnIndex
	 * @return false
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	/**
	 * @return List of features
	 */
	public Vector<IQueryFeature> getFeatures() {
		// Returns a copy, so changes to it do not reach the table.
		return new Vector<IQueryFeature>(features);
	}

	/**
	 * @param row
	 * @return Feature to given row
	 */
	public IQueryFeature getFeature(int row) {
		if (row<0 || row>=features.size()) return null;
		else 
			return features.get(row);
	}

	/**
	 * @param features
	 */
	public void setFeatures(List<IQueryFeature> features) {
		this.features=features;
		this.fireTableDataChanged();
	}

	/**
	 * Add a new row (Feature).
	 * 
	 * @param feature
	 * @return true if row is correctly added, false if row with same name already exists
	 */
	public boolean addRow(IQueryFeature feature) {
		String name=feature.getName();
		// Names are compared case-sensitively. On a duplicate, nothing is added and no event is
		// fired.
		for (IQueryFeature s: features)
			if (s.getName().equals(name))
				return false;
		boolean result = features.add(feature);
		this.fireTableDataChanged();
		return result;
	}

	/**
	 * @param row
	 */
	public void removeRow(int row) {
		// An int argument selects this overload and removes by position. An Integer or any other
		// object goes to removeRow(Object), which removes the first equal element.
		features.remove(row);
		this.fireTableDataChanged();
	}

	/**
	 * @param key
	 */
	public void removeRow(Object key) {
		features.remove(key);
		this.fireTableDataChanged();
	}

	/**
	 * Delete all rows.
	 */
	public void removeAll() {
		// Also empties the list passed in by the caller.
		features.clear();
		this.fireTableDataChanged();
	}
}
