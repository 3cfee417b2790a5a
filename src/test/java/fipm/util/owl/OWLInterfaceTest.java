package fipm.util.owl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.QueryResult;

import fipm.util.SampleDatabase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OWL queries answered over the sample knowledge base (src/main/resources/owl/game03.owl)
 * by OWLInterface, which reads the episodes from the database of visualfipm.conf when it is loaded.
 */
public class OWLInterfaceTest
{
	@BeforeClass
	public static void connect()
		throws Exception
	{
		// OWLInterface reads the episodes from the database when it is loaded, so the connection
		// must exist first.
		SampleDatabase.connect();
	}

	/** The example of OWLInterface.main: the class defined in the premise holds only the passes of player 3. */
	@Test
	public void premiseDefinesClassOfPassesOfPlayer3()
		throws Exception
	{
		// The premise defines the class as passes that are also actions from player 3. Only
		// kb:pass1 is both.
		QueryResult qr = OWLInterface.sendRequest(null,
			"(owl:onProperty kb:actionsOfPlayer3 football:fromPlayer)\n" +
			"(owl:hasValue kb:actionsOfPlayer3 football:player3)\n" +
			"(owl:intersectionOf kb:passesOfPlayer3 [kb:actionsOfPlayer3, football:Pass])\n",
			"(rdf:type ?x kb:passesOfPlayer3)", "", null);
		assertEquals(Arrays.asList("x"), qr.getColumnNames());
		assertEquals(Arrays.asList("kb:pass1"), qr.getColumn("x"));
	}

	/** OWQLEditor's property list: the properties whose domain is a superclass; the don't-bind class !x is not answered. */
	@Test
	public void propertiesOfAClassComeFromItsSuperclasses()
		throws Exception
	{
		List<String> props = Arrays.asList(OWLInterface.getProperties("actionmodel:Reaching"));
		// A property inherited through several superclasses is listed once.
		assertEquals(props.size(), new HashSet<String>(props).size());
		assertTrue(props.containsAll(Arrays.asList("actionmodel:doneBy", "actionmodel:objectActedOn", "football:fromPlayer")));
		// An unknown class gives an empty array, not null.
		assertEquals(0, OWLInterface.getProperties("kb:noClass").length);
	}
}
