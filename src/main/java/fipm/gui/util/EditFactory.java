package fipm.gui.util;

import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.feature.IQueryFeature;
import de.tum.in.fipm.base.database.SQLQuery;
import de.tum.in.fipm.base.gui.ContextContainer;
import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;

import fipm.data.queryfeatures.GraphFeature;
import fipm.data.queryfeatures.JythonFeature;
import fipm.data.queryfeatures.SQLFeature;
import fipm.gui.InteractiveFeature;
import fipm.gui.InteractiveQuery;
import fipm.gui.SWIProlog.SWIPrologEditor;
import fipm.gui.featureGraph.FeatureGraph;
import fipm.gui.featureGraph.FeatureGraphModel;
import fipm.gui.featureGraph.FeatureGraphPanel;
import fipm.gui.featureGraph.GXLCodec;
import fipm.gui.featureGraph.GraphQuery;
import fipm.gui.game.view.DBview;
import fipm.gui.game.view.GameInternalFrame;
import fipm.gui.game.view.SQLFeatureEditor;
import fipm.gui.jython.JythonEditor;
import fipm.gui.jython.JythonFeatureEditor;
import fipm.gui.jython.JythonQuery;
import fipm.gui.owl.OWQLEditor;
import fipm.util.owl.OWLQuery;
import fipm.xProlog.SWIPrologQuery;

import java.util.Hashtable;

import javax.swing.JInternalFrame;

/**
 * This Class is mainly responsible to create Editor-Window for arbitrary instances of IQuery
 * / IQueryFeature
 *
 */
public class EditFactory
{
  /**
   * Hashtable mapping the Class to an JInternalFrame to be used for editing queries
   */
  protected static Hashtable<Class<?>, JInternalFrame> editors = new Hashtable<Class<?>, JInternalFrame>();

  /**
   * Checks if the type of the given query can be edited by this UserInterface, e.g. it has an associated Editor Window.
   *
   * @param aquery the query
   * @return Should return true, in all the cases in which the query-editor factory
   * getQueryEditor(aquery, gc) will return a non-null Object.
   */
  public static boolean isEditableQuery(IQuery aquery)
  {
    // Keep this list in step with the branches of getQueryEditor, so true here means that method
    // has a branch for the type.
    if (aquery instanceof SWIPrologQuery || aquery instanceof SQLQuery || aquery instanceof JythonQuery
            || aquery instanceof OWLQuery || aquery instanceof GraphQuery)
    {
      return true;
    }
    else if (aquery instanceof InteractiveQuery)
    { // check if the original Query returns a valid editor
      // Recurses, so an InteractiveQuery wrapping another InteractiveQuery resolves to the
      // innermost query.
      return isEditableQuery(((InteractiveQuery) aquery).getOriginalQuery());
    }
    else
    {
      return false;
    }
  }


  /**
   * This method creates the fitting query-editor-Window for a given Query-Object.
   *
   * @param query The query to be edited by a window
   * @return An appropriate JInternalFrame to edit the parameter-query.
   */
  public static JInternalFrame getQueryEditor(IQuery query, ContextContainer owner)
  {
    if (query instanceof SWIPrologQuery)
    {
      SWIPrologEditor edt = new SWIPrologEditor(owner);
      edt.setQuery((SWIPrologQuery) query, false);
      return edt;
    }
    else if (query instanceof SQLQuery)
    {
      DBview view = new DBview(owner);
      view.setQuery((SQLQuery) query);
      return view;
    }

    else if (query instanceof JythonQuery)
    {
      JythonEditor edt = new JythonEditor(owner);
      edt.setQuery((JythonQuery) query, false);
      return edt;
    }
    else if (query instanceof OWLQuery)
    {
    	  OWQLEditor edt = new OWQLEditor(owner);
	      edt.setQuery((OWLQuery) query, false);
	      return edt;
    }
    else if (query instanceof GraphQuery)
    {
      // A null name falls back to a placeholder so the frame still gets a title.
      String name = query.getName();
      if (name == null) name = "<unknown>";
      GameInternalFrame gif = new GameInternalFrame(name);
      try
      {
        FeatureGraphModel fgm = ((GraphQuery) query).getGraphFeature().getModel();
        // Any exception while copying the graph or building the panel is caught below.
        FeatureGraph newFg = new FeatureGraph(GXLCodec.encode(new FeatureGraph(fgm)));  // edit a copy of the graph, made by a GXL round trip
        gif.getContentPane().add(new FeatureGraphPanel((FeatureGraphModel) newFg.getModel()));
        return gif;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // A GraphQuery counts as editable in isEditableQuery but can still yield null here, so
        // callers must check the result.
        return null;
      }
    }

    else if (query instanceof InteractiveQuery)
    { // get the editor on the original Query
      // The wrapper gets the editor of the query it wraps, with the same owner.
      return getQueryEditor(((InteractiveQuery) query).getOriginalQuery(), owner);
    }
    // Unsupported types give null, matching the false cases of isEditableQuery.
    return null;
  }

