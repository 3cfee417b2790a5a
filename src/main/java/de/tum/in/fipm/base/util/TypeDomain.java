package de.tum.in.fipm.base.util;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.database.Queryengine;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * The domain of the extended (semantic) column types. A type is identified
 * by a short upper case prefix that is put in front of a column name: a typed
 * column name is "TYP_name", with several types "TY1_TY2_name". The root of
 * the type hierarchy is "ANY"; the types recorded in the primary database
 * table game_table_column_types are added below it.
 */
public class TypeDomain {

	/**
	 * Table of the primary database that records the types of columns.
	 */
	public static final String COLUMN_TYPES_TABLE = "game_table_column_types";

	/**
	 * The separator between a type prefix and the rest of the name.
	 */
	public static final String SEPARATOR = "_";

	/**
	 * An extended type.
	 */
	public static class Type {
		protected String prefix;

		protected String description;

		public Type(String prefix, String description) {
			this.prefix = prefix;
			this.description = description;
		}

		public String getPrefix() {
			return prefix;
		}

		public String toString() {
			if (description == null)
				return prefix;
			return prefix + " - " + description;
		}
	}

	protected static DefaultMutableTreeNode root = null;

	protected static DefaultTreeModel treeModel = null;

	protected static Hashtable<String, DefaultMutableTreeNode> nodes = new Hashtable<String, DefaultMutableTreeNode>();

	protected static boolean dbTypesRead = false;

	/**
	 * Builds the type tree on first use and adds the types recorded in the
	 * primary database as soon as there is a connection to it.
	 */
	protected static synchronized void init() {
		if (root == null) {
			root = addType(null, "ANY", "any type");
			treeModel = new DefaultTreeModel(root);
			addType(root, "GAM", "game / context");
			addType(root, "STR", "string");
			addType(root, "STA", "state");
			addType(root, "SUC", "success");
		}
		if (!dbTypesRead) {
			Queryengine dbengine = (Queryengine) Settings.getStd().get(
					"main_dbengine");
			if (dbengine != null && dbengine.hasFreeConnection()) {
				dbTypesRead = true;
				Vector<Vector<String>> rows = dbengine.query_v("SELECT DISTINCT type FROM "
						+ COLUMN_TYPES_TABLE);
				if (rows != null) {
					for (Vector<String> row : rows) {
						for (String prefix : row.get(0).split(SEPARATOR)) {
							if (prefix.length() > 0 && !nodes.containsKey(prefix)) {
								DefaultMutableTreeNode node = addType(root, prefix, null);
								treeModel.nodesWereInserted(root,
										new int[] { root.getIndex(node) });
							}
						}
					}
				}
			}
		}
	}

	protected static DefaultMutableTreeNode addType(
			DefaultMutableTreeNode parent, String prefix, String description) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Type(
				prefix, description));
		if (parent != null)
			parent.add(node);
		nodes.put(prefix, node);
		return node;
	}

	/**
	 * @return the type prefixes at the start of the name, {"ANY"} if it has
	 *         none
	 */
	public static String[] getTypes(String typedName) {
		init();
		Vector<String> types = new Vector<String>();
		String rest = typedName;
		int pos;
		while ((pos = rest.indexOf(SEPARATOR)) > 0 && pos < rest.length() - 1
				&& nodes.containsKey(rest.substring(0, pos))) {
			types.add(rest.substring(0, pos));
			rest = rest.substring(pos + 1);
		}
		if (types.isEmpty())
			types.add("ANY");
		return types.toArray(new String[0]);
	}

	/**
	 * @return the name without its type prefixes
	 */
	public static String stripTypes(String typedName) {
		init();
		String rest = typedName;
		int pos;
		while ((pos = rest.indexOf(SEPARATOR)) > 0 && pos < rest.length() - 1
				&& nodes.containsKey(rest.substring(0, pos))) {
			rest = rest.substring(pos + 1);
		}
		return rest;
	}

	/**
	 * @return Is one of the types of the typed name the given type or a
	 *         descendant of it?
	 */
	public static boolean instanceOf(String typedName, String type) {
		for (String t : getTypes(typedName)) {
			if (isDescendant(t, type))
				return true;
		}
		return false;
	}

	/**
	 * @return Is the type the ancestor or a descendant of it (or unknown and
	 *         the ancestor is "ANY")?
	 */
	protected static boolean isDescendant(String type, String ancestor) {
		init();
		DefaultMutableTreeNode ancestorNode = nodes.get(ancestor);
		if (ancestorNode == null)
			return type.equals(ancestor);
		DefaultMutableTreeNode node = nodes.get(type);
		if (node == null)
			return ancestorNode == root;
		return ancestorNode.isNodeDescendant(node);
	}

	/**
	 * @return all mappings (target column name -> source column name) that
	 *         assign a different source column to each target signature whose
	 *         types are the same
	 */
	public static Vector<Hashtable<String, String>> getPossibleMappings(
			List<Signature> targetSigs, String[] colNames) {
		Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();
		addMappings(targetSigs, 0, colNames, new Hashtable<String, String>(),
				false, result);
		return result;
	}

	/**
	 * @return all mappings (target column name -> source column name) that
	 *         assign a different source column to each target signature whose
	 *         types are the targets' types or descendants of them
	 */
	public static Vector<Hashtable<String, String>> getPossibleWeakMappings(
			List<Signature> targetSigs, String[] colNames) {
		Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();
		addMappings(targetSigs, 0, colNames, new Hashtable<String, String>(),
				true, result);
		return result;
	}

	protected static void addMappings(List<Signature> targetSigs, int index,
			String[] colNames, Hashtable<String, String> mapping, boolean weak,
			Vector<Hashtable<String, String>> result) {
		if (index == targetSigs.size()) {
			result.add(new Hashtable<String, String>(mapping));
			return;
		}
		Signature target = targetSigs.get(index);
		for (String colName : colNames) {
			if (mapping.containsValue(colName)
					|| !matches(colName, target.getExtendedTypes(), weak))
				continue;
			mapping.put(target.getUntypedName(), colName);
			addMappings(targetSigs, index + 1, colNames, mapping, weak, result);
			mapping.remove(target.getUntypedName());
		}
	}

	/**
	 * @return Does the column have each of the target types (weak: a
	 *         descendant of it)?
	 */
	protected static boolean matches(String colName, String[] targetTypes,
			boolean weak) {
		String[] colTypes = getTypes(colName);
		for (String targetType : targetTypes) {
			boolean found = false;
			for (String colType : colTypes) {
				if (weak ? isDescendant(colType, targetType) : colType
						.equals(targetType))
					found = true;
			}
			if (!found)
				return false;
		}
		return true;
	}

	/**
	 * @return the tree of all types; its nodes hold Type objects
	 */
	public static TreeModel getTreeModel() {
		init();
		return treeModel;
	}

	/**
	 * @return the node of the type tree for the type (the first known prefix
	 *         if several are given), the root if it is unknown
	 */
	public static DefaultMutableTreeNode getTypeNode(String prefix) {
		init();
		if (prefix != null) {
			if (nodes.containsKey(prefix))
				return nodes.get(prefix);
			for (String p : prefix.split("[^A-Za-z0-9]+")) {
				if (nodes.containsKey(p))
					return nodes.get(p);
			}
		}
		return root;
	}
}
