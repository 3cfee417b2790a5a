package fipm.gui.featureGraph;

import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.IQueryDataInput;
import de.tum.in.fipm.base.data.IQueryDataOutput;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.data.feature.QueryFeatureData;

import fipm.gui.featureGraph.cells.AbstractFIPMCell;
import fipm.gui.featureGraph.cells.FeatureCell;
import fipm.gui.featureGraph.cells.InputCell;
import fipm.gui.featureGraph.cells.OutputCell;
import fipm.gui.featureGraph.cells.QueryCell;
import fipm.gui.featureGraph.cells.VisualisationCell;

import java.awt.geom.Point2D;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;

/**
 * FIPM: FeatureGraphModel.java
 * 
 * This file contains an extension of jgraphs DefaultGraphModel,
 * as a basic component in the creation of new features by combining
 * installed features and database queries.
 * 
 */
/**
 * Model class for a FeatureGraph including helper methods for connectivity checks,
 * input and output acquisition.
 */
public class FeatureGraphModel extends DefaultGraphModel {
	private static final long serialVersionUID = -7939716548657334037L;
	protected String lastError;
	
	/**
	 * @param edge
	 * @param port
	 * @see org.jgraph.graph.DefaultGraphModel#acceptsSource(java.lang.Object, java.lang.Object)
	 * @return true if port not equals targets.
	 */
	@Override
	public boolean acceptsSource(Object edge, Object port) {
		// Rejects an edge whose source would be the same port object as its current target, so no
		// edge can loop on one port. Ports are compared by identity.
		if (((Edge)edge).getTarget()!=port) {
			return true;
		} 
		return false;
	}
	
	/**
	 * @param edge
	 * @param port 
	 * @see org.jgraph.graph.DefaultGraphModel#acceptsTarget(java.lang.Object, java.lang.Object)
	 * @return true if port not equals edges source.
	 */
	@Override
	public boolean acceptsTarget(Object edge, Object port) {
		// Mirror of acceptsSource: the target may not be the same port object as the edge's
		// source.
		if (((Edge)edge).getSource()!=port) {
			return true;
		} 
		return false;
	}
	
	
	/**
	 * @return all cells in this model
	 */	
	public Object[] getCells() {
		return DefaultGraphModel.getAll(this);
	}
	
	/**
	 * Inserts an array of cells into the graph
	 * @param cells cells to insert
	 */
	public void setCells(Object[] cells) {
		this.handleInsert(cells);
	}
	
	/**
	 * Encodes this FeatureGraphModel to XML and writes a copy to a new temporary file of its own.
	 * @return XML-encoded this FeatureGraphModel 
	 */
	public String encodeXML() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLEncoder enc = new XMLEncoder(baos);
    	// The encoder must be closed before the bytes are read, because XMLEncoder writes its
    	// document out only when flushed or closed.
    	enc.writeObject(this);
    	enc.close();
    	try {
			// Each call creates another temporary file. A failed write is only printed and does
			// not change the returned XML.
			Files.write(Files.createTempFile("test", ".xml"), baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} 
    	return baos.toString();
	}

	/**
	 * Computes the transitive hull of the edge relation between the given vertices.
	 *  
	 * @param vertices Vertices to consider
	 * @return Matrix where [i][j] is true if vertex j is reachable from vertex i
	 */
	public boolean[][] getTransHull(Vector<GraphCell> vertices) {
		int i,j,k;
		int target, source;
		boolean[][] W;
		int num_vertices=vertices.size();
		W=new boolean[num_vertices][num_vertices]; // all init to false...

		for (GraphCell v : vertices) {
			Object[] edges = getOutgoingEdges(this, v);
			// Row and column indices come from the order of the vertices vector, so the caller
			// must keep that order to read the matrix.
			source = vertices.indexOf(v);
			for (Object edge : edges) {
				target = vertices.indexOf(this.getTargetVertex(this, edge));
				// Edges to cells outside the given vector give index -1 and are skipped.
				if (source>=0 && target>=0)
					W[source][target]=true;
			}
		}
		// Warshall's closure. k must stay the outermost loop. Example: with edges 0->1 and 1->2,
		// pass k=1 sets W[0][2]. A true diagonal entry means a cycle. Cost is n^3.
		for (k=0; k<num_vertices; k++)  
			for (j=0; j<num_vertices; j++)  
				for (i=0; i<num_vertices; i++) {
					W[i][j]=(W[i][j] || (W[i][k] && W[k][j]));
				}
		return W;
	}

