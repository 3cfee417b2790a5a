package fipm.gui.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * An Table model which presents a list of key -> value objects in a table. It also knows which of these keys are mandatory. Alternatively the required number
 * of mapping may be specified.
 * 
 */
public class MappingTableModel<K, V> extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  /**
   * Keeps insertion order, because row indices come from here and the Hashtable has no order. It
   * must hold exactly the keys of mappings.
   */
  private Vector<K> keys = new Vector<K>();

  private Hashtable<K, V> mappings = new Hashtable<K, V>();

  private Vector<K> mandatoryKeys = new Vector<K>();

  private String colnames[] = new String[2];

  private int numMandatory;


  public MappingTableModel(String keyLabel, String valueLabel)
  {
    this.colnames[0] = keyLabel;
    this.colnames[1] = valueLabel;
    // By default one mandatory key is needed before isComplete is true.
    numMandatory = 1;
  }

  @Override
  public int getRowCount()
  {
    return mappings.size();
  }

  @Override
  public int getColumnCount()
  {
    return 2;
  }

  @Override
  public String getColumnName(int column)
  {
    try
    {
      return colnames[column];
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Override
  public Object getValueAt(int row, int col)
  {
    // Only columns 0 (key) and 1 (value) exist. Unknown rows give null instead of throwing.
    if (col > 1) return null;
    Object key;
    try
    {
      key = keys.get(row);
    }
    catch (Exception e)
    {
      return null;
    }
    return col == 0 ? key : mappings.get(key);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  public void setNumMandatory(int m)
  {
    this.numMandatory = m;
  }

  public boolean isComplete()
  {
    // Complete once enough mandatory keys are mapped. For example, numMandatory 2 with one
    // mandatory key gives false; numMandatory 0 always gives true.
    if (mandatoryKeys.size() >= numMandatory) return true;
    return false;

  }

  public Hashtable<K, V> getMappings()
  {
    // Shallow copy: changes to the returned table don't reach the model, but the values are
    // shared.
    return (Hashtable<K, V>) mappings.clone();
  }

  public void setMappings(Hashtable<K, V> m)
  {
    setMappings(m, new HashSet<K>());
  }

  /**
   * Overwrites the mappings
   * 
   * @param m the new mappings
   * @param mandatory the mandatory property of the keys (modifyable)
   */
  public void setMappings(Hashtable<K, V> m, Set<K> mandatory)
  {
    // m is kept, not copied, so later changes to it by the caller fire no table event.
    this.mappings = m;
    keys = new Vector<K>(m.keySet());
    // The requirement is taken before retainAll. Mandatory keys absent from m still count, so with
    // mandatory {a, b} and only a mapped, isComplete stays false.
    this.numMandatory = mandatory.size();
    // Modifies the caller's set in place.
    mandatory.retainAll(m.keySet());
    mandatoryKeys = new Vector<K>(mandatory);
    fireTableDataChanged();
  }

  /**
   * Tries to insert the given mapping The mapping will NOT be mandatory
   * 
   * @param key
   * @param value
   * @return true if the mapping could be added i.e. the key was not already mapped
   */
  public boolean map(K key, V value)
  {
    return map(key, value, false);
  }

  /**
   * Tries to insert the given mapping
   * 
   * @param key
   * @param value
   * @param mandatory whether the key is mandatory
   * @return true if the mapping could be added i.e. the key was not already mapped
   */
  public boolean map(K key, V value, boolean mandatory)
  {
    // Hashtable throws NullPointerException for a null key or value. An existing key is never
    // overwritten.
    if (mappings.get(key) == null)
    {
      keys.add(key);
      mappings.put(key, value);
      if (mandatory) mandatoryKeys.add(key);
      fireTableDataChanged();
      return true;
    }
    else
    {
      return false;
    }
  }

  public void unmap(int row)
  {
    // row indexes the insertion order held in keys.
    unmap(keys.get(row));
  }

  public void unmap(Object key)
  {
    keys.remove(key);
    mappings.remove(key);
    mandatoryKeys.remove(key);
    fireTableDataChanged();
  }

  public void unmapAll()
  {
    keys.clear();
    mappings.clear();
    mandatoryKeys.clear();
    fireTableDataChanged();
  }

  /**
   * Removes (unmaps) all keys not contained in this collection.
   * 
   * @param c
   */
  public void retain(Collection<? super K> c)
  {
    // Iterates over a copy because unmap removes entries from keys.
    for (K key : new Vector<K>(keys))
    {
      if (!c.contains(key)) unmap(key);
    }
  }

}
