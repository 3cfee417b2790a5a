/*
 * Wraps a visualisation module as a graph cell. setVisualisation, which setUserObject and
 * decodeGXL also go through, copies the module's parameter names, types and necessary set into the
 * inherited parameter store. encodeGXL appends the class name and module name to the base
 * attributes, and decodeGXL resolves that name through StoredVisualisation. Editability comes from
 * EditFactory, and the label text from getVisualisationName.
 */
package fipm.gui.featureGraph.cells;

import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;

import fipm.data.StoredVisualisation;
import fipm.gui.featureGraph.GXLCodec;
import fipm.gui.util.EditFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.jgraph.JGraph;
import org.w3c.dom.Node;

public class VisualisationCell extends AbstractFIPMCell {

	private static final long serialVersionUID = 6049426690486839331L;

	private VisualisationModule visualisation;

    /**
     * Creates a new VisualisationCell, all arguments may be null.
     * @param visualisation
     * @param inputMapping
     * @param parameters
     */
    public VisualisationCell(VisualisationModule visualisation,
            HashMap<String, int[]> inputMapping,
            HashMap<String, ? extends Object> parameters) {
        
        // Given parameters are set first, and setVisualisation then adds the module's definitions
        // and necessary set. This uses setParameters where FeatureCell uses revertTo.
        if (parameters != null) {
            this.parameterBase.setParameters(parameters);
        }
        this.setVisualisation(visualisation);
    }

    public VisualisationCell(VisualisationModule visualisation,
            HashMap<String, int[]> inputMapping) {
        this(visualisation, inputMapping, null);
    }

    /**
     * Creates an empty VisualisationCell.
     */
    public VisualisationCell() {
        this(null, null, null);
    }

    public String getVisualisationName() {
        if (this.visualisation == null) {
            return null;
        }
        return this.visualisation.getModuleName();
    }

    public VisualisationModule getVisualisation() {
        return this.visualisation;
    }

    public void setVisualisation(VisualisationModule visualisation) {
        this.visualisation = visualisation;
        
        // With a null module the necessary set is emptied, but parameters defined for an earlier
        // module stay in the store.
        if (visualisation != null) {
            for (String s: visualisation.getParameterNames()) {
                parameterBase.defineParameter(
                    s, visualisation.getParameterType(s), false);
            }
            parameterBase.setNecessaryParameters(
                visualisation.getNecessaryParameters());
        } else {
            parameterBase.setNecessaryParameters(new HashSet<String>());
        }
    }

    @Override
    public void setUserObject(Object userObject) {
        // Non-module values, including null, are ignored rather than rejected. A module goes
        // through setVisualisation, so the parameter store follows it.
        if ((userObject != null) && (userObject instanceof VisualisationModule)) {
            this.setVisualisation((VisualisationModule) userObject);
        }
    }

    @Override
    public Object getUserObject() {
        return this.visualisation;
    }
    
    /* (non-Javadoc)
     * @see fipm.gui.featureGraph.cells.AbstractFIPMCell#encodeGXL(org.jgraph.JGraph, int)
     */
    @Override
    public String encodeGXL(JGraph graph, int offset) {
        String gxl = super.encodeGXL(graph, offset);
        
        gxl += GXLCodec.encodeString(this.getClass().getCanonicalName(), "NodeClass", offset);
        // A module must be set, since getModuleName is called on it directly. Its name is the key
        // that decodeGXL passes to StoredVisualisation.
        gxl += GXLCodec.encodeString(this.visualisation.getModuleName(), "VisualisationName", offset);

        return gxl;
    }
    
    /* (non-Javadoc)
     * @see fipm.gui.featureGraph.cells.AbstractFIPMCell#decodeGXL(org.w3c.dom.Node)
     */
    @Override
    public boolean decodeGXL(Node node) {
        if (!super.decodeGXL(node)) {
            return false;
        }
        
        LinkedList<Object> tmp = GXLCodec.getAttribute(node, "VisualisationName");
        
        if ((tmp == null) || (tmp.size() != 1)) {
            return false;
        }
        
        String visualisationName = (String) tmp.get(0);
        // Exactly one VisualisationName value is required. Only a module found by that name is
        // installed; a failed lookup returns false and leaves the cell as it was.
        VisualisationModule vm = StoredVisualisation.getVisModule(visualisationName);
        
        if (vm != null) {
            this.setVisualisation(vm);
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
        return EditFactory.isEditableVisualisation(this.visualisation);
    }
    
    /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
    @Override
    public String toString() {
        // getVisualisationName returns null for an empty cell, so the label reads
        // "Visualisation(null)" instead of throwing.
        return "Visualisation("+this.getVisualisationName()+")";
    }
}
