/*
 * Lets the user name, describe and categorise a query before it is saved. The constructor works on
 * a clone of any AbstractQuery. It lists saved query names and categories from the Queryengine
 * held in settings, and it builds a modal dialog. Widget listeners fill the form from a saved
 * query, add categories to the list and set the save flag. execute() shows the dialog, blocks
 * until it closes, and then copies the form into the query. It asks before overwriting an existing
 * name, then hands the query to QueryFactory.saveQuery.
 */
package fipm.gui.game;

import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.query.AbstractQuery;
import de.tum.in.fipm.base.data.query.QueryCategory;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.util.Settings;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class QuerySaveDialog extends JDialog {

    //==================================================================================================================
    // Constants
    private static final long serialVersionUID = 7868337264877858624L;

    //==================================================================================================================
    // Variables, properties
    private JComboBox nameField;
    /**
     * Free-text description; execute() copies it into the query unchanged.
     */
    private JTextArea descriptionField;
    /**
     * Category names on offer; only the selected entries become QueryCategory objects on save.
     */
    private JList categoryList;
    private JButton saveButton;

    /**
     * Set only by the Save button and read by execute() once the modal dialog returns; any other
     * way of closing leaves it false.
     */
    private boolean save = false;

    /**
     * The query that gets its name and description overwritten in execute(); for an AbstractQuery
     * this is a clone, not the caller's object.
     */
    IQuery query;
    Collection<? extends Signature> signature;

    /**
     * Read once from the shared settings under "main_dbengine"; the load button and the category
     * list both query it.
     */
    private Queryengine dbengine;

    public QuerySaveDialog(Frame owner, IQuery query, Collection<? extends Signature> signature) {
        // The true argument makes the dialog modal, which is what lets execute() block on
        // setVisible(true).
        super(owner, "Save query", true);
        super.setResizable(false);

        this.signature = signature;
        if (query instanceof AbstractQuery) { // To make sure the query does not change after saving
            this.query = (AbstractQuery)((AbstractQuery)query).clone();
        } else {
            Throwable t = new Throwable("Query "+query+"cannot be cloned!");
            t.printStackTrace();
            this.query = query;
        }

        dbengine = (Queryengine) Settings.getStd().get("main_dbengine");

        // Create GUI
        Container cp = this.getContentPane();
        cp.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;

        // Name
        JLabel l = new JLabel("Name:");
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        cp.add(l, c);

        // Offers every saved name for picking, while setEditable below also lets a new name be
        // typed.
        Vector queries = QueryFactory.getAllQueryNames();
        nameField = new JComboBox(queries);
        nameField.setEditable(true);
        c.gridx=0;
        c.gridy=1;
        c.gridwidth=1;
        cp.add(nameField, c);

        JButton b = new JButton("load");
        b.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                String name = (String)nameField.getSelectedItem();
                if(!"".equals(name)) {
                    // Quote characters are doubled so the name stays a plain SQL literal
                    String escapedName = name == null ? null : name.replace("'", "''");
                    // Only the description column is used; an empty result means no query of that
                    // name is saved, and the form is then cleared.
                    Vector v = dbengine.query_v("SELECT description, type FROM savedqueries WHERE name='" + escapedName+"'");
                    if(v.size() > 0) {
                        // A null description shows as an empty text area rather than the text
                        // "null".
                        String desc = (((Vector)v.get(0)).get(0) != null) ? ((Vector)v.get(0)).get(0).toString() : "";
                        descriptionField.setText(desc);
                        DefaultListModel lm = (DefaultListModel)categoryList.getModel();
                        categoryList.clearSelection();
                        // Each saved category is located in the list model by equality and added
                        // to the selection, so loading replaces the previous selection instead of
                        // extending it.
                        Iterator it = dbengine.query_sr("SELECT category FROM query_categories WHERE name='" + escapedName+"'").getColumn(0).iterator();
                        while(it.hasNext()) {
                            int index = lm.indexOf(it.next());
                            categoryList.addSelectionInterval(index, index);
                        }
                    } else {
                        descriptionField.setText("");
                        categoryList.clearSelection();
                    }
                }
            }

        });
        c.gridx=1;
        c.gridy=1;
        cp.add(b, c);

        // Description
        l = new JLabel("Description:");
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        cp.add(l, c);

        descriptionField = new JTextArea(3, 20);
        descriptionField.setLineWrap(true);
        descriptionField.setWrapStyleWord(true);
        c.gridx = 0;
        c.gridy = 3;
        cp.add(descriptionField, c);

        // Category
        l = new JLabel("Categories:");
        c.gridx = 0;
        c.gridy = 4;
        cp.add(l, c);

        final DefaultListModel listModel = new DefaultListModel();
        // The list starts with the categories that already exist in query_categories, with each
        // name listed once.
        for (Object o : dbengine.query_sr("SELECT DISTINCT category FROM query_categories").getColumn(0)) {
            listModel.addElement(o);
        }
        categoryList = new JList(listModel);
        categoryList.setVisibleRowCount(5);
        JScrollPane jsp = new JScrollPane(categoryList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        c.gridx = 0;
        c.gridy = 5;
        cp.add(jsp, c);

        final JTextField newCatField = new JTextField(20);
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 1;
        cp.add(newCatField, c);

        b = new JButton("Add");
        b.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                String cat = newCatField.getText();
                DefaultListModel lm = (DefaultListModel)categoryList.getModel();
                // Empty text and names already in the list are ignored; a new entry is only added
                // to the model, not selected, so the user must still select it for it to be saved.
                if(!"".equals(cat) && !lm.contains(cat)) {
                    lm.addElement(cat);
                }
            }
        });
        c.gridx = 1;
        c.gridy = 6;
        cp.add(b, c);

        // Save/Cancel
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.LINE_AXIS));
        jp.add(Box.createHorizontalGlue());

        saveButton = new JButton("Save");
        // Stays disabled until the name field fires an action with a non-empty item, so a query
        // cannot be saved without a name.
        saveButton.setEnabled(false);
        saveButton.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                save = true;
                // Disposing hides the modal dialog, which returns control to execute().
                dispose();

            }
        });

        jp.add(saveButton);


        // This listener is registered before the preselection below, so selecting the query's
        // current name there runs it and can enable Save straight away.
        nameField.addActionListener ( new ActionListener () {
           @Override
            public void actionPerformed( ActionEvent e ) {
              if(nameField.getSelectedItem().equals("")) {
                  saveButton.setEnabled(false);
              } else {
                  saveButton.setEnabled(true);
              }
            }
        });

        if(query.getName() != null) {
            nameField.setSelectedItem(query.getName());
        }

        b = new JButton("Cancel");
        b.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
              // Leaves save false, so execute() returns false and nothing is written.
              setVisible(false);
            }
        });
        jp.add(b);

        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 2;
        cp.add(jp, c);

        this.pack();
        this.setLocationRelativeTo(owner);
    }

    public boolean execute() {
        setVisible(true);

        if (!save)
            return false;

        // Reads the combo box's selected item, which for an editable box is the text the user
        // entered and confirmed.
        String name = (String)nameField.getSelectedItem();
        String description = descriptionField.getText();
        Object[] categories = categoryList.getSelectedValues();
        QueryCategory[] categs = new QueryCategory[categories.length];
        for (int i = 0; i < categories.length; i++) {
            categs[i] = new QueryCategory(categories[i].toString());
        }

        query.setName(name);
        query.setDescription(description);
        // The names are fetched again here, after the dialog closes. For example, if "goals" is
        // already saved and the user picks No, false is returned and nothing is stored.
        if(QueryFactory.getAllQueryNames().contains(query.getName())) {
            int result = JOptionPane.showConfirmDialog(this, "Overwrite query?", "Query already present", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
                // The final true lets saveQuery replace the stored query of the same name; the
                // false in the other branch is for a new name.
                return QueryFactory.saveQuery(categs, query, signature, true);
            }
            else
                return false;
        } else {
            return QueryFactory.saveQuery(categs, query, signature, false);
        }
    }

}
