/*
 * Bridges the application's query system and an OWQL server. Triple-syntax query text is converted
 * to KIF and sent through OWQLClient, and the returned variable bindings are copied into a
 * QueryResult tied to a game's ContextData. Class loading runs BatchUtil.initialize when no
 * main_dbengine setting exists, then reads the first stored game as defaultGame, which getClasses
 * and getProperties pass as context. executeQuery splits NUL-separated statements into premise,
 * query and answer pattern before delegating to sendRequest, the only method here that talks to
 * the server.
 */
package fipm.util.owl;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.game.GameDataException;
import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.kipm.data.db.base.DBKipmEpisodeDataIO;
import fipm.util.BatchUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jtp.fol.parser.ParsingException;

import org.jdom.JDOMException;

import owql.OWQLClient;
import owql.OWQLRequest;
import owql.OWQLResponse;

/**
 * This class is a wrapper between the query system of the software environment and the OWL query server.
 * For the communication with the OWL query server it uses the OWQL client library.
 */
                                                                 
public class OWLInterface
{
  public static final String defaultowqlurl = "http://localhost:4444/xowql/Server";
  public static final String computableFootball = "http://ontology.example/ontology/football/game03.owl";
  public static final String rdfns = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
  public static final String varns = "http://www.w3.org/2003/10/owl-ql-variables#";
  /**
   * Filled by getSuperClassesOf, mapping a class name to the superclass names the server returned.
   * Entries are never removed, so server-side changes are not seen once a name is cached.
   */
  public static HashMap<String,Vector<String>> superClasses = new HashMap<String,Vector<String>>();
	
  protected static DBKipmEpisodeDataIO gdio = DBKipmEpisodeDataIO.getInstance();
  /**
   * Stays null if the static block below catches an exception.
   */
  protected static ContextData defaultGame = null;
  
