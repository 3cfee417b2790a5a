package fipm.gui.util;

import de.tum.in.fipm.base.data.Signature;

import java.util.List;
import java.util.Vector;

import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Creates and maintains a Model for a JTable. Data shown are the Signatures for each column of a table. Possible data represented as columns are: name (untyped)
 * : xTypeword sql : plain sql keyword xType : xTypeKeywords
 * 
 */
public class SignatureTableModel extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  private Vector<Signature> m_sigs;

  private boolean m_showSQL;

  private boolean m_showX;

  private boolean m_showNecessity;

  /**
   * Indexed by logical column: 0 name, 1 necessity, 2 SQL type, 3 xtype.
   */
  private String colnames[] = { "Name", "!", "SQL", "TYPE" };

  /**
   * Maps a visible column index to a logical column; only the first m_numCols entries are used.
   */
  private int columns[] = new int[4];

  int m_numCols = 1;

  Vector<ListDataListener> listeners = new Vector<ListDataListener>();

  public SignatureTableModel()
  {
    this(new Vector<Signature>(), true, true, true);
  }

  /**
   * Creates a SignatureTableModel containing all arguments present in sigs.
   * 
   * @param sigs if null an empty Model is created
   */
  public SignatureTableModel(List<Signature> sigs)
  {
    this(sigs, true, true, true);
  }


  /**
   * @param sigs if null an empty Model is created
   * @param showTypes specifies whether to show the necessity, SQL and xtype columns
   */
  public SignatureTableModel(List<Signature> sigs, boolean showTypes)
  {
    this(sigs, showTypes, showTypes, showTypes);
  }

  /**
   * Creates a SignatureTableModel, where additionally one may specifiy which columns are display (name is always displayed).
   * 
   * @param showNecessity specifies whether to show a column for each necessity (simple constraint)
   * @param showSQL specifies whether to show a column for each SQL type
   * @param showX specifies whether to show a column for each xtype of the arguments.
   */
  public SignatureTableModel(List<Signature> sigs, boolean showNecessity, boolean showSQL, boolean showX)
  {
    if (sigs == null) sigs = new Vector<Signature>();
    // Copies the list, so later changes to the caller's list don't reach the table.
    this.m_sigs = new Vector<Signature>(sigs);
    m_showNecessity = showNecessity;
    m_showSQL = showSQL;
    m_showX = showX;
    // Name is always visible column 0; hidden columns are skipped. For example, necessity off with
    // SQL and xtype on gives columns [0, 2, 3] and m_numCols 3, so visible column 1 shows SQL.
    int i = 0;
    columns[i++] = 0;
    if (m_showNecessity) columns[i++] = 1;
    if (m_showSQL) columns[i++] = 2;
    if (m_showX) columns[i++] = 3;
    m_numCols = i;
  }

  public Vector<Signature> getSignatures()
  {
    // Returns a copy, so editing it does not change the table.
    return new Vector<Signature>(m_sigs);
  }

  @Override
  public int getRowCount()
  {
    return m_sigs.size();
  }

  @Override
  public int getColumnCount()
  {
    return m_numCols;
  }

  @Override
  public String getColumnName(int column)
  {
    try
    {
      return colnames[columns[column]];
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Signature getSignature(int row)
  {
    // Out-of-range rows return null instead of throwing.
    if (row < 0 || row >= m_sigs.size()) return null;
    return m_sigs.get(row);
  }

  @Override
  public Object getValueAt(int row, int col)
  {
    if (col >= m_numCols || col < 0) return null;
    // A bad row or a failing getter leaves the cell null rather than throwing.
    try
    {
      Signature sig = m_sigs.get(row);

      switch (columns[col])
      {
      case 0:
        return sig.getUntypedName();
      case 1:
        return sig.getNecessityString();
      case 2:
        return sig.getSQLType();
      case 3:
        return sig.getXTypeString();
      }
    }
    catch (Exception e)
    {

    }
    return null;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  /**
   * Overwrites all Signatures with the new list.
   * 
   * @param sigs if null an empty Model is created
   */
  public void setSignatures(List<Signature> sigs)
  {
    if (sigs == null)
    {
      this.m_sigs = new Vector<Signature>();
      fireTableDataChanged();
      return;
    }
    this.m_sigs = new Vector<Signature>(sigs);
    fireTableDataChanged();
  }

  /**
   * Adds a column to the Table.
   * 
   * @return true if the column was added, false if there is already a column with that name.
   */
  public boolean addRow(Signature column)
  {
    // Uniqueness goes by getIDName, not the displayed untyped name. column must not be null.
    String name = column.getIDName();
    for (Signature s : m_sigs)
    {
      if (s.getIDName().equals(name)) return false;
    }
    boolean result = m_sigs.add(column);
    fireTableDataChanged();
    return result;
  }

  /**
   * Replaces the row in row by sig. If another row already has the name of sig this method does nothing.
   * 
   * @param row the index of the row to replace
   * @param sig
   * @return the previous Signature replaced by sig, or null if nothing was replaced
   */
  public Signature setRow(int row, Signature sig)
  {
    // aktRow counts positions so the row being replaced is skipped, which lets sig keep that row's
    // own name. row must be in range, or set throws.
    int aktRow = 0;
    String name = sig.getIDName();
    for (Signature s : m_sigs)
    {
      if (aktRow++ == row) continue;
      if (s.getIDName().equals(name)) return null;
    }
    Signature res = m_sigs.set(row, sig);
    fireTableDataChanged();
    return res;
  }

  public void removeRow(int row)
  {
    this.m_sigs.remove(row);
    this.fireTableDataChanged();
  }

  /**
   * Removes by equals, not by index. A boxed Integer argument selects this overload.
   */
  public void removeRow(Object key)
  {
    this.m_sigs.remove(key);
    this.fireTableDataChanged();
  }

  public void removeAll()
  {
    this.m_sigs.clear();
    this.fireTableDataChanged();
  }



}
