/*
 * Wraps stored SQL text as a query that, when executed, fills in its parameters, runs the batch on
 * the main query engine against a host and database, and returns the engine's result tagged with
 * this query, a copy of its parameters and the game context.
 */
package de.tum.in.fipm.base.database;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.query.AbstractQuery;
import de.tum.in.fipm.base.data.query.QueryExecutionError;
import de.tum.in.fipm.base.data.query.QueryVariableHelper;
import de.tum.in.fipm.base.util.Settings;

import java.util.HashMap;

/**
 * just basic Implementation. Different SQL-Dialects are not supported
 *
 */

public class SQLQuery
    extends AbstractQuery
{
    /** SQL-Statements */
    String statements;

    /**
     * The statement text is kept as given; parameter placeholders are substituted only at
     * execution time.
     */
    public SQLQuery(String name, String statement, String description)
    {
        super(name, description);
        statements = statement;
    }

    public SQLQuery()
    {
        super(null, null);
    }

    public QueryResult execute(ContextData game)
        throws QueryExecutionError
    {
        String finalStatements = QueryVariableHelper.setVariables(statements, m_parameterBase.getAllParameters());
        // Placeholders still present after substitution mean some parameter had no value, so
        // execution stops before anything reaches the database.
        if (QueryVariableHelper.hasVariables(finalStatements)) {
            throw new QueryExecutionError("The variables have to be set before executing the query!", "Set the variables or wrap in an InteractiveQuery!");
        }

        Queryengine dbengine = (Queryengine) Settings.getStd()
            .get("main_dbengine");

        String gameHost = (String) Settings.getStd().get("primary_host");
        String gameDB = (String) Settings.getStd().get("primary_database");

        // Check whether context data is available:
        if (game != null)
        {
            // With a context present, its host and db parameters replace the configured defaults
            // unconditionally, even when they are null.
            gameHost = (String) game.getParameter("host");
            gameDB = (String) game.getParameter("db");
        }

        if (dbengine.batchquery(gameHost, gameDB, finalStatements)) {
            QueryResult ret = dbengine.getBatchResult_sr(gameHost, gameDB, finalStatements);
            ret.setQuery(this);
            // The parameter map is copied, so the result keeps the values used for this run.
            ret.setParameters(new HashMap<String, Object>(m_parameterBase.getAllParameters()));
            ret.setContext(game);
            // Each row gets the same context, but only when one was given.
            for (int row = 0; game != null && row < ret.getRowCount(); row++)
                ret.setContext(row, game);
            return ret;
        }
        else {
            throw new QueryExecutionError("Execution failed!", "Check your SQL-Statement");
        }
    }

    public static String getTypeString()
    {
        return "s";
    }

    public String getStringRepresentation()
    {
        return statements;
    }

}
