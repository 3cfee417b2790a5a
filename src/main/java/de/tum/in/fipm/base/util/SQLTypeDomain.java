package de.tum.in.fipm.base.util;

import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * The domain of the SQL (storage) types of columns. Besides the general types
 * ANY, NUM, INT, FLOAT and TXT it knows the type names that JDBC reports for
 * MySQL columns. Type names are compared in upper case and without length or
 * other attributes ("VARCHAR(20)" and "INT UNSIGNED" count as VARCHAR and
 * INT).
 */
public class SQLTypeDomain {

	/**
	 * An SQL type.
	 */
	public static class Type {
		protected String prefix;

		/**
		 * The type used for it in CREATE TABLE statements.
		 */
		protected String sqlName;

		public Type(String prefix, String sqlName) {
			this.prefix = prefix;
			this.sqlName = sqlName;
		}

		public String getPrefix() {
			return prefix;
		}

		public String getSQLName() {
			return sqlName;
		}

		public String toString() {
			return prefix;
		}
	}

	protected static DefaultMutableTreeNode root = null;

	protected static DefaultTreeModel treeModel = null;

	protected static Hashtable<String, DefaultMutableTreeNode> nodes = new Hashtable<String, DefaultMutableTreeNode>();

	protected static synchronized void init() {
		if (root != null)
			return;
		root = addType(null, "ANY", "TEXT");
		treeModel = new DefaultTreeModel(root);

		DefaultMutableTreeNode num = addType(root, "NUM", "DOUBLE");
		DefaultMutableTreeNode integer = addType(num, "INT", "INT");
		addType(integer, "TINYINT", "TINYINT");
		addType(integer, "SMALLINT", "SMALLINT");
		addType(integer, "MEDIUMINT", "MEDIUMINT");
		addType(integer, "INTEGER", "INT");
		addType(integer, "BIGINT", "BIGINT");
		DefaultMutableTreeNode real = addType(num, "FLOAT", "DOUBLE");
		addType(real, "DOUBLE", "DOUBLE");
		addType(real, "REAL", "DOUBLE");
		addType(real, "DECIMAL", "DOUBLE");

		DefaultMutableTreeNode txt = addType(root, "TXT", "TEXT");
		addType(txt, "CHAR", "TEXT");
		addType(txt, "VARCHAR", "TEXT");
		addType(txt, "TEXT", "TEXT");
		addType(txt, "TINYTEXT", "TINYTEXT");
		addType(txt, "MEDIUMTEXT", "MEDIUMTEXT");
		addType(txt, "LONGTEXT", "LONGTEXT");
		addType(txt, "ENUM", "TEXT");
		addType(txt, "SET", "TEXT");

		addType(root, "DATE", "DATE");
		addType(root, "TIME", "TIME");
		addType(root, "DATETIME", "DATETIME");
		addType(root, "TIMESTAMP", "TIMESTAMP");
		addType(root, "YEAR", "YEAR");
	}

	protected static DefaultMutableTreeNode addType(
			DefaultMutableTreeNode parent, String prefix, String sqlName) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Type(
				prefix, sqlName));
		if (parent != null)
			parent.add(node);
		nodes.put(prefix, node);
		return node;
	}

	/**
	 * @return the node of the type, null if it is unknown
	 */
	protected static DefaultMutableTreeNode findNode(String type) {
		init();
		if (type == null)
			return null;
		String name = type.trim().toUpperCase();
		int end = name.length();
		if (name.indexOf(' ') >= 0)
			end = name.indexOf(' ');
		if (name.indexOf('(') >= 0 && name.indexOf('(') < end)
			end = name.indexOf('(');
		return nodes.get(name.substring(0, end));
	}

	/**
	 * @return Is the type the parent type itself or a direct child of it?
	 */
	public static boolean isChild(String type, String parent) {
		DefaultMutableTreeNode node = findNode(type);
		DefaultMutableTreeNode parentNode = findNode(parent);
		if (node == null || parentNode == null)
			return false;
		return node == parentNode || node.getParent() == parentNode;
	}

	/**
	 * @return Is the type the ancestor type itself or a descendant of it?
	 */
	public static boolean isDescendant(String type, String ancestor) {
		DefaultMutableTreeNode node = findNode(type);
		DefaultMutableTreeNode ancestorNode = findNode(ancestor);
		if (node == null || ancestorNode == null)
			return false;
		return ancestorNode.isNodeDescendant(node);
	}

	/**
	 * @return the type to be used for a column of the given type in a CREATE
	 *         TABLE statement (TEXT for unknown types)
	 */
	public static String getSQLName(String type) {
		DefaultMutableTreeNode node = findNode(type);
		if (node == null)
			node = root;
		return ((Type) node.getUserObject()).getSQLName();
	}

	/**
	 * @return the tree of all types; its nodes hold Type objects
	 */
	public static TreeModel getTreeModel() {
		init();
		return treeModel;
	}

	/**
	 * @return the node of the type tree for the type, the root if it is
	 *         unknown
	 */
	public static DefaultMutableTreeNode getTypeNode(String type) {
		DefaultMutableTreeNode node = findNode(type);
		if (node == null)
			return root;
		return node;
	}
}