  /**
   * Checks if the given VisualisationModule can be edited, i.e. getVisualisationEditor will return an editor for it.
   *
   * @param v the Visualisation Module we want to edit
   * @return true if the Visualisation Module is editable
   */
  public static boolean isEditableVisualisation(VisualisationModule v)
  {
    // Only GraphFeature has a branch in getVisualisationEditor; keep the two methods in step.
    if (v instanceof GraphFeature)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * This method creates an appropriate Editor for the given VisualisationModule. This should return a JInternalFrame
   *
   * @param v the Visualisation Module to edit
   * @param gc the context container
   * @return A JInternalFrame that allows editing of the VisualisationModule
   */
  public static JInternalFrame getVisualisationEditor(VisualisationModule v, ContextContainer gc)
  {
    if (v instanceof GraphFeature)
    {
      // The title comes from the module name, with a placeholder when it is null.
      String name = ((GraphFeature) v).getModuleName();
      if (name == null) name = "<unknown>";
      GameInternalFrame gif = new GameInternalFrame(name);
      try
      {
        FeatureGraphModel fgm = ((GraphFeature) v).getModel();
        FeatureGraph newFg = new FeatureGraph(GXLCodec.encode(new FeatureGraph(fgm)));  // edit a copy of the graph, made by a GXL round trip
        gif.getContentPane().add(new FeatureGraphPanel((FeatureGraphModel) newFg.getModel()));
        return gif;
      }
      catch (Exception e)
      {
        // A failed graph copy returns null even though isEditableVisualisation returned true.
        e.printStackTrace();
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Checks if the given Feature can be edited
   *
   * @param feature
   * @return true if feature is editable
   */
  public static boolean isEditableFeature(IQueryFeature feature)
  {
    // Keep in step with getFeatureEditor. Wrappers are judged by the feature they wrap.
    if (feature instanceof SQLFeature || feature instanceof GraphFeature || feature instanceof JythonFeature)
    {
      return true;
    }
    else if (feature instanceof InteractiveFeature)
    {
      return isEditableFeature(((InteractiveFeature) feature).getFeature());
    }
    else
    {
      return false;
    }
  }

  /**
   * This method creates the fitting feature-editor-Window for a given Feature-Object.
   *
   * @param feature The feature to be edited by a window
   * @param gc
   * @return An appropriate JInternalFrame to edit the parameter-feature.
   */
  public static JInternalFrame getFeatureEditor(IQueryFeature feature, ContextContainer gc)
  {
    // Strips every InteractiveFeature layer first, so nested wrappers reach the innermost feature
    // before the type checks.
    while (feature instanceof InteractiveFeature)
    {
      feature = ((InteractiveFeature) feature).getFeature();
    }
    if (feature instanceof SQLFeature)
    {
      SQLFeatureEditor sfe = new SQLFeatureEditor(gc);
      sfe.setFeature((SQLFeature) feature);
      return sfe;
    }
    else if (feature instanceof JythonFeature)
    {
      JythonFeatureEditor jfe = new JythonFeatureEditor(gc);
      jfe.setFeature((JythonFeature) feature);
      return jfe;
    }
    else if (feature instanceof GraphFeature)
    {
      // Unlike the other graph editors, this frame always has the fixed title "FeatureEditor".
      GameInternalFrame gif = new GameInternalFrame("FeatureEditor");
      FeatureGraphModel fgm = ((GraphFeature) feature).getModel();
      try
      {
        FeatureGraph newFg = new FeatureGraph(GXLCodec.encode(new FeatureGraph(fgm)));  // edit a copy of the graph, made by a GXL round trip
        gif.getContentPane().add(new FeatureGraphPanel((FeatureGraphModel) newFg.getModel()));
        return gif;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }

}
