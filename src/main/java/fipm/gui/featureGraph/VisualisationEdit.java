/*
 * Shows every stored visualisation module in a read-only table, lets the user open an editor
 * window for the selected one, and reports OK or Cancel to registered close listeners. The
 * constructor records whether a selection is required and then builds the components; the table
 * model is filled once, at construction, from the stored visualisation modules. The Edit button is
 * routed through this panel's own actionPerformed, while OK and Cancel go through anonymous
 * listeners to private handlers. Those handlers set the isOK flag first and then notify each
 * listener, so a listener that calls isOK() sees the new outcome.
 */
package fipm.gui.featureGraph;

import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;
import de.tum.in.fipm.base.util.Settings;

import fipm.FIPM;
import fipm.data.StoredVisualisation;
import fipm.gui.util.EditFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * A panel where visualisations may be edited
 */
public class VisualisationEdit extends JPanel implements ActionListener {

    private static final long serialVersionUID = -3429972643986850086L;

    public VisualisationEdit(boolean mustSelect) {
        // Stored before the components are built; okActionPerformed reads it on every OK press.
        this.mustSelect = mustSelect;
        initComponents();
    }

    /**
     * Initializes the gui components
     */
    private void initComponents() {
        centerPanel = new JPanel();
        scrollPane = new JScrollPane();
        visualisationsTable = new JTable();
        label = new JLabel();
        newGraph = new JButton();
        newJava = new JButton();
        remove = new JButton();
        edit = new JButton();
        buttonPanel = new JPanel();
        cancel = new JButton();
        ok = new JButton();

        setLayout(new BorderLayout());

        centerPanel.setLayout(new GridBagLayout());
        // The table shows the general modules first and the graph modules after them, in the order
        // of this combined list.
        Vector<VisualisationModule> visMods = StoredVisualisation
                .getAllVisualisationModules();
        visMods.addAll(StoredVisualisation.getAllGraphVisModules());
        visualisationsTable.setModel(new VisualisationTableModel(visMods));
        scrollPane.setViewportView(visualisationsTable);

        // The scroll pane spans rows 1 to 6 of column 0 and is the only component with weights, so
        // it takes all extra space when the panel is resized.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        centerPanel.add(scrollPane, gridBagConstraints);

        label.setText("Visualisations:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        centerPanel.add(label, gridBagConstraints);

        newGraph.setText("New Graph ...");
        gridBagConstraints = new GridBagConstraints();
        // Buttons sit in column 1 at rows 1, 2, 4 and 5, leaving row 3 empty as a gap between the
        // "New" buttons and Edit/Remove.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        centerPanel.add(newGraph, gridBagConstraints);

        newJava.setText("New Java ...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        centerPanel.add(newJava, gridBagConstraints);

        remove.setText("Remove");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        centerPanel.add(remove, gridBagConstraints);

        edit.setText("Edit...");
        // Edit is the only button with this panel as its listener; actionPerformed relies on that
        // and checks only for this source.
        edit.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        centerPanel.add(edit, gridBagConstraints);

        add(centerPanel, BorderLayout.CENTER);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
        buttonPanel.add(Box.createHorizontalGlue());

        cancel.setText("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });
        buttonPanel.add(cancel);

        buttonPanel.add(Box.createHorizontalStrut(6));

        ok.setText("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okActionPerformed(evt);
            }
        });
        buttonPanel.add(ok);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
     * )
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        // Events from any other source fall through with no effect.
        if (src.equals(this.edit)) {
            // Null when no row is selected, because getSelectedRow returns -1 and the model
            // returns null for an out-of-range row.
            VisualisationModule v = getSelectedVisualisation();
            ContextContainer gc = FIPM.getGameContainer(this);
            // When no container is found for this panel, the "main_desktop" entry from the
            // standard settings is used as the container for the new frame.
            if (gc == null) {
                gc = (ContextContainer) Settings.getStd().get("main_desktop");
            }
            JInternalFrame jif = EditFactory.getVisualisationEditor(v, gc);
            // A null frame means the factory offers no editor for this module type, so the user is
            // told instead of a view being added.
            if (jif == null) {
                JOptionPane.showMessageDialog(this, "Cannot edit a Visualisation of this type!");
            } else {
                gc.addView(jif);
            }
        }
    }

    private void cancelActionPerformed(ActionEvent evt) {
        // The flag is set before the listeners run so any of them can query isOK() during the
        // callback.
        this.isOK = false;
        fireCloseEvent(false);
    }

    /**
     * Adds a listener to the list of listeners (will be informed if OK or
     * Cancel is pressed)
     * 
     * @param l
     *            the listener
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
     * Fires a call to all listeners
     * 
     * @param ok
     *            <i>true</i> if ok was pressed, <i>false</i> otherwise
     */
    public void fireCloseEvent(boolean ok) {
        DialogCloseListener l;
        Iterator<DialogCloseListener> it = listeners.iterator();
        // Listeners are called in the order they were added, each getting this panel as the
        // source.
        while (it.hasNext()) {
            l = it.next();
            if (ok) {
                l.ok(this);
            } else {
                l.cancel(this);
            }
        }
    }

    private void okActionPerformed(ActionEvent evt) {
        // With a required selection and none made, only a message is shown: no flag changes and no
        // event fires, so the dialog stays open.
        if (mustSelect && (getSelectedVisualisation() == null)) {
            JOptionPane.showMessageDialog(this, "Select a Query first!");
        } else {
            // On success the flag is set before notifying, matching the Cancel path.
            this.isOK = true;
            fireCloseEvent(true);
        }
    }

    /**
     * Returns the selected visualisation. May return <i>null</i> if no
     * visualisation is selected.
     * 
     * @return the selected visualisation
     */
    public VisualisationModule getSelectedVisualisation() {
        // The cast holds because initComponents always installs a VisualisationTableModel on this
        // table and never replaces it.
        return ((VisualisationTableModel) visualisationsTable.getModel())
                .getVisualisation(this.visualisationsTable.getSelectedRow());
    }

    /**
     * Tells whether OK has been pressed
     * 
     * @return <i>true</i> if OK has been pressed, <i>false</i> otherwise
     */
    public boolean isOK() {
        return this.isOK;
    }

    // the listeners
    private Vector<DialogCloseListener> listeners = new Vector<DialogCloseListener>();
    // is the editor OK?
    private boolean isOK = false;
    /* Is selecting a visualisation necessary? */
    protected boolean mustSelect;

    // gui components
    private JPanel buttonPanel;
    private JButton cancel;
    private JPanel centerPanel;
    private JButton edit;
    private JLabel label;
    private JButton newGraph;
    private JButton newJava;
    private JButton ok;
    private JTable visualisationsTable;
    private JButton remove;
    private JScrollPane scrollPane;
}
