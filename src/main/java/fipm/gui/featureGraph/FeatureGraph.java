package fipm.gui.featureGraph;

import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.IQueryDataInput;
import de.tum.in.fipm.base.data.IQueryDataOutput;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.IQueryFeature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.queryfeatures.GraphFeature;
import fipm.gui.InteractiveFeature;
import fipm.gui.featureGraph.cells.AbstractFIPMCell;
import fipm.gui.featureGraph.cells.FeatureCell;
import fipm.gui.featureGraph.cells.InputCell;
import fipm.gui.featureGraph.cells.OutputCell;
import fipm.gui.featureGraph.cells.QueryCell;
import fipm.gui.featureGraph.cells.VisualisationCell;
import fipm.gui.game.QuerySaveDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

public class FeatureGraph extends JGraph implements GraphModelListener {
	
	private static final long serialVersionUID = -5775226449269966222L;
	
	
//  INNER CLASSES
	
	/**
	 * Wraps a single QueryResult as query data output.
	 * Used by execute() to map the selected input results.
	 */
	public class DefaultQuery implements IQueryDataOutput{
		protected QueryResult m_queryResult;
		public DefaultQuery(QueryResult initResult){
			m_queryResult = initResult;
		}
		public List<Signature> getOutputSemantics(){
			return m_queryResult.getSemantics();
		}
		public QueryResult getData(){
			return null;
		}
	}

	/**
	 * MarqueHandler for the FeatureGraph class.
	 */
	public class FeatureMarqueeHandler extends BasicMarqueeHandler {

		/**
		 * Holds the Start and the Current Point
		 */
		protected Point2D start, current;

		/**
		 * Holds the First and the Current Port
		 */
		protected PortView port, firstPort;

		/**
		 * Returns true if the event is handled by this marquee handler
		 * (right click or press on a visible port).
		 */
		public boolean isForceMarqueeEvent(MouseEvent event) {
			// Shift-clicks are left to normal handling, so they never start a connection or open
			// the popup.
			if (event.isShiftDown())
				return false;
			if (SwingUtilities.isRightMouseButton(event))
				return true;
			// Side effect: stores the port under the press so mousePressed can start a connection
			// from it.
			port = getSourcePortAt(event.getPoint());
			if (port != null && FeatureGraph.this.isPortsVisible())
				return true;
			return super.isForceMarqueeEvent(event);
		}

		public void mousePressed(final MouseEvent event) {
			if (SwingUtilities.isRightMouseButton(event)) {
				Object cell = FeatureGraph.this.getFirstCellForLocation(event.getX(), event.getY());
				JPopupMenu menu = GraphActions.createPopupMenu(event.getPoint(), cell, FeatureGraph.this);
				menu.show(FeatureGraph.this, event.getX(), event.getY());
				return;
			} else if (port != null && FeatureGraph.this.isPortsVisible()) {
				start = FeatureGraph.this.toScreen(port.getLocation(null));
				firstPort = port;
				return;
			} else
				super.mousePressed(event);
		}

		public void mouseDragged(MouseEvent event) {
			if (start != null) {
				Graphics g = FeatureGraph.this.getGraphics();
				PortView newPort = getTargetPortAt(event.getPoint());
				if ((newPort == null) || (newPort != port)) {
					// Erases what was drawn for the previous position before port and current
					// change. Reordering these calls would leave stale lines on screen.
					paintConnector(Color.black, FeatureGraph.this.getBackground(), g);
					port = newPort;
					if (port != null)
						current = FeatureGraph.this.toScreen(port.getLocation(null));
					else
						current = FeatureGraph.this.snap(event.getPoint());
					paintConnector(FeatureGraph.this.getBackground(), Color.black, g);
				}
			}
			super.mouseDragged(event);
		}

		public PortView getSourcePortAt(Point2D point) {
			// Turns off jumping to the default port so only a port actually under the point counts
			// as a drag source. The finally block turns it back on even if the lookup throws,
			// because target lookup relies on it being on.
			FeatureGraph.this.setJumpToDefaultPort(false);
			PortView result;
			try {
				result = FeatureGraph.this.getPortViewAt(point.getX(), point.getY());
			}
			finally {
				FeatureGraph.this.setJumpToDefaultPort(true);
			}
			return result;
		}

		/**
		 * With jump-to-default-port on, dropping anywhere on a vertex resolves to that vertex's
		 * default port.
		 */
		protected PortView getTargetPortAt(Point2D point) {
			return FeatureGraph.this.getPortViewAt(point.getX(), point.getY());
		}

		public void mouseReleased(final MouseEvent event) {
			// An edge is created only when the drag started on a port and ended on a different
			// one. Releasing on the start port or on empty space just repaints. The state below is
			// cleared in every case, so the next press starts fresh.
			if ((event != null) && (port != null) && (firstPort != null) && (firstPort != port)) {
				FeatureGraph.this.connect((Port) firstPort.getCell(), (Port) port.getCell());
				FeatureGraph.this.repaint();
			} else {
				FeatureGraph.this.repaint();
			}
			port = firstPort = null;
			current = start = null;
			super.mouseReleased(event);
		}

		public void mouseMoved(MouseEvent event) {
			if (event != null && getSourcePortAt(event.getPoint()) != null && FeatureGraph.this.isPortsVisible()) {
				FeatureGraph.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
				event.consume();
			} else {
                super.mouseMoved(event);
            }
		}

