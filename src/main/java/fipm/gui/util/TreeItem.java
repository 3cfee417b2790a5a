package fipm.gui.util;

import javax.swing.ImageIcon;

/**
 * The user object of a node in the tree of a view: the shown object, how it
 * is displayed, its name and an icon.
 */
public class TreeItem {

    private Object content;

    private int displayType;

    private String name;

    private ImageIcon icon;

    /**
     * @param content the shown object
     * @param displayType display type of the item
     * @param name visible name
     */
    public TreeItem(Object content, int displayType, String name) {
        this.content = content;
        this.displayType = displayType;
        this.name = name;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the visible name
     */
    @Override
    public String toString() {
        return name;
    }
}
