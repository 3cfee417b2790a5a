package fipm.gui.featureGraph;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.util.SQLTypeDomain;
import de.tum.in.fipm.base.util.TypeDomain;

import fipm.gui.util.SignatureTableModel;
import fipm.gui.util.TreeCombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This dialog is used to define the Signature of a given Feature.
 * <p>
 * Note that this dialog is <i>modal</i> when opened via {@link #showDialog(List)}!
 */
public class SemanticsEditor extends JPanel implements ListSelectionListener, ActionListener {
    private static final long serialVersionUID = 3088034949802556464L;

    // the column names of the signature
    protected static String[] colNames = {"Name", "!", "SQL-Type", "Type"};

    // Table
    protected JTable table;
    private SignatureTableModel columns;
    private JScrollPane jsp;

    /** Cancel and OK button */
    private JButton cancelButton, okButton;
    /** The name of the signature feature */
    private JTextField name;
    /** Necessary flag of the signature feature */
    private JCheckBox necessary;
    private boolean necessityEditable;
    /** Selection of the sql and extended type */
    private TreeCombo sqlType, extendedType;
    /** The buttons */
    private JButton addButton, removeButton, editButton, replaceButton;
    // Listener
    private Vector<DialogCloseListener> listeners = new Vector<>();
    // (ok?)
    private boolean ok = false;

    /**
     * Constructor: Default, with necessity being editable
     */
    public SemanticsEditor() {
        this(null, true);
    }

    /**
     * Constructor: Set whether "necessity" is editable
     * 
     * @param necessityEditable whether "necessity" is editable
     */
    public SemanticsEditor(boolean necessityEditable) {
        this(null, necessityEditable);
    }

    /**
     * Constructor: Give the signature to edit
     * 
     * @param signature the signature to edit
     */
    public SemanticsEditor(List<Signature> signature) {
        this(signature, true);
    }

    /**
     * Constructor: Give signature and set whether necessity is editable
     * 
     * @param signature      the signature to edit
     * @param necessityEditable whether "necessity" is editable
     */
    public SemanticsEditor(List<Signature> signature, boolean necessityEditable) {
        // Must be assigned before initGUI(), which reads it to decide whether the "necessary"
        // checkbox starts disabled.
        this.necessityEditable = necessityEditable;
        initGUI();
        // With a null signature the table stays empty, since the model is created without rows in
        // initGUI().
        if (signature != null) {
            columns.setSignatures(signature);
        }
    }

    /**
     * Sets whether necessity is editable
     * 
     * @param necessityEditable whether "necessity" is editable
     */
    public void setNecessityEditable(boolean necessityEditable) {
        this.necessityEditable = necessityEditable;
        // The checkbox exists only once initGUI() has run, so this can be called at any time
        // without failing.
        if (necessary != null) {
            necessary.setEnabled(necessityEditable);
        }
    }

    // constructs the dialog
    protected void initGUI() {
        this.setLayout(new BorderLayout());
        // center panel: A panel containing the table and entry components
        JPanel jp = new JPanel();
        jp.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Kept so the default insets can be put back after the table is placed.
        Insets oldInsets = c.insets;
        c.insets = new Insets(3, 3, 3, 3);

        // the entry fields
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;

        name = new JTextField(10);
        jp.add(name, c);

        c.gridx = 1;

        necessary = new JCheckBox("necessary");
        if (!necessityEditable) {
            necessary.setEnabled(false);
        }
        // New entries default to necessary. When necessity is not editable this stays true, unless
        // editLine() loads a row's own flag into the checkbox.
        necessary.setSelected(true);
        jp.add(necessary, c);

        c.gridx = 2;
        sqlType = new TreeCombo(SQLTypeDomain.getTreeModel());
        jp.add(sqlType, c);
        c.gridx = 3;
        extendedType = new TreeCombo(TypeDomain.getTreeModel());
        jp.add(extendedType, c);

        // Buttons
        c.gridx = 5;
        c.fill = GridBagConstraints.HORIZONTAL;

        addButton = new JButton("Add");
        addButton.setActionCommand("Add");
        addButton.addActionListener(this);
        jp.add(addButton, c);

        c.gridy = 1;
        removeButton = new JButton("Remove");
        removeButton.setActionCommand("Remove");
        removeButton.addActionListener(this);
        removeButton.setEnabled(false);
        jp.add(removeButton, c);

        c.gridy = 2;
        editButton = new JButton("Edit");
        editButton.setActionCommand("Edit");
        editButton.addActionListener(this);
        editButton.setEnabled(false);
        jp.add(editButton, c);

        c.gridy = 3;
        replaceButton = new JButton("Replace");
        replaceButton.setActionCommand("Replace");
        replaceButton.addActionListener(this);
        replaceButton.setEnabled(false);
        jp.add(replaceButton, c);

        // Table
        columns = new SignatureTableModel(null, true);
        // The table sits under the entry fields (row 1 onward) and spans their four columns,
        // matching the four column names. It spans 10 rows, and ipady adds 100 pixels of height.
        c.gridy = 1;
        c.gridx = 0;
        c.gridwidth = 4;
        c.gridheight = 10;
        c.ipady = 100;

        table = new JTable(columns);
        table.setAlignmentX(0);
        table.setPreferredScrollableViewportSize(new Dimension(150, 100));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);

        jsp = new JScrollPane(table);
        jsp.setAlignmentX(0);
        jp.add(jsp, c);

        c.gridwidth = 1;
        c.gridheight = 0;
        c.ipady = 0;
        c.fill = GridBagConstraints.NONE;

        c.insets = oldInsets;

        this.add(jp, BorderLayout.CENTER);

        // Global OK and Cancel
        jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));
        jp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        jp.add(Box.createHorizontalGlue());

        cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);
        jp.add(cancelButton);

        jp.add(Box.createRigidArea(new Dimension(10, 0)));

        okButton = new JButton("OK");
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        jp.add(okButton);

        this.add(jp, BorderLayout.SOUTH);
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.
     * ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        // Remove, Edit and Replace act on the selected row, so they are enabled only while one
        // exists. Single selection means at most one row.
        if (table.getSelectedRow() < 0) {
            removeButton.setEnabled(false);
            editButton.setEnabled(false);
            replaceButton.setEnabled(false);
        } else {
            removeButton.setEnabled(true);
            editButton.setEnabled(true);
            replaceButton.setEnabled(true);
        }
    }

    /**
     * Adds the entered values as a new line
     */
    protected void addLine() {
        String name = this.name.getText();
        boolean necessity = necessary.isSelected();
        // The selected combo items must be tree nodes whose user objects are the domain Type
        // classes. Only the type prefix is stored in the signature, not the node.
        DefaultMutableTreeNode sqlTypeNode = (DefaultMutableTreeNode)sqlType.getSelectedItemsObject();
        String sqlType = ((SQLTypeDomain.Type) sqlTypeNode.getUserObject()).getPrefix();
        DefaultMutableTreeNode xTypeNode = (DefaultMutableTreeNode) extendedType.getSelectedItemsObject();
        String xType = ((TypeDomain.Type) xTypeNode.getUserObject()).getPrefix();
        // Every row built here gets "owl:Thing" as its fourth argument and a one-element array
        // holding the extended type prefix.
        Signature newSig = new Signature(name, necessity, sqlType, "owl:Thing", new String[]{xType});
        columns.addRow(newSig);
    }

    /**
     * Remove the selected line
     */
    protected void removeLine() {
        // Reachable only through the Remove button, which valueChanged() enables only while a row
        // is selected.
        int lineNo = table.getSelectedRow();
        columns.removeRow(lineNo);
    }

    /**
     * Edit the selected line
     */
    protected void editLine() {
        int lineNo = table.getSelectedRow();
        Signature aktSig = columns.getSignature(lineNo);
        // This only copies the row into the entry fields. The table changes only when Replace or
        // Add is pressed afterwards.
        name.setText(aktSig.getUntypedName());
        necessary.setSelected(aktSig.isNecessary());
        // The stored prefixes are mapped back to tree nodes, and then to the combo entries that
        // wrap them.
        sqlType.setSelectedItem(sqlType.getEntry4Object(SQLTypeDomain.getTypeNode(aktSig.getSQLType())));
        extendedType.setSelectedItem(extendedType.getEntry4Object(TypeDomain.getTypeNode(aktSig
                .getXTypeString())));
    }

    /**
     * Replaces the selected line by the entered line
     */
    protected void replaceLine() {
        // Builds the signature the same way as addLine() and overwrites the row at the selected
        // index.
        int lineNo = table.getSelectedRow();
        String name = this.name.getText();
        boolean necessity = necessary.isSelected();
        DefaultMutableTreeNode sqlTypeNode = (DefaultMutableTreeNode)sqlType.getSelectedItemsObject();
        String sqlType = ((SQLTypeDomain.Type) sqlTypeNode.getUserObject()).getPrefix();
        DefaultMutableTreeNode xTypeNode = (DefaultMutableTreeNode) extendedType.getSelectedItemsObject();
        String xType = ((TypeDomain.Type) xTypeNode.getUserObject()).getPrefix();
        Signature newSig = new Signature(name, necessity, sqlType, "owl:Thing", new String[]{xType});
        columns.setRow(lineNo, newSig);
    }

    /**
     * Button actions
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // The flag is set before listeners are told, so a listener calling isOK() sees the new
        // result.
        if (command.equals("OK")) {
            ok = true;
            fireCloseEvent(true);
        } else if (command.equals("Cancel")) {
            ok = false;
            fireCloseEvent(false);
        } else if (command.equals("Add")) {
            addLine();
        } else if (command.equals("Remove")) {
            removeLine();
        } else if (command.equals("Edit")) {
            editLine();
        } else if (command.equals("Replace")) {
            replaceLine();
        }
    }

    /**
     * Fires a call to all listeners
     * 
     * @param ok
     *            <i>true</i> if ok was pressed, <i>false</i> otherwise
     */
    public void fireCloseEvent(boolean ok) {
        DialogCloseListener l;
        Iterator<DialogCloseListener> it = listeners.iterator();
        // Listeners are called in the order they were added. A listener must not add or remove
        // listeners here, because the Vector iterator is fail-fast.
        while (it.hasNext()) {
            l = it.next();
            if (ok) {
                l.ok(this);
            } else {
                l.cancel(this);
            }
        }
    }

    /**
     * Returns the matching signature
     * 
     * @return the signature
     */
    public List<Signature> getSignature() {
        return columns.getSignatures();
    }

    /**
     * Adds a listener (will be notified, if the dialog should be closed)
     * 
     * @param l
     *            the listener to add
     */
    public void addDialogCloseListener(DialogCloseListener l) {
        listeners.add(l);
    }

    /**
     * Removes a listener
     * 
     * @param l
     *            the listener to remove
     */
    public void removeDialogCloseListner(DialogCloseListener l) {
        listeners.remove(l);
    }

    /**
     * Has ok been pressed?
     * 
     * @return <i>true</i> if the user pressed ok, <i>false</i> otherwise
     */
    public boolean isOK() {
        return ok;
    }

    /**
     * Shows a dialog where the user may add a signature based on a schema. If
     * given, the signature list given will be edited.
     * 
     * @param signature
     *            The signature to edit
     * @return the edited signature
     */
    public static List<Signature> showDialog(List<Signature> signature) {
        final JDialog dlg = new JDialog();

        // Being modal, setVisible(true) below blocks until a close listener hides the dialog.
        dlg.setModal(true);
        dlg.setTitle("Signature Mapping Dialog");

        SemanticsEditor se = new SemanticsEditor(signature);
        se.addDialogCloseListener(new DialogCloseListener() {

            @Override
            public void cancel(Component source) {
                dlg.setVisible(false);
            }

            @Override
            public void ok(Component source) {
                dlg.setVisible(false);
            }

        });

        // The panel must be the content pane before pack() so the dialog is sized to it.
        dlg.setContentPane(se);
        dlg.pack();
        dlg.setVisible(true);

        // Returns null on Cancel, and also when the window is closed without a button, since ok
        // then stays false.
        if (se.isOK()) {
            return se.getSignature();
        } else {
            return null;
        }
    }

}
