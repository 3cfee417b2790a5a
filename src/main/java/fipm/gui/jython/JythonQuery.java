/*
 * A named query whose text is a Jython script. execute substitutes the query's parameters into the
 * text and throws if any variable is still unresolved. It then runs the text through
 * JythonInterface.executeQuery and stamps a non-null result with this query, its parameters and
 * the context. getStringRepresentation returns the raw text, before substitution.
 */
package fipm.gui.jython;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.query.AbstractQuery;
import de.tum.in.fipm.base.data.query.QueryExecutionError;
import de.tum.in.fipm.base.data.query.QueryVariableHelper;

public class JythonQuery extends AbstractQuery
{
    String statements;

    public JythonQuery(String name, String statement, String description)
    {
        super(name, description);

        this.statements = statement;
    }

    public QueryResult execute(ContextData game)
        throws QueryExecutionError
    {
        String finalStatements =
            QueryVariableHelper.setVariables(this.statements,
                                             this.m_parameterBase.getAllParameters());

        if (QueryVariableHelper.hasVariables(finalStatements))
            throw new QueryExecutionError("The variables have to be set before executing the query!",
                                          "Set the variables first or call it interactive by wrapping in InteractiveQuery");

        QueryResult qr = JythonInterface.executeQuery(finalStatements, game);

        if(qr != null) {
            qr.setQuery(this);
            qr.setParameters(this.m_parameterBase.getAllParameters());
            qr.setContext(game);
        }

        return qr;
    }

    public static String getTypeString()
    {
        return "j";
    }

    public String getStringRepresentation()
    {
        return this.statements;
    }
}
