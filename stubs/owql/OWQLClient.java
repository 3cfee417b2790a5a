/*
 * Stands in for owql.OWQLClient of the Stanford KSL OWL-QL client library, which sent requests
 * to an OWL-QL server (JTP) that cannot be had. Working replacement: the request is answered
 * in-process, the server URL is not used. The answer KBs are read with Apache Jena from their
 * URLs; the location-mapping.ttl on the classpath maps the program's KB URL to the sample
 * ontology shipped in src/main/resources/owl/, so no request reaches the network. The premise
 * triples are added to a copy of the KBs, the OWL Micro reasoner draws the inferences and the
 * query pattern is answered over the result as a SPARQL query.
 */
package owql;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jtp.fol.parser.ParsingException;

import org.apache.jena.atlas.web.HttpException;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.InfModel;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.reasoner.ReasonerRegistry;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.RDFParser;
import org.apache.jena.shared.JenaException;

public class OWQLClient
{
	private static Map<String,Model> kbs = new HashMap<String,Model>();

	/**
	 * @param serverUrl URL of the OWL-QL server; not used, requests are answered in-process
	 */
	public OWQLClient(String serverUrl)
	{
	}

	/**
	 * Answers the request over its answer KBs.
	 * @return one answer per solution; each binds the request's must-bind variables and those of its
	 *         may-bind variables that are bound to a named resource or a literal
	 */
	public OWQLResponse getResponse(OWQLRequest request)
		throws IOException, ParsingException
	{
		Model facts = ModelFactory.createDefaultModel();
		for (String kb : request.getAnswerKBs())
		{
			Model m = readKB(kb);
			facts.add(m);
			facts.setNsPrefixes(m);
		}
		if (request.getPremiseKIF() != null)
			RDFParser.fromString(kifToTriples(request.getPremiseKIF()), Lang.TURTLE).parse(facts);
		InfModel inf = ModelFactory.createInfModel(ReasonerRegistry.getOWLMicroReasoner(), facts);

		Vector<String> vars = new Vector<String>(request.mustBindVars);
		vars.addAll(request.mayBindVars);
		String pattern = "{\n" + kifToTriples(request.getQueryKIF()) + "}";

		Vector<Vector<String>> answers = new Vector<Vector<String>>();
		if (vars.isEmpty())
		{
			QueryExecution qe = QueryExecutionFactory.create("ASK " + pattern, inf);
			if (qe.execAsk())
				answers.add(new Vector<String>());
			qe.close();
			return new OWQLResponse(answers);
		}

		StringBuffer select = new StringBuffer("SELECT DISTINCT");
		for (String v : vars)
			select.append(" ?").append(v);
		QueryExecution qe = QueryExecutionFactory.create(select + " WHERE " + pattern, inf);
		ResultSet rs = qe.execSelect();
		answers:
		while (rs.hasNext())
		{
			QuerySolution solution = rs.next();
			Vector<String> answer = new Vector<String>();
			for (String v : vars)
			{
				RDFNode value = solution.get(v);
				if (value == null || value.isAnon())
				{
					// a blank node has no name to answer with
					if (request.mustBindVars.contains(v))
						continue answers;
					continue;
				}
				if (value.isLiteral())
					answer.add(v + "=" + value.asLiteral().getLexicalForm());
				else
					answer.add(v + "=" + facts.shortForm(value.asResource().getURI()));
			}
			if (!answers.contains(answer))
				answers.add(answer);
		}
		qe.close();
		return new OWQLResponse(answers);
	}

	/**
	 * Reads a knowledge base once from its URL (mapped by Jena's location mapping).
	 */
	static synchronized Model readKB(String url)
		throws IOException
	{
		Model kb = kbs.get(url);
		if (kb == null)
		{
			kb = ModelFactory.createDefaultModel();
			try
			{
				RDFDataMgr.read(kb, url);
			}
			catch (JenaException e)
			{
				throw new IOException("Cannot read the knowledge base " + url + ": " + e.getMessage(), e);
			}
			catch (HttpException e)
			{
				throw new IOException("Cannot read the knowledge base " + url + ": " + e.getMessage(), e);
			}
			kbs.put(url, kb);
		}
		return kb;
	}

	/**
	 * Writes KIF triples (p s o), conjunctions (and ...) and lists (listof ...) as SPARQL / Turtle triples.
	 */
	private static String kifToTriples(String kif)
		throws ParsingException
	{
		Vector<String> tokens = OWQLRequest.tokenize(kif);
		int[] pos = { 0 };
		StringBuffer triples = new StringBuffer();
		while (pos[0] < tokens.size())
			formula(tokens, pos, triples);
		return triples.toString();
	}

	private static void formula(Vector<String> tokens, int[] pos, StringBuffer triples)
		throws ParsingException
	{
		expect(tokens, pos, "(");
		if (pos[0] < tokens.size() && tokens.get(pos[0]).equals("and"))
		{
			pos[0]++;
			while (pos[0] < tokens.size() && !tokens.get(pos[0]).equals(")"))
				formula(tokens, pos, triples);
		}
		else
		{
			String predicate = term(tokens, pos);
			String subject = term(tokens, pos);
			String object = term(tokens, pos);
			triples.append(subject).append(' ').append(predicate).append(' ').append(object).append(" .\n");
		}
		expect(tokens, pos, ")");
	}

	private static String term(Vector<String> tokens, int[] pos)
		throws ParsingException
	{
		String t = next(tokens, pos);
		if (t.equals("("))
		{
			expect(tokens, pos, "listof");
			StringBuffer list = new StringBuffer("(");
			while (pos[0] < tokens.size() && !tokens.get(pos[0]).equals(")"))
				list.append(' ').append(term(tokens, pos));
			expect(tokens, pos, ")");
			return list.append(" )").toString();
		}
		if (t.startsWith("|"))
			return "<" + t.substring(1, t.length() - 1) + ">";
		if (t.startsWith("?") || t.startsWith("\""))
			return t;
		throw new ParsingException("Unexpected " + t + " in KIF");
	}

	private static String next(Vector<String> tokens, int[] pos)
		throws ParsingException
	{
		if (pos[0] >= tokens.size())
			throw new ParsingException("Unexpected end of KIF");
		return tokens.get(pos[0]++);
	}

	private static void expect(Vector<String> tokens, int[] pos, String token)
		throws ParsingException
	{
		String t = next(tokens, pos);
		if (!t.equals(token))
			throw new ParsingException("Expected " + token + " but found " + t + " in KIF");
	}
}
