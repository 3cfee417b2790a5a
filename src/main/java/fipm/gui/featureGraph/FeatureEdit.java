/*
 * Builds a panel with a table of all features loaded through DBFeatureIO, an Edit button that
 * opens the selected feature's editor on the main desktop, and OK and Cancel buttons. OK and
 * Cancel record the outcome in isOK and then notify each registered DialogCloseListener. A hosting
 * dialog thereby learns when to close and can read isOK and getSelectedFeature afterwards. When
 * mustSelect is set, OK is refused until a table row is selected.
 */
package fipm.gui.featureGraph;

import de.tum.in.fipm.base.data.feature.IQueryFeature;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.db.base.DBFeatureIO;
import fipm.gui.util.EditFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * Shows a list of all Features, along with an OK and a Cancel button.
 */
public class FeatureEdit extends JPanel
{
	private static final long serialVersionUID = -3971251025893631911L;

	/**
	 * Creates a new FeatureEdit object.
	 */
	public FeatureEdit(boolean mustSelect)
	{
		super();
		this.mustSelect = mustSelect;
		initComponents();
	}
	
	private void initComponents()
	{//GEN-BEGIN:initComponents
		centerPanel = new JPanel();
		scrollPane = new JScrollPane();
		featuresTable = new JTable();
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

		// The table model is filled once here from every feature DBFeatureIO returns; nothing in
		// this panel reloads it.
		featuresTable.setModel(
			new FeatureTableModel(DBFeatureIO.getInstance().getAllFeatures()));
		scrollPane.setViewportView(featuresTable);

		GridBagConstraints gridBagConstraints1;
		
		// The table occupies column 0 rows 1-6 and takes all extra space; the buttons stack in
		// column 1 beside it, with row 3 left empty between New Java and Edit.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridheight = 6;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		centerPanel.add(scrollPane, gridBagConstraints1);

		label.setText("Features:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		centerPanel.add(label, gridBagConstraints1);

		newGraph.setText("New Graph ...");
		// Routed to the shared handler, which acts only on the Edit command.
		newGraph.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent evt) {
				FeatureEdit.this.actionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		centerPanel.add(newGraph, gridBagConstraints1);

		newJava.setText("New Java ...");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		centerPanel.add(newJava, gridBagConstraints1);

		remove.setText("Remove");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		centerPanel.add(remove, gridBagConstraints1);

		edit.setText("Edit...");
		// Set explicitly because the button text Edit... differs from the Edit string the handler
		// compares against.
		edit.setActionCommand("Edit");
		edit.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent evt) {
				FeatureEdit.this.actionPerformed(evt);
			}
		});
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		centerPanel.add(edit, gridBagConstraints1);

		add(centerPanel, BorderLayout.CENTER);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
		// Leading glue pushes Cancel and OK to the right edge, separated by a 6-pixel strut.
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
		ok.addActionListener(new ActionListener(){
		 	public void actionPerformed(ActionEvent evt) {
		 		okActionPerformed(evt);
		 	}
		 });

		buttonPanel.add(ok);
		add(buttonPanel, BorderLayout.SOUTH);
	}//GEN-END:initComponents

	/**
	 * Handles only the Edit command: asks EditFactory for an editor of the selected feature, with
	 * the main desktop from the settings as its context. With no registered editor it shows a
	 * warning and returns; otherwise the editor is added to the desktop as a view.
	 */
	private void actionPerformed(ActionEvent evt)
	{
		if("Edit".equals(evt.getActionCommand()))
		{
			IQueryFeature feature = getSelectedFeature();
			JInternalFrame editor =
				EditFactory.getFeatureEditor(
					feature,
					(ContextContainer)Settings.getStd().get("main_desktop"));
			Object desktop = Settings.getStd().get("main_desktop");
			if(editor == null)
			{
				JOptionPane.showMessageDialog((JFrame)desktop,
					"No editor registered for feature class " + feature.getClass() + "!",
					"Edit Feature", JOptionPane.WARNING_MESSAGE);
				return;
			}
			((ContextContainer)desktop).addView(editor);
		}		
	}
	
	private void cancelActionPerformed(ActionEvent evt) {
		// isOK is set before listeners fire, so a listener reading isOK() during the callback sees
		// the outcome.
		isOK = false;
		fireCloseEvent(false);
	}//GEN-LAST:event_cancelActionPerformed
	
	public void addDialogCloseListener(DialogCloseListener l)
	{ listeners.add(l); }
	
	public void removeDialogCloseListner(DialogCloseListener l)
	{ listeners.remove(l); }
	
	/**
	 * Notifies listeners in registration order, calling ok or cancel with this panel as the
	 * source.
	 */
	public void fireCloseEvent(boolean ok)
	{
		for(DialogCloseListener l : listeners)
		{
			if(ok)
				l.ok(this);
			else
				l.cancel(this);
		}
	}

	private void okActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okActionPerformed
		// With mustSelect set and no row selected, only a message is shown; no close event fires
		// and isOK keeps its previous value.
		if(mustSelect)
		{
			if(getSelectedFeature() == null)
			{
				JOptionPane.showMessageDialog(this,"Select a Query first!");
				return;
			}
		}
		isOK = true;
		fireCloseEvent(true);
	}

	/**
	 * Returns the currently selected feature.
	 */
	public IQueryFeature getSelectedFeature()
	{
		// Looks up the selected table row in the FeatureTableModel; with no selection the row
		// index is -1, and okActionPerformed treats a null return as no selection.
		return ((FeatureTableModel)featuresTable.getModel()).getFeature(featuresTable.getSelectedRow());
	}
	
	/**
	 * False until OK succeeds; Cancel sets it back to false.
	 */
	public boolean isOK()
	{
		return isOK;
	}

	/**
	 * Receivers of the close events fired by OK and Cancel.
	 */
	private final Vector<DialogCloseListener> listeners = new Vector<DialogCloseListener>();
	private boolean isOK = false;
	/**
	 * When true, OK requires a selected row.
	 */
	protected boolean mustSelect;
    
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JPanel buttonPanel;
	private JButton cancel;
	private JPanel centerPanel;
	private JButton edit;
	private JLabel label;
	private JButton newGraph;
	private JButton newJava;
	private JButton ok;
	private JTable featuresTable;
	private JButton remove;
	private JScrollPane scrollPane;
	// End of variables declaration//GEN-END:variables

}
