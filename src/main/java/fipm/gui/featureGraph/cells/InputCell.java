package fipm.gui.featureGraph.cells;

import de.tum.in.fipm.base.data.ISettableSignature;
import de.tum.in.fipm.base.data.Signature;

import fipm.data.queryfeatures.SimpleIOFeature;
import fipm.gui.featureGraph.GXLCodec;
import fipm.gui.featureGraph.gxl.GXLSignature;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.jgraph.JGraph;
import org.w3c.dom.Node;

/**
 * This class is used as a visual representation of queries input connector
 * in the {@link QueryBuilderGraph}.<br>
 *
 */
public class InputCell extends AbstractFIPMCell implements ISettableSignature {

	private static final long serialVersionUID = 1305184895252202010L;

	/**
	 * Holds the signature. A List passed to setUserObject edits this object, while a
	 * SimpleIOFeature replaces it.
	 */
	SimpleIOFeature m_siof;
	
    public InputCell(final List<Signature> signature) {
    	this.m_siof = new SimpleIOFeature(signature);
    }
    
    /**
     * Creates an InputCell without a signature.
     */
    public InputCell() {
    	// A null signature is handed to SimpleIOFeature as is.
    	this(null);
    }
    
    @Override
    public void setSignature(List<Signature> signature) {
    	m_siof.setSignature(signature);
    }
    
    @Override
    public List<Signature> getSignature() {
    	return m_siof.getOutputSemantics();
    }

	@Override
    public void setUserObject(Object userObject) {
    	// Any other user object type is ignored without error.
    	if (userObject instanceof List) {
    		m_siof.setSignature((List<Signature>) userObject);
    	} else if (userObject instanceof SimpleIOFeature) {
    		this.m_siof = (SimpleIOFeature) userObject;
    	}
    }

    @Override
    public Object getUserObject() {
    	return this.m_siof;
    }
    
    /**
     * Returns whether this inputcell contains any necessary signatures. If not
     * the query can never run.
     */
    public boolean hasNecessaryInput() {
    	// Returns true at the first necessary signature. An empty signature list gives false.
    	for (Signature sig : m_siof.getInputSemantics()) {
    		if (sig.isNecessary()) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Encodes the necessary informations of the user object to xml/gxl.
     */
	public String encodeGXL(JGraph graph, int offset) {
    	String gxl = super.encodeGXL(graph, offset);
        
        gxl += GXLCodec.encodeString(this.getClass().getCanonicalName(), "NodeClass", offset);
        // The Signatures attribute wraps a sequence with one entry per input signature, indented
        // one level deeper than the cell's own attributes.
        gxl += GXLCodec.encodeAttribute(
        	 GXLCodec.encodeSequence(graph,
        	    GXLSignature.gxlSignatureCollection(m_siof.getInputSemantics()),
        	    offset+1), "Signatures", offset);
        return gxl;
    }
    
    /**
     * Decodes this class,should be called in implementing methods first.
     */
	@SuppressWarnings("unchecked")
	public boolean decodeGXL(Node node) {
		if (!super.decodeGXL(node)) {
            return false;
        }
        
        LinkedList<Object> tmp = GXLCodec.getAttribute(node, "Signatures");
        // Exactly one Signatures value is expected, and that value is itself the list of
        // signatures.
        if ((tmp == null) || (tmp.size() != 1)) {
            return false;
        }
        
        try {
        	// Malformed nesting causes a ClassCastException, which is caught below and turned into
        	// false.
        	tmp = (LinkedList<Object>)tmp.get(0); //tmp is a list of SIG
        	Vector<Signature> sigs = new Vector<Signature>();
        	for (int i=0; i<tmp.size(); i++) {
        		LinkedList<String> ll = (LinkedList<String>)tmp.get(i); // ll is single SIG
        		Signature sig = GXLSignature.decodeSignatuerGXL(ll);
        		// One undecodable entry aborts the whole decode. The signature is replaced only
        		// after every entry has decoded.
        		if (sig == null) {
        			return false;
        		}
        		sigs.add(sig);
        	}
       
        	this.setSignature(sigs);
        } catch (RuntimeException e) {
        	return false;
        }

        return true;
	}
	
    /* (non-Javadoc)
     * @see fipm.gui.featureGraph.cells.AbstractFIPMCell#isEditable()
     */
    @Override
    public boolean isEditable() {
        // Input cells are always editable, whatever they contain.
        return true;
    }
    
    /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
    @Override
    public String toString() {
        return "InputCell";
    }
    
}
