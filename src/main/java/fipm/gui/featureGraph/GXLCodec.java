package fipm.gui.featureGraph;

import fipm.gui.featureGraph.cells.AbstractFIPMCell;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encodes feature graphs to GXL (Graph eXchange Language) and decodes them
 * again. Every vertex is written as a &lt;node&gt; with the attributes its
 * cell writes by {@link GXLEncodable#encodeGXL(JGraph, int)} (among them
 * "NodeClass", the class to create on decoding), every {@link MappingEdge}
 * as an &lt;edge&gt; with its mapping and groupings.
 */
public class GXLCodec {

	/**
	 * Encodes the cells and mapping edges of the graph to GXL.
	 * 
	 * @param graph the graph
	 * @return the graph in GXL
	 */
	public static String encode(JGraph graph) {
		GraphModel model = graph.getModel();
		// The descendants of the roots include ports and edges as well as vertices, so the loops
		// below filter by type.
		Object[] cells = DefaultGraphModel.getDescendants(model,
				DefaultGraphModel.getRoots(model)).toArray();
		Map<Object, String> ids = new HashMap<Object, String>();

		String gxl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		gxl += "<gxl xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n";
		gxl += createTab(1) + "<graph id=\"FeatureGraph\" edgemode=\"directed\">\n";
		for (Object cell : cells) {
			if (cell instanceof AbstractFIPMCell) {
				// Ids are assigned in cell order, node0, node1, ...; size is read before put, so
				// the numbers run without gaps.
				String id = "node" + ids.size();
				ids.put(cell, id);
				gxl += createTab(2) + "<node id=\"" + id + "\">\n";
				gxl += ((AbstractFIPMCell) cell).encodeGXL(graph, 3);
				gxl += createTab(2) + "</node>\n";
			}
		}
		int edgeCount = 0;
		for (Object cell : cells) {
			if (cell instanceof MappingEdge) {
				// An edge is written only if both ends are encoded cells, so no edge names an id
				// missing from the output. edgeCount grows only for written edges.
				String from = ids.get(DefaultGraphModel.getSourceVertex(model, cell));
				String to = ids.get(DefaultGraphModel.getTargetVertex(model, cell));
				if (from == null || to == null) {
					continue;
				}
				gxl += createTab(2) + "<edge id=\"edge" + (edgeCount++) + "\" from=\""
						+ from + "\" to=\"" + to + "\">\n";
				gxl += ((MappingEdge) cell).encodeGXL(graph, 3);
				gxl += createTab(2) + "</edge>\n";
			}
		}
		gxl += createTab(1) + "</graph>\n";
		gxl += "</gxl>\n";
		return gxl;
	}

	/**
	 * Reads a GXL graph and inserts its cells and mapping edges into the
	 * graph. Each node is created from its "NodeClass" attribute and decodes
	 * itself; bounds, colours and font are restored from the node's attributes.
	 * 
	 * @param in the GXL text
	 * @param graph the graph to insert into
	 * @throws Exception if the GXL cannot be parsed or a node or edge cannot be
	 *             decoded
	 */
	public static void decode(InputStream in, JGraph graph) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// These three features switch off external general entities, external parameter entities
		// and loading an external DTD. A parser that lacks one makes setFeature throw, and decode
		// passes that on.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(in);