		protected void paintConnector(Color fg, Color bg, Graphics g) {
			// Sets the Colors
			g.setColor(fg);
			// XOR mode makes a second draw of the same shape erase it. So mouseDragged calls this
			// once to wipe the old line and port highlight, then once to draw the new ones.
			// Swapping fg and bg gives the same XOR colour, so both calls toggle.
			g.setXORMode(bg);

			// Draws the Rectangle
			paintPort(FeatureGraph.this.getGraphics());
			if (firstPort != null && start != null && current != null)
			// Draws the Line
				g.drawLine((int) start.getX(), (int) start.getY(), (int) current.getX(), (int) current.getY());
		}

		/**
		 * Repaints the Port at the specified position.
		 */
		protected void paintPort(Graphics g) {
			if (port != null) {
				// A port with an offset attribute sits at a fixed spot and is highlighted by its
				// own bounds. A floating port has none, so the whole parent vertex is highlighted
				// instead.
				boolean o = (GraphConstants.getOffset(port.getAttributes()) != null);
				Rectangle2D r = (o) ? port.getBounds() : port.getParentView().getBounds();
				r = FeatureGraph.this.toScreen((Rectangle2D) r.clone());
				// Grows the rectangle by 3 pixels on each side, e.g. a 10x10 port at (20,20)
				// becomes 16x16 at (17,17).
				r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);
				FeatureGraph.this.getUI().paintCell(g, port, r, true);
			}
		}
	}
	
	
//  INTERFACES

	/**
	 * Interface for the GUI-Event InfoListener
	 */
	public interface InfoListener {

		/**
		 * Set the new InfoMessage.
		 * 
		 * @param msg
		 *            new Message
		 */
		public void setInfoMessage(String msg);

		/**
		 * Set the new ErrorMessage.
		 * 
		 * @param msg
		 *            new Message
		 */
		public void setErrorMessage(String msg);

		/**
		 * Set a new Warning Message
		 * 
		 * @param msg
		 */
		public void setWarningMessage(String msg);
	}

	/**
	 * 
	 * Helper class to get Informed of UndoEvents.
	 */
	public interface UndoListener {

		/**
		 * Call this to undo the last change.
		 */
		public void undo(Object source);

		/**
		 * Call this to redo the undo.
		 */
		public void redo(Object source);
	}

	
//  MEMBERS
	
	/**
	 * This Vector will contain the Listeners for InfoEvents.
	 */
	protected transient Vector<InfoListener> infoListeners = new Vector<InfoListener>();
	
	/**
	 * This Vector will contain the Listeners for UndoEvents.
	 */
	protected transient Vector<UndoListener> undoListeners = new Vector<UndoListener>();

	DefaultGraphModel.GraphModelEdit inputEdit;
	DefaultGraphModel.GraphModelEdit outputEdit;
	
	/**
	 * The input cell, created on first use
	 */
	protected InputCell inputCell = null;
	/**
	 * Buffers the edges that are removed from the model
	 */
	protected Vector<GraphCell> inputEdges = null;

	/**
	 * The output cell, created on first use
	 */
	protected OutputCell outputCell = null;
	/**
	 * Buffers the edges that are removed from the model
	 */
	protected Vector<GraphCell> outputEdges = null;

	/**
	 * The last QueryResult that was returned from execute() (see below)
	 */
	protected QueryResult lastResult = null;
		
	