	/**
	 * Checks if graph is valid as input for the creation of a new feature.
	 * 
	 * @return true, if graph is valid, false otherwise
	 */
	public boolean checkConnectivity() {	
		Vector<GraphCell> vertices = getVertices();
		boolean[][] transHull = getTransHull(vertices);
		boolean[] connected=new boolean[transHull.length];
		Collection<GraphCell> outputs=getOutputCells();
		int i,j;
		// Rules, checked in vertex order and stopping at the first failure: no vertex reaches
		// itself, output and visualisation cells reach nothing, and every other vertex reaches at
		// least one vertex. An empty graph passes.
		for (i=0; i<transHull.length; i++) {
			Object aktVertex = vertices.get(i);
			// cycle check
			if (transHull[i][i]) {
				lastError = "There is a cycle with cell "+aktVertex+"!";
				return false;
			}
			// is cell connected?
			connected[i]=false;
			for (j=0; j<transHull.length; j++) {
				if (transHull[i][j]) {
					connected[i]=true;
					break;
				}
			}
			if (connected[i]&&outputs.contains(aktVertex)) {
				lastError = "Output cell "+aktVertex+" is connected!";
				return false;
			}
			if (!connected[i]&&!outputs.contains(aktVertex)) {
				lastError = "Inner cell "+aktVertex+" is not connected! Is it necessarry?";
				return false;				
			}
		}
		return true;
	}
	
