package fipm.gui.util;

import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * The model of the dialog that asks for the values of variables: one row
 * per variable, column 0 the name, column 1 the (editable) value. A variable
 * is given either as "name" or as "name=value" with a preset value.
 */
public class VarValTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -5236430316815829061L;

	private static final String[] COLUMN_NAMES = { "Variable", "Value" };

	private String[] names;

	private String[] values;

	private boolean[] edited;

	/**
	 * @param variables the variables ("name" or "name=value")
	 */
	public VarValTableModel(Set<String> variables) {
		names = new String[variables.size()];
		values = new String[variables.size()];
		edited = new boolean[variables.size()];
		int row = 0;
		for (String variable : variables) {
			int eqIdx = variable.indexOf('=');
			if (eqIdx >= 0) {
				names[row] = variable.substring(0, eqIdx);
				values[row] = variable.substring(eqIdx + 1);
				edited[row] = true;
			} else {
				names[row] = variable;
				values[row] = "";
			}
			row++;
		}
	}

	public int getRowCount() {
		return names.length;
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	public Object getValueAt(int row, int column) {
		return column == 0 ? names[row] : values[row];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		values[row] = (String) value;
		edited[row] = true;
		fireTableCellUpdated(row, column);
	}

	/**
	 * @return Has the variable a value (preset or entered)?
	 */
	public boolean isEdited(int row) {
		return edited[row];
	}
}
