/*
 * Builds the Swing controls that drive a FeatureGraph: a context popup menu created fresh for each
 * click and a toolbar whose buttons call the graph's insert, undo and redo, clipboard, remove,
 * zoom, grouping and layering operations. The toolbar stores several of its actions in static
 * fields, and the popup's Remove entry reuses the toolbar's remove action through one of them.
 * Because the fields are static, each createToolBar call replaces them, so they stay bound to the
 * graph passed in most recently. The popup's Remove entry needs createToolBar to have run first,
 * since until then the field is null.
 */
package fipm.gui.featureGraph;

import fipm.gui.featureGraph.cells.AbstractFIPMCell;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphModel;

/**
 * Manager class for all commands that can be executed within a FeatureGraph.
 * Common usage is to use them in some menu, tool bar, or on the toplevel (context menu).
 */
public class GraphActions {
    /**
     * Undo the last change to the graph.
     */
    protected static Action undo;

    /**
     * Redo an undone change of the graph.
     */
    protected static Action redo;

    /**
     * Remove cells, edges and points
     */
    protected static Action remove;

    /**
     * Group selected cells
     */
    protected static Action group;

    /**
     * Ungroup selected groups
     */
    protected static Action ungroup;

    /**
     * Move selected cells to front
     */
    protected static Action tofront;

    /**
     * Move selected cells to back
     */
    protected static Action toback;

    /**
     * Cut selected cells
     */
    protected static Action cut;

    /**
     * Copy selected cells
     */
    protected static Action copy;

    /**
     * Paste cells
     */
    protected static Action paste;

    /**
     * Creates a popup menu with all available options.
     *
     * @param pt the position, where the popup menu shall appear
     * @param cell the cell which is below the location of the mouse click
     * @param graph the graph this event concerns
     * @return a context popup menu
     */
    public static JPopupMenu createPopupMenu(final Point pt, final Object cell, final FeatureGraph graph) {
        // The menu is rebuilt on every call, so entry states such as the enabled or disabled Save
        // As items reflect the graph at the moment of the click.
        JPopupMenu menu = new JPopupMenu();
        // Edit is offered only when the click hit a cell; a null cell means the click landed on
        // empty canvas.
        if (cell != null) {
            menu.add(new AbstractAction("Edit") {
                private static final long serialVersionUID = -6346326186153863159L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // FIPM cells that report themselves as not editable get a message dialog
                    // instead; any other cell, including cells that are not FIPM cells at all,
                    // goes straight to the graph's in-place editor.
                    if (cell instanceof AbstractFIPMCell && !((AbstractFIPMCell) cell).isEditable())
                        JOptionPane.showMessageDialog(graph, "The editing of the cell is currently not implemented!");
                    else
                        graph.startEditingAtCell(cell);
                }
            });
        }