	/**
	 * Method checks if graph is valid to be converted to
	 * a new feature.
	 * @return true if valid, false otherwise
	 */
	public boolean testGraph() {
		Object cell;
		List<?> roots= this.getRoots();
		// Connectivity is checked first, so the signature checks below only ever see an acyclic
		// graph.
		if (!checkConnectivity()) return false;
		for (Iterator<?> iterator = roots.iterator(); iterator.hasNext();) {
			cell = iterator.next();
			// Sources need no incoming mappings. Root cells of any type not listed here are
			// skipped without a check.
			if (cell instanceof QueryCell || cell instanceof InputCell) 
				continue;
			if (cell instanceof FeatureCell || cell instanceof VisualisationCell || cell instanceof OutputCell) {
				IQueryDataInput inp = (IQueryDataInput)  ((AbstractFIPMCell) cell).getUserObject();
				Collection<Signature> sem = inp.getInputSemantics();
				// One table collects the mappings of all incoming edges, so a column mapped by two
				// different edges fails.
				Hashtable<String,Signature> mappings=new Hashtable<String,Signature>();
				Object[] edges = getIncomingEdges(this,cell);
				for (Object edge : edges) {
					// Edges that are not MappingEdges add nothing to the mappings.
					if (edge instanceof MappingEdge)
						if (addSourceMappings((MappingEdge)edge,mappings)==false)
							return false;					
				}
				Signature.Match res=Signature.matches(sem, mappings);
				if (res==Signature.Match.MATCH)
					continue;
				else if (res==Signature.Match.UNUSEDELEMENT) {
					lastError=("Needed column of "+cell+" not used!");
				} else if (res==Signature.Match.NOMATCH) {
					lastError=("Signature of "+cell+" doesn't match!");
				} else {
					// Reached only for a Match value other than the three handled here.
					throw new RuntimeException("Enum Error...");
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Add all mappings from edge to the existing mappings.
	 * @param edge MappingEdge that is traversed
	 * @param oldMappings mappings in graph until this edge 
	 * @return true if new mappings are successfully added
	 */
	protected boolean addSourceMappings(MappingEdge edge, Hashtable<String,Signature> oldMappings) {
		// On failure, columns already handled by this call stay in oldMappings.
		Hashtable<String,String> mapping = edge.getMapping();
		Object source = this.getSourceVertex(this, edge);
		IQueryDataOutput srcOutput;
		List<Signature> sourceSig;
		Signature sig;
		
		if (source instanceof AbstractFIPMCell) {
			if (((AbstractFIPMCell)source).getUserObject() instanceof IQueryDataOutput) {
				srcOutput = (IQueryDataOutput) (((AbstractFIPMCell) source)).getUserObject();
			} else {
				lastError = "Wrong source-cell type: "+source.getClass().getName()+"!";
				return false;
			}
		} else {
			lastError = "Wrong source-cell type: "+source.getClass().getName()+"!";
			return false;
		}
		
			sourceSig = srcOutput.getOutputSemantics();
			for (String column :  mapping.keySet()) {
				// A column may be mapped only once across all edges into the same cell.
				if (oldMappings.containsKey(column)) {
					lastError = "Input column '"+column+"' is used twice!";
					return false; // column used twice
				}
				// The mapped value names a column of the source cell, looked up in that cell's
				// output semantics.
				sig = Signature.findSignature(mapping.get(column),sourceSig);
				if (sig==null) {
					lastError = "Signature for column '"+column+"'->'"+mapping.get(column)+"' is null!";
					return false; // signature of column is null...
				}
				oldMappings.put(column, sig);
			}
			return true;
	}

	/**
	 * @return Collection of output cells
	 */
	public HashSet<GraphCell> getOutputCells() {
		List<?> roots= this.getRoots();
		HashSet<GraphCell> outputCells = new HashSet<GraphCell>();
		for (Object gc : roots) {
			// Visualisation cells count as outputs, both here and in checkConnectivity.
			if (gc instanceof VisualisationCell || gc instanceof OutputCell) {
				outputCells.add((AbstractFIPMCell)gc);
			}
		}
		return outputCells;		
	}

	/**
	 * @return Collection of visualisation cells
	 */
	public HashSet<GraphCell> getVisualisationCells() {
		List<?> roots= this.getRoots();
		HashSet<GraphCell> outputCells = new HashSet<GraphCell>();
		for (Object gc : roots) {
			if (gc instanceof VisualisationCell) {
				outputCells.add((AbstractFIPMCell)gc);
			}
		}
		return outputCells;		
	}

	/**
	 * @return Collection of input cells
	 */
	public HashSet<GraphCell> getInputCells() {
		List<?> roots= this.getRoots();
		HashSet<GraphCell> inputCells = new HashSet<GraphCell>();
		for (Object gc : roots) {
			if (gc instanceof QueryCell || gc instanceof InputCell) {
				inputCells.add((GraphCell)gc);
			}
		}
		return inputCells;
	}

	/**
	 * @return Collection of query cells
	 */
	public HashSet<GraphCell> getQueryCells() {
		List<?> roots= this.getRoots();
		HashSet<GraphCell> inputCells = new HashSet<GraphCell>();
		for (Object gc : roots) {
			if (gc instanceof QueryCell) {
				inputCells.add((GraphCell)gc);
			}
		}
		return inputCells;
	}
	
	/**
	 * @return Last error, if test failed.
	 */
	public String getLastError() {
		return lastError;
	}

	/**
	 * @return Vector containing all vertices of this model.
	 */
	public Vector<GraphCell> getVertices() {
		List<?> roots = this.getRoots();
		Vector<GraphCell> vertices = new Vector<GraphCell>();
		for (Object gc : roots) {
				// Only top-level AbstractFIPMCell roots are kept, so edges and ports are left out
				// of the reachability matrix.
				if (gc instanceof AbstractFIPMCell) {
					vertices.add((GraphCell)gc);
				}
			}
		return vertices;
	}

	/**
	 * @param cells
	 * @return Graph-model edit event to remove one or more cells
	 */
	public GraphModelEdit getRemoveEdit(Object[] cells) {
		return this.createRemoveEdit(cells);
	}
	
	/**
	 * @return input semantics of this graph, null if nothing set
	 * or graph invalid
	 */
	public List<Signature> getInputSemantics() {
		InputCell inputCell = getInputCell();
		if (inputCell==null) 
			return null;
		else
			return inputCell.getSignature();
	}
	
	/**
	 * @return output semantics of this graph, null if nothing set
	 * or graph invalid
	 */
	public List<Signature> getOutputSemantics() {
		OutputCell outputCell = getOutputCell();
		if (outputCell==null) 
			return null;
		else
			return outputCell.getSignature();
	}

	/**
	 * @return InputCell of this graph, null if nothing set
	 * or graph invalid
	 */
	public InputCell getInputCell() {
		Collection<GraphCell> inputCells = this.getInputCells();
		// Iteration over a HashSet has no fixed order. If there are several InputCells, any one of
		// them may be returned. QueryCells are skipped.
		for (GraphCell inputCell : inputCells) {
			if (inputCell instanceof InputCell) 
				return (InputCell)inputCell; 
		}
		return null;
	}

	/**
	 * @return OutputCell of this graph, null if nothing set
	 * or graph invalid
	 */
	public OutputCell getOutputCell() {
		Collection<GraphCell> outputCells = this.getOutputCells();
		// Same as getInputCell: visualisation cells are skipped, and among several OutputCells the
		// choice is arbitrary.
		for (GraphCell outputCell : outputCells) {
			if (outputCell instanceof OutputCell) 
				return (OutputCell)outputCell; 
		}
		return null;
	}

	/**
	 * @return true if graph has input
	 */
	public boolean hasInput() {
		if (getInputCell()!=null) return true;
		else return false;
	}

	/**
	 * @return true if graph has output
	 */
	public boolean hasOutput() {
		if (getOutputCell()!=null) return true;
		else return false;
	}
	
	/**
	 * @return true if graph has queries
	 */
	public boolean hasQuery() {
		return !getQueryCells().isEmpty();
	}

	/**
	 * @return true if graph has visualisations
	 */
	public boolean hasVisualisation() {
		return !getVisualisationCells().isEmpty();
	}
	
	// Small helper to get data from QueryFeatureData
	private static class GetInputFeatureData extends QueryFeatureData {

		public GetInputFeatureData(List<Signature> signatures) {
			super(signatures);
		}

		public HashMap<String, int[]> getMapping() {
			return inputMapping;
		}
		public int[][] getGroupColumns() {
			return groupingColumns;
		}
		public QueryResult[] getResults() {
			return inputData;
		}
	}
	
	/**
	 * Create a new feature of another feature. 
	 * 
	 * @param feature the feature of this featureGraph
	 * @param input the inputData of the new feature
	 * @return the resulting FeatureGraphModel
	 */
	public static FeatureGraphModel createFeatureGraph(QueryFeature feature, QueryFeatureData input) {
		GetInputFeatureData data = new GetInputFeatureData(
				input.getInputSemantics());
		input.resetData(data);
		Vector<IQuery> inputQueries = new Vector<IQuery>();
		QueryResult[] qrs = data.getResults();
		for (QueryResult qr : qrs) {
			// Every input result must carry its query, because each query becomes a cell in the
			// new graph.
			if (qr.getQuery()==null)
				throw new IllegalArgumentException("Cannot create graph from QueryResults without Query information!");
			inputQueries.add(qr.getQuery());
		}
		
		Vector<GraphCell> inputQueryCells = new Vector<GraphCell>();
		FeatureGraphModel result = new FeatureGraphModel();
		FeatureGraph fg = new FeatureGraph(result);
		// All cells are inserted at the same point.
		Point2D position = new Point2D.Double();
				
		for (IQuery q : inputQueries) {
			inputQueryCells.add(fg.insertQuery(position, q));
		}
		GraphCell featureCell = fg.insertFeature(position, feature);
		
		// mappings[i] and groups[i] belong to result i. inputQueryCells was filled in the same qrs
		// order, so the index i below lines up.
		Hashtable<String, String>[] mappings = QueryFeatureData.separateMappings(data.getMapping(), qrs);
		@SuppressWarnings("unchecked")
		Vector<String>[] groups = QueryFeatureData.separateGroups(data.getGroupColumns(), qrs);
		int i=0;
	    for (GraphCell inputQueryCell : inputQueryCells) {
	    	// Child 0 of each cell is used as its connection point.
	    	fg.connectFIPMCells((GraphCell) ((DefaultGraphCell) inputQueryCell).getChildAt(0),
	    			(GraphCell) ((DefaultGraphCell) featureCell).getChildAt(0), mappings[i], groups[i]);
	    	i++;
	    } 
	    OutputCell oc = fg.enableOutputCell(true);
	    oc.setSignature(feature.getOutputSemantics());
	    Hashtable<String, String> mapping = new Hashtable<String, String>();
	    // The output cell takes the feature's output columns unchanged, mapping each untyped name
	    // to itself.
	    for (Signature sig : feature.getOutputSemantics()) {
	    	String name=sig.getUntypedName();
	    	mapping.put(name, name);
	    }
	    fg.connectFIPMCells((GraphCell) ((DefaultGraphCell) featureCell).getChildAt(0),
	    		(GraphCell) oc.getChildAt(0), mapping, new Vector<String>());
		return result;	    
	}
}
