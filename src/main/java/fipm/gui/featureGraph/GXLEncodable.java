package fipm.gui.featureGraph;

import org.jgraph.JGraph;
import org.w3c.dom.Node;

/**
 * Interface for generic object encoding into the GXL format
 */
public interface GXLEncodable {
    /**
     * encode the object into the GXL format
     *
     * @param spaces number of spaces to indent
     * @param graph  graph that can be used if a model needs to be encoded
     * @return the object in GXL format
     */
    public String encodeGXL(JGraph graph, int spaces);

    /**
     * decode the object state from a given GXL node
     *
     * @param node the GXL node
     * @return true if the object could be decoded
     */
    public boolean decodeGXL(Node node);
}