        // Remove appears only with a non-empty selection, because it acts on the whole selection
        // rather than on the clicked cell.
        if (!graph.isSelectionEmpty()) {
            menu.addSeparator();
            menu.add(new AbstractAction("Remove") {
                private static final long serialVersionUID = -8781656335511484591L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Delegates to the static remove action built in createToolBar, which deletes
                    // the selection with its descendants and attached edges; the field is null
                    // until a toolbar has been created.
                    GraphActions.remove.actionPerformed(e);
                }
            });
        }

        menu.addSeparator();

        // The insert entries place the new cell at the click position pt, unlike the matching
        // toolbar buttons, which use a fixed point.
        menu.add(new AbstractAction("Insert Query") {
            private static final long serialVersionUID = -8345082410842124681L;

            @Override
            public void actionPerformed(ActionEvent ev) {
                graph.insertQuery(pt);
            }
        });
        menu.add(new AbstractAction("Insert Feature") {
            private static final long serialVersionUID = -7434665568220261197L;

            @Override
            public void actionPerformed(ActionEvent ev) {
                graph.insertFeature(pt);
            }
        });
        menu.add(new AbstractAction("Insert Visualisation") {
            private static final long serialVersionUID = -7908212957554176096L;

            @Override
            public void actionPerformed(ActionEvent ev) {
                graph.insertVisualisation(pt);
            }
        });

        menu.addSeparator();

        // Each Save As entry is always added, but it is disabled when the graph lacks the matching
        // shape; its tooltip then tells apart a graph that fails testGraph from a valid graph of
        // the wrong kind.
        JMenu subMnu = new JMenu("Save As");
        AbstractAction action = new AbstractAction("Query...") {
            private static final long serialVersionUID = -1704462155078695002L;

            @Override
            public void actionPerformed(ActionEvent ev) {
                graph.saveAsQuery();
            }
        };
        JMenuItem mi = subMnu.add(action);
        // A query needs no input cell, an output cell and a query cell, as the tooltip below
        // states.
        if (!graph.isQuery()) {
            if (!graph.testGraph())
                mi.setToolTipText("Graph has errors!");
            else
                mi.setToolTipText("Not a query (no input, an output, a query)");
            action.setEnabled(false);
        }
        action = new AbstractAction("Visualisation...") {
            private static final long serialVersionUID = 8725305550684588130L;

            @Override
            public void actionPerformed(ActionEvent ev) {
                graph.saveAsVisualisation();
            }
        };
        mi = subMnu.add(action);
        if (!graph.isVisualisation()) {
            if (!graph.testGraph())
                mi.setToolTipText("Graph has errors!");
            else
                mi.setToolTipText("Not a visualisation (an input, no output, a visualisation)");
            action.setEnabled(false);
        }
        action = new AbstractAction("Feature...") {
            private static final long serialVersionUID = 8092782716545783673L;

            @Override
            public void actionPerformed(ActionEvent ev) {
                // showInputDialog returns null when the user cancels, so both a cancel and an
                // empty name skip the save.
                String name = JOptionPane.showInputDialog("Name of the feature: ");
                if (name != null && name.length() > 0)
                    graph.saveAsFeature(name);
            }
        };
        mi = subMnu.add(action);
        // A feature needs both an input and an output cell.
        if (!graph.isFeature()) {
            if (!graph.testGraph())
                mi.setToolTipText("Graph has errors!");
            else
                mi.setToolTipText("Not a feature (input and output)");
            action.setEnabled(false);
        }
        action = new AbstractAction("AnalysisTask...") {
            private static final long serialVersionUID = -5607542926917704450L;

            @Override
            public void actionPerformed(ActionEvent ev) {
                graph.saveAsAnalysisTask();
            }
        };
        mi = subMnu.add(action);
        // An analysis task is a graph with neither input nor output cell.
        if (!graph.isAnalysisTask()) {
            if (!graph.testGraph())
                mi.setToolTipText("Graph has errors!");
            else
                mi.setToolTipText("Not an analysis task (no input, no output)");
            action.setEnabled(false);
        }

        menu.add(subMnu);

        // The listener is attached before setSelected, so when the input cell is visible the
        // initial setSelected(true) fires a SELECTED event and calls enableInputCell(true) once
        // more; when it is hidden, the state does not change and no event fires.
        JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem("Enable Input");
        cbmi.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    graph.enableInputCell(true);
                else
                    graph.enableInputCell(false);
            }
        });
        cbmi.setSelected(graph.isInputVisible());
        menu.add(cbmi);
        // Same pattern for the output cell: listener first, then the initial state taken from
        // isOutputVisible.
        cbmi = new JCheckBoxMenuItem("Enable Output");
        cbmi.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    graph.enableOutputCell(true);
                else
                    graph.enableOutputCell(false);
            }
        });
        cbmi.setSelected(graph.isOutputVisible());
        menu.add(cbmi);

        menu.addSeparator();

        // Execute is always present, whatever the selection or the shape of the graph.
        menu.add(new AbstractAction("Execute") {
            private static final long serialVersionUID = 6714619254620148355L;

            @Override
            public void actionPerformed(ActionEvent ev) {
                graph.execute();
            }
        });

        return menu;
    }

    /**
     * Create a toolbar for the FeatureGraph
     *
     * @param graph the graph for which the toolbar is created
     * @return the toolbar
     */
    public static JToolBar createToolBar(final FeatureGraph graph) {
        // Icons below are loaded as class-path resources through the graph class's class loader.
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        URL insertUrlQ = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/insertq.png");
        ImageIcon insertIconQ = new ImageIcon(insertUrlQ);
        toolbar.add(new AbstractAction("", insertIconQ) {
            private static final long serialVersionUID = -8099959738008272499L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Toolbar inserts have no click position, so every cell inserted from here appears
                // at (10, 10).
                graph.insertQuery(new Point(10, 10));
            }
        });
        URL insertUrlF = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/insertf.png");
        ImageIcon insertIconF = new ImageIcon(insertUrlF);
        toolbar.add(new AbstractAction("", insertIconF) {
            private static final long serialVersionUID = -6789944551322504461L;

            @Override
            public void actionPerformed(ActionEvent e) {
                graph.insertFeature(new Point(10, 10));
            }
        });
        URL insertUrlV = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/insertv.png");
        ImageIcon insertIconV = new ImageIcon(insertUrlV);
        toolbar.add(new AbstractAction("", insertIconV) {
            private static final long serialVersionUID = -5363333650606544758L;

            @Override
            public void actionPerformed(ActionEvent e) {
                graph.insertVisualisation(new Point(10, 10));
            }
        });

        URL connectUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/connecton.gif");
        ImageIcon connectIcon = new ImageIcon(connectUrl);
        toolbar.add(new AbstractAction("", connectIcon) {
            private static final long serialVersionUID = -8177790090443733801L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Flips port visibility, then picks the icon from the new state: connecton when
                // ports are now visible, connectoff otherwise. Inside this anonymous action
                // getClass() is the action's own class, and its loader is used for the lookup.
                graph.setPortsVisible(graph.isPortsVisible() ? false : true);
                URL connectUrl;
                if (graph.isPortsVisible())
                    connectUrl = getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/connecton.gif");
                else
                    connectUrl = getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/connectoff.gif");
                ImageIcon connectIcon = new ImageIcon(connectUrl);
                // Setting SMALL_ICON through putValue fires a property change, so the toolbar
                // button built from this action shows the new icon.
                putValue(SMALL_ICON, connectIcon);
            }
        });

        toolbar.addSeparator();

        URL undoUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/undo.gif");
        ImageIcon undoIcon = new ImageIcon(undoUrl);
        undo = new AbstractAction("", undoIcon) {
            private static final long serialVersionUID = -1910071373720621526L;

            @Override
            public void actionPerformed(ActionEvent e) {
                graph.undo();
            }
        };
        // Undo and redo start disabled and nothing in this method enables them; they are kept in
        // the static fields so they can be toggled later.
        undo.setEnabled(false);
        toolbar.add(undo);
        URL redoUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/redo.gif");
        ImageIcon redoIcon = new ImageIcon(redoUrl);
        redo = new AbstractAction("", redoIcon) {
            private static final long serialVersionUID = 4566498955230890093L;

            @Override
            public void actionPerformed(ActionEvent e) {
                graph.redo();
            }
        };
        redo.setEnabled(false);
        toolbar.add(redo);

        toolbar.addSeparator();

        // The TransferHandler copy, paste and cut actions are shared Swing instances, so the icon
        // is put on the shared action; each is then wrapped in an EventRedirector so its events
        // carry the graph as source.
        Action action = TransferHandler.getCopyAction();
        URL url = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/copy.gif");
        action.putValue(Action.SMALL_ICON, new ImageIcon(url));
        toolbar.add(copy = new EventRedirector(action, graph));
        action = TransferHandler.getPasteAction();
        url = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/paste.gif");
        action.putValue(Action.SMALL_ICON, new ImageIcon(url));
        toolbar.add(paste = new EventRedirector(action, graph));
        action = TransferHandler.getCutAction();
        url = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/cut.gif");
        action.putValue(Action.SMALL_ICON, new ImageIcon(url));
        toolbar.add(cut = new EventRedirector(action, graph));

        URL removeUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/delete.gif");
        ImageIcon removeIcon = new ImageIcon(removeUrl);
        remove = new AbstractAction("", removeIcon) {
            private static final long serialVersionUID = 2635946535317251142L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Removal covers the selection, all descendants such as children inside groups,
                // and every edge attached to any of them. Collecting them in one set merges
                // duplicates, for example a selected edge that is also attached, and lets the
                // model remove everything in a single call.
                if (!graph.isSelectionEmpty()) {
                    Object[] cells = graph.getSelectionCells();
                    cells = graph.getDescendants(cells);
                    Set<Object> removed = DefaultGraphModel.getEdges(graph.getModel(), cells);
                    removed.addAll(Arrays.asList(cells));
                    graph.getModel().remove(removed.toArray());
                }
            }
        };
        // Starts disabled like undo and redo; nothing here enables it.
        remove.setEnabled(false);
        toolbar.add(remove);

        toolbar.addSeparator();

        URL zoomUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/zoom.gif");
        ImageIcon zoomIcon = new ImageIcon(zoomUrl);
        toolbar.add(new AbstractAction("", zoomIcon) {
            private static final long serialVersionUID = 4454523126715042676L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Resets the scale to 1, the unzoomed size.
                graph.setScale(1);
            }
        });

        URL zoomInUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/zoomin.gif");
        ImageIcon zoomInIcon = new ImageIcon(zoomInUrl);
        toolbar.add(new AbstractAction("", zoomInIcon) {
            private static final long serialVersionUID = 7973654871012693543L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Doubles the current scale, for example 1 to 2 to 4; the zoom-out button below
                // halves it, for example 1 to 0.5.
                graph.setScale(2 * graph.getScale());
            }
        });

        URL zoomOutUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/zoomout.gif");
        ImageIcon zoomOutIcon = new ImageIcon(zoomOutUrl);
        toolbar.add(new AbstractAction("", zoomOutIcon) {
            private static final long serialVersionUID = 1694314865650198514L;

            @Override
            public void actionPerformed(ActionEvent e) {
                graph.setScale(graph.getScale() / 2);
            }
        });

        toolbar.addSeparator();

        URL groupUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/group.gif");
        ImageIcon groupIcon = new ImageIcon(groupUrl);
        group = new AbstractAction("", groupIcon) {
            private static final long serialVersionUID = -5184637331515888635L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the selection as it is, without the empty-selection check that to-front
                // and to-back make.
                graph.group(graph.getSelectionCells());
            }
        };
        // Group, ungroup, to-front and to-back also start disabled.
        group.setEnabled(false);
        toolbar.add(group);

        URL ungroupUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/ungroup.gif");
        ImageIcon ungroupIcon = new ImageIcon(ungroupUrl);
        ungroup = new AbstractAction("", ungroupIcon) {
            private static final long serialVersionUID = 5799792257184332560L;

            @Override
            public void actionPerformed(ActionEvent e) {
                graph.ungroup(graph.getSelectionCells());
            }
        };
        ungroup.setEnabled(false);
        toolbar.add(ungroup);

        toolbar.addSeparator();

        URL toFrontUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/tofront.gif");
        ImageIcon toFrontIcon = new ImageIcon(toFrontUrl);
        tofront = new AbstractAction("", toFrontIcon) {
            private static final long serialVersionUID = 6171035358711858382L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The check makes the button do nothing while the selection is empty.
                if (!graph.isSelectionEmpty())
                    graph.toFront(graph.getSelectionCells());
            }
        };
        tofront.setEnabled(false);
        toolbar.add(tofront);
        URL toBackUrl = graph.getClass().getClassLoader().getResource("fipm/gui/featureGraph/resources/toback.gif");
        ImageIcon toBackIcon = new ImageIcon(toBackUrl);
        toback = new AbstractAction("", toBackIcon) {
            private static final long serialVersionUID = 5509497224470595263L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!graph.isSelectionEmpty())
                    graph.toBack(graph.getSelectionCells());
            }
        };
        toback.setEnabled(false);
        toolbar.add(toback);

        return toolbar;
    }

    /**
     * Used by the ToolBar as a redirector for action events such that all events
     * correctly get tagged with the FeatureGraph object as source.
     */
    protected static class EventRedirector extends AbstractAction {
        private static final long serialVersionUID = 1125892554230915071L;

        /**
         * The wrapped action, here one of the TransferHandler clipboard actions.
         */
        protected Action action;

        /**
         * Component put in as the source of every forwarded event.
         */
        protected JGraph graph;

        public EventRedirector(Action act, JGraph graph) {
            // Shows the wrapped action's icon with an empty label; the cast requires that icon to
            // be an ImageIcon, which holds for the actions createToolBar prepares.
            super("", (ImageIcon) act.getValue(SMALL_ICON));
            this.action = act;
            this.graph = graph;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // TransferHandler's actions find the component to work on from the event source, so
            // rebuilding the event with the graph as source, while keeping its id, command and
            // modifiers, makes copy, paste and cut act on the graph instead of the clicked toolbar
            // button.
            e = new ActionEvent(graph, e.getID(), e.getActionCommand(), e.getModifiers());
            action.actionPerformed(e);
        }
    }
}
