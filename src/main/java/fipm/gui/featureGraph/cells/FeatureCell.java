/*
 * Wraps one query feature as a graph cell. setFeature copies the feature's parameter names, types
 * and necessary set into the inherited parameter store, so the cell's parameter methods answer for
 * that feature. For saving, encodeGXL appends the class name and feature name to the base
 * attributes. decodeGXL reads that name back and fetches the feature from DBFeatureIO, and it
 * succeeds only if the lookup does. Editability is decided by EditFactory.
 */
package fipm.gui.featureGraph.cells;

import de.tum.in.fipm.base.data.feature.IQueryFeature;

import fipm.data.db.base.DBFeatureIO;
import fipm.gui.featureGraph.GXLCodec;
import fipm.gui.util.EditFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.jgraph.JGraph;
import org.w3c.dom.Node;

/**
 * Provides a graph {@link Cell} to incorporate an {@link IQueryFeature} in a
 * {@link QueryBuilderGraph}.
 */
public class FeatureCell extends AbstractFIPMCell {

	private static final long serialVersionUID = 5969438777606892266L;

	private IQueryFeature feature;

    public FeatureCell() {
        this(null, null, null);
    }
    
    /**
     * Creates a new FeatureCell, all arguments may be null.
     * @param feature
     * @param inputMapping
     * @param parameters
     */
    public FeatureCell(
        IQueryFeature feature, HashMap<String, int[]> inputMapping,
        HashMap<String, ? extends Object> parameters) {
        
        if (parameters != null) {
            parameterBase.revertTo(parameters);
        }
        this.setFeature(feature);
    }
    
    public FeatureCell(
        IQueryFeature feature, HashMap<String, int[]> inputMapping) {
        this(feature, inputMapping, null);
    }

    public void setFeature(IQueryFeature feature) {
        this.feature = feature;

        if (feature != null) {
            // Each of the feature's parameter names is defined in the store with the feature's
            // type for it, then the necessary set is replaced by the feature's own.
            for (String s: feature.getParameterNames()) {
                parameterBase.defineParameter(
                    s, feature.getParameterType(s), false);
            }

            parameterBase.setNecessaryParameters(feature.getNecessaryParameters());
        } else {
            parameterBase.setNecessaryParameters(new HashSet<String>());
        }
    }

    public String getFeatureName() {
        // A null feature makes getName throw; the exception is printed and "<Unknown>" is returned
        // instead.
        try {
            return this.feature.getName();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return "<Unknown>";
        }
    }

    public IQueryFeature getFeature() {
        return this.feature;
    }

    @Override
    public void setUserObject(Object feature) {
        // Null and non-feature values are rejected with an IllegalArgumentException. Unlike
        // setFeature, this only replaces the field and leaves the parameter store as it was.
        if ((feature == null) || !(feature instanceof IQueryFeature)) {
            throw new java.lang.IllegalArgumentException(
                "Not a QueryFeature");
        }
        this.feature = (IQueryFeature) feature;
    }

    @Override
    public Object getUserObject() {
        return this.feature;
    }
    
    /**
     * Encodes the informations of this class to xml-snippets in GXL.
     */
    @Override
    public String encodeGXL(JGraph graph, int offset) {
        String gxl = super.encodeGXL(graph, offset);
        
        // The class name lets the graph view recreate a FeatureCell, and the feature name is the
        // key decodeGXL looks up. A feature must be set, since getName is called on it directly.
        gxl += GXLCodec.encodeString(this.getClass().getCanonicalName(), "NodeClass", offset);
        gxl += GXLCodec.encodeString(feature.getName(), "FeatureName", offset);
        
        return gxl;
    }
    
    /**
     * Decodes the informations stored by this class, should always be called first,
     * by overriding methods.
     */
    @Override
    public boolean decodeGXL(Node node) {
        if (!super.decodeGXL(node)) {
            return false;
        }
        
        LinkedList<Object> tmp = GXLCodec.getAttribute(node, "FeatureName");
        
        if ((tmp == null) || (tmp.size() != 1)) {
            return false;
        }
        
        String featureName = (String) tmp.get(0);
        // The name is resolved through the shared DBFeatureIO instance. Only a found feature is
        // installed through setFeature, so a failed lookup returns false and leaves the cell
        // unchanged.
        IQueryFeature qf = DBFeatureIO.getInstance().getFeature(featureName); 
        
        if (qf != null) {
            this.setFeature(qf);
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see fipm.gui.featureGraph.cells.AbstractFIPMCell#isEditable()
     */
    @Override
    public boolean isEditable() {
        return EditFactory.isEditableFeature(this.feature);
    }
    
    /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
    @Override
    public String toString() {
        return "FeatureCell("+this.feature+")";
    }
}
