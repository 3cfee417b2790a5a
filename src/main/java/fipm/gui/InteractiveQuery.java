/*
 * Wraps an IQuery, either passed in or loaded by name through QueryFactory, and can show a
 * parameter dialog before each execution. Both execute overloads push this query's parameter base
 * into the wrapped query and collect its parameter names. They open the dialog when some parameter
 * has no value or forceInteractive is set, set the edited values on the query, run it, and restore
 * its saved parameters in finally. showVarDialog is the static dialog that InteractiveFeature and
 * InteractiveAnalysisTask also call.
 */
package fipm.gui;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.query.AbstractQuery;
import de.tum.in.fipm.base.data.query.QueryExecutionError;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.util.Settings;

import fipm.gui.util.VarValTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Interactive query. Asks for missing parameters on a GUI.
 * 
 */
public class InteractiveQuery extends AbstractQuery
{
	IQuery query = null;
	/**
	 * When true, the dialog opens even if every parameter already has a value; when false, only a
	 * parameter without a value triggers it.
	 */
	protected boolean forceInteractive = true;

	public InteractiveQuery(String name)
	{
		// The query is loaded from the name right away, and an unloadable name fails construction
		// instead of leaving query null.
		super(name, null);
		if (!ensureLoaded())
			throw new IllegalArgumentException("Cannot load query " + name
					+ "!");
	}

	public InteractiveQuery(IQuery q)
	{
		super(q.getName(), q.getDescription());
		query = q;

	}

	protected boolean ensureLoaded()
	{
		if (query == null)
		{
			// A null result from readQuery leaves query unset and makes this method report false.
			query = QueryFactory.readQuery(null, name);
			if (query == null)
				return false;
		}
		return true;
	}

	public List<Signature> getOutputSemantics()
	{
		return query.getOutputSemantics();
	}

	public static HashMap<String, String> showVarDialog(JFrame owner,
			String name, final Set<String> variables)
	{

		final HashMap<String, String> result = new HashMap<String, String>();
		// With nothing to ask, an empty map is returned at once; callers treat it as no changes
		// rather than as cancel.
		if (variables.isEmpty())
			return result;
		// A one-element array lets the anonymous listener record that OK was pressed, since a
		// captured local must be final.
		final boolean[] ok = { false };
		// The dialog is modal, so setVisible(true) below blocks until the OK handler hides it or
		// the user closes the window.
		final JDialog varDlg = new JDialog(owner, name, true);
		varDlg.setLocationRelativeTo(owner);
		final JTable jt = new JTable(new VarValTableModel(variables));
		jt.setPreferredScrollableViewportSize(jt.getPreferredSize());
		varDlg.getContentPane().add(new JScrollPane(jt), "Center");
		JButton b = new JButton("OK");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Starting an edit on the first value cell makes JTable stop, and so commit, any
				// edit still open in another cell before the values are read.
				jt.editCellAt(0, 1);
				for (int i = 0; i < variables.size(); i++)
				{
					String varName = (String) jt.getValueAt(i, 0);
					String value = (String) jt.getValueAt(i, 1);
					// Only rows the model reports as edited go into the result, so untouched rows
					// leave the query's value as it is.
					if (((VarValTableModel) jt.getModel()).isEdited(i))
						result.put(varName, value);
				}
				ok[0] = true;
				varDlg.setVisible(false);
			}
		});
		varDlg.getContentPane().add(b, "South");
		varDlg.pack();
		varDlg.setResizable(false);
		varDlg.setVisible(true);
		// Closing the window without OK leaves ok[0] false, and null signals cancel to the caller.
		if (!ok[0])
			return null;
		return result;
	}

	@Override
	public QueryResult execute(ContextData[] games)
	{
		Map<String, Object> savedParameters = query.getAllParameters();
		// For this run, the wrapper's parameter base overrides the wrapped query's values.
		query.setParameters(m_parameterBase.getAllParameters());
		boolean mustBeInteractive = false;
		try
		{
			Set<String> varNames = query.getParameterNames();
			Set<String> vars = new HashSet<String>();
			for (String varName : varNames)
			{
				Object value = query.getParameter(varName);
				if (value == null)
				{
					mustBeInteractive = true;
					vars.add(varName);
				} else
				{
					vars.add(varName + "=" + value);
				}
			}
			// For example, with forceInteractive false and all values set, the dialog is skipped
			// and the query runs directly.
			if (!vars.isEmpty() && (mustBeInteractive || forceInteractive))
			{
				JFrame owner = (JFrame) Settings.getStd().get("main_desktop");
				HashMap<String, String> mappings = showVarDialog(owner, name,
						vars);
				if (mappings == null)
					return null;
				// Only the names the user edited arrive here, each set as a string value.
				for (String var : mappings.keySet())
				{
					query.setParameter(var, mappings.get(var));
				}
			}
			return query.execute(games);
		} finally
		{
			query.revertTo(savedParameters);
		}
	}

	/**
	 * This follows the same flow as the array overload, for a single game; the wrapped query's
	 * QueryExecutionError propagates after the parameters are restored.
	 */
	public QueryResult execute(ContextData game) throws QueryExecutionError
	{
		Map<String, Object> savedParameters = query.getAllParameters();
		query.setParameters(m_parameterBase.getAllParameters());
		try
		{
			Set<String> varNames = query.getParameterNames();
			Set<String> vars = new HashSet<String>();
			boolean mustBeInteractive = false;
			for (String varName : varNames)
			{
				Object value = query.getParameter(varName);
				if (value == null)
				{
					mustBeInteractive = true;
					vars.add(varName);
				} else
					vars.add(varName + "=" + value);
			}
			if (!vars.isEmpty() && (forceInteractive || mustBeInteractive))
			{
				JFrame owner = (JFrame) Settings.getStd().get("main_desktop");
				HashMap<String, String> mappings = showVarDialog(owner, name,
						vars);
				if (mappings == null)
					return null;
				for (String var : mappings.keySet())
				{
					query.setParameter(var, mappings.get(var));
				}
			}
			return query.execute(game);
		} finally
		{
			query.revertTo(savedParameters);
		}
	}

	public String getStringRepresentation()
	{
		return query.getStringRepresentation();
	}

	public Map<String, Object> getAllParameters()
	{
		// The wrapper's parameter base is applied last, so it overrides the wrapped query on
		// shared names, the reverse of getParameter, where the query's value wins.
		Map<String, Object> params = query.getAllParameters();
		params.putAll(m_parameterBase.getAllParameters());
		return params;
	}

	public String getDescription()
	{
		return query.getDescription();
	}

	@Override
	public Object getParameter(String name)
	{
		Object param = query.getParameter(name);
		if (param == null)
			param = super.getParameter(name);
		return param;
	}

	public void setDescription(String description)
	{
		query.setDescription(description);

	}

	public void setName(String name)
	{
		query.setName(name);
	}

	public String toString()
	{
		// This returns the wrapper's own name, which setName does not change because setName
		// renames only the wrapped query.
		return name;
	}

	/**
	 * Returns the original query wrapped by this query.
	 * 
	 * @return Original query.
	 */
	public IQuery getOriginalQuery()
	{
		return query;
	}

	public boolean isForceInteractive()
	{
		return forceInteractive;
	}

	public void setForceInteractive(boolean interactive)
	{
		this.forceInteractive = interactive;
	}
}
