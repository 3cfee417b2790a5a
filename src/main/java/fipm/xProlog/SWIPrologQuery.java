/*
 * A query run on a Prolog engine that holds premise text, query text and an answer pattern. The
 * constructors fill these, the text form packs them into one NUL-separated string, and execute
 * substitutes the parameter values into all three and refuses to run if any placeholder is left.
 * It then hands the query and premise to SWIPrologInterface.executeQuery, which asserts the
 * premise, runs the query and retracts the premise again. The result is tagged with this query,
 * the parameters and the context.
 */
package fipm.xProlog;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.query.AbstractQuery;
import de.tum.in.fipm.base.data.query.QueryExecutionError;
import de.tum.in.fipm.base.data.query.QueryVariableHelper;

import java.net.ConnectException;

public class SWIPrologQuery extends AbstractQuery {

    public SWIPrologQuery(String name, String statement, String description) {
        super(name, description);

        // Parts are split on the NUL character, so "p\0q\0a" gives premise p, query q and answer
        // a.
        String[] parts = statement.split("\0");
        int count = parts.length;

        if (parts.length < 1)
            query = null;
        server = null;
        premise = (count > 1) ? parts[0] : "";
        // With a single part the whole statement is the query, and the premise and answer stay
        // empty.
        query = (count > 1) ? parts[1] : parts[0];
        answer = (count > 2) ? parts[2] : "";
    }

    /**
     * @param name
     *            the queries name
     * @param premise
     * @param query
     * @param answerPattern
     * @param description
     */
    public SWIPrologQuery(String name, String premise, String query, String answerPattern, String description) {
        super(name, description);

        server = null;
        // Null premise and answer become empty strings, so execute can pass them to the variable
        // substitution.
        this.premise = (premise == null) ? "" : premise;
        this.query = query;
        this.answer = (answerPattern == null) ? "" : answerPattern;
    }

    /**
     * This field is the premise of the query.
     */
    private String premise;

    /**
     *This field is the query of the query.
     */
    private String query;

    /**
     * This field contains the answer pattern of the query.
     */
    private String answer;

    /**
     * The server at which the query is executed. May be <code>null</code>.
     */
    private String server;

    @Override
    public QueryResult execute(ContextData game) throws QueryExecutionError {
        // substitute variables - check if we can safely execute the query
        String finalPremise = QueryVariableHelper.setVariables(premise, m_parameterBase.getAllParameters());
        String finalQuery = QueryVariableHelper.setVariables(query, m_parameterBase.getAllParameters());
        String finalAnswer = QueryVariableHelper.setVariables(answer, m_parameterBase.getAllParameters());
        
        // Any placeholder left after substitution stops execution here, before the Prolog engine
        // is touched.
        if (QueryVariableHelper.hasVariables(finalPremise) 
                || QueryVariableHelper.hasVariables(finalQuery) 
                || QueryVariableHelper.hasVariables(finalAnswer)) {
            throw new QueryExecutionError(
                    "The variables have to be set before executing the query!", 
                    "Set the variables or wrap in an InteractiveQuery!");
        }
        
        QueryResult qr;
        // Without a context an empty file name is passed, so no Prolog file is loaded first.
        try {
            // hand the work to the prolog interface
            qr = SWIPrologInterface.executeQuery(finalQuery, finalPremise, false, game == null ? "" : game.getParameter("plFile").toString());
        } catch (Exception e) {
            String proposal = null;
            // Only a ConnectException gets a hint for the user; any other failure is rethrown with
            // a null proposal.
            if(e instanceof ConnectException) {
                proposal = "Ensure that the server is running!";
            }
            throw new QueryExecutionError("The query could not be executed: " + e.getLocalizedMessage(), e, proposal);
        }
        qr.setQuery(this);
        qr.setParameters(m_parameterBase.getAllParameters());
        qr.setContext(game);
        return qr;
    }

    public static String getTypeString() {
        return "q";
    }

    @Override
    public String getStringRepresentation() {
        if (query == null)
            return null;
        // A null premise or answer is left out. Empty ones are kept, so premise "" with query q
        // and answer "" gives "\0q\0", which the first constructor reads back as premise "" and
        // query q.
        return ((premise != null) ? premise + "\0" : "") + query + ((answer != null) ? "\0" + answer : "");
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getPremise() {
        return premise;
    }

    public void setPremise(String premise) {
        this.premise = premise;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
