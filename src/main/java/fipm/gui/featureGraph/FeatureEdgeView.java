/*
 * Supplies an edge view whose editor edits the mapping carried by a MappingEdge between a
 * query-data output cell and an input cell. getEditor creates a fresh MappingEdgeEditor, which
 * validates the edge's endpoints and opens a SemanticsDialog. The dialog is seeded with the
 * mappings of every edge into the same target port. The editor turns the dialog's OK or Cancel
 * into editingStopped or editingCanceled for its registered listeners, and the edited value is
 * read back as the dialog's mapping and groupings.
 */
package fipm.gui.featureGraph;

import de.tum.in.fipm.base.data.IQueryDataInput;
import de.tum.in.fipm.base.data.IQueryDataOutput;

import fipm.gui.featureGraph.cells.AbstractFIPMCell;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphCellEditor;

public class FeatureEdgeView extends EdgeView
{
	private static final long serialVersionUID = -362340992438088348L;

	public FeatureEdgeView()
	{ super(); }
	public FeatureEdgeView(Object cell)
	{ super(cell); }
	
	// editor classes
	
	public class MappingEdgeEditor extends DefaultGraphCellEditor
	{
		private static final long serialVersionUID = 785328857818886265L;

		/**
		 * Dialog built by the last getGraphCellEditorComponent call; getCellEditorValue reads from
		 * it, so that call must come first.
		 */
		protected SemanticsDialog dlg;

		protected Vector<CellEditorListener> listeners;
		
		public MappingEdgeEditor()
		{
			super();
			listeners = new Vector<CellEditorListener>();
		}
		
		public java.awt.Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected)
		{
			// Rejects anything but a MappingEdge, then checks that both ends are AbstractFIPMCell
			// vertices holding an IQueryDataOutput at the source and an IQueryDataInput at the
			// target.
			if(!(value instanceof MappingEdge))
				throw new IllegalArgumentException(
						"MappingEdgeEditor is only for Mapping Edges: " + value.getClass() + "!");
			
			MappingEdge edge = (MappingEdge)value;
			
			Object source = DefaultGraphModel.getSourceVertex(graph.getModel(),edge);
			Object target = DefaultGraphModel.getTargetVertex(graph.getModel(),edge);
			if(!(source instanceof AbstractFIPMCell) || !(target instanceof AbstractFIPMCell))
				throw new IllegalArgumentException(
					"Mapping Edge must connect appropriate Cells: " +
					source.getClass().getName() + ", " + target.getClass().getName());
			Object sourceObj = ((AbstractFIPMCell)source).getUserObject();
			Object targetObj = ((AbstractFIPMCell)target).getUserObject();
			if(!(sourceObj instanceof IQueryDataOutput) || !(targetObj instanceof IQueryDataInput))
				throw new IllegalArgumentException(
					"Mapping Edge must connect appropriate Output and Input: " +
					sourceObj.getClass() + ", " + targetObj.getClass());
			
			// find all edges connecting to the same target
			
			IQueryDataOutput outp = (IQueryDataOutput)sourceObj;
			IQueryDataInput inp = (IQueryDataInput)targetObj;
			Set<MappingEdge> edges = ((DefaultPort)edge.getTarget()).getEdges();
			// Merges the mappings of all edges at the target port, this edge included; when two
			// edges map the same key, the one visited later in the set wins.
			Hashtable<String,String> pre_mappings = new Hashtable<String,String>();
			for(MappingEdge e : edges)
			{
				pre_mappings.putAll(e.getMapping());
			}
			
			dlg = 
				new SemanticsDialog(
					outp, inp,
					edge.getMapping(),
					false,
					edge.getGroupings(),
					pre_mappings);
			dlg.addDialogCloseListener(
				new DialogCloseListener()
				{
					public void cancel(Component x)
					{ fireDialogClosedEvent(false); }
					public void ok(Component x)
					{ fireDialogClosedEvent(true); }					
				});
			
			// Stored in the inherited editingComponent field as well as returned.
			editingComponent = dlg;

			return dlg;
		}
		
		public void addCellEditorListener(CellEditorListener l)
		{ listeners.add(l); }
		
		public Object getCellEditorValue()
		{
			Vector<Object> result = new Vector<Object>();
			// The value is a two-element Vector: the mapping first, then the groupings.
			result.add(dlg.getMapping());
			result.add(dlg.getGroupings());
			return result;
		}

		public void removeCellEditorListener(CellEditorListener l)
		{ listeners.remove(l); }
		
		public void fireDialogClosedEvent(boolean ok)
		{
			// Walks the listeners from last to first with a fresh ChangeEvent each, so a listener
			// that removes itself while handling the event does not cause another to be skipped.
			for(int i = listeners.size()-1; i >= 0; i--)
			{
				ChangeEvent ce = new ChangeEvent(this);
				if(ok) listeners.get(i).editingStopped(ce);
				else listeners.get(i).editingCanceled(ce);
			}
		}
	}
	
	public GraphCellEditor getEditor()
	{
		// Each call makes a new editor with its own listener list and dialog.
		return new MappingEdgeEditor();
	}
}