// FEATUREGRAPH IMPLEMENTATION

	
	/**
	 * Constructs a default FeatureGraph with an empty {@link
	 * FeatureGraphModel}
	 */
	public FeatureGraph() {
		this(new FeatureGraphModel());
	}
	
	/**
	 * Constructs a default FeatureGraph with a feature opened from an xml string
	 */
	public FeatureGraph(String GXLGraph) throws Exception{
		this();
		// The default constructor runs first, so the marquee handler, view factory and model
		// listener are in place before the graph is decoded into this instance.
		GXLCodec.decode(new ByteArrayInputStream(GXLGraph.getBytes()), this);
	}
	

	/**
	 * Constructs a new FeatureGraph with the specified DefaultGraphModel.
	 * Sets an enhanced MarqueeHandler that makes creation of Edges easier
	 */
	public FeatureGraph(GraphModel model) {
		// Use a subclassed Marquee that provides immediate Port-Highlighting
		setMarqueeHandler(new FeatureMarqueeHandler());
		// Make Ports Visible by Default
		setPortsVisible(true);
		// Enable the Grid
		setGridEnabled(true);
		// Set the Grid Size to 6 Pixel
		setGridSize(6);
		// Set the Tolerance to 2 Pixel
		setTolerance(2);
		// Allow cloning of cells
		setCloneable(true);
		// Connect to the default port of a cell
		setJumpToDefaultPort(true);
		
		getGraphLayoutCache().setAutoSizeOnValueChange(true);
		getGraphLayoutCache().setFactory(new DefaultCellViewFactory() {
		
			 // Override Superclass
			 public CellView createView(GraphModel model, Object cell) {
				 // Return a view for our fancy vertex
				 CellView view = null;
				 // Every FIPM vertex type gets a FeatureVertexView and MappingEdge gets a
				 // FeatureEdgeView. All other cells keep the default views.
				 if (cell instanceof FeatureCell || cell instanceof QueryCell || cell instanceof VisualisationCell ||
						 cell instanceof InputCell || cell instanceof OutputCell){	
					 view = new FeatureVertexView(cell);
				 }
				 else if (cell instanceof MappingEdge){
					 view = new FeatureEdgeView(cell);
				 } else {
					 view = super.createView(model, cell);
				 }					 
				 return view;
			 }
		 });

		// Load the specified DefaultGraphModel
		setModel(model);
		// Registers this graph as listener so graphChanged clears lastResult on every model edit.
		model.addGraphModelListener(this);
	}
	
			
	public void connect(Port source, Port target) {
		if (!(source instanceof DefaultPort) || !(target instanceof DefaultPort))
			return;
		// Get Ports
		Object srcView = ((DefaultPort) source).getParent();
		Object dstView = ((DefaultPort) target).getParent();
		
		// Check for DefaultGraphCell
		if (!((srcView instanceof DefaultGraphCell) && (dstView instanceof DefaultGraphCell))) {					
			return;
		}
		
		//No Connections allowed between queries. Only between query and feature
		if ( !(
			(srcView instanceof QueryCell || srcView instanceof FeatureCell || srcView instanceof InputCell) && 
			(dstView instanceof FeatureCell || dstView instanceof VisualisationCell || dstView instanceof OutputCell)
			)){
			// Edges may only run from a query, feature or input cell to a feature, visualisation
			// or output cell. Any other pair is rejected here, and the model check error is
			// printed to standard output.
			fireErrorMessage("Cannot connect these cells...");
			FeatureGraphModel model = (FeatureGraphModel)getModel();
			if (!model.testGraph()){
				System.out.println(model.getLastError());
			}
			return;
		}
		
		IQueryDataOutput outp = (IQueryDataOutput)((AbstractFIPMCell)srcView).getUserObject();
		IQueryDataInput inp = (IQueryDataInput)((AbstractFIPMCell)dstView).getUserObject();
		Hashtable<String,String> mapping;
		Vector<String> groups;
		// Gathers the mappings of all edges already ending at the target port so the dialog starts
		// from them. When two edges map the same key, the one iterated last wins.
		Set<MappingEdge> edges = ((DefaultPort) target).getEdges();
		Hashtable<String,String> pre_mappings = new Hashtable<String, String>();
		Iterator<MappingEdge> it = edges.iterator();
		while (it.hasNext()){
			MappingEdge e = it.next();
			pre_mappings.putAll(e.getMapping());
		}
		// Output signatures become editable for an input-cell source and input signatures for an
		// output-cell target. mustMatch is always false from here.
		SemanticsDialog dlg = createOwnSemanticsDialog(outp, inp, false, dstView instanceof OutputCell, srcView instanceof InputCell, pre_mappings);
		// A null dialog means the user cancelled, so no edge is added.
		if (dlg==null) {
			fireWarningMessage("Connection aborted by user");
			return;
		}
		mapping = dlg.getMapping();
		groups = dlg.getGroupings();		
		
		connectFIPMCells (source, target, mapping, groups);
		fireInfoMessage("Connected.");
	}
	
	public void connectFIPMCells(GraphCell source, GraphCell target, Hashtable<String,String> mapping, Vector<String> groups){
		MappingEdge edge = new MappingEdge(mapping, groups);
		Map<?, ?> map = edge.getAttributes();
		GraphConstants.setLineEnd(map, GraphConstants.ARROW_TECHNICAL);
		GraphConstants.setLabelAlongEdge(map, true);
		getGraphLayoutCache().insertEdge(edge, source, target);
	}
	
	private SemanticsDialog createOwnSemanticsDialog(final IQueryDataOutput outp, IQueryDataInput inp, boolean mustMatch, final boolean outputCell, final boolean inputCell, Hashtable<String,String> pre_mappings){
		final JDialog dlg = new JDialog();
		dlg.setModal(true);
		dlg.setTitle("Signature Mapping Dialog");
				
		SemanticsDialog sd = new SemanticsDialog(outp, inp,null, mustMatch, null, pre_mappings);
		//An input cell's output signatures are editable
		if (inputCell){
			sd.setEditableOutput(true);
		}
		//An output cell's input signatures are editable
		if (outputCell){
			sd.setEditableInput(true);
		}
		sd.addDialogCloseListener(new DialogCloseListener(){
			public void cancel(Component source) {
				dlg.setVisible(false);
			}
			public void ok(Component source) {
				dlg.setVisible(false);
			}
		});		
		dlg.setContentPane(sd);
		dlg.pack();
		// The dialog is modal, so this blocks until the close listener hides it on ok or cancel.
		// isOK then tells the two apart.
		dlg.setVisible(true);
		if (sd.isOK()){
			return sd;
		}
		return null;
	}
	
	
	/**
	 * Inserts a cell for the given feature at the given point.
	 */
	public GraphCell insertFeature(Point2D point, IQueryFeature f) {
		// Construct Vertex with Label
		DefaultGraphCell vertex = createFeatureCell(f);
		// Apply the cell attributes
		vertex.getAttributes().applyMap(createCellAttributes(point, vertex));
		// Insert the Vertex
		getGraphLayoutCache().insert(vertex);
		fireInfoMessage("Feature Cell inserted.");
		
		getOutputCells();
		return vertex;
	}
	
	/**
	 * get a dialog where the user can chose a feature.
	 * insert selected feature to graph
	 */
	public void insertFeature(Point2D point) {
		FeatureEdit edt = new FeatureEdit(true);
		
		final JDialog dlg = new JDialog();
		dlg.setModal(true);
		dlg.setContentPane(edt);
		edt.addDialogCloseListener(new DialogCloseListener(){
			public void cancel(Component source) {
				dlg.setVisible(false);
			}
			public void ok(Component source) {
				dlg.setVisible(false);
			}
		});
		dlg.pack();
		dlg.setVisible(true);
		if (!edt.isOK()){return;}
		
		insertFeature(point, edt.getSelectedFeature());
	}
	
	/**
	 * Inserts a cell for the given query at the given point.
	 */
	public GraphCell insertQuery(Point2D point, IQuery q) {
		// Construct Vertex with Label
		DefaultGraphCell vertex = createQueryCell(q);
		// Apply the cell attributes
		vertex.getAttributes().applyMap(createCellAttributes(point, vertex));
		// Insert the Vertex
		getGraphLayoutCache().insert(vertex);
		fireInfoMessage("Query Cell inserted.");
		
		return vertex;
	}
	
	/**
	 * get a dialog where the user can chose a query.
	 * insert selected query to graph
	 */
	public void insertQuery(Point2D point) {
		QueryEdit edt = new QueryEdit(true);
		
		final JDialog dlg = new JDialog();
		dlg.setModal(true);
		dlg.setContentPane(edt);
		edt.addDialogCloseListener(new DialogCloseListener(){
			public void cancel(Component source) {
				dlg.setVisible(false);
			}
			public void ok(Component source) {
				dlg.setVisible(false);
			}
		});
		dlg.pack();
		dlg.setVisible(true);
		if (!edt.isOK()){return;}
		
		insertQuery(point, edt.getSelectedQuery());
	}
	
	
	/**
	 * Inserts a cell for the given visualisation at the given point.
	 */
	public GraphCell insertVisualisation(Point2D point, VisualisationModule v) {
		// Construct Vertex with Label
		DefaultGraphCell vertex = createVisualisationCell(v);
		// Apply the cell attributes
		vertex.getAttributes().applyMap(createCellAttributes(point, vertex));
		// Insert the Vertex
		getGraphLayoutCache().insert(vertex);
		fireInfoMessage("Visualisation Cell inserted.");
		
		return vertex;
	}
	
	/**
	 * get a dialog where the user can chose a visualisation.
	 * insert selected visualisation to graph
	 */
	public void insertVisualisation(Point2D point) {
		VisualisationEdit edt = new VisualisationEdit(true);
		
		final JDialog dlg = new JDialog();
		dlg.setModal(true);
		dlg.setContentPane(edt);
		edt.addDialogCloseListener(new DialogCloseListener(){
			public void cancel(Component source) {
				dlg.setVisible(false);
			}
			public void ok(Component source) {
				dlg.setVisible(false);
			}
		});
		dlg.pack();
		dlg.setVisible(true);
		if (!edt.isOK()){return;}
		
		insertVisualisation(point, edt.getSelectedVisualisation());
	}
	
	/**
	 * Instead of creating a new cell a cell may already exist in a deleted state.
	 * this cell can be retrieved as follows:
	 * --> DefaultGraphModel.GraphModelEdit inputEdit;
	 * --> DefaultGraphModel.GraphModelEdit outputEdit;
	 */

	
	/**
	 * Shows or hides the input cell of the FeatureGraph.
	 */
	public InputCell enableInputCell(boolean visible){
		if (visible){
			if (inputCell == null){
				inputCell = createInputCell();
				// The input cell is created once, placed at (10,10) snapped to the grid, and
				// reused for every later show and hide.
				inputCell.getAttributes().applyMap(createCellAttributes(new Point2D.Float(10,10), inputCell));
				inputEdges = new Vector<GraphCell>();
				// The buffer starts with the cell itself, so the remove edit built on hiding
				// deletes the cell, not only its ports and edges.
				inputEdges.add(inputCell);
			}
			if (this.getInputCells().contains(inputCell)){
				return inputCell;
			}
			else{
				if (inputEdit!=null){
					inputEdit.undo();
					inputEdit = null;
				}
				else{
					getGraphLayoutCache().insert(inputCell);
				}
				return inputCell;
			}
		}
		else{
			if ( (inputCell!=null) && this.getInputCells().contains(inputCell) ){
				// Ports and connected edges are removed together with the cell so no edge is left
				// without an end.
				inputEdges.addAll(DefaultGraphModel.getDescendants(graphModel, new Object[]{inputCell}));
				inputEdges.addAll(DefaultGraphModel.getEdges(graphModel, new Object[]{inputCell}));
				
				// The executed remove edit is posted to the model so it can be undone. It is also
				// kept so that showing the cell again undoes it and restores the former edges.
				// With no stored edit the cell is inserted fresh.
				inputEdit = ((FeatureGraphModel)graphModel).getRemoveEdit(inputEdges.toArray());
				if (inputEdit!=null){
					inputEdit.execute();
					((FeatureGraphModel)graphModel).postEdit(inputEdit);
				} 
				// Returns the cell even when hiding; it is null if the cell was never created.
				return inputCell;
			}
			return inputCell;
		}
	}
	
	/**
	 * Same show/hide rules as enableInputCell, applied to the output cell with its own edit and
	 * edge buffer.
	 */
	public OutputCell enableOutputCell(boolean visible){
		if (visible){
			if (outputCell==null){
				outputCell = createOutputCell();
				outputCell.getAttributes().applyMap(createCellAttributes(new Point2D.Float(10,10), outputCell));
				outputEdges = new Vector<GraphCell>();
				outputEdges.add(outputCell);
			}
			if ( getOutputCells().contains(outputCell) ){
				return outputCell;
			}
			else{
				if (outputEdit!=null){
					outputEdit.undo();
					outputEdit = null;
				}
				else{
					getGraphLayoutCache().insert(outputCell);
				}
				return outputCell;
			}
		}
		else{
			if ( (outputCell!=null) && getOutputCells().contains(outputCell)){
				outputEdges.addAll(DefaultGraphModel.getDescendants(graphModel, new Object[]{outputCell}));
				outputEdges.addAll(DefaultGraphModel.getEdges(graphModel, new Object[]{outputCell}));
				
				outputEdit = ((FeatureGraphModel)graphModel).getRemoveEdit(outputEdges.toArray());
				if (outputEdit!=null){
					outputEdit.execute();
					((FeatureGraphModel)graphModel).postEdit(outputEdit);
				} 
				return outputCell;
			}
			return outputCell;
		}
	}

	/**
	 * Test if the inputCell is in the visible list of elements or not.
	 * @return
	 */
	public boolean isInputVisible(){
		if (inputCell == null)
			return false;
		// Visible means the cell is currently a root of the model. A cell hidden by
		// enableInputCell(false) still exists but is no longer a root.
		return getInputCells().contains(inputCell);
	}
	
	/**
	 * Test if the outputCell is in the visible list of elements or not.
	 * @return
	 */
	public boolean isOutputVisible(){
		if (outputCell == null)
			return false;
		return getOutputCells().contains(outputCell);
	}
	
	/**
	 * Makes a new Group out of the cells.
	 * 
	 * @param cells
	 *            array of Cells to group
	 */
	public void group(Object[] cells) {
		// Order Cells and Insert
		cells = order(cells);
		if (cells != null && cells.length > 0) {
			// Create Group
			int count = getCellCount(this);
			DefaultGraphCell group = new DefaultGraphCell(new Integer(count - 1));
			// Insert into Model
			getGraphLayoutCache().insertGroup(group, cells);
		}
	}

	/**
	 * Number of cells
	 * 
	 * @param graph
	 * @return
	 */
	protected int getCellCount(JGraph graph) {
		Object[] cells = graph.getDescendants(graph.getRoots());
		return cells.length;
	}

	/**
	 * Ungroups the selected Group(s).
	 * 
	 * @param cells
	 *            Array of Groups to Ungroup.
	 */
	public void ungroup(Object[] cells) {
		if (cells != null && cells.length > 0) {
			// Get Groups
			ArrayList<Object> groups = new ArrayList<Object>();

			// Children to Select
			ArrayList<Object> children = new ArrayList<Object>();

			for (int i = 0; i < cells.length; i++) {
				if (isGroup(cells[i])) {
					groups.add(cells[i]);
					// Iterate Children
					for (int j = 0; j < getModel().getChildCount(cells[i]); j++) {
						// Get Child
						Object child = getModel().getChild(cells[i], j);
						// Ports are not selected after ungrouping; only the group's other children
						// are.
						if (!(child instanceof Port))
							children.add(child);
					}
				}
			}
			// Remove Groups
			getGraphLayoutCache().remove(groups.toArray());
			// Select Children
			setSelectionCells(children.toArray());
		}
	}

	/**
	 * Returns true if cell is not a leaf Cell.
	 */
	public boolean isGroup(Object cell) {
		// Map the Cell using the GraphLayoutCache
		CellView view = getGraphLayoutCache().getMapping(cell, false);
		if (view != null) {
			// A view with children is a group. A cell with no view counts as not a group.
			return (!view.isLeaf());
		}
		return false;
	}

	/**
	 * Forwards to GraphLayoutCache.
	 * 
	 * @param c
	 *            Array of Cells to bring to front.
	 */
	public void toFront(Object[] c) {
		getGraphLayoutCache().toFront(c);
	}

	/**
	 * Forwards to GraphLayoutCache.
	 * 
	 * @param c
	 *            Array of Cells to bring to Back.
	 */
	public void toBack(Object[] c) {
		getGraphLayoutCache().toBack(c);
	}

	/**
	 * Call this to undo the last change.
	 */
	public void undo() {
		fireUndoEvent(getGraphLayoutCache());
	}

	/**
	 * Call this to redo the undo.
	 */
	public void redo() {
		fireRedoEvent(getGraphLayoutCache());
	}


	
	
	
	
	
	
	
	
	

	/**
	 * Returns a Map with attributes for the given Cell.
	 * @param point 
	 * @param vertex 
	 */
	protected Map<?, ?> createCellAttributes(Point2D point, DefaultGraphCell vertex) {

		Map<?, ?> map = new Hashtable<Object, Object>();
		
		// Snap the Point to the Grid
		point = snap((Point2D) point.clone());
		// Default Size for the new Cell
		GraphConstants.setBounds(map, new Rectangle2D.Double(point.getX(), point.getY(), 100, 80));
		// Make the Cell resizable
		GraphConstants.setResize(map, true);
		// Add a Border and a Background depending on the cell type

		GraphConstants.setBorderColor(map, Color.black);
		// Background depends on the cell type. Input and output cells share one colour, and any
		// other cell stays white.
		Color back = Color.WHITE;
		if (vertex instanceof FeatureCell){
			back = new Color(128,128,255);
		}
		else if (vertex instanceof QueryCell){
			back = new Color(255,128,128);
		}
		else if (vertex instanceof VisualisationCell){
			back = new Color(128,255,128);
		}
		else if (vertex instanceof InputCell){
			back = new Color(255,255,128);
		}
		else if (vertex instanceof OutputCell){
			back = new Color(255,255,128);
		}
		GraphConstants.setBackground(map, back);
		GraphConstants.setOpaque(map, true);

		return map;
	}

	/**
	 * Construct an Input Cell
	 * For now it has a fake Identity output signaturelist. An Input Cell has
	 * to be editable
	 */
	protected InputCell createInputCell(){
		Vector<Signature> sig = new Vector<Signature>();
		sig.add(new Signature("test",Signature.Necessity.MUST,"FLOAT","STR",new String[0]));
		InputCell vertex = new InputCell (sig);
		vertex.add(new DefaultPort());
		
		return vertex;
	}
	
	/**
	 * Construct an Output Cell for the FeatureGraph
	 * For now it has a fake Identity input signaturelist. An Output Cell has
	 * to be editable
	 */
	protected OutputCell createOutputCell(){
		Vector<Signature> sig = new Vector<Signature>();
		sig.add(new Signature("test",Signature.Necessity.MUST,"FLOAT","STR",new String[0]));
		OutputCell vertex = new OutputCell (sig);
		vertex.add(new DefaultPort());
		
		return vertex;
	}
	
	
	
	/**
	 * Construct a Vertex for the FeatureGraph.
	 */
	protected FeatureCell createFeatureCell(IQueryFeature feature) {
		FeatureCell vertex = new FeatureCell(feature, null);
		// Add one Floating Port
		vertex.add(new DefaultPort());
		return vertex;
	}

	/**
	 * Construct a Vertex for the FeatureGraph.
	 */
	protected QueryCell createQueryCell(IQuery query) {
		QueryCell vertex = new QueryCell(query, null);
		// Add one Floating Port
		vertex.add(new DefaultPort());
		return vertex;
	}
	
	/**
	 * Construct a Vertex for the FeatureGraph.
	 */
	protected VisualisationCell createVisualisationCell(VisualisationModule visMod) {
		VisualisationCell vertex = new VisualisationCell(visMod, null);
		// Add one Floating Port
		vertex.add(new DefaultPort());
		return vertex;
	}
	
	/**
	 * Retrieve a set with all visualisation/output cells
	 * 
	 * @return
	 */
	protected HashSet<GraphCell> getOutputCells() {
		// Only top-level cells are examined, so a cell placed inside a group is not found here.
		Object[] objects = DefaultGraphModel.getRoots(this.getModel());
		HashSet<GraphCell> outputCells = new HashSet<GraphCell>();
		for (int i = 0; i < objects.length; i++) {
			if ((objects[i] instanceof VisualisationCell)||(objects[i] instanceof OutputCell)) {
				outputCells.add((GraphCell) objects[i]);
			}
		}
		return outputCells;
	}

	/**
	 * Retrieve a set with all query/input cells
	 * 
	 * @return
	 */
	protected HashSet<GraphCell> getInputCells() {
		Object[] objects = DefaultGraphModel.getRoots(this.getModel());
		HashSet<GraphCell> inputCells = new HashSet<GraphCell>();
		for (int i = 0; i < objects.length; i++) {
			if ((objects[i] instanceof QueryCell) || (objects[i] instanceof InputCell)) {
				inputCells.add((GraphCell) objects[i]);
			}
		}
		return inputCells;
	}
	
	
	
	

