package fipm.gui.featureGraph;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.w3c.dom.Node;

/**
 * An edge from a cell delivering data (query, feature, input) to a cell
 * taking data (feature, visualisation, output). It carries the column mapping
 * (input column of the target -> output column of the source) and the
 * grouping columns chosen in the SemanticsDialog.
 */
public class MappingEdge extends DefaultEdge implements GXLEncodable {

	private static final long serialVersionUID = -2383484328916457349L;

	protected Hashtable<String, String> mapping;

	protected Vector<String> groupings;

	/**
	 * Creates an edge without mapping and groupings (used for decoding).
	 */
	public MappingEdge() {
		this(new Hashtable<String, String>(), new Vector<String>());
	}

	/**
	 * @param mapping target column -> source column
	 * @param groupings the grouping columns
	 */
	public MappingEdge(Hashtable<String, String> mapping, Vector<String> groupings) {
		this.mapping = mapping;
		this.groupings = groupings;
	}

	public Hashtable<String, String> getMapping() {
		return mapping;
	}

	public Vector<String> getGroupings() {
		return groupings;
	}

	/**
	 * @return Vector {mapping, groupings}
	 */
	@Override
	public Object getUserObject() {
		Vector<Object> value = new Vector<Object>();
		value.add(mapping);
		value.add(groupings);
		return value;
	}

	/**
	 * Takes the value of the edge editor: Vector {mapping, groupings}.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setUserObject(Object userObject) {
		Vector<?> value = (Vector<?>) userObject;
		mapping = (Hashtable<String, String>) value.get(0);
		groupings = (Vector<String>) value.get(1);
	}

	/**
	 * The label of the edge: the mapped columns (source->target).
	 */
	@Override
	public String toString() {
		String label = "";
		for (Map.Entry<String, String> entry : mapping.entrySet()) {
			if (label.length() > 0) {
				label += ", ";
			}
			label += entry.getValue() + "->" + entry.getKey();
		}
		return label;
	}

	@Override
	public Object clone() {
		MappingEdge edge = (MappingEdge) super.clone();
		edge.mapping = new Hashtable<String, String>(mapping);
		edge.groupings = new Vector<String>(groupings);
		return edge;
	}

	/**
	 * Writes the mapping as set of tuples (target, source) and the groupings
	 * as sequence.
	 */
	public String encodeGXL(JGraph graph, int offset) {
		String value = GXLCodec.createTab(offset + 1) + "<set>\n";
		for (Map.Entry<String, String> entry : mapping.entrySet()) {
			value += GXLCodec.createTab(offset + 2) + "<tup>\n";
			value += GXLCodec.encodeValue(entry.getKey(), offset + 3);
			value += GXLCodec.encodeValue(entry.getValue(), offset + 3);
			value += GXLCodec.createTab(offset + 2) + "</tup>\n";
		}
		value += GXLCodec.createTab(offset + 1) + "</set>\n";
		String gxl = GXLCodec.encodeAttribute(value, "Mapping", offset);

		value = GXLCodec.createTab(offset + 1) + "<seq>\n";
		for (String group : groupings) {
			value += GXLCodec.encodeValue(group, offset + 2);
		}
		value += GXLCodec.createTab(offset + 1) + "</seq>\n";
		gxl += GXLCodec.encodeAttribute(value, "Groupings", offset);
		return gxl;
	}

	/**
	 * Reads mapping and groupings from the GXL edge.
	 */
	public boolean decodeGXL(Node node) {
		LinkedList<Object> map = GXLCodec.getAttribute(node, "Mapping");
		LinkedList<Object> groups = GXLCodec.getAttribute(node, "Groupings");
		if (map == null || map.size() != 1 || groups == null || groups.size() != 1) {
			return false;
		}
		mapping = new Hashtable<String, String>();
		for (Object pair : (LinkedList<?>) map.get(0)) {
			mapping.put((String) ((LinkedList<?>) pair).get(0),
					(String) ((LinkedList<?>) pair).get(1));
		}
		groupings = new Vector<String>();
		for (Object group : (LinkedList<?>) groups.get(0)) {
			groupings.add((String) group);
		}
		return true;
	}
}
