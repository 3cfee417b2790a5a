package fipm.gui.featureGraph;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.jgraph.graph.CellView;
import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * The UI of the {@link FeatureGraph}. The cell editors of a feature graph are
 * whole panels (SemanticsEditor, SemanticsDialog, the query/feature/
 * visualisation editors), so they are not shown inside the graph but in a
 * modal dialog. The editors end the editing by their DialogCloseListeners;
 * closing the dialog window cancels it.
 */
public class FeatureGraphUI extends BasicGraphUI {

	private static final long serialVersionUID = 8326374566392873532L;

	/** The dialog showing the current editor */
	protected JDialog editorDialog;

	/**
	 * Shows the editor of the cell in a modal dialog.
	 */
	@Override
	protected boolean startEditing(Object cell, MouseEvent event) {
		completeEditing();
		if (graph.isCellEditable(cell)) {
			CellView view = graphLayoutCache.getMapping(cell, false);
			cellEditor = view.getEditor();
			editingComponent = cellEditor.getGraphCellEditorComponent(graph, cell,
					graph.isCellSelected(cell));
			if (cellEditor.isCellEditable(event)) {
				editingCell = cell;
				if (cellEditorListener == null) {
					cellEditorListener = createCellEditorListener();
				}
				cellEditor.addCellEditorListener(cellEditorListener);
				editorDialog = new JDialog((Frame) SwingUtilities.getWindowAncestor(graph), true);
				editorDialog.setTitle("Edit " + graph.convertValueToString(cell));
				editorDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				editorDialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						completeEditing(false, false, false);
					}
				});
				editorDialog.setContentPane((java.awt.Container) editingComponent);
				editorDialog.pack();
				editorDialog.setLocationRelativeTo(graph);
				editorDialog.setVisible(true);
				return true;
			}
			editingComponent = null;
		}
		return false;
	}

	/**
	 * Ends the editing (see BasicGraphUI) and closes the editor dialog.
	 */
	@Override
	protected void completeEditing(boolean messageStop, boolean messageCancel,
			boolean messageGraph) {
		JDialog dialog = editorDialog;
		editorDialog = null;
		super.completeEditing(messageStop, messageCancel, messageGraph);
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
		}
	}
}
