package fipm.util.owl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

import owql.OWQLClient;
import owql.OWQLRequest;

/**
 * OWL queries answered over the sample knowledge base (src/main/resources/owl/game03.owl),
 * sent the way OWLInterface.sendRequest sends them (OWLInterface itself reads the episodes
 * from the database when it is loaded).
 */
public class OWLInterfaceTest
{
	private Set<String> columns = new HashSet<String>();

	private Vector send(String premise, String query)
		throws Exception
	{
		OWQLRequest request = new OWQLRequest();
		request.addAnswerKB(OWLInterface.computableFootball);
		if (premise != null)
			request.setPremiseKIF(OWQLRequest.owqlToKIF(premise, null, null, null, OWLInterface.computableFootball, null));
		Set<String> maybinds = new HashSet<String>();
		request.setQueryKIF(OWQLRequest.owqlToKIF(query, columns, maybinds, request, OWLInterface.computableFootball, null));
		columns.addAll(maybinds);
		return new OWQLClient(OWLInterface.defaultowqlurl).getResponse(request).getBindings();
	}

	/** The example of OWLInterface.main: the class defined in the premise holds only the passes of player 3. */
	@Test
	public void premiseDefinesClassOfPassesOfPlayer3()
		throws Exception
	{
		Vector answers = send(
			"(owl:onProperty kb:actionsOfPlayer3 football:fromPlayer)\n" +
			"(owl:hasValue kb:actionsOfPlayer3 football:player3)\n" +
			"(owl:intersectionOf kb:passesOfPlayer3 [kb:actionsOfPlayer3, football:Pass])\n",
			"(rdf:type ?x kb:passesOfPlayer3)");
		assertEquals(new HashSet<String>(Arrays.asList("x")), columns);
		assertEquals(Arrays.asList(Arrays.asList("x=kb:pass1")), answers);
	}

	/** OWLInterface.getProperties: the properties whose domain is a superclass; the don't-bind class !x is not answered. */
	@Test
	public void propertiesOfAClassComeFromItsSuperclasses()
		throws Exception
	{
		Vector answers = send(null, "(and (rdfs:subClassOf actionmodel:Reaching !x) (rdfs:domain ?prop !x))");
		assertEquals(new HashSet<String>(Arrays.asList("prop")), columns);
		Set<Object> found = new HashSet<Object>(answers);
		assertEquals(answers.size(), found.size());
		for (String p : new String[] { "actionmodel:doneBy", "actionmodel:objectActedOn", "football:fromPlayer" })
			assertEquals(true, found.contains(Arrays.asList("prop=" + p)));
		assertEquals(0, send(null, "(and (rdfs:subClassOf kb:noClass !x) (rdfs:domain ?prop !x))").size());
	}
}