		Map<String, AbstractFIPMCell> cells = new HashMap<String, AbstractFIPMCell>();
		NodeList nodes = doc.getElementsByTagName("node");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			LinkedList<Object> nodeClass = getAttribute(node, "NodeClass");
			// Each node must carry exactly one NodeClass value, since it picks the class to
			// create.
			if (nodeClass == null || nodeClass.size() != 1) {
				throw new Exception("GXL node " + node.getAttribute("id") + " has no NodeClass");
			}
			// The class is loaded without being initialised. asSubclass throws unless it extends
			// AbstractFIPMCell, and newInstance needs a public no-argument constructor.
			AbstractFIPMCell cell = Class.forName((String) nodeClass.get(0), false,
					GXLCodec.class.getClassLoader()).asSubclass(AbstractFIPMCell.class).newInstance();
			if (!cell.decodeGXL(node)) {
				throw new Exception("Cannot decode GXL node " + node.getAttribute("id")
						+ " (" + nodeClass.get(0) + ")");
			}
			// Applied after decodeGXL, so stored bounds, colours and font replace any values set
			// during decoding.
			cell.getAttributes().applyMap(decodeCellAttributes(node));
			// Edges attach to child 0, so this port has to be the cell's first child.
			cell.add(new DefaultPort());
			graph.getGraphLayoutCache().insert(cell);
			// Cells are keyed by GXL id; if an id repeats, the later node replaces the earlier one
			// in this map.
			cells.put(node.getAttribute("id"), cell);
		}

		// Edges are read only after all nodes, so from and to resolve wherever the edges stand in
		// the document.
		NodeList edges = doc.getElementsByTagName("edge");
		for (int i = 0; i < edges.getLength(); i++) {
			Element edgeNode = (Element) edges.item(i);
			AbstractFIPMCell source = cells.get(edgeNode.getAttribute("from"));
			AbstractFIPMCell target = cells.get(edgeNode.getAttribute("to"));
			MappingEdge edge = new MappingEdge();
			// An edge that names an unknown node or fails to decode aborts the decode; cells
			// already inserted stay in the graph.
			if (source == null || target == null || !edge.decodeGXL(edgeNode)) {
				throw new Exception("Cannot decode GXL edge " + edgeNode.getAttribute("id"));
			}
			Map<?, ?> map = edge.getAttributes();
			GraphConstants.setLineEnd(map, GraphConstants.ARROW_TECHNICAL);
			GraphConstants.setLabelAlongEdge(map, true);
			graph.getGraphLayoutCache().insertEdge(edge, source.getChildAt(0),
					target.getChildAt(0));
		}
	}

	/**
	 * Reads the view attributes written by AbstractFIPMCell.encodeGXL.
	 */
	protected static AttributeMap decodeCellAttributes(Node node) {
		AttributeMap map = new AttributeMap();
		LinkedList<Object> value = getAttribute(node, "Bounds");
		if (value != null) {
			// The tuple order is x, y, width, height, as encodeRectangle writes it.
			LinkedList<?> r = (LinkedList<?>) value.get(0);
			GraphConstants.setBounds(map, new Rectangle2D.Double(
					Double.parseDouble((String) r.get(0)), Double.parseDouble((String) r.get(1)),
					Double.parseDouble((String) r.get(2)), Double.parseDouble((String) r.get(3))));
		}
		Color c = decodeColor(getAttribute(node, "BorderColor"));
		if (c != null) {
			GraphConstants.setBorderColor(map, c);
		}
		c = decodeColor(getAttribute(node, "Foreground"));
		if (c != null) {
			GraphConstants.setForeground(map, c);
		}
		c = decodeColor(getAttribute(node, "Background"));
		if (c != null) {
			GraphConstants.setBackground(map, c);
			// A stored background also makes the cell opaque, or the colour would not be drawn.
			GraphConstants.setOpaque(map, true);
		}
		c = decodeColor(getAttribute(node, "LineColor"));
		if (c != null) {
			GraphConstants.setLineColor(map, c);
		}
		value = getAttribute(node, "Font");
		if (value != null) {
			LinkedList<?> f = (LinkedList<?>) value.get(0);
			// The tuple is name, style, size; style and size are written as ints by encodeNumber,
			// so parseInt reads them.
			GraphConstants.setFont(map, new Font((String) f.get(0),
					Integer.parseInt((String) f.get(1)), Integer.parseInt((String) f.get(2))));
		}
		return map;
	}

	protected static Color decodeColor(LinkedList<Object> value) {
		if (value == null) {
			return null;
		}
		LinkedList<?> c = (LinkedList<?>) value.get(0);
		// Components must lie in 0..255, or Color throws IllegalArgumentException.
		return new Color(Integer.parseInt((String) c.get(0)),
				Integer.parseInt((String) c.get(1)), Integer.parseInt((String) c.get(2)));
	}

	/**
	 * @param n number of tabs
	 * @return a string of n tabs
	 */
	public static String createTab(int n) {
		String tabs = "";
		for (int i = 0; i < n; i++) {
			tabs += "\t";
		}
		return tabs;
	}

	/**
	 * Escapes the XML special characters.
	 */
	protected static String escape(String value) {
		// "&" is replaced first, so the entities added after it are not escaped again, e.g. "<"
		// becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Encodes a string as GXL value, e.g. &lt;string&gt;abc&lt;/string&gt;.
	 * 
	 * @param value the string (null is written as empty string)
	 * @param offset indentation
	 */
	public static String encodeValue(String value, int offset) {
		if (value == null) {
			value = "";
		}
		return createTab(offset) + "<string>" + escape(value) + "</string>\n";
	}

	/**
	 * Wraps an encoded GXL value in an attribute.
	 * 
	 * @param gxlValue the encoded value
	 * @param attrName the name of the attribute
	 * @param offset indentation
	 */
	public static String encodeAttribute(String gxlValue, String attrName, int offset) {
		return createTab(offset) + "<attr name=\"" + escape(attrName) + "\">\n"
				+ gxlValue + createTab(offset) + "</attr>\n";
	}

	/**
	 * Encodes a string attribute.
	 */
	public static String encodeString(String value, String attrName, int offset) {
		return encodeAttribute(encodeValue(value, offset + 1), attrName, offset);
	}

	/**
	 * Encodes the items as GXL sequence (&lt;seq&gt;).
	 */
	public static String encodeSequence(JGraph g, Collection<? extends GXLEncodable> items,
			int offset) {
		String gxl = createTab(offset) + "<seq>\n";
		for (GXLEncodable item : items) {
			gxl += item.encodeGXL(g, offset + 1);
		}
		gxl += createTab(offset) + "</seq>\n";
		return gxl;
	}

	/**
	 * Encodes a rectangle as tuple (x, y, width, height); nothing if null.
	 */
	public static String encodeRectangle(Rectangle2D r, String attrName, int offset) {
		if (r == null) {
			return "";
		}
		return encodeAttribute(createTab(offset + 1) + "<tup>\n"
				+ encodeNumber("float", r.getX(), offset + 2)
				+ encodeNumber("float", r.getY(), offset + 2)
				+ encodeNumber("float", r.getWidth(), offset + 2)
				+ encodeNumber("float", r.getHeight(), offset + 2)
				+ createTab(offset + 1) + "</tup>\n", attrName, offset);
	}

	/**
	 * Encodes a colour as tuple (red, green, blue); nothing if null.
	 */
	public static String encodeColor(Color c, String attrName, int offset) {
		if (c == null) {
			return "";
		}
		return encodeAttribute(createTab(offset + 1) + "<tup>\n"
				+ encodeNumber("int", c.getRed(), offset + 2)
				+ encodeNumber("int", c.getGreen(), offset + 2)
				+ encodeNumber("int", c.getBlue(), offset + 2)
				+ createTab(offset + 1) + "</tup>\n", attrName, offset);
	}

	/**
	 * Encodes a font as tuple (name, style, size); nothing if null.
	 */
	public static String encodeFont(Font f, String attrName, int offset) {
		if (f == null) {
			return "";
		}
		return encodeAttribute(createTab(offset + 1) + "<tup>\n"
				+ encodeValue(f.getName(), offset + 2)
				+ encodeNumber("int", f.getStyle(), offset + 2)
				+ encodeNumber("int", f.getSize(), offset + 2)
				+ createTab(offset + 1) + "</tup>\n", attrName, offset);
	}

	protected static String encodeNumber(String type, double value, int offset) {
		// "int" drops the fraction, e.g. 12.9 is written as 12; "float" keeps the double text,
		// e.g. 10.0.
		String text = type.equals("int") ? String.valueOf((int) value) : String.valueOf(value);
		return createTab(offset) + "<" + type + ">" + text + "</" + type + ">\n";
	}

	/**
	 * Returns the values of the attribute of a GXL node: atomic values as
	 * String, tuples, sequences and sets as nested LinkedLists.
	 * 
	 * @param node the &lt;node&gt; or &lt;edge&gt; element
	 * @param attrName the name of the attribute
	 * @return the values or null if the node has no such attribute
	 */
	public static LinkedList<Object> getAttribute(Node node, String attrName) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct children are searched, and the first attr with the name wins.
			if (child.getNodeName().equals("attr")
					&& attrName.equals(((Element) child).getAttribute("name"))) {
				LinkedList<Object> result = new LinkedList<Object>();
				NodeList values = child.getChildNodes();
				for (int j = 0; j < values.getLength(); j++) {
					readXGXLAttributeValues(values.item(j), result);
				}
				return result;
			}
		}
		return null;
	}

	/**
	 * Reads one GXL value and appends it to the list: atomic values
	 * (string, int, float) as String, composite values (tup, seq, set) as
	 * LinkedList of their values. Other nodes are ignored.
	 * 
	 * @param valueNode the value element
	 * @param into the list to append to
	 */
	public static void readXGXLAttributeValues(Node valueNode, LinkedList<Object> into) {
		String name = valueNode.getNodeName();
		// Whitespace text nodes between elements match none of these names and are skipped. The
		// parser has already turned the escaped entities back into characters.
		if (name.equals("string") || name.equals("int") || name.equals("float")) {
			into.add(valueNode.getTextContent());
		} else if (name.equals("tup") || name.equals("seq") || name.equals("set")) {
			LinkedList<Object> values = new LinkedList<Object>();
			NodeList children = valueNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				readXGXLAttributeValues(children.item(i), values);
			}
			into.add(values);
		}
	}
}
