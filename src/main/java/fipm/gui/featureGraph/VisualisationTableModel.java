package fipm.gui.featureGraph;

import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;

import fipm.data.queryfeatures.GraphFeature;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The table model holding the Visualisations
 */
public class VisualisationTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -5761217478929127009L;

    private static String[] colnames = {"Name", "Type", "Class"};

    /**
     * The list is kept by reference, not copied, so addRow and the remove methods change the
     * caller's list.
     */
    public VisualisationTableModel(List<VisualisationModule> visualisations) {
        this.visualisations = visualisations;
    }

    @Override
    public int getRowCount() {
        return visualisations.size();
    }

    @Override
    public int getColumnCount() {
        return colnames.length;
    }

    @Override
    public String getColumnName(int column) {
        // An out-of-range column yields null instead of an exception.
        try {
            return colnames[column];
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Out-of-range cells yield null, so callers may pass -1 safely.
        if (row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount()) {
            return null;
        }
        VisualisationModule vm = visualisations.get(row);
        if (col == 0) {
            return vm.getModuleName();
        } else if (col == 1) {
            // Instances of GraphFeature show as "Graph". Every other module shows as "Java".
            return (vm instanceof GraphFeature ? "Graph" : "Java");
        } else if (col == 2) {
            return vm.getClass().getCanonicalName();
        } else {
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Returns the visualisations
     * 
     * @return the visualisations
     */
    public Vector<VisualisationModule> getVisualisations() {
        // Returns a copy, so changes to the result do not reach the table.
        return new Vector<VisualisationModule>(visualisations);
    }

    /**
     * Returns the Visualisation in the given row. May return <i>null</i> if no
     * Visualisation is found.
     * 
     * @param row
     *            the row
     * @return the Visualisation in the given row (or <i>null</i>)
     */
    public VisualisationModule getVisualisation(int row) {
        if (row < 0 || row >= visualisations.size()) {
            return null;
        }
        return visualisations.get(row);
    }

    /**
     * Sets the Visualisations to display
     * 
     * @param visualisations
     *            the Visualisations to display
     */
    public void setVisualisation(List<VisualisationModule> visualisations) {
        this.visualisations = visualisations;
        this.fireTableDataChanged();
    }

    /**
     * Adds a Visualisation unless one with the same name is already present
     * 
     * @param visualisation
     *            the Visualisation to add
     * @return <i>false</i> if the name is already present, otherwise the state
     *         returned by the list's <i>add</i> method
     */
    public boolean addRow(VisualisationModule visualisation) {
        String name = visualisation.getModuleName();
        // Names are compared with exact, case-sensitive equals. Every module already in the list
        // must have a non-null name.
        for (VisualisationModule vm : visualisations) {
            if (vm.getModuleName().equals(name)) {
                return false;
            }
        }
        boolean result = visualisations.add(visualisation);
        // A full data-changed event makes the JTable redraw, and it also clears the current
        // selection.
        this.fireTableDataChanged();
        return result;
    }

    /**
     * Removes a Visualisation by index
     * 
     * @param row
     *            the index of the Visualisation to remove
     */
    public void removeRow(int row) {
        // There is no bounds check here. An invalid index throws from the list.
        visualisations.remove(row);
        this.fireTableDataChanged();
    }

    /**
     * Removes a Visualisation by equal Visualisation
     * 
     * @param key
     *            the Visualisation to remove
     */
    public void removeRow(Object key) {
        visualisations.remove(key);
        this.fireTableDataChanged();
    }

    /**
     * Removes all visualisations
     */
    public void removeAll() {
        visualisations.clear();
        this.fireTableDataChanged();
    }

    // the Visualisations to show
    private List<VisualisationModule> visualisations;

}
