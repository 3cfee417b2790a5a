package fipm.gui.game.view;

import fipm.gui.util.TreeItem;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class just adds default functionality to the TreeItem Objects
 */

public class ContentSubTree {

    /**
     * Every node under this root holds a TreeItem as its user object; the lookup methods cast to
     * it.
     */
    DefaultMutableTreeNode subRoot;

    /**
     * Constructor: create a sub root
     * @param content real Object
     * @param displayType display type of the item
     * @param name visible name
     */
    public ContentSubTree (Object content, int displayType, String name) {

        TreeItem subRootItem = new TreeItem (content, displayType, name);
        subRoot = new DefaultMutableTreeNode (subRootItem);

    }

    /**
     * Add a child to the part tree
     * @param content real Object
     * @param displayType display type of the item
     * @param name visible name
     */
    public void add (Object content, int displayType, String name, ImageIcon icon) {

        // A null name is replaced by the placeholder "< >".
        if (name==null)
            name = "< >";

        TreeItem nodeItem = new TreeItem (content, displayType, name);

        if (icon!=null)
            nodeItem.setIcon(icon);

        subRoot.add (new DefaultMutableTreeNode (nodeItem));
    }

    /**
     * Add a child to a specific part
     * @param parentName name of the part where the child should inserted
     * @param content real Object
     * @param displayType display type of the item
     * @return true if parent was found
     */
    public boolean add (String parentName, Object content, int displayType, String name, ImageIcon icon) {

        String tmpname;
        TreeItem tmpitem;

        // Only direct children of the sub root are searched. The first child whose toString equals
        // parentName gets the new node.
        for (int j=0; j<subRoot.getChildCount(); j++) {

            tmpitem = (TreeItem)(((DefaultMutableTreeNode)(subRoot.getChildAt(j))).getUserObject());
            tmpname = tmpitem.toString();

            if (tmpname.equals (parentName)) {

                if (name==null)
                    name = "< >";

                TreeItem nodeItem = new TreeItem (content, displayType, name);

                if (icon!=null)
                    nodeItem.setIcon(icon);

                DefaultMutableTreeNode tmpnode = ((DefaultMutableTreeNode)(subRoot.getChildAt(j)));
                tmpnode.add(new DefaultMutableTreeNode (nodeItem));

                return true;
            }
        }

        return false;
    }

    /**
     * add a child to a specific part
     * @param parentIndex index of the part where the child should inserted
     * @param content real Object
     * @param displayType display type of the item
     * @param name visible name
     * @return true if parent was found
     */
    public boolean add (int parentIndex, Object content, int displayType, String name, ImageIcon icon) {

        // Only the upper bound is checked, so callers must pass a non-negative index. An index at
        // or past the child count returns false.
        if (subRoot.getChildCount()>parentIndex) {

            DefaultMutableTreeNode tmpnode = ((DefaultMutableTreeNode)(subRoot.getChildAt(parentIndex)));

            if (name==null)
                name = "< >";

            TreeItem nodeItem = new TreeItem (content, displayType, name);

            if (icon!=null)
                nodeItem.setIcon(icon);

            tmpnode.add (new DefaultMutableTreeNode (nodeItem));

            return true;
        }

        return false;
    }

    /**
     * remove a child node from the part tree
     * @param nodeName name/id of the child node
     * @return true if node was found and removed
     */
    public boolean remove (String nodeName) {

        String tmpname;
        TreeItem tmpitem;

        for (int j=0; j<subRoot.getChildCount(); j++) {

            tmpitem = (TreeItem)(((DefaultMutableTreeNode)(subRoot.getChildAt(j))).getUserObject());
            tmpname = tmpitem.toString();


            // Removes only the first direct child whose name matches; deeper nodes are never
            // matched.
            if (tmpname.compareTo(nodeName)==0) {

                subRoot.remove (j);
                return true;
            }
        }

        return false;
    }

    /**
     * remove a child node from the part tree
     * @param nodeIndex index to the child
     * @return true if node was found and removed
     */
    public boolean remove (int nodeIndex) {

        if (subRoot.getChildCount()>nodeIndex) {

            subRoot.remove (nodeIndex);
            return true;
        }

        return false;
    }

    /**
     * get item of a child node
     * @param nodeName name/id of the child node
     * @return null if not found
     */
    public TreeItem getItem (String nodeName) {

        String tmpname;
        TreeItem tmpitem;

        for (int j=0; j<subRoot.getChildCount(); j++) {

            tmpitem = (TreeItem)(((DefaultMutableTreeNode)(subRoot.getChildAt(j))).getUserObject());
            tmpname = tmpitem.toString();

            // Returns the first direct child with that name.
            if (tmpname.equals(nodeName))
                return (TreeItem)(((DefaultMutableTreeNode)(subRoot.getChildAt(j))).getUserObject());
        }

        return null;
    }

    /**
     * get item of a child node
     * @param nodeIndex node id as index
     * @return null if not found
     */
    public TreeItem getItem (int nodeIndex) {

        if (subRoot.getChildCount()>nodeIndex)
            return (TreeItem)(((DefaultMutableTreeNode)(subRoot.getChildAt(nodeIndex))).getUserObject());

        return null;
    }

    /**
     * Renames a direct child by index. Returns false when the index is at or past the child count.
     */
    public boolean setItemName (int nodeIndex, String name) {

        if (subRoot.getChildCount()>nodeIndex) {
            ((TreeItem)(((DefaultMutableTreeNode)(subRoot.getChildAt(nodeIndex))).getUserObject())).setName(name);
            return true;
        }

        return false;
    }

    /**
     * check if child exists
     * @param nodeName name/id of the child node
     * @return true if node was found
     */
    public boolean isContained (String nodeName) {

        String tmpname;
        TreeItem tmpitem;

        for (int j=0; j<subRoot.getChildCount(); j++) {

            tmpitem = (TreeItem)(((DefaultMutableTreeNode)(subRoot.getChildAt(j))).getUserObject());
            tmpname = tmpitem.toString();


            if (tmpname.compareTo(nodeName)==0) {

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live root node, so changes made to it show up in this subtree.
     */
    public DefaultMutableTreeNode getTree () {

        return subRoot;
    }


}
