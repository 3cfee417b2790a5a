/*
 * Stands in for owql.OWQLRequest of the Stanford KSL OWL-QL client library, which no registry
 * serves. Working replacement: it holds an OWL-QL query (premise, query pattern, must-bind and
 * may-bind variables, answer pattern, answer KBs) and translates the OWL-QL triples the program
 * writes into KIF. OWQLClient answers the request in-process over the answer KBs.
 *
 * OWL-QL triples are written (predicate subject object), e.g. (rdf:type ?x kb:passesOfPlayer3);
 * several triples, or (and ...), form a conjunction. Terms: prefix:name (prefixes declared in
 * the default KB, or the given map), full URIs, plain names (in the default KB's namespace),
 * "literals", lists [a, b]. Variables: ?x must-bind, ~x may-bind, !x don't-bind.
 * The KIF written: (and (|p| |s| |o|) ...), variables ?x, lists (listof ...), "literals".
 */
package owql;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jtp.fol.parser.ParsingException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class OWQLRequest
{
	static final Namespace OWLQL = Namespace.getNamespace("owl-ql", "http://www.w3.org/2003/10/owl-ql-syntax#");
	static final Namespace VAR   = Namespace.getNamespace("var", "http://www.w3.org/2003/10/owl-ql-variables#");
	static final Namespace RDF   = Namespace.getNamespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");

	private String premiseKIF;
	private String queryKIF;
	private String answerPatternKIF;
	private Vector<String> answerKBs = new Vector<String>();
	Set<String> mustBindVars = new LinkedHashSet<String>();
	Set<String> mayBindVars  = new LinkedHashSet<String>();

	public void addAnswerKB(String kbUrl)
	{
		answerKBs.add(kbUrl);
	}

	public void setPremiseKIF(String kif)
	{
		premiseKIF = kif;
	}

	public void setQueryKIF(String kif)
	{
		queryKIF = kif;
	}

	public void setAnswerPatternKIF(String kif)
	{
		answerPatternKIF = kif;
	}

	String getPremiseKIF()
	{
		return premiseKIF;
	}

	String getQueryKIF()
	{
		return queryKIF;
	}

	Vector<String> getAnswerKBs()
	{
		return answerKBs;
	}

	/**
	 * @return the request as an OWL-QL query document
	 */
	public String toXML()
	{
		Element query = new Element("query", OWLQL);
		query.addNamespaceDeclaration(VAR);
		query.addNamespaceDeclaration(RDF);
		if (premiseKIF != null)
			query.addContent(new Element("premise", OWLQL).setText(premiseKIF));
		query.addContent(new Element("queryPattern", OWLQL).setText(queryKIF));
		Element must = new Element("mustBindVars", OWLQL);
		for (String v : mustBindVars)
			must.addContent(new Element(v, VAR));
		query.addContent(must);
		Element may = new Element("mayBindVars", OWLQL);
		for (String v : mayBindVars)
			may.addContent(new Element(v, VAR));
		query.addContent(may);
		if (answerPatternKIF != null)
			query.addContent(new Element("answerPattern", OWLQL).setText(answerPatternKIF));
		Element kbs = new Element("answerKBPattern", OWLQL);
		for (String kb : answerKBs)
			kbs.addContent(new Element("kbRef", OWLQL).setAttribute("resource", kb, RDF));
		query.addContent(kbs);
		return new XMLOutputter(Format.getPrettyFormat()).outputString(new Document(query));
	}

	/**
	 * Translates OWL-QL triples into KIF.
	 * @param triples the OWL-QL triples
	 * @param mustBind receives the names of the must-bind variables (?x); <code>null</code> where no variables may occur (premise)
	 * @param mayBind receives the names of the may-bind variables (~x); <code>null</code> where no variables may occur
	 * @param request if not <code>null</code>, the variables are registered as its must-bind / may-bind variables
	 * @param defaultKB URL of the KB whose namespace holds names without prefix
	 * @param namespaces prefix to namespace URL; <code>null</code> for the prefixes declared in the default KB
	 * @return the KIF formula
	 * @throws ParsingException if the triples cannot be read
	 * @throws IOException if the default KB cannot be read for its prefixes
	 */
	public static String owqlToKIF(String triples, Set<String> mustBind, Set<String> mayBind, OWQLRequest request, String defaultKB,
		Map<String,String> namespaces)
		throws ParsingException, IOException
	{
		if (namespaces == null)
			namespaces = OWQLClient.readKB(defaultKB).getNsPrefixMap();

		Translator t = new Translator();
		t.tokens = tokenize(triples);
		t.mustBind = mustBind;
		t.mayBind = mayBind;
		t.request = request;
		t.defaultNs = defaultKB + "#";
		t.namespaces = namespaces;

		Vector<String> conjuncts = new Vector<String>();
		while (t.pos < t.tokens.size())
			conjuncts.add(t.formula());
		if (conjuncts.size() == 0)
			throw new ParsingException("No triple given");
		if (conjuncts.size() == 1)
			return conjuncts.get(0);
		StringBuffer kif = new StringBuffer("(and");
		for (String c : conjuncts)
			kif.append("\n ").append(c);
		return kif.append(")").toString();
	}

	/**
	 * Splits OWL-QL or KIF text into ( ) [ ] , tokens, "literals", &lt;uris&gt;, |uris| and atoms.
	 */
	static Vector<String> tokenize(String text)
		throws ParsingException
	{
		Vector<String> tokens = new Vector<String>();
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			if (Character.isWhitespace(c))
				i++;
			else if ("()[],".indexOf(c) >= 0)
			{
				tokens.add(String.valueOf(c));
				i++;
			}
			else if (c == '"' || c == '<' || c == '|')
			{
				char close = c == '<' ? '>' : c;
				int j = i + 1;
				while (j < text.length() && text.charAt(j) != close)
					j += text.charAt(j) == '\\' ? 2 : 1;
				if (j >= text.length())
					throw new ParsingException("Missing " + close + " after " + text.substring(i));
				tokens.add(text.substring(i, j + 1));
				i = j + 1;
			}
			else
			{
				int j = i;
				while (j < text.length() && !Character.isWhitespace(text.charAt(j)) && "()[],\"".indexOf(text.charAt(j)) < 0)
					j++;
				tokens.add(text.substring(i, j));
				i = j;
			}
		}
		return tokens;
	}

	private static class Translator
	{
		Vector<String> tokens;
		int pos = 0;
		Set<String> mustBind;
		Set<String> mayBind;
		OWQLRequest request;
		String defaultNs;
		Map<String,String> namespaces;

		String next()
			throws ParsingException
		{
			if (pos >= tokens.size())
				throw new ParsingException("Unexpected end of query");
			return tokens.get(pos++);
		}

		void expect(String token)
			throws ParsingException
		{
			String t = next();
			if (!t.equals(token))
				throw new ParsingException("Expected " + token + " but found " + t);
		}

		String formula()
			throws ParsingException
		{
			expect("(");
			if (pos < tokens.size() && tokens.get(pos).equals("and"))
			{
				pos++;
				StringBuffer kif = new StringBuffer("(and");
				while (pos < tokens.size() && !tokens.get(pos).equals(")"))
					kif.append(" ").append(formula());
				expect(")");
				return kif.append(")").toString();
			}
			String predicate = term();
			String subject = term();
			String object = term();
			expect(")");
			return "(" + predicate + " " + subject + " " + object + ")";
		}

		String term()
			throws ParsingException
		{
			String t = next();
			if (t.equals("["))
			{
				StringBuffer list = new StringBuffer("(listof");
				while (!t.equals("]"))
				{
					list.append(" ").append(term());
					t = next();
					if (!t.equals(",") && !t.equals("]"))
						throw new ParsingException("Expected , or ] in list but found " + t);
				}
				return list.append(")").toString();
			}
			char k = t.charAt(0);
			if (k == '"')
				return t;
			if (k == '<')
				return "|" + t.substring(1, t.length() - 1) + "|";
			if (k == '?' || k == '~' || k == '!')
			{
				String name = t.substring(1);
				if (mustBind == null || mayBind == null)
					throw new ParsingException("No variables allowed here: " + t);
				if (k == '?')
				{
					mustBind.add(name);
					if (request != null)
						request.mustBindVars.add(name);
				}
				else if (k == '~')
				{
					mayBind.add(name);
					if (request != null)
						request.mayBindVars.add(name);
				}
				return "?" + name;
			}
			if ("()[],".indexOf(k) >= 0)
				throw new ParsingException("Unexpected " + t);
			if (t.indexOf("://") > 0)
				return "|" + t + "|";
			int colon = t.indexOf(':');
			if (colon < 0)
				return "|" + defaultNs + t + "|";
			String ns = namespaces.get(t.substring(0, colon));
			if (ns == null)
				throw new ParsingException("Unknown namespace prefix in " + t);
			return "|" + ns + t.substring(colon + 1) + "|";
		}
	}
}
