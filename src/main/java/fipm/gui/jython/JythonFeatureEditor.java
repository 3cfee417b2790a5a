/*
 * Provides an internal frame for writing a Jython script, declaring its input and output
 * signatures, running it on the results selected in the owning container, and saving it as a named
 * feature. Typing in the text area disables Save and marks the frame dirty. A run that returns a
 * result hands it to the owner and enables Save again, unless the text was edited while a
 * background run was still alive. Execute builds a JythonFeature from the current text and both
 * signature tables, and asks through one SemanticsDialog per selected result for a mapping and
 * groupings. It then computes the feature either on a new FIPMThread or on the calling thread. The
 * module and method lists are filled from the Jython search path, and Save stores a freshly built
 * feature through DBFeatureIO under a name the user enters.
 */
package fipm.gui.jython;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.IQueryFeature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.gui.ContextContainer;

import fipm.data.SingleVisualisation;
import fipm.data.db.base.DBFeatureIO;
import fipm.data.queryfeatures.JythonFeature;
import fipm.gui.InteractiveFeature;
import fipm.gui.featureGraph.SemanticsDialog;
import fipm.gui.featureGraph.SemanticsEditor;
import fipm.gui.game.view.GameInternalFrame;
import fipm.gui.util.SignatureTableModel;
import fipm.util.FIPMThread;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JythonFeatureEditor
    extends GameInternalFrame
    implements ActionListener, ListSelectionListener
{
    private static final long serialVersionUID = 6410088080410206182L;
    private Vector<String> tables; /* Which tables must be returned */
    protected ContextContainer owner; /* Who becomes the results */
    private JList module_list, proc_list;
    private final String selected_table;
    private JTextArea statement;
    private JButton saveButton;
    private JButton editInputSignatureButton, addInputSignatureButton;
    private JButton editOutputSignatureButton, addOutputSignatureButton;
    private SignatureTableModel inputSignature, outputSignature;
    /**
     * Set by edited() when the text changes while aktThread is alive, and cleared at the start of
     * every execute(). While it is set, a finishing run still adds its result to the owner but
     * leaves Save disabled, so a result from older text does not enable saving the newer text.
     */
    private boolean isEditedWhileRunning = false;

    /**
     * Result of the most recent finished run. In the threaded branch it is written by the worker
     * thread.
     */
    protected QueryResult lastResult;
    /**
     * Feature last passed to setFeature or last built by saveFeature. Its name prefills the save
     * dialog.
     */
    protected JythonFeature m_feature;

    /* Thread needed for the calculation of current ResultTable. */
    protected FIPMThread aktThread = null;
    protected int m_selectedDatabase = 0;
    protected String m_selectedHost, m_selectedDB;

    /**
     * selected_table is fixed to the empty string here. Any exception from jbinit is printed and
     * swallowed, so the constructor still returns.
     */
    public JythonFeatureEditor(ContextContainer owner)
    {
        super("Jython feature editor");
        this.owner = owner;
        this.selected_table = "";
        try {
            jbinit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GridBagLayout grid: the script text spans columns 0-1 and rows 1-4 and takes all vertical
     * weight. Execute, Clear and Save sit in column 2, the module and method lists share row 7,
     * and each signature table spans three rows with its Edit and Add buttons beside it.
     */
    private void jbinit()
    {
        GridBagLayout gbl = new GridBagLayout();
        this.getContentPane().setLayout(gbl);
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);
        setClosable(true);

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(1, 1, 1, 1);

        c.gridx = 0; c.gridy = 0;
        c.gridwidth = 2; c.gridheight = 1;
        c.weightx = 1.0; c.weighty = 0.0;
        JLabel label = new JLabel("Query Text");
        getContentPane().add(label, c);

        c.gridx = 0; c.gridy = 1;
        c.gridwidth = 2; c.gridheight = 4;
        c.weightx = 1.0; c.weighty = 1.0;
        statement = new JTextArea(8, 16);
        // The listener is attached before any text is set, so later setText calls (setStatement,
        // Clear) also fire edited(). changedUpdate only reports attribute changes, not text, so it
        // is ignored.
        statement.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate( DocumentEvent e ) {}
            public void insertUpdate( DocumentEvent e ) { edited(); }
            public void removeUpdate( DocumentEvent e ) { edited(); }
        });
        JScrollPane jsp = new JScrollPane(statement);
        getContentPane().add(jsp, c);

        c.gridx = 2; c.gridy = 1;
        c.gridwidth = 1; c.gridheight = 1;
        c.weightx = 0.0; c.weighty = 0.0;
        JButton button = new JButton("Execute");
        button.addActionListener(this);
        getContentPane().add(button, c);

        c.gridx = 2; c.gridy = 2;
        button = new JButton("Clear");
        button.addActionListener(this);
        getContentPane().add(button, c);

        c.gridx = 2; c.gridy = 3;
        saveButton = new JButton("Save");
        // Save starts disabled. Only a run that returns a non-null result enables it.
        saveButton.setEnabled(false);
        saveButton.addActionListener(this);
        getContentPane().add(saveButton, c);

        c.gridx = 0; c.gridy = 5;
        c.gridwidth = 2;
        c.weightx = 1.0; c.weighty = 0.0;
        label = new JLabel("Script informations:");
        getContentPane().add(label, c);

        c.gridx = 0; c.gridy = 6;
        c.gridwidth = 1;
        c.weightx = 1.0; c.weighty = 0.0;
        label = new JLabel("Modules");
        getContentPane().add(label, c);

        c.gridx = 0; c.gridy = 7;
        c.weightx = 1.0; c.weighty = 0.0;
        this.module_list = new JList();
        this.module_list.setModel(new DefaultListModel());
        this.module_list.setVisibleRowCount(5);
        this.module_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Needs module_list's DefaultListModel, so it must run after setModel above.
        updateModules();
        this.module_list.addListSelectionListener(this);
        jsp = new JScrollPane(this.module_list);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        getContentPane().add(jsp, c);

        c.gridx = 1; c.gridy = 6;
        c.weightx = 1.0; c.weighty = 0.0;
        label = new JLabel("Methods");
        getContentPane().add(label, c);

        c.gridx = 1; c.gridy = 7;
        c.weightx = 1.0; c.weighty = 0.0;
        this.proc_list = new JList();
        this.proc_list.setModel(new DefaultListModel());
        this.proc_list.setVisibleRowCount(5);
        this.proc_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jsp = new JScrollPane(this.proc_list);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        getContentPane().add(jsp, c);

        c.gridx = 0; c.gridy = 8;
        c.gridwidth = 2;
        c.weightx = 1.0; c.weighty = 0.0;
        getContentPane().add(new JLabel("Input Signature"), c);

        c.gridx = 0; c.gridy = 9;
        c.gridwidth = 2; c.gridheight = 3;
        c.weightx = 1.0; c.weighty = 0.0;
        this.inputSignature = new SignatureTableModel();
        JTable inputSignatureTable = new JTable(this.inputSignature);
        // The tables are added without a JScrollPane, so Swing shows no column header for them.
        getContentPane().add(inputSignatureTable, c);

        c.gridx = 2; c.gridy = 9;
        c.gridwidth = 1; c.gridheight = 1;
        c.weightx = 0.0; c.weighty = 0.0;
        this.editInputSignatureButton = new JButton("Edit...");
        this.editInputSignatureButton.addActionListener(this);
        getContentPane().add(this.editInputSignatureButton, c);

        c.gridx = 2; c.gridy = 10;
        c.gridwidth = 1; c.gridheight = 1;
        c.weightx = 0.0; c.weighty = 0.0;
        this.addInputSignatureButton = new JButton("Add sel.");
        this.addInputSignatureButton.addActionListener(this);
        getContentPane().add(this.addInputSignatureButton, c);

        c.gridx = 0; c.gridy = 12;
        c.gridwidth = 2;
        c.weightx = 1.0; c.weighty = 0.0;
        getContentPane().add(new JLabel("Output Signature"), c);

        c.gridx = 0; c.gridy = 13;
        c.gridwidth = 2; c.gridheight = 3;
        c.weightx = 1.0; c.weighty = 0.0;
        this.outputSignature = new SignatureTableModel();
        JTable outputSignatureTable = new JTable(this.outputSignature);
        getContentPane().add(outputSignatureTable, c);

        c.gridx = 2; c.gridy = 13;
        c.gridwidth = 1; c.gridheight = 1;
        c.weightx = 0.0; c.weighty = 0.0;
        this.editOutputSignatureButton = new JButton("Edit...");
        this.editOutputSignatureButton.addActionListener(this);
        getContentPane().add(this.editOutputSignatureButton, c);

        c.gridx = 2; c.gridy = 14;
        c.gridwidth = 1; c.gridheight = 1;
        c.weightx = 0.0; c.weighty = 0.0;
        this.addOutputSignatureButton = new JButton("Add sel.");
        this.addOutputSignatureButton.addActionListener(this);
        getContentPane().add(this.addOutputSignatureButton, c);

        pack();

        // Size equal to minimum size when first inserted
        setMinimumSize(this.getSize());
        setPreferredSize(this.getSize());
    }

    /**
     * Any insert or remove disables Save, since lastResult no longer matches the text.
     */
    private void edited()
    {
        this.saveButton.setEnabled(false);
        setDirty(true);

        if(this.aktThread != null && this.aktThread.isAlive()) {
            this.isEditedWhileRunning = true;
        }
    }

    /**
     * The mapping merges every input's dialog mapping, each upgraded with that input's index i.
     * groups holds one grouping per input in the same order, and combineGroups turns it into one
     * int[][] for calculateFeature. With zero selected results the loop does nothing and the
     * feature runs with an empty mapping and groups array.
     */
    protected void execute()
    {
        QueryResult[] inputResults = this.owner.getSelectedResults();
        Vector<Signature> inputSig = this.inputSignature.getSignatures();
        Vector<Signature> outputSig = this.outputSignature.getSignatures();
        JythonFeature jf = new JythonFeature(
                this.statement.getText(),
                inputSig,
                outputSig);

        HashMap<String, int[]> mapping = new HashMap<String, int[]>();
        Vector[] groups = new Vector[inputResults.length];
        for(int i = 0; i < inputResults.length; i++)
        {
            QueryResult qr = inputResults[i];
            SemanticsDialog sd = SemanticsDialog.showDialog(qr, jf, false);

            // Cancelling the dialog for any input returns at once: nothing runs, mappings gathered
            // from earlier inputs are dropped, and Save keeps its state.
            if(sd == null)
                return;

            Hashtable<String, String> mappings = sd.getMapping();
            mapping.putAll(SingleVisualisation.upgradeMapping(mappings, qr, i));

            groups[i] = sd.getGroupings();
        }

        int[][] group = QueryFeature.combineGroups(groups, inputResults);
        String name = this.getName() == null ? "JythonFeatureEditor: <unknown>" :
            "JythonFeatureEditor: " + this.getName();
        // Cleared before the run starts, so only edits made during this run keep Save disabled.
        this.isEditedWhileRunning = false;
        // Only threads whose group is named "FIPM" compute inline. Any other caller gets a new
        // FIPMThread.
        if(!Thread.currentThread().getThreadGroup().getName().equals("FIPM"))
        {
            // Run in background
            FIPMThread ft = new FIPMThread(
                    new Object[] {jf, mapping, group, inputResults, this.owner},
                    name, name)
            {
                public void run()
                {
                    // parameter[0..4] hold the feature, mapping, groups, inputs and owner, in the
                    // order given to the FIPMThread constructor above.
                    IQueryFeature feature = new InteractiveFeature((IQueryFeature) this.parameter[0]);
                    JythonFeatureEditor.this.lastResult =
                        feature.calculateFeature((HashMap<String, int[]>) this.parameter[1],
                                                 (int[][]) this.parameter[2],
                                                 (QueryResult[]) this.parameter[3]);
                    if (JythonFeatureEditor.this.lastResult != null) {
                        ((ContextContainer) this.parameter[4]).addResult(
                                JythonFeatureEditor.this.lastResult);
                        if(!JythonFeatureEditor.this.isEditedWhileRunning) {
                            JythonFeatureEditor.this.saveButton.setEnabled(true);
                        }
                    }
                }
            };
            // Kept so edited() can tell whether a run is still alive. Only the latest thread is
            // tracked.
            this.aktThread = ft;
            ft.start();
        }
        else {
            // Run in this swing thread
            this.lastResult =
                new InteractiveFeature(jf)
                .calculateFeature(mapping, group, inputResults);
            // A null result adds nothing and leaves Save disabled.
            if (this.lastResult != null) {
                this.owner.addResult(this.lastResult);
                if (!this.isEditedWhileRunning) {
                    this.saveButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Clears and refills the module list from JythonInterface.getAllModules, sorted with
     * Arrays.sort into natural String order.
     */
    public void updateModules()
    {
        String[] modules = JythonInterface.getAllModules();
        Arrays.sort(modules);
        ((DefaultListModel) this.module_list.getModel()).removeAllElements();
        for(int i = 0; i < modules.length; i++)
        {
            ((DefaultListModel) this.module_list.getModel()).addElement(modules[i]);
        }
    }

    /**
     * On each selection event, imports the chosen module in a fresh interpreter and replaces the
     * methods list with that module's dir() names.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        String module = (String) this.module_list.getSelectedValue();
        String[] procNames = JythonInterface.getModuleDir(module);

        ((DefaultListModel) this.proc_list.getModel()).removeAllElements();
        for(int i = 0; i < procNames.length; i++)
        {
            ((DefaultListModel) this.proc_list.getModel()).addElement(procNames[i]);
        }
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        // The text buttons are told apart by action command. The signature buttons are told apart
        // by source, because "Edit..." and "Add sel." each appear twice.
        if (actionEvent.getActionCommand().compareTo("Execute") == 0) {
            this.execute();
        }
        else if (actionEvent.getActionCommand().compareTo("Clear") == 0) {
            // Asks for confirmation only when the frame is dirty. Only the script text is emptied;
            // both signature tables and m_feature are kept.
            if (!this.isDirty() ||
                JOptionPane.showConfirmDialog(
                        this,
                        "Really discard changes?",
                        "Clear Window",
                        JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION)
            {
                this.statement.setText("");
                setDirty(false);
            }
        }
        else if(actionEvent.getActionCommand().equals("Save")) {
            // saveFeature also returns false when the name dialog is cancelled or an overwrite is
            // declined, and those cases reach this message too.
            if(!saveFeature()) {
                JOptionPane.showMessageDialog((Component) this.owner,
                        "Could not save Feature. See stderr for more information!",
                        "Saving feature unsuccessful",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        else if(actionEvent.getSource() == this.editInputSignatureButton) {
            List<Signature> newSignatures =
                SemanticsEditor.showDialog(this.inputSignature.getSignatures());
            // A null list from the editor means cancel, and the table is left unchanged.
            if(newSignatures != null) {
                this.inputSignature.setSignatures(newSignatures);
            }
        }
        else if(actionEvent.getSource() == this.addInputSignatureButton) {
            // Appends the semantics of every selected result to the existing signatures without
            // filtering, so pressing twice adds them twice.
            Vector<Signature> newSignatures = this.inputSignature.getSignatures();
            QueryResult[] results = this.owner.getSelectedResults();
            for(QueryResult qr : results) {
                newSignatures.addAll(qr.getSemantics());
            }
            this.inputSignature.setSignatures(newSignatures);
        }
        else if(actionEvent.getSource() == this.editOutputSignatureButton) {
            List<Signature> newSignatures =
                SemanticsEditor.showDialog(this.outputSignature.getSignatures());
            if(newSignatures != null) {
                this.outputSignature.setSignatures(newSignatures);
            }
        }
        else if(actionEvent.getSource() == this.addOutputSignatureButton) {
            Vector<Signature> newSignatures = this.outputSignature.getSignatures();
            QueryResult[] results = this.owner.getSelectedResults();
            for(QueryResult qr : results) {
                newSignatures.addAll(qr.getSemantics());
            }
            this.outputSignature.setSignatures(newSignatures);
        }
    }

    /**
     * set statement
     */
    public void setStatement(String s) {
        // setText fires edited() through the document listener, which marks the frame dirty and
        // disables Save. setDirty(false) then clears only the dirty mark, so Save stays disabled
        // until the next successful run.
        this.statement.setText(s);
        setDirty(false);
    }

    /**
     * f's statements and both signature lists are loaded into the editor. f is kept so its name
     * prefills the save dialog.
     */
    public void setFeature(JythonFeature f) {
        m_feature = f;
        setStatement(f.getStatements());
        this.inputSignature.setSignatures(f.getInputSemantics());
        this.outputSignature.setSignatures(f.getOutputSemantics());
    }

    private synchronized boolean saveFeature() {
        String name = m_feature != null ? m_feature.getName() : null;
        Object input = JOptionPane.showInputDialog(
                (Component) this.owner,
                "Input a name for the feature:",
                "Save Jython feature",
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                name);
        // Cancelling the dialog yields null, and the method returns false.
        name = input == null ? null : input.toString();

        if (name == null)
            return false;

        // m_feature is replaced before the existence check. It therefore holds the new name even
        // when the user then declines to overwrite.
        m_feature = new JythonFeature(this.statement.getText(),
                this.inputSignature.getSignatures(),
                this.outputSignature.getSignatures());
        m_feature.setName(name);


        // Holding the DBFeatureIO class lock across the name check and the save keeps any other
        // code that locks the same class from saving in between.
        synchronized (DBFeatureIO.class)  // lock for feature name
        {
            if (DBFeatureIO.getInstance().getFeatureNames().contains(name))
            {
                if (JOptionPane.showConfirmDialog((Component) this.owner,
                    "The Feature already exists. Do you want to override it?",
                    "Save Feature", JOptionPane.YES_NO_OPTION)
                        != JOptionPane.YES_OPTION)
                {
                    return false;
                }

            }

            return DBFeatureIO.getInstance().save(name, m_feature);
        }
    }
}
