package fipm.gui.util;

import java.awt.Component;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
* A TreePathDispatcher is a TreeNode which can dispatch TreePaths to registered Components.
* The purpose is to decide - depending on the treePath - which of the children to dispatch the path to.
*
*/
public interface ITreePathDispatcher
{
  /**
   * Root node of the tree whose paths this dispatcher routes.
   */
  public DefaultMutableTreeNode getTree();

  /**
   * Routes tp to a child using component c and position x, y.
   */
  public boolean dispatchPath(TreePath tp, Component c, int x, int y);
}
