package fipm.gui.featureGraph.cells;

import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.query.QueryFactory;

import fipm.gui.featureGraph.GXLCodec;
import fipm.gui.util.EditFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.jgraph.JGraph;
import org.w3c.dom.Node;

/**
 * A {@link Cell} implementation for embedding a {@link ReadQuery} in a
 * {@link QueryBuilderGraph}
 */
public class QueryCell extends AbstractFIPMCell {

	private static final long serialVersionUID = -1257959042338427077L;

	/**
	 * May be null. The parameter getters, encodeGXL and getNecessaryParameters all require it to
	 * be set.
	 */
	private IQuery query;

    /**
     * Creates a QueryCell storing the given query and a set of parameters.
     * @param query The query the cell should store.
     * @param parameters The parameters to the query.
     */
    public QueryCell(IQuery query, HashMap<String, ? extends Object> parameters) {
        // Parameters are written into the query itself, not into parameterBase, so a non-null map
        // needs a non-null query.
        if (parameters != null) {
            query.setParameters(parameters);
        }
        this.query = query;
    }

    public QueryCell(IQuery query) {
        this(query, null);
    }

    /**
     * Creates a QueryCell without an associated query.
     */
    public QueryCell() {
        // Leaves the query null until setQuery, setUserObject or decodeGXL provides one.
        this(null, null);
    }

    /**
     * Returns the name of the query stored in this cell or null if no
     * query is defined.
     * @return Name of the query.
     */
    public String getQueryName() {
        if (this.query == null) {
            return null;
        } else {
            return this.query.getName();
        }
    }

    /**
     * Sets a query to be stored in this cell.
     * @param query The query to store.
     */
    public void setQuery(IQuery query) {
        this.query = query;
    }

    public IQuery getQuery() {
        return this.query;
    }

    @Override
    public void setUserObject(Object userObject) {
        // Null and non-query objects are ignored and the current query is kept.
        if ((userObject != null) && (userObject instanceof IQuery)) {
            this.query = (IQuery) userObject;
        }
    }

    @Override
    public Object getUserObject() {
        return this.query;
    }

    /**
     * Deconstructs the object into xml, which can be processed by the gxl-view.
     */
    public String encodeGXL(JGraph graph, int offset) {
        String gxl = super.encodeGXL(graph, offset);
        
        // The class name lets the graph view rebuild a QueryCell on load.
        gxl += GXLCodec.encodeString(this.getClass().getCanonicalName(), "NodeClass", offset);
        // This requires a query to be set.
        gxl += GXLCodec.encodeString(this.query.getName(), "QueryName", offset);

        return gxl;
    }
    
    /**
     * Reconstructs the object from xml-snippets of the gxl-format
     */
    @Override
    public boolean decodeGXL(Node node) {
        if (!super.decodeGXL(node)) {
        	
            return false;
        }
        
        LinkedList<Object> tmp = GXLCodec.getAttribute(node, "QueryName");
        
        // Exactly one QueryName value is accepted.
        if ((tmp == null) || (tmp.size() != 1)) {
        	return false;
        }
        
        String queryName = (String) tmp.get(0);

        // The query is loaded again by name. If none is found the decode fails and the cell keeps
        // its old query.
        IQuery q = QueryFactory.readQuery(queryName);
        
        if (q != null) {
            this.setQuery(q);
            return true;
        } else {
        	return false;
        }
    }

    @Override
    public String toString() {
        return "QueryCell("+this.query+")";
    }
    
    /**
     * The getters below read from the query. setParameter, removeParameter, setParameters and
     * revertTo are not overridden, so they still write to parameterBase.
     */
    @Override
    public Set<String> getNecessaryParameters() {
        return this.query.getNecessaryParameters();
    }

    @Override
    public Map<String, Object> getAllParameters() {
        return this.query.getAllParameters();
    }

    @Override
    public Set<String> getMissingParameters() {
        return this.query.getMissingParameters();
    }

    @Override
    public Object getParameter(String name) {
        return this.query.getParameter(name);
    }

    @Override
    public Set<String> getParameterNames() {
        return this.query.getParameterNames();
    }

    @Override
    public Class<? extends Object> getParameterType(String parameterName) {
        return this.query.getParameterType(parameterName);
    }
    
    /* (non-Javadoc)
     * @see fipm.gui.featureGraph.cells.AbstractFIPMCell#isEditable()
     */
    @Override
    public boolean isEditable() {
        return EditFactory.isEditableQuery(this.query);
    }
}
