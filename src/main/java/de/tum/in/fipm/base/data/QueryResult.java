package de.tum.in.fipm.base.data;

import de.tum.in.fipm.base.util.ContentNode;
import de.tum.in.fipm.base.util.Selectable;
import de.tum.in.fipm.base.util.TypeDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * The result of a query or a feature: a table of typed columns (Signatures)
 * whose rows carry the context they come from.
 */
public class QueryResult implements IQueryDataOutput, TableModel, Selectable,
		ContentNode {

	protected String m_name;

	protected String m_statement;

	/**
	 * The untyped column names.
	 */
	protected Vector<String> m_colnames = new Vector<String>();

	protected Vector<Signature> m_signature = new Vector<Signature>();

	/**
	 * One array per row, as long as the number of columns.
	 */
	protected Vector<Object[]> m_rows = new Vector<Object[]>();

	/**
	 * The context of every row (null: the context of the result).
	 */
	protected Vector<ContextData> m_contexts = new Vector<ContextData>();

	/**
	 * The context of the result.
	 */
	protected ContextData context;

	protected IQuery m_query;

	protected Map<String, Object> m_parameters;

	protected boolean m_selected;

	private Vector<TableModelListener> m_listeners = new Vector<TableModelListener>();

	public QueryResult() {
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public int getRowCount() {
		return m_rows.size();
	}

	public int getColumnCount() {
		return m_colnames.size();
	}

	public String getColumnName(int col) {
		return m_colnames.get(col);
	}

	public Vector<String> getColumnNames() {
		return new Vector<String>(m_colnames);
	}

	/**
	 * @return the index of the column, -1 if there is none of that name
	 */
	public int getColumnIndex(String colName) {
		return m_colnames.indexOf(colName);
	}

	public Signature getColumnSig(int col) {
		return m_signature.get(col);
	}

	public String getTypedColumnName(int col) {
		return getColumnSig(col).getTypedName();
	}

	/**
	 * @return the signatures of all columns
	 */
	public List<Signature> getSemantics() {
		return new Vector<Signature>(m_signature);
	}

	public List<Signature> getOutputSemantics() {
		return getSemantics();
	}

	public QueryResult getData() {
		return this;
	}

	public int addColumn(String name, String sqlType) {
		return addColumn(name, sqlType, "owl:Thing");
	}

	public int addColumn(String name, String sqlType, String owlType) {
		return addColumn(new Signature(name, true, sqlType, owlType,
				TypeDomain.getTypes(name)));
	}

	public int addColumn(Signature sig) {
		List<Signature> sigs = new ArrayList<Signature>();
		sigs.add(sig);
		return addColumns(sigs);
	}

	/**
	 * Appends the columns and widens the rows.
	 * 
	 * @return the index of the last column
	 */
	public int addColumns(List<Signature> sigs) {
		for (Signature sig : sigs) {
			m_colnames.add(sig.getUntypedName());
		}
		m_signature.addAll(sigs);
		for (int i = 0; i < m_rows.size(); i++) {
			Object[] oldRow = m_rows.get(i);
			Object[] newRow = new Object[oldRow.length + sigs.size()];
			System.arraycopy(oldRow, 0, newRow, 0, oldRow.length);
			m_rows.set(i, newRow);
		}
		fireModelChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
		return m_colnames.size() - 1;
	}

	/**
	 * Adds an empty row.
	 * 
	 * @param position the index of the new row, -1 to append
	 * @return the index of the new row
	 */
	public int addRow(int position) {
		if (position < 0)
			position = m_rows.size();
		m_rows.add(position, new Object[m_colnames.size()]);
		m_contexts.add(position, null);
		fireModelChanged(new TableModelEvent(this, position, position,
				TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
		return position;
	}

	public void removeRow(int row) {
		m_rows.remove(row);
		m_contexts.remove(row);
		fireModelChanged(new TableModelEvent(this, row, row,
				TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
	}

	public Vector<List<Object>> getRows() {
		Vector<List<Object>> rows = new Vector<List<Object>>();
		for (Object[] row : m_rows)
			rows.add(Arrays.asList(row));
		return rows;
	}

	public Object getElement(int row, int col) {
		return m_rows.get(row)[col];
	}

	public Object getElement(int row, String colName) {
		return getElement(row, getColumnIndex(colName));
	}

	public void setElement(int row, int col, Object value) {
		m_rows.get(row)[col] = value;
		fireModelChanged(new TableModelEvent(this, row, row, col));
	}

	public void setElement(int row, String colName, Object value) {
		setElement(row, getColumnIndex(colName), value);
	}

	/**
	 * @return the values of the column as strings
	 */
	public Vector<String> getColumn(int col) {
		Vector<String> result = new Vector<String>();
		for (Object[] row : m_rows) {
			result.add(row[col] == null ? null : row[col].toString());
		}
		return result;
	}

	public Vector<String> getColumn(String colName) {
		return getColumn(getColumnIndex(colName));
	}

	/**
	 * @return the context of the row, or the context of the result if the row
	 *         has none
	 */
	public ContextData getContext(int row) {
		ContextData c = m_contexts.get(row);
		return c == null ? context : c;
	}

	public void setContext(int row, ContextData c) {
		m_contexts.set(row, c);
	}

	/**
	 * Sets the context of the result and of every row that has none yet.
	 */
	public void setContext(ContextData c) {
		context = c;
		for (int i = 0; i < m_contexts.size(); i++) {
			if (m_contexts.get(i) == null)
				m_contexts.set(i, c);
		}
	}

	public IQuery getQuery() {
		return m_query;
	}

	public void setQuery(IQuery query) {
		m_query = query;
	}

	/**
	 * Records the parameters the query was executed with.
	 */
	public void setParameters(Map<String, ? extends Object> params) {
		m_parameters = new HashMap<String, Object>(params);
	}

	public boolean isSelected() {
		return m_selected;
	}

	public void setSelected(boolean selected) {
		m_selected = selected;
	}

	/**
	 * @return a copy with its own rows; signatures and contexts are shared
	 */
	public QueryResult copy() {
		QueryResult result = new QueryResult();
		result.m_name = m_name;
		result.m_statement = m_statement;
		result.m_colnames.addAll(m_colnames);
		result.m_signature.addAll(m_signature);
		for (Object[] row : m_rows) {
			result.m_rows.add(row.clone());
		}
		result.m_contexts.addAll(m_contexts);
		result.context = context;
		result.m_query = m_query;
		result.m_parameters = m_parameters;
		return result;
	}

	/**
	 * Puts the columns of both results side by side.
	 * 
	 * @return a new result, null if the row counts differ
	 */
	public QueryResult join(QueryResult other) {
		if (getRowCount() != other.getRowCount())
			return null;
		QueryResult result = copy();
		int first = result.getColumnCount();
		result.addColumns(other.m_signature);
		for (int i = 0; i < other.getRowCount(); i++) {
			Object[] row = other.m_rows.get(i);
			System.arraycopy(row, 0, result.m_rows.get(i), first, row.length);
		}
		return result;
	}

	/**
	 * Appends the rows of the other result, keeping their contexts.
	 * 
	 * @return a new result, null if the signatures differ
	 */
	public QueryResult union(QueryResult other) {
		if (!m_signature.equals(other.m_signature))
			return null;
		QueryResult result = copy();
		for (int i = 0; i < other.getRowCount(); i++) {
			result.m_rows.add(other.m_rows.get(i).clone());
			result.m_contexts.add(other.getContext(i));
		}
		return result;
	}

	/**
	 * @return the union of all results, null if the signatures differ or
	 *         there is no result
	 */
	public static QueryResult union(QueryResult[] results) {
		QueryResult result = null;
		for (QueryResult qr : results) {
			result = (result == null) ? qr.copy() : result.union(qr);
			if (result == null)
				return null;
		}
		return result;
	}

	public void orderBy(String colName) {
		orderBy(colName, false);
	}

	/**
	 * @param descending sort descending instead of ascending
	 */
	public void orderBy(String colName, boolean descending) {
		orderBy(getColumnIndex(colName), descending);
	}

	public void orderBy(int col, boolean descending) {
		orderBy(col, descending, false);
	}

	/**
	 * Sorts the rows (with their contexts).
	 * 
	 * @param descending sort descending instead of ascending
	 * @param numeric compare the values as numbers
	 */
	public void orderBy(final int col, final boolean descending,
			final boolean numeric) {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < m_rows.size(); i++)
			order.add(i);
		Collections.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int c = compareValues(m_rows.get(a)[col], m_rows.get(b)[col],
						numeric);
				return descending ? -c : c;
			}
		});
		Vector<Object[]> rows = new Vector<Object[]>();
		Vector<ContextData> contexts = new Vector<ContextData>();
		for (int i : order) {
			rows.add(m_rows.get(i));
			contexts.add(m_contexts.get(i));
		}
		m_rows = rows;
		m_contexts = contexts;
		fireModelChanged(new TableModelEvent(this));
	}

	@SuppressWarnings("unchecked")
	private static int compareValues(Object a, Object b, boolean numeric) {
		if (a == null || b == null)
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		if (numeric)
			return Double.compare(Double.parseDouble(a.toString()), Double
				.parseDouble(b.toString()));
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable<Object>) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	/**
	 * @return the table as CSV: a header line with the column names, then one
	 *         line per row
	 */
	public String getCSVString() {
		StringBuffer result = new StringBuffer();
		for (int col = 0; col < getColumnCount(); col++) {
			result.append(col > 0 ? "," : "").append(
					csvValue(getColumnName(col)));
		}
		result.append('\n');
		for (Object[] row : m_rows) {
			for (int col = 0; col < row.length; col++) {
				result.append(col > 0 ? "," : "").append(csvValue(row[col]));
			}
			result.append('\n');
		}
		return result.toString();
	}

	private static String csvValue(Object value) {
		if (value == null)
			return "";
		String s = value.toString();
		if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0)
			return s;
		return '"' + s.replace("\"", "\"\"") + '"';
	}

	public String getToolTipText() {
		return m_statement;
	}

	public String toString() {
		return m_name == null ? "Result" : m_name;
	}

	public Class<?> getColumnClass(int col) {
		return Object.class;
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public Object getValueAt(int row, int col) {
		return getElement(row, col);
	}

	public void setValueAt(Object value, int row, int col) {
		setElement(row, col, value);
	}

	public void addTableModelListener(TableModelListener l) {
		m_listeners.add(l);
	}

	public void removeTableModelListener(TableModelListener l) {
		m_listeners.remove(l);
	}

	protected void fireModelChanged(TableModelEvent e) {
		for (TableModelListener l : new ArrayList<TableModelListener>(
				m_listeners)) {
			l.tableChanged(e);
		}
	}
}
