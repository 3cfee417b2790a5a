package fipm.gui.featureGraph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.UndoableEditEvent;

import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.GraphUndoManager;

/**
 * FIPM: FeatureGraphPanel.java
 * 
 * This file contains a Swing panel around a FeatureGraph,
 * as a basic component in the creation of new features by combining
 * installed features and database queries.
 * 
 */
/**
 * Panel which includes FeatureGraph, toolbar and status bar..
 */
public class FeatureGraphPanel extends JPanel implements KeyListener, GraphSelectionListener, FeatureGraph.InfoListener, FeatureGraph.UndoListener {
	private static final long serialVersionUID = -6575328127817341916L;
	protected FeatureGraph graph;
	protected GraphUndoManager undoManager;
	protected JLabel statusLine;
	
	/**
	 * Initialize FeatureGraphPanel with empty graph.
	 */
	public FeatureGraphPanel() {
		this(new FeatureGraphModel());
	}

	/**
	 * Initialize FeatureGraphPanel with given model.
	 * @param model
	 */
	public FeatureGraphPanel(FeatureGraphModel model) {
		setLayout(new BorderLayout());
		graph = new FeatureGraph(model);
		graph.addUndoListener(this);
		graph.addInfoListener(this);
		// Updates the undo/redo buttons after every recorded edit, not only after explicit undo or
		// redo.
		undoManager = new GraphUndoManager() {
			private static final long serialVersionUID = -769031389268923354L;
			@Override
			public void undoableEditHappened(UndoableEditEvent e) {
				super.undoableEditHappened(e);
				updateHistoryButtons();
			}
		};
		 // Registered on the model, so every model edit reaches the undo manager.
		 graph.getModel().addUndoableEditListener(undoManager);
		
		graph.getSelectionModel().addGraphSelectionListener(this);
		graph.addKeyListener(this);
		add(GraphActions.createToolBar(graph), BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(graph);
		sp.setPreferredSize(new Dimension(400,300));
		add(sp, BorderLayout.CENTER);
		statusLine=new JLabel();
		add(statusLine, BorderLayout.SOUTH);
		// A single space instead of an empty string keeps the label at text height, since an empty
		// JLabel collapses.
		setStatusMessage(" ");
	}
	
	/**
	 * @param e
	 * @see org.jgraph.event.GraphSelectionListener#valueChanged(org.jgraph.event.GraphSelectionEvent)
	 */
	public void valueChanged(GraphSelectionEvent e) {
		// Grouping needs at least two selected cells. The other actions need at least one.
		GraphActions.group.setEnabled(graph.getSelectionCount()>1);
		boolean enabled = !graph.isSelectionEmpty();
		GraphActions.remove.setEnabled(enabled);
		GraphActions.ungroup.setEnabled(enabled);
		GraphActions.tofront.setEnabled(enabled);
		GraphActions.toback.setEnabled(enabled);
		GraphActions.copy.setEnabled(enabled);
		GraphActions.cut.setEnabled(enabled);
	}

	/**
	 * @param e
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
	}

	
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * @param e 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		// The Delete key runs the remove action directly, with a null event.
		if (e.getKeyCode() == KeyEvent.VK_DELETE)
			GraphActions.remove.actionPerformed(null);		
	}
		
	/**
	 * Updates state of the undo/redo actions
	 */
	protected void updateHistoryButtons() {
		// Checked against the layout cache because GraphUndoManager decides per view whether an
		// edit can be undone.
		GraphActions.undo.setEnabled(undoManager.canUndo(graph.getGraphLayoutCache()));
		GraphActions.redo.setEnabled(undoManager.canRedo(graph.getGraphLayoutCache()));
	}

	/**
	 * @return undoManager of this FeatureGraph
	 */
	public GraphUndoManager getUndoManager() {
		return undoManager;
	}
	
	/**
	 * Sets the status-line text.
	 * 
	 * @param text Text to include in status line
	 */
	public void setStatusMessage(String text) {
		statusLine.setText(text);
	}

	/**
	 * @param msg Information message
	 * @see fipm.gui.featureGraph.FeatureGraph.InfoListener#setInfoMessage(java.lang.String)
	 */
	public void setInfoMessage(String msg) {
		setStatusMessage(msg);
	}

	/** 
	 * @param msg Error message
	 * @see fipm.gui.featureGraph.FeatureGraph.InfoListener#setErrorMessage(java.lang.String)
	 */
	public void setErrorMessage(String msg) {
		setStatusMessage("ERROR: "+msg);
		
	}

	/** 
	 * @param msg Warning message
	 * @see fipm.gui.featureGraph.FeatureGraph.InfoListener#setWarningMessage(java.lang.String)
	 */
	public void setWarningMessage(String msg) {
		setStatusMessage("WARNING: "+msg);
		
	}

	/**
	 * @param source
	 * @see fipm.gui.featureGraph.FeatureGraph.UndoListener#undo(java.lang.Object)
	 */
	public void undo(Object source) {		
		undoManager.undo();
		updateHistoryButtons();
	}

	/**
	 * @param source
	 * @see fipm.gui.featureGraph.FeatureGraph.UndoListener#redo(java.lang.Object)
	 */
	public void redo(Object source) {
		undoManager.redo(source);
		updateHistoryButtons();		
	}
}
