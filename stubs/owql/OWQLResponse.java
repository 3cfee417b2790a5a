/*
 * Stands in for owql.OWQLResponse of the Stanford KSL OWL-QL client library, which no registry
 * serves. Working replacement: holds the answers OWQLClient computed for a request.
 */
package owql;

import java.util.Vector;

public class OWQLResponse
{
	private Vector<Vector<String>> bindings;

	OWQLResponse(Vector<Vector<String>> bindings)
	{
		this.bindings = bindings;
	}

	/**
	 * @return one Vector per answer, holding one "variable=value" String per bound variable
	 */
	public Vector<Vector<String>> getBindings()
	{
		return bindings;
	}
}
