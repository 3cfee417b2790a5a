/*
 * Stands in for jtp.fol.parser.ParsingException of the Stanford KSL JTP reasoner, which no
 * registry serves. Working replacement: thrown by owql.OWQLRequest.owqlToKIF and
 * owql.OWQLClient when a query in OWL-QL or KIF cannot be read.
 */
package jtp.fol.parser;

public class ParsingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ParsingException(String message)
	{
		super(message);
	}
}