//  INFO LISTENER COMMANDS

	/**
	 * Adds the specified listener to the listener list.
	 */
	public void addInfoListener(InfoListener listener) {
		infoListeners.add(listener);
	}

	/**
	 * Removes the specified listener from the listener list.
	 */
	public void removeInfoListener(InfoListener listener) {
		infoListeners.remove(listener);
	}

	public void addUndoListener(UndoListener listener) {
		undoListeners.add(listener);
	}

	public void removeUndoListener(UndoListener listener) {
		undoListeners.remove(listener);
	}

	
//  FIRE EVENTS
	
	/**
	 * Fires an ErrorMessage.
	 */
	protected void fireErrorMessage(String msg) {
		// Listeners are called in registration order.
		for(InfoListener l: infoListeners) {
			l.setErrorMessage(msg);
		}
	}
	
	protected void fireWarningMessage(String msg){
		for(InfoListener l: infoListeners) {
			l.setWarningMessage(msg);
		}
	}
	
	/**
	 * Fires an InfoMessage.
	 */
	protected void fireInfoMessage(String msg) {
		for(InfoListener l: infoListeners) {
			l.setInfoMessage(msg);
		}
	}
	
	/**
	 * Fires an UndoEvent.
	 */
	protected void fireUndoEvent(Object source) {
		for(UndoListener l: undoListeners) {
			l.undo(source);
		}
	}
	
	/**
	 * Fires an RedoEvent.
	 */
	protected void fireRedoEvent(Object source) {
		for(UndoListener l: undoListeners) {
			l.redo(source);
		}
	}
	

	
