package fipm.gui.featureGraph.cells;

import de.tum.in.fipm.base.util.IParameterized;
import de.tum.in.fipm.base.util.ParameterBase;

import fipm.gui.featureGraph.GXLCodec;
import fipm.gui.featureGraph.GXLEncodable;

import java.util.Map;
import java.util.Set;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.w3c.dom.Node;

/**
 * Provides necessary functions to store parameters and GXL encoding.
 */
public abstract class AbstractFIPMCell extends DefaultGraphCell
        implements IParameterized<Object>, GXLEncodable {

    /**
     * Shared parameter store for the subclasses. Feature and visualisation cells define their
     * parameters here, while QueryCell sends most reads to its query instead.
     */
    protected ParameterBase<Object> parameterBase = new ParameterBase<>(null);

    public abstract void setUserObject(Object feature);

    public abstract Object getUserObject();

    @Override
    public String toString() {
        return "FIPM-Cell";
    }

   /**
    * Encodes the labels of the Cell to GXL, should be used as base for all
    * implementations. Typically remember to add the encoding of the classname
    * so the Objects of the implementations of Cells can be created by the
    * graph-view according to the type stored in that element.
    *
    * This implementation is designed to work with subclasses, that only store
    * additional information in the attribute UserObject.
    */
    @Override
    public String encodeGXL(JGraph graph, int offset) {
        // Subclasses append their own attributes after this base block, so the label and visual
        // attributes always come first in a cell's GXL.
        String gxl = "";
        
        String userLabel = graph.convertValueToString(this);
        gxl += GXLCodec.encodeString(userLabel, "Label", offset);
    
        //get attributes 
        final Map attributes = this.getAttributes();
        // Each visual attribute is written under a fixed key. This base decodeGXL never reads
        // these keys back.
        gxl += GXLCodec.encodeRectangle(GraphConstants.getBounds(attributes), "Bounds", offset);
        gxl += GXLCodec.encodeColor(GraphConstants.getBorderColor(attributes), "BorderColor", offset);
        gxl += GXLCodec.encodeColor(GraphConstants.getForeground(attributes), "Foreground", offset);
        gxl += GXLCodec.encodeColor(GraphConstants.getBackground(attributes), "Background", offset);
        gxl += GXLCodec.encodeFont(GraphConstants.getFont(attributes), "Font", offset);
        gxl += GXLCodec.encodeColor(GraphConstants.getLineColor(attributes), "LineColor", offset);

        return gxl;
     }

    /**
     * Decodes the variabels established in the method encodeGXL(JGraph graph, int offset)
     * of this class. This method should always be called by its overriding
     * implementations, for standard-decoding.
     * The argument supposed to be the node, encoded by this class and its super classes.
     */
    @Override
    public boolean decodeGXL(Node node) {
        // This always succeeds, so a subclass's check of super.decodeGXL never stops decoding at
        // this level.
        return true;
    }

    @Override
    public Map<String, Object> getAllParameters() {
        // The IParameterized methods below only forward to parameterBase. Subclasses that override
        // some of them and not others end up with two parameter sources.
        return parameterBase.getAllParameters();
    }

    @Override
    public Set<String> getMissingParameters() {
        return parameterBase.getMissingParameters();
    }

    @Override
    public Set<String> getNecessaryParameters() {
        return parameterBase.getNecessaryParameters();
    }

    @Override
    public Object getParameter(String name) {
        return parameterBase.getParameter(name);
    }

    @Override
    public Set<String> getParameterNames() {
        return parameterBase.getParameterNames();
    }

    @Override
    public void removeParameter(String name) {
        parameterBase.removeParameter(name);
    }

    @Override
    public void revertTo(Map<String, ? extends Object> map) {
        parameterBase.revertTo(map);
    }

    @Override
    public void setParameter(String name, Object value) {
        parameterBase.setParameter(name, value);
    }

    @Override
    public void setParameters(Map<String, ? extends Object> map) {
        parameterBase.setParameters(map);
    }

    @Override
    public Class<? extends Object> getParameterType(String name) {
        return parameterBase.getParameterType(name);
    }

    public boolean isEditable() {
        // By default a cell is not editable. The Input and Output cells always override this to
        // true, and the others ask EditFactory.
        return false;
    }
}
