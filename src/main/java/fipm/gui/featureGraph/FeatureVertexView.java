package fipm.gui.featureGraph;

import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.util.Settings;

import fipm.FIPM;
import fipm.data.queryfeatures.SimpleIOFeature;
import fipm.gui.featureGraph.cells.AbstractFIPMCell;
import fipm.gui.featureGraph.cells.FeatureCell;
import fipm.gui.featureGraph.cells.InputCell;
import fipm.gui.featureGraph.cells.OutputCell;
import fipm.gui.featureGraph.cells.QueryCell;
import fipm.gui.featureGraph.cells.VisualisationCell;
import fipm.gui.util.EditFactory;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.jgraph.JGraph;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexView;

/**
 * A vertex view with a special editor and mouse over handling.
 */
public class FeatureVertexView extends VertexView {
    private static final long serialVersionUID = -2645363066854018117L;

    /**
     * Build upon a simple DefaultGraphCellEditor, but extends it to enable the use of
     * the advanced dialogs for editing.
     */
    class FeatureVertexEditor extends DefaultGraphCellEditor {
        private static final long serialVersionUID = -6025865821780169805L;

        /**
         * Listeners registered through add/removeCellEditorListener live here, and the editing
         * dialogs notify them through fireDialogClosedEvent.
         */
        protected List<CellEditorListener> listeners;

        public FeatureVertexEditor() {
            super();
            listeners = new Vector<CellEditorListener>();
        }

        /**
         * Only input and output cells are accepted, and their user object must be a
         * SimpleIOFeature or the cast fails. Necessity is editable only for input cells. The
         * dialog's OK and cancel turn into editingStopped and editingCanceled for every registered
         * listener.
         */
        protected Component getIOCellEditor(AbstractFIPMCell cell) {
            if (!(cell instanceof InputCell || cell instanceof OutputCell))
                throw new IllegalArgumentException(
                        "Hmmm... Why isn't this a Input/OutputCell??? " + cell.getClass());
            SimpleIOFeature siof = (SimpleIOFeature) cell.getUserObject();
            SemanticsEditor se = new SemanticsEditor(siof.getSemantics());
            se.setNecessityEditable(cell instanceof InputCell);
            se.addDialogCloseListener(new DialogCloseListener() {
                @Override
                public void cancel(Component source) {
                    fireDialogClosedEvent(false);
                }

                @Override
                public void ok(Component source) {
                    fireDialogClosedEvent(true);
                }
            });
            return se;
        }

        /**
         * Returns a dialog for editing a query cell.
         *
         * @param cell the query cell
         * @return a dialog for editing a query cell
         */
        protected Component getQueryCellEditor(QueryCell cell) {
            // editingComponent is assigned only after this method returns. Here it still holds the
            // component of the previous edit, or null at the first one. If no container is found,
            // the "main_desktop" entry of the standard settings is used.
            ContextContainer gc = FIPM.getGameContainer(editingComponent);
            if (gc == null)
                gc = (ContextContainer) Settings.getStd().get("main_desktop");
            return EditFactory.getQueryEditor(cell.getQuery(), gc).getContentPane();
        }

        /**
         * Returns a dialog for editing a feature cell.
         *
         * @param cell the feature cell
         * @return a dialog for editing a feature cell
         */
        protected Component getFeatureCellEditor(FeatureCell cell) {
            ContextContainer gc = FIPM.getGameContainer(editingComponent);
            if (gc == null)
                gc = (ContextContainer) Settings.getStd().get("main_desktop");
            return EditFactory.getFeatureEditor(cell.getFeature(), gc).getContentPane();
        }

        /**
         * Returns a dialog for editing a visualisation cell.
         *
         * @param cell the visualisation cell
         * @return a dialog for editing a visualisation cell
         */
        protected Component getVisualisationCellEditor(VisualisationCell cell) {
            ContextContainer gc = FIPM.getGameContainer(editingComponent);
            if (gc == null)
                gc = (ContextContainer) Settings.getStd().get("main_desktop");
            return EditFactory.getVisualisationEditor(cell.getVisualisation(), gc).getContentPane();
        }

        /**
         * Configures and returns the editor component for a cell, chosen by the
         * type of the cell.
         *
         * @param graph a graph instance
         * @return the editor component
         */
        @Override
        public Component getGraphCellEditorComponent(JGraph graph, Object cell, boolean isSelected) {
            // Input and output cells get the semantics editor, and the other three cell types get
            // their own dialog. Any other cell type throws, so new cell classes must be added
            // here.
            if (cell instanceof InputCell || cell instanceof OutputCell) {
                editingComponent = getIOCellEditor((AbstractFIPMCell) cell);
            } else if (cell instanceof QueryCell)
                editingComponent = getQueryCellEditor((QueryCell) cell);
            else if (cell instanceof FeatureCell)
                editingComponent = getFeatureCellEditor((FeatureCell) cell);
            else if (cell instanceof VisualisationCell)
                editingComponent = getVisualisationCellEditor((VisualisationCell) cell);
            else
                throw new IllegalArgumentException("Accept only Featurevertices: " + cell.getClass());

            return editingComponent;
        }

        @Override
        public void addCellEditorListener(CellEditorListener l) {
            listeners.add(l);
        }

        @Override
        public Object getCellEditorValue() {
            // Only the semantics editor yields a value, its signature. Every other dialog returns
            // an empty string.
            if (editingComponent instanceof SemanticsEditor)
                return ((SemanticsEditor) editingComponent).getSignature();
            else
                return "";
        }

        @Override
        public void removeCellEditorListener(CellEditorListener l) {
            listeners.remove(l);
        }

        public void fireDialogClosedEvent(boolean ok) {
            // Going from the last index down means a listener that removes itself during
            // notification does not make the loop skip the next one. Each listener gets its own
            // event.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ChangeEvent ce = new ChangeEvent(this);
                if (ok)
                    listeners.get(i).editingStopped(ce);
                else
                    listeners.get(i).editingCanceled(ce);
            }
        }
    }

    /**
     * Each view owns one editor. It is transient, so it is not serialized with the view.
     */
    private final transient FeatureVertexEditor editor = new FeatureVertexEditor();

    /**
     * The renderer is static, so a single instance is shared by all feature vertex views.
     */
    protected static transient CellViewRenderer viewRenderer = new FeatureVertexRenderer();

    private boolean isMouseOver;

    /**
     * Constructor for VertexView.
     */
    public FeatureVertexView() {
        super();
    }

    /**
     * Constructs a VertexView for the specified cell.
     *
     * @param cell Object that specifies the cell.
     */
    public FeatureVertexView(Object cell) {
        super(cell);
    }

    /**
     * Returns the editor of this view.
     */
    @Override
    public GraphCellEditor getEditor() {
        return editor;
    }

    public boolean isMouseOver() {
        return isMouseOver;
    }

    public void setMouseOver(boolean isMouseOver) {
        this.isMouseOver = isMouseOver;
    }

    @Override
    public CellViewRenderer getRenderer() {
        return viewRenderer;
    }
}