//  OVERWRITEN METHODS
		
	/**
	 * Returns the cell's isEditable if cell is an AbstractFIPMCell
	 * or super.isCellEditable otherwise.
	 */
	public boolean isCellEditable(Object cell) {
		// FIPM cells decide their own editability; other cells use the default rule.
		if (cell instanceof AbstractFIPMCell) {
			return ((AbstractFIPMCell) cell).isEditable();
		}
		return super.isCellEditable(cell);
	}

	/**
	 * Installs the FeatureGraphUI.
	 */
	public void updateUI() {
		// Swing calls this on look-and-feel changes, so the custom UI is installed again after
		// such a change.
		setUI(new FeatureGraphUI());
		invalidate();
	}
	
	public void execute(){
		// Clears any previous message before the run.
		fireInfoMessage("");
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		if (!model.testGraph()){
			fireErrorMessage(model.getLastError());
			return;
		}
		ContextContainer desktop = (ContextContainer) Settings.getStd().get("main_desktop");
		GraphFeature gf = new GraphFeature (model);

				
		HashMap<String,int[]> resMappings = new HashMap<String, int[]>();
		int [][] resGroups = new int[0][0];
		QueryResult[] results = new QueryResult[0];
		// With an input cell, the run maps every selected desktop result. Without one, it runs
		// with empty mappings, no groups and no results.
		if (model.hasInput()){
			results = desktop.getSelectedResults();
			// A graph with an input cannot run without selected results.
			if (results.length==0){
				fireErrorMessage("Select input-results first!");
				return;
			}
			Hashtable<String,String> mappings[] = new Hashtable[results.length];
			Vector<String> groups[] = new Vector[results.length];
			int i = 0;
			// Each result gets its own mapping dialog, and mappings[i] and groups[i] stay aligned
			// with results[i]. Cancelling any one dialog aborts the whole run.
			for (QueryResult res : results){
				SemanticsDialog dlg = SemanticsDialog.showDialog(new DefaultQuery(res), gf, false);
				if (dlg==null){
					fireWarningMessage("Cancelled by user.");
					return;
				}
				mappings[i] = dlg.getMapping();
				groups[i] = dlg.getGroupings();
				i++;
			}

			resGroups = QueryFeature.combineGroups( groups, results );
			resMappings = QueryFeature.combineMappings( mappings, results );
		}

		QueryResult result = new InteractiveFeature(gf).calculateFeature(resMappings, desktop.getSelectedGames(), resGroups, results);
		// A null result is neither cached nor added to the desktop, but the graph's visualisations
		// are still shown.
		if (result != null){
			this.lastResult = result;
			desktop.addResult(result);
		}
		VisualisationSet	visualisations	= gf.getVisualisations();
		visualisations.showVisualisations(desktop);
	}
	
	/**
	 * A query has a query and an output but no input, and the graph must pass testGraph.
	 */
	public boolean isQuery(){
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		if (!model.testGraph()){
			return false;
		}
		if (model.hasQuery() && !model.hasInput() && model.hasOutput()){
			return true;
		}
		return false;
	}
	
	/**
	 * A visualisation has a visualisation and an input but no output, and the graph must pass
	 * testGraph.
	 */
	public boolean isVisualisation(){
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		if (!model.testGraph()){
			return false;
		}
		if (model.hasVisualisation() && model.hasInput() && !model.hasOutput()){
			return true;
		}
		return false;
	}
	
	/**
	 * An analysis task has neither input nor output, and the graph must pass testGraph.
	 */
	public boolean isAnalysisTask(){
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		if (!model.testGraph()){
			return false;
		}
		if (!model.hasInput() && !model.hasOutput()){
			return true;
		}
		return false;
	}
	
	/**
	 * A feature has both an input and an output, and the graph must pass testGraph.
	 */
	public boolean isFeature(){
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		if (!model.testGraph()){
			return false;
		}
		if (model.hasInput() && model.hasOutput()){
			return true;
		}
		return false;
	}
	
	/**
	 * Test whether the model is correct and works so far.
	 * @return
	 */
	public boolean testGraph(){
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		return model.testGraph();
	}
	
	/**
	 * Escapes single quotes for use inside an SQL string literal.
	 */
	private static String escapeSql(String value){
		// Doubles each single quote, e.g. it's becomes it''s. Null is returned as null.
		if (value == null){
			return null;
		}
		return value.replace("'", "''");
	}
	
	public void saveAsQuery(){
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		if (!model.testGraph()){
			JOptionPane.showMessageDialog(this, "This graph cannot be saved\n" +
					"because it has errors.", "Save GraphFeature", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Same test as isQuery.
		if (model.hasQuery() && !model.hasInput() && model.hasOutput()){
			GraphFeature gf = new GraphFeature (model);
			Object desktop = Settings.getStd().get("main_desktop");
			// Runs the graph when no cached result exists. The second check catches a run that
			// failed, was cancelled or produced null.
			if (lastResult == null){
				execute();
			}
			if (lastResult == null){
				JOptionPane.showMessageDialog(this, "There was an error in your graph.", "Save GraphQuery", JOptionPane.WARNING_MESSAGE);
				return;
			}
			GraphQuery gq = new GraphQuery (null, gf, null);
			// The stored desktop is used both as the dialog's owner Frame and as a
			// ContextContainer, so it must be both.
			QuerySaveDialog dlg = new QuerySaveDialog((Frame)desktop, gq, lastResult.getOutputSemantics());
			if (dlg.execute()){
				JOptionPane.showMessageDialog(this, "Saved successfully!");
			}
			((ContextContainer)desktop).updateQueries();
		}
		else{
			JOptionPane.showMessageDialog(this, "This graph cannot be saved as Query\n" +
					"because it's not a query.\nA GraphQuery has a query, an output and no input..."
					, "Save GraphQuery", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	public void saveAsVisualisation(){
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		if (!model.testGraph()){
			JOptionPane.showMessageDialog(this, "This graph cannot be saved\n" +
					"because it has errors.", "Save GraphFeature", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (model.hasVisualisation() && !model.hasOutput() && model.hasInput()){
			String graphText = GXLCodec.encode(this);
			String name = JOptionPane.showInternalInputDialog(this, "Visualisation name:");
			// Cancelling gives null, and an empty name saves nothing.
			if (name != null){ 
				if (name.length() > 0){
					Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
					// Any row with the same name is deleted first, so the insert replaces it.
					dbengine.update("DELETE FROM graph_visualisations WHERE name='"+escapeSql(name)+"'");
					dbengine.update("INSERT INTO graph_visualisations VALUES ('"+escapeSql(name)+"','"+escapeSql(graphText)+"')");
				}
			}
		}
		else{
			JOptionPane.showMessageDialog(this, "This graph cannot be saved as Visualisation\n" +
					"because it's not a visualisation.\nA GraphVisualisation has a visualisation an input and no output..."
					, "Save GraphVisualisation", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	public void saveAsAnalysisTask(){
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		if (!model.testGraph()){
			JOptionPane.showMessageDialog(this, "This graph cannot be saved\n" +
					"because it has errors.", "Save GraphFeature", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Same test as isAnalysisTask.
		if (!model.hasInput() && !model.hasOutput()){
			String graphText = GXLCodec.encode(this);
			String name = JOptionPane.showInternalInputDialog(this, "AnalysisTask name:");
			if (name != null){ 
				if (name.length() > 0){
					Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
					// Any row with the same name is deleted first, so the insert replaces it.
					dbengine.update("DELETE FROM saved_analysis WHERE name='"+escapeSql(name)+"'");
					dbengine.update("INSERT INTO saved_analysis VALUES ('"+escapeSql(name)+"','"+escapeSql(graphText)+"')");
					ContextContainer desktop = (ContextContainer) Settings.getStd().get("main_desktop");
					desktop.updateVisualisations();
				}
			}
		}
		else{
			JOptionPane.showMessageDialog(this, "This graph cannot be saved as AnalysisTask\n" +
					"because it's not an analysis task." +
					"An analysis task has neither input nor output..."
					, "Save GraphFeature", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Writes the GraphFeature into the database
	 * @param name
	 */
	public boolean saveAsFeature(String name){
		FeatureGraphModel model = (FeatureGraphModel) graphModel;
		if (!model.testGraph()){
			JOptionPane.showMessageDialog(this, "This graph cannot be saved\n" +
					"because it has errors.", "Save GraphFeature", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Same test as isFeature.
		if (model.hasInput() && model.hasOutput()){
			String graphText = GXLCodec.encode(this);
			
			// The component name is set before the duplicate check, so it stays set even if the
			// user declines to overwrite.
			this.setName(name);
			Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
			if (dbengine.query_v("SELECT name from graph_features WHERE name='" + escapeSql(name) + "'").size() > 0){
				int result = JOptionPane.showConfirmDialog(this, "This featurename already exists in the database! Overwrite?",
						"Save Graph Feature", JOptionPane.YES_NO_OPTION);
				if (result != JOptionPane.YES_OPTION){
					return false;
				}
				dbengine.update("DELETE FROM graph_features WHERE name='"+escapeSql(name)+"'");				
			}
			// True only when the insert reports a non-negative count. A declined overwrite, a
			// graph lacking input or output, or errors give false.
			if (dbengine.update("INSERT INTO graph_features VALUES ('"+escapeSql(name)+"','"+escapeSql(graphText)+"')") >= 0){
				return true;
			}
		}
		else{
			JOptionPane.showMessageDialog(this, "This graph cannot be saved as Feature\n" +
					"because it's not a feature." +
					"A GraphFeature has an input and an output..."
					, "Save GraphFeature", JOptionPane.WARNING_MESSAGE);
		}
		return false;
	}

	/**
	 * Reset the last temporary result, if something has changed.
	 */
	public void graphChanged( GraphModelEvent e ) {
		// Any model change drops the cached result, so saveAsQuery reruns the graph instead of
		// using output semantics from an older graph.
		lastResult  = null;
	}
}
