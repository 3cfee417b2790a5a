package fipm.util.owl;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.query.AbstractQuery;
import de.tum.in.fipm.base.data.query.QueryExecutionError;
import de.tum.in.fipm.base.data.query.QueryVariableHelper;

import java.net.ConnectException;

/**
 * Query sent to the OWL server, held as premise, query and answer pattern. The server is always
 * null, so the default URL is used.
 */
public class OWLQuery
  extends AbstractQuery
{
  private String server;
  private String premise;
  private String query;
  private String answer;

  /**
   * Creates a query from a statement whose premise, query and answer pattern parts are separated by NUL characters.
   * @param name Name of the query
   * @param statement The statement
   * @param description Description
   */
  public OWLQuery(String name, String statement, String description)
  {
    super(name, description);

    // A missing premise or answer becomes "" here, whereas OWLInterface.executeQuery uses null.
    String[] parts     = statement.split("\0");
    int      l         = parts.length;
    if (parts.length < 1)
    {
      query = null;
    }
    this.server    = null;
    this.premise   = l>1 ? parts[0]     : "";
    this.query     = l>1 ? parts[1]     : parts[0];
    this.answer    = l>2 ? parts[2]     : "";
  }
  
  /**
   * Constructor.
   * 
   * @param name Name of the query
   * @param premise Premise part of the query (optional, may be <code>null</code>)
   * @param query Query part of the query 
   * @param answerPattern Answer pattern part (optional, may be <code>null</code>)
   * @param description Description
   */
  public OWLQuery(String name, String premise, String query, String answerPattern, String description)
  {
    super(name, description);
  
    this.server    = null;
    this.premise   = premise       == null ? "" : premise;
    this.query     = query;
    this.answer    = answerPattern == null ? "" : answerPattern;
  }

  /**
   * {@inheritDoc}
   */
  public QueryResult execute(ContextData game)
    throws QueryExecutionError
  {
    // Variables are filled from the current parameters in all three parts. Any variable still left
    // makes the query fail before the server is contacted.
    String finalPremise = QueryVariableHelper.setVariables(premise,m_parameterBase.getAllParameters());
    String finalQuery   = QueryVariableHelper.setVariables(query,  m_parameterBase.getAllParameters());
    String finalAnswer  = QueryVariableHelper.setVariables(answer, m_parameterBase.getAllParameters());

    if (QueryVariableHelper.hasVariables(finalPremise)
       || QueryVariableHelper.hasVariables(finalQuery)
       || QueryVariableHelper.hasVariables(finalAnswer)
       )
      throw new QueryExecutionError("The variables have to be set before executing the query!",
                                 "Set the variables or wrap in an InteractiveQuery!");
    
    QueryResult qr;
    try
    {
      qr = OWLInterface.executeQuery(null, finalPremise, finalQuery, finalAnswer, game);
    }
    catch (Exception e)
    {
      String proposal = null;

      // Only a refused connection gets a hint for the user.
      if (e instanceof ConnectException)
      {
        proposal = "Ensure that the server is running!";
      }
      
      throw new QueryExecutionError("The query could not be executed: " + e.getLocalizedMessage(), e, proposal);
    }

    // Links the result back to this query and the parameters it ran with.
    qr.setQuery(this);
    qr.setParameters(m_parameterBase.getAllParameters());
    qr.setContext(game);
    return qr;
  }
  
  public static String getTypeString()
  {
    return "o";
  }
  
  /**
   * {@inheritDoc}
   */
  public String getStringRepresentation()
  {
    // Inverse of the statement constructor: premise "" and answer "" give "\0Q\0", which splits
    // back to premise "", query Q and answer "".
    if (query==null)
      return null;
    StringBuffer result = new StringBuffer();
    if (premise!=null)
      result.append(premise + "\0");
    result.append(query);
    if (answer!=null)
      result.append("\0" + answer);
    return result.toString();
  }

  /**
   * @return the answer
   */
  public String getAnswer()
  {
    return answer;
  }

  /**
   * @param answer the answer to set
   */
  public void setAnswer(String answer)
  {
    this.answer = answer;
  }

  /**
   * @return the premise
   */
  public String getPremise()
  {
    return premise;
  }

  /**
   * @param premise the premise to set
   */
  public void setPremise(String premise)
  {
    this.premise = premise;
  }

  /**
   * @return the query
   */
  public String getQuery()
  {
    return query;
  }

  /**
   * @param query the query to set
   */
  public void setQuery(String query)
  {
    this.query = query;
  }
}
