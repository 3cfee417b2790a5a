/*
 * Adapts a QueryResult to a read-only JTable model. Every size, value and column-name request is
 * forwarded to the held result, and each mutator changes that result and then fires a change event
 * so attached tables redraw.
 */
package fipm.gui.util;

import de.tum.in.fipm.base.data.QueryResult;

import javax.swing.table.AbstractTableModel;

public class MyTableDBModel extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  private QueryResult content;

  public MyTableDBModel(QueryResult content)
  {
    this.content = content;
  }

  public void setValues(QueryResult content)
  {
    this.content = content;
    this.fireTableDataChanged();
  }


  @Override
  public void setValueAt(Object object, int row, int col)
  {
    // Writes straight into the QueryResult; because isCellEditable is always false, only program
    // code reaches this, not table editing.
    content.setElement(row, col, object);
    fireTableDataChanged();
  }

  @Override
  public int getRowCount()
  {
    return content.getRowCount();
  }

  @Override
  public int getColumnCount()
  {
    return content.getColumnCount();
  }

  @Override
  public Object getValueAt(int row, int col)
  {
    return content.getElement(row, col);
  }

  @Override
  public String getColumnName(int column)
  {
    return content.getColumnName(column);
  }

  public void addRow(int row)
  {
    content.addRow(row);
    this.fireTableDataChanged();
  }

  public void removeRow(int row)
  {
    content.removeRow(row);
    this.fireTableDataChanged();
  }


  public void addColumn(String name)
  {
    // New columns always get the SQL type varchar(30); a structure change is fired because the
    // column count changes.
    content.addColumn(name, "varchar(30)");
    this.fireTableStructureChanged();
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  public QueryResult getContent()
  {
    return content;
  }
}
