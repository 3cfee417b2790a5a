/*
 * Provides an internal frame for writing an OWL query in two parts, a premise and a query text,
 * running it, and saving it to the database. Execute runs OWLInterface.sendRequest on a background
 * FIPMThread, stores the result in m_lastResult and passes any non-null result to the owning
 * ContextContainer, and only then enables Save. Any edit to either text area disables Save again
 * and marks the frame dirty. Clear and setStatement ask before dropping dirty text. The class list
 * is filled from OWLInterface at construction, and selecting a class refills the property list.
 */
package fipm.gui.owl;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.gui.ContextContainer;

import fipm.data.db.DBConstants;
import fipm.data.db.base.DBQueryIO;
import fipm.gui.game.view.GameInternalFrame;
import fipm.util.FIPMThread;
import fipm.util.owl.OWLInterface;
import fipm.util.owl.OWLQuery;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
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

public class OWQLEditor extends GameInternalFrame implements ActionListener,
                                                             ListSelectionListener, DBConstants
{
  /**
   * Receives every non-null Execute result, and is told to refresh its saved queries after
   * saveQuery finishes.
   */
  private ContextContainer m_owner;
  private JList class_list;
  private JList prop_list;
  private String selected_module;
  private Vector selected_proc;
  private JTextArea queryStatement;
  private JTextArea premise;
  private JButton saveButton;
  /**
   * Result of the most recent Execute, set before the null check, so it can become null; saveQuery
   * reads its column signatures.
   */
  private QueryResult m_lastResult;
  private OWLQuery m_query;
  private PythonInterpreter m_pi;
  private int m_selectedDatabase = 0;
  private String m_selectedHost;
  private String m_selectedDB;
  private Vector listeners;

  private static final long serialVersionUID = 1L;
  private static final int Y0 = 5;

  public OWQLEditor(ContextContainer owner)
  {
    super("OWQL editor");
    m_owner=owner;
    selected_module="";
    selected_proc=new Vector();
    listeners=new Vector();
    // Exceptions from building the layout are printed and the constructor still returns.
    try
    {
      jbinit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Lays out a grid with the premise in rows 1-4 and the query text in rows 6-9 across columns
   * 0-1, the buttons in column 2, rows 1-3, and the class and property lists side by side in row
   * 12.
   */
  private void jbinit()
  {
    Font font12=new Font("Courier",Font.PLAIN,12);
    GridBagLayout layout = new GridBagLayout();
    Container cp=getContentPane();
    getContentPane().setLayout(layout);
    setResizable(true);
    setMaximizable(true);
    setIconifiable(true);
    setClosable(true);
    GridBagConstraints c;

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    JLabel label=new JLabel("Premise");
    cp.add(label, c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 2;
    c.gridheight = 4;
    c.weightx = 1.0;
    c.weighty = 1.0;
    premise=new JTextArea(8,16);
    premise.setFont(font12);
    // Inserts and removes both disable Save and mark the frame dirty; changedUpdate reports only
    // attribute changes, which are ignored.
    premise.getDocument().addDocumentListener(new DocumentListener() {

      public void changedUpdate(DocumentEvent e) {
      }

      public void insertUpdate(DocumentEvent e) {
          saveButton.setEnabled(false);
          setDirty(true);
      }

      public void removeUpdate(DocumentEvent e) {
          saveButton.setEnabled(false);
          setDirty(true);
      }
  });
    JScrollPane scrollPane=new JScrollPane(premise);
    cp.add(scrollPane,c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 0;
    c.gridy = 5;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    label=new JLabel("Query Text");
    cp.add(label, c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 0;
    c.gridy = 6;
    c.gridwidth = 2;
    c.gridheight = 4;
    c.weightx = 1.0;
    c.weighty = 1.0;
    queryStatement=new JTextArea(8,16);
    queryStatement.setFont(font12);
    queryStatement.getDocument().addDocumentListener(new DocumentListener() {

      public void changedUpdate(DocumentEvent e) {
      }

      public void insertUpdate(DocumentEvent e) {
          saveButton.setEnabled(false);
          setDirty(true);
      }

      public void removeUpdate(DocumentEvent e) {
          saveButton.setEnabled(false);
          setDirty(true);
      }
  });
    scrollPane=new JScrollPane(queryStatement);
    cp.add(scrollPane,c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 2;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    JButton button=new JButton("Execute");
    button.addActionListener(this);
    cp.add(button,c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 2;
    c.gridy = 2;
    button=new JButton("Clear");
    button.addActionListener(this);
    cp.add(button,c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 2;
    c.gridy = 3;
    saveButton=new JButton("Save");
    // Save starts disabled because there is no result yet to take column information from.
    saveButton.setEnabled(false);
    saveButton.addActionListener(this);
    cp.add(saveButton,c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 0;
    c.gridy = 10;
    c.gridwidth = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    label=new JLabel("Script informations:");
    cp.add(label,c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 0;
    c.gridy = 11;
    c.gridwidth = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    label=new JLabel("Classes");
    cp.add(label,c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 0;
    c.gridy = 12;
    c.weightx = 1.0;
    c.weighty = 0.0;
    class_list=new JList();
    class_list.setModel(new DefaultListModel());
    class_list.setVisibleRowCount(5);
    class_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Classes are loaded once here; updateClasses can be called again later to refresh the list.
    updateClasses();
    class_list.addListSelectionListener(this);
    scrollPane=new JScrollPane(class_list);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    cp.add(scrollPane,c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 1;
    c.gridy = 11;
    c.weightx = 1.0;
    c.weighty = 0.0;
    label=new JLabel("Properties");
    cp.add(label,c);

    c = new GridBagConstraints();
    c.fill=c.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.gridx = 1;
    c.gridy = 12;
    c.weightx = 1.0;
    c.weighty = 0.0;
    prop_list=new JList();
    prop_list.setModel(new DefaultListModel());
    prop_list.setVisibleRowCount(5);
    prop_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    scrollPane=new JScrollPane(prop_list);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    cp.add(scrollPane,c);

    // pack sizes the frame to its preferred layout; that size then becomes both the minimum and
    // the preferred size.
    pack();
    setMinimumSize(this.getSize());
    setPreferredSize(this.getSize());
  }

  public void actionPerformed(ActionEvent actionEvent)
  {
    // Buttons are told apart by their label text, so renaming a button also means changing these
    // comparisons.
    if(actionEvent.getActionCommand().compareTo("Execute")==0)
    {
      // The array holds the texts at the moment of the click, but run reads the text areas again
      // when it starts.
      FIPMThread thread=new FIPMThread(new Object[] {
				premise.getText(),
				queryStatement.getText()
							},"ExecOWL","Executes an Owl-Statement") {
          public void run() {
            try {
              // Runs off the event thread so the GUI stays responsive during the request; the
              // three other arguments are passed as null.
              QueryResult result=OWLInterface.sendRequest(null,premise.getText(),queryStatement.getText(),null,null);
              m_lastResult=result;
              if(result!=null)
              {
                m_owner.addResult(result);
                  saveButton.setEnabled(true);
              }
            }
            catch (Exception e) {e.printStackTrace();JOptionPane.showMessageDialog(OWQLEditor.this, e.toString());}
          }
        };
      thread.start();
    }
    else if(actionEvent.getActionCommand().compareTo("Clear")==0)
    {
            // Clears only if nothing is unsaved or the user agrees to discard it.
            if(!isDirty() || discarding())
            {
                    // setText fires the document listeners, which set the dirty flag, so
                    // setDirty(false) has to come after both calls.
                    queryStatement.setText("");
                    premise.setText("");
                    setDirty(false);
            }
    }
    else if(actionEvent.getActionCommand().compareTo("Save")==0)
    {
        saveQuery();
    }
  }

  public void updateClasses() {
    String[] classes;
    try {
      // If fetching fails, the error is printed and the old list is kept.
      classes=OWLInterface.getClasses();
    }
    catch (Exception e) {e.printStackTrace();return;}
    ((DefaultListModel)class_list.getModel()).removeAllElements();
    for(int i = 0; i < classes.length; i++)
    {
        ((DefaultListModel)class_list.getModel()).addElement(classes[i]);
    }
  }

  /**
   * Called for every selection event, including intermediate ones while the selection is
   * adjusting, so properties may be fetched more than once per click.
   */
  public void valueChanged(ListSelectionEvent e) {
    String className=(String)class_list.getSelectedValue();
    String[] props;
    try {
      props=OWLInterface.getProperties(className);
    }
    catch (Exception exc) {exc.printStackTrace();return;}
    ((DefaultListModel)prop_list.getModel()).removeAllElements();
    for(int i = 0; i < props.length; i++)
    {
        ((DefaultListModel)prop_list.getModel()).addElement(props[i]);
    }
  }

	private boolean discarding()
	{
		final int ret = JOptionPane.showConfirmDialog(this, "Do you want to discard changes?");

		// Only YES discards; No, Cancel or closing the dialog keep the text.
		if(ret != JOptionPane.YES_OPTION)
			return false;

		return true;
	}

  public void setStatement(String query, String premise, boolean ask)
  {
        // With ask false, or when nothing is dirty, the text is replaced without a prompt.
        if(ask && isDirty() && !discarding())
            return;

        queryStatement.setText(query);
        this.premise.setText(premise);
        // Must follow the setText calls, whose document events mark the frame dirty.
        setDirty(false);
  }

  public void setQuery(OWLQuery q, boolean ask)
  {
    // The query is kept in m_query; q must not be null because its getters are called next.
    m_query=q;
    setStatement(q.getQuery(), q.getPremise(), ask);
  }

    private void saveQuery()
    {
        // Premise and query are joined with a NUL character so they can be split apart again, e.g.
        // "P" and "Q" are stored as "P\0Q".
        String statements = premise.getText() + '\0' + queryStatement.getText();
        // Returns null on cancel, which ends the save without changes; an empty name still
        // continues.
        String name = JOptionPane.showInternalInputDialog(this, "Query name:");
        String desc;

        if(name != null)
        {
            // An existing description for this name is looked up so it can be offered as the
            // default.
            Vector descRows = DBQueryIO.query("SELECT description FROM savedqueries WHERE Name = ?", name);

            if(descRows == null || descRows.size() <= 0)
                desc = "";
            else
            {
                // First column of the first row.
                desc = (String)((Vector<?>)descRows.get(0)).get(0);
            }

            desc = (String)JOptionPane.showInternalInputDialog(this, "Query description:", "Input Query description", JOptionPane.QUESTION_MESSAGE, null, null, desc);
            // Cancel at the description prompt also ends the save without changes.
            if(desc == null)        // cancel
                return;



            Vector<Vector<String>> queryRows = DBQueryIO.query("SELECT * FROM savedqueries WHERE Name = ?", name);

            // existing query
            if(queryRows != null && !queryRows.isEmpty())
            {
                // Anything but YES aborts the save and leaves the stored query untouched.
                if(JOptionPane.showConfirmDialog(this, "Overwrite existing query?") != JOptionPane.YES_OPTION)
                {
                    JOptionPane.showMessageDialog(this, "Query not saved. Aborted by user.");
                    return;
                }

                // Overwriting deletes the old row and its column rows, then inserts fresh ones
                // below.
                DBQueryIO.update("DELETE FROM savedqueries WHERE Name = ?", name);
                DBQueryIO.update("DELETE FROM query_columns WHERE query = ?", name);
            }

            // Saved queries from this editor are stored with type 'o'.
            DBQueryIO.update("INSERT INTO savedqueries (name, statements, description, type) " +
                                            "VALUES(?,?,?,'o')", name, statements, desc);

            // update query_columns
            int colCount = m_lastResult.getColumnCount();
            // A result with no columns stores only the query row.
            if(colCount > 0)
            {
                // Builds one multi-row INSERT with four placeholders per column; for 2 columns it
                // reads "INSERT INTO query_columns VALUES (?,?,?,?),(?,?,?,?)" with 8 values.
                StringBuffer sb = new StringBuffer("INSERT INTO query_columns VALUES ");
                Vector<Object> values = new Vector<Object>();
                for(int i = 0; i < colCount; i++)
                {
                    Signature sig = m_lastResult.getColumnSig(i);
                    sb.append("(?,?,?,?),");
                    values.add(name);
                    values.add(m_lastResult.getTypedColumnName(i));
                    values.add(sig.getSQLType());
                    values.add(sig.getOWLType());
                }
                // Drops the trailing comma left by the last group.
                sb.deleteCharAt(sb.length() - 1);
                DBQueryIO.update(sb.toString(), values.toArray());
            }

            // Lets the owner reload its list of saved queries.
            m_owner.updateQueries();
            setDirty(false);
        }
    }
}