  static
  {
  	try
    {
      // started on its own: connect as the main window does
      if (Settings.getStd().get("main_dbengine") == null)
        BatchUtil.initialize();
      // Needs the database settings, hence the initialize call before it. The first entry of
      // getNames is taken as the default game.
      defaultGame = gdio.read(gdio.getNames().get(0));
    }
    catch (GameDataException e)
    {
      e.printStackTrace();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
    
  /**
   * Filled in a second static block, which runs after the database block because static
   * initializers run in source order.
   */
  public static Map<String,String> namespace2Url = new HashMap<String,String>();
  static
  {
    namespace2Url.put("rdf",        "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
    namespace2Url.put("rdfs",       "http://www.w3.org/2000/01/rdf-schema#");
    namespace2Url.put("owl",        "http://www.w3.org/2002/07/owl#");
    namespace2Url.put("actionmodel","http://ontology.example/ontology/actionmodel.owl#");
    namespace2Url.put("computable", "http://ontology.example/ontology/computable.owl#");
    namespace2Url.put("football",   "http://ontology.example/ontology/football.owl#");
    namespace2Url.put("kb",         "http://ontology.example/ontology/football/game03.owl#");
  };

  public static void main(String[] args)
  {
    String owqlurl = defaultowqlurl;
    
    if (args.length > 0)
      owqlurl = args[0];
    
    QueryResult r = null;
    try
    {
      // Demo: the premise defines passesOfPlayer3 as player 3's actions that are passes, and the
      // query asks for every ?x of that type, giving one printed row per answer.
      r = sendRequest(
        owqlurl,
        "(owl:onProperty kb:actionsOfPlayer3 football:fromPlayer)\n" +
        "(owl:hasValue kb:actionsOfPlayer3 football:player3)\n" +
        "(owl:intersectionOf kb:passesOfPlayer3 [kb:actionsOfPlayer3, football:Pass])\n",
        "(rdf:type ?x kb:passesOfPlayer3)",
        "",
        gdio.read(gdio.getNames().get(0))
      );
      System.out.println(r.getRows());
    }
    catch (ParsingException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (JDOMException e)
    {
      e.printStackTrace();
    }
    catch (GameDataException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * This is the central method of this class. The method sends a query to the OWL query server.
   * @param server URL of the OWL query server. Use <code>null</code> for default URL.
   * @param premise Premise TRIPLEs of the query. Use <code>null</code> for empty premise.
   * @param query Query TRIPLEs.
   * @param answer Answer pattern TRIPLEs. Use <code>null</code> for empty answers.
   * @param game ContextData object for the game.
   * @return Generated query result.
   * @throws ParsingException
   * @throws IOException
   * @throws JDOMException
   * @throws GameDataException
   */
  public static QueryResult sendRequest(String server, String premise, String query, String answer, ContextData game)
    throws ParsingException, IOException, JDOMException, GameDataException
  {
    if (server==null)
      server = defaultowqlurl;
    
    OWQLRequest request = new OWQLRequest();

    // computableFootball is registered as the answer KB on every request.
    request.addAnswerKB(computableFootball);
    
    Set<String> mustbinds = new HashSet<String>();
    Set<String> maybinds  = new HashSet<String>();
    // A null, empty or whitespace-only premise is left unset on the request. The converted premise
    // and query are printed to standard output for tracing.
    if (premise!=null && premise.trim().length()!=0)
    {
      String kiffedPremise = OWQLRequest.owqlToKIF(premise, null, null, null, computableFootball, null);
      System.out.println("Premise:\n" + kiffedPremise + "\n");
      request.setPremiseKIF(kiffedPremise);
    }
    
    QueryResult result = new QueryResult();

    // The query is converted with the request and both sets passed in. Whatever variable names the
    // conversion puts into mustbinds and maybinds become TXT columns, must-bind names first, each
    // group in HashSet order.
    String kiffedQuery   = OWQLRequest.owqlToKIF(query, mustbinds, maybinds, request, computableFootball, null);
    
    for (String s : mustbinds)
      result.addColumn(s, "TXT");
    for (String s : maybinds)
      result.addColumn(s, "TXT");
    System.out.println("Query:\n" + kiffedQuery + "\n");
    request.setQueryKIF(kiffedQuery);
    
    if (answer!=null && answer.trim().length()!=0)
      request.setAnswerPatternKIF(answer);

    // The request XML is printed before sending, and any error from the server round trip in
    // getResponse propagates to the caller.
    OWQLClient owqlcl = new OWQLClient(server);
    System.out.println(request.toXML());
    OWQLResponse response = owqlcl.getResponse(request);
    
    // The game is resolved only after the response arrives. A null game means the first stored
    // game is read again on every call.
    ContextData aktGame = game != null ? game : gdio.read(gdio.getNames().get(0));

    Vector answers = response.getBindings();
    // Each answer becomes one row, added even if none of its bindings can be parsed.
    for (int i = 0; i < answers.size(); i++)
    {
      Vector bindings = (Vector)answers.elementAt(i);
      int row = result.addRow(-1);
      for (int j = 0; j < bindings.size(); j++)
      {
        // each binding has the form "variable=value"
        String binding =(String)bindings.elementAt(j);
        // Splits at the first '=': "x=kb:p7" gives column x and value "kb:p7", and "x=a=b" gives
        // value "a=b". Entries with no '=' or with '=' first are skipped.
        int index = binding.indexOf('=');
        if (index > 0)
        {
          String varName = binding.substring(0, index);
          String value = binding.substring(index + 1);
          result.setElement(row, varName, value);
          result.setContext(row, aktGame);
        }
      }
      // The result-level context is set inside the loop, so when there are no answers it is not
      // set here.
      result.setContext(aktGame);
    }
    return result;
  }
  
  public static String[] getClasses()
    throws ParsingException, IOException, JDOMException, GameDataException
  {
  	// An empty premise string counts as no premise. Column 0 is ordered with flag false and
  	// returned as an array.
  	QueryResult qr = OWLInterface.sendRequest(null, "", "(rdf:type ?class owl:Class)", null, defaultGame);
  	qr.orderBy(0, false);
  	return qr.getColumn(0).toArray(new String[0]);
  }

  public static String[] getProperties(String className)
    throws ParsingException, IOException, JDOMException, GameDataException
  {
  	// className is inserted into the query text unchanged, so it must already be written in the
  	// form the conversion accepts.
  	QueryResult qr = OWLInterface.sendRequest(null, "", "(and (rdfs:subClassOf " + className + " !x) (rdfs:domain ?prop !x))", null, defaultGame);
  	qr.orderBy(0, false);
  	return qr.getColumn(0).toArray(new String[0]);
  }
  
  private static Vector<String> fetchSuperClasses(String owlClassName)
    throws ParsingException, IOException, JDOMException, GameDataException
  {
    // Passes a statement with no NUL, so it is sent as a query only, with no premise or answer
    // pattern. The null game makes sendRequest read the first stored game.
    QueryResult qr = executeQuery("(rdfs:subtypeOf " + owlClassName + " ?x)",null); 
    return qr.getColumn("x");
  }
  
  public static String[] getSuperClassesOf(String owlClassName)
    throws ParsingException, IOException, JDOMException, GameDataException
  {
    // The first lookup for a class name queries the server and caches the vector. Later calls
    // reuse it even when it is empty, and toArray gives each caller its own array.
    if (!superClasses.containsKey(owlClassName))
      superClasses.put(owlClassName,fetchSuperClasses(owlClassName));
    
    return superClasses.get(owlClassName).toArray(new String[0]);
  }
  
  /**
   * Executes a statement whose premise, query and answer pattern parts are separated by NUL characters.
   */
  public static QueryResult executeQuery(String statement,ContextData game)
    throws ParsingException, IOException, JDOMException, GameDataException
  {
    // String.split drops trailing empty strings: "P\0Q\0A" yields premise P, query Q and answer A;
    // "Q" alone yields only a query; "\0" yields no parts, so null is returned.
    String[] parts     = statement.split("\0");
    int      l         = parts.length;
    if (parts.length < 1)
      return null;
    String   server    = null;
    // With exactly two parts they are the premise and the query. Absent parts stay null, which
    // sendRequest treats as empty, and the null server selects the default URL.
    String   premise   = l>1 ? parts[0]     : null;
    String   query     = l>1 ? parts[1]     : parts[0];
    String   answer    = l>2 ? parts[2]     : null;
  	return executeQuery(server, premise, query, answer, game);
  }
  
  public static QueryResult executeQuery(String server, String premise, String query, String answer, ContextData game)
    throws ParsingException, IOException, JDOMException, GameDataException
  {
    return sendRequest(server, premise, query, answer, game);
  }
}
