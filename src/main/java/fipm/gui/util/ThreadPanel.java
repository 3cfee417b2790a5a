/*
 * Shows the current FIPMThread threads in a two-column table of name and state, and lets the user
 * stop a selected one. A java.util.Timer calls update once a second on its own thread. update
 * takes a fresh snapshot and passes it to the Swing event thread through invokeLater, where
 * ThreadTableModel replaces its list and fires a data change. The Refresh check box starts and
 * stops this polling, and the Interrupt button routes the selected row to the model's removeRow.
 */
package fipm.gui.util;

import fipm.util.FIPMThread;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A Panel showing Information about all running <tt>FIPMThread</tt>s, that is Threads from the <tt>fipm</tt> package, and gives the user the ability to
 * interrupt them.
 * 
 */
public class ThreadPanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  /**
   * Timer scheduling the Update of the panel
   */
  Timer timer;

  /**
   * Task currently scheduled on timer; it is kept so the Refresh check box can cancel it before
   * scheduling a replacement.
   */
  TimerTask updateTask;

  /**
   * The table containing the threads.
   */
  protected ThreadTableModel threads = new ThreadTableModel(Arrays.asList(FIPMThread.getAllFIPMThreads()));

  protected JTable threadsTable;

  /**
   * A <tt>TableModel</tt> for presenting the <code>Thread</code>s of a <code>List</code>. The <tt>threads</tt> list representing the threads has to be
   * supplied on creation. By using the methods <code>removeRow(int)</code> you may interrupt the Threads.
   */
  public class ThreadTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;

    /**
     * Rows shown in the table; the list is replaced as a whole by setThreads and never edited in
     * place.
     */
    Vector<Thread> threads;

    public ThreadTableModel(List<Thread> threads)
    {
      setThreads(threads);
    }

    public void setThreads(List<Thread> threads)
    {
      this.threads = new Vector<Thread>();
      // Copies the elements, so later changes to the caller's list do not alter the rows.
      this.threads.addAll(threads);
      fireTableDataChanged();
    }

    public void removeRow(int row)
    {
      Thread aktThread = threads.get(row);
      // No row is removed here: after the confirmation dialog the thread is stopped, and its row
      // stays until the next setThreads. OK_OPTION and YES_OPTION are both 0, so pressing Yes
      // passes this test.
      if (JOptionPane.showConfirmDialog(ThreadPanel.this, "Really terminate Thread " + aktThread.getName() + "?") == JOptionPane.OK_OPTION)
      {
        aktThread.stop();
      }
    }

    @Override
    public int getRowCount()
    {
      return threads.size();
    }

    public void refresh()
    {
      // Repaints without reloading the list; getValueAt reads getState live, so the listed threads
      // show their current states.
      fireTableDataChanged();
    }

    @Override
    public int getColumnCount()
    {
      return 2;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
      switch (columnIndex)
      {
      case 0:
        return "TaskName";
      case 1:
        return "Status";
      default:
        return "???";
      }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Thread aktThread = threads.get(rowIndex);
      switch (columnIndex)
      {
      case 0:
        return aktThread.getName();
      case 1:
        return aktThread.getState().toString();
      default:
        return null;
      }
    }
  }

  public void update()
  {
    // Runs on the timer thread. Only the model update is moved to the Swing event thread, because
    // setThreads fires table events to the JTable.
    final List<Thread> all = Arrays.asList(FIPMThread.getAllFIPMThreads());
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        threads.setThreads(all);
      }
    });
  }

  /**
   * Creates the Panel
   */
  public ThreadPanel()
  {
    this.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 3, 3, 3);
    this.add(new JLabel("Threads:"), c);

    c.gridx = 0;
    c.gridy = 1;
    c.gridheight = 10;
    c.weightx = 1;
    c.weighty = 1;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The table uses the shared threads model, so every setThreads from the timer appears in it.
    threadsTable = new JTable(threads);
    this.add(threadsTable, c);

    c.gridx = 1;
    c.gridy = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    JButton remove = new JButton("Interrupt");
    remove.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        int row = threadsTable.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, which this range check rejects.
        if (row >= 0 && row < threadsTable.getRowCount())
        {
          threads.removeRow(row);
        }
      }
    });
    this.add(remove, c);

    c.gridx = 1;
    c.gridy = 2;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    JCheckBox schedule = new JCheckBox("Refresh", true);
    schedule.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          // The old task is cancelled first. Because a cancelled java.util.Timer cannot schedule
          // new tasks, a fresh Timer and task then take over.
          updateTask.cancel();
          timer = new Timer("Updatethread");
          updateTask = new TimerTask()
          {
            @Override
            public void run()
            {
              update();
            }
          };
          // Runs update at once and then every 1000 ms.
          timer.schedule(updateTask, 0, 1000);
        }
        else
        {
          // Cancels the timer and its background thread; refresh repaints once so the listed
          // threads show their latest states.
          timer.cancel();
          threads.refresh();
        }
      }
    });



    this.add(schedule, c);
    // Polling starts as soon as the panel is built, matching the check box's initial selected
    // state.
    timer = new Timer("Updatethread");
    updateTask = new TimerTask()
    {
      @Override
      public void run()
      {
        update();
      }
    };
    timer.schedule(updateTask, 0, 1000);
  }
}
