package fipm.gui.jython;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.db.DBConstants;
import fipm.gui.InteractiveQuery;
import fipm.gui.game.QuerySaveDialog;
import fipm.gui.game.view.GameInternalFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.python.util.PythonInterpreter;

/**
 * This class provides the central GUI component to define Jython scripts.
 * @see JythonInterface
 *
 */
public class JythonEditor extends GameInternalFrame
implements ActionListener, ListSelectionListener, DBConstants
{
  private static final long serialVersionUID = 3514594618393643900L;


  private final ContextContainer m_owner;
  /** List of the available modules */
  private JList module_list;
  /** List of the methods of the selected module */
  private JList proc_list;
  /** Name of the currently selected module */
  private final String selected_module;
  /** The statement to execute */
  private JTextArea statement;
  /** The save button */
  private JButton saveButton;
  /** The result of the query, if any */
  private QueryResult m_lastResult;
  /** The optional underlying query */
  private JythonQuery m_query;
  /** The Jython Instance */
  private final PythonInterpreter m_pi;

  private final int m_selectedDatabase = 0;
  private String m_selectedHost;
  private String m_selectedDB;

  public JythonEditor(ContextContainer owner)
  {
    super("Jython editor");
    this.m_owner = owner;
    this.selected_module = "";

    // The editor has its own interpreter, separate from the console's.
    this.m_pi = JythonInterface.initPython();

    try {
      jbinit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Set up the GUI elements.
   */
  private void jbinit()
  {
    GridBagLayout gbl = new GridBagLayout();
    this.getContentPane().setLayout(gbl);
    this.setResizable(true);
    this.setMaximizable(true);
    this.setIconifiable(true);
    this.setClosable(true);

    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(1, 1, 1, 1);


    // Create query option elements.

    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 0;
    JLabel label = new JLabel("Query Text");
    this.getContentPane().add(label, c);

    // The text area spans columns 0 to 1 and rows 1 to 4. The buttons sit in column 2, rows 1 to
    // 3.
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 2;
    c.gridheight = 4;
    c.weightx = 1.0;
    c.weighty = 1.0;

    statement = new JTextArea(8, 16);
    statement.getDocument().addDocumentListener( new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {} // Attributes changed
      public void insertUpdate(DocumentEvent e) {
        // An edit disables Save because the last result no longer matches the text. Only a
        // successful Execute enables it again.
        saveButton.setEnabled(false);
        setDirty(true);
      } // Text inserted
      public void removeUpdate(DocumentEvent e) {
        saveButton.setEnabled(false);
        setDirty(true);
      } // Text removed
    } );
    JScrollPane jsp = new JScrollPane(statement);
    this.getContentPane().add(jsp, c);

    c.gridx = 2;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    JButton button = new JButton("Execute");
    button.addActionListener(this);
    this.getContentPane().add(button, c);

    c.gridx = 2;
    c.gridy = 2;
    button = new JButton("Clear");
    button.addActionListener(this);
    this.getContentPane().add(button, c);

    c.gridx = 2;
    c.gridy = 3;
    saveButton = new JButton("Save");
    saveButton.setEnabled(false);
    saveButton.addActionListener(this);
    this.getContentPane().add(saveButton, c);

    c.gridx = 0;
    c.gridy = 5;
    c.gridwidth = 1;
    c.weightx = 1;
    c.weighty = 0;
    label = new JLabel("Script informations:");
    this.getContentPane().add(label, c);

    c.gridx = 0;
    c.gridy = 6;
    c.gridwidth = 1;
    c.weightx = 1;
    c.weighty = 0;
    label = new JLabel("Modules");
    this.getContentPane().add(label, c);

    c.gridx = 0;
    c.gridy = 7;
    c.weightx = 1;
    c.weighty = 0;

    this.module_list = new JList();
    this.module_list.setModel(new DefaultListModel());
    module_list.setVisibleRowCount(5);
    module_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.updateModules();
    module_list.addListSelectionListener(this);

    jsp = new JScrollPane(this.module_list);
    jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    this.getContentPane().add(jsp, c);

    c.gridx = 1;
    c.gridy = 6;
    c.weightx = 1;
    c.weighty = 0;
    label = new JLabel("Methods");
    this.getContentPane().add(label, c);

    c.gridx = 1;
    c.gridy = 7;
    c.weightx = 1;
    c.weighty = 0;

    this.proc_list = new JList();
    this.proc_list.setModel(new DefaultListModel());
    proc_list.setVisibleRowCount(5);
    proc_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    jsp = new JScrollPane(this.proc_list);
    jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    this.getContentPane().add(jsp, c);

    // pack runs first so getSize returns the laid-out size. Minimum and preferred size are then
    // fixed to it.
    this.pack();
    this.setMinimumSize( this.getSize() );
    this.setPreferredSize( this.getSize() );
  }


  public void actionPerformed(ActionEvent actionEvent)
  {
    // Buttons are told apart by their label text. Renaming a button without changing this check
    // breaks the dispatch.
    if (actionEvent.getActionCommand().compareTo("Execute") == 0) {
      final InteractiveQuery sq = new InteractiveQuery( new JythonQuery( null, statement.getText(), null ) );
      final ContextData[] games = m_owner.getSelectedGames();
      // check if a (the next) game is selected
      if (games.length < 1) {
        JOptionPane.showMessageDialog(this, "Cannot execute query: No games selected", "Sorry", JOptionPane.ERROR_MESSAGE);
        return;
      }

      try {
        m_lastResult = sq.execute(games);
      } catch (Exception e) {
        e.printStackTrace();
        m_lastResult = null;
        JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      // A result is added to the owner only when execution returned one. The exception path resets
      // it to null.
      if (m_lastResult != null) {
        m_owner.addResult(m_lastResult);
        saveButton.setEnabled(true);
      } else {
        saveButton.setEnabled(false);
      }

    } else if (actionEvent.getActionCommand().compareTo("Clear") == 0) {
      // The user is asked only when there are unsaved changes.
      if (!isDirty() || discarding()) {
        statement.setText("");
        setDirty(false);
      }
    } else if (actionEvent.getActionCommand().compareTo("Save") == 0) {
      saveQuery();
    }
  }

  /**
   * Update the list of Jython modules
   */
  public void updateModules() {
    String[] modules = JythonInterface.getAllModules();
    // The array is sorted in place, so modules are listed alphabetically.
    Arrays.sort( modules );
    ( ( (DefaultListModel)module_list.getModel() ) ).removeAllElements();
    for (int i = 0; i < modules.length; i++) {
      ( ( (DefaultListModel)module_list.getModel() ) ).addElement(modules[i]);
    }
  }

  public void valueChanged(ListSelectionEvent e) {

		/* DefaultListModel will be updated. */
    String module = (String)module_list.getSelectedValue();

    // This also runs while a selection is still adjusting and when the selection is cleared. In
    // the latter case module is null.
    String v[] = JythonInterface.getModuleDir(module);

    ( ( (DefaultListModel)proc_list.getModel() ) ).removeAllElements();

    for (int i = 0; i < v.length; i++) {
      ( ( (DefaultListModel)proc_list.getModel() ) ).addElement(v[i]);
    }
  }

  /**
   * Ask whether it really is OK to discard all changes
   */
  private boolean discarding() {
    // Only YES discards. NO, CANCEL, or closing the dialog all keep the text.
    int ret = JOptionPane.showConfirmDialog(this, "Do you want to discard changes?");
    if (ret != JOptionPane.YES_OPTION) {
      return false;
    }
    return true;
  }

  /**
   * Set the statement to the given string.
   * This should only be used when a new script has to be displayed.
   * For example when an old query is edited.
   * @param s The new statement
   * @param ask Should the user be asked whether to discard unsaved data?
   */
  public void setStatement(String s, boolean ask) {
    // When ask is false, unsaved text is overwritten without any question.
    if (ask && isDirty() && !discarding()) {
      return;
    }
    // setText fires remove and insert events, which set dirty and disable Save. setDirty(false)
    // must therefore come after it.
    this.statement.setText(s);
    setDirty(false);
  }

  /**
   * Set the currently selected query.
   * This method calls setStatement
   * @param q The new query
   * @param ask Should the user be asked whether to discard unsaved data?
   */
  public void setQuery(JythonQuery q, boolean ask) {
    this.m_query = q;
    setStatement(q.getStringRepresentation(),ask);
  }

  /**
   * Save the query in the statement text area.
   */
  private void saveQuery() {
    String statements = statement.getText();
    // With no query loaded, the script is offered for saving under an empty name.
    String name = m_query == null ? "" : m_query.getName();
    JythonQuery jq = new JythonQuery(name,statements,null);
    // Save is disabled at start, enabled only after an Execute with a non-null result, and
    // disabled again by any edit. So m_lastResult is set whenever this runs.
    QuerySaveDialog qsd = new QuerySaveDialog((JFrame)Settings.getStd().get("main_desktop"),jq,m_lastResult.getOutputSemantics());
    if(qsd.execute()) {
      m_owner.updateQueries();
      setDirty(false);
    }
  }
}
