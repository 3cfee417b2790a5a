/*
 * Checks OWLTypeDomain.isDescendant on the sample knowledge base, connecting once for the whole
 * class. The Fork to Action question is asked both before and after the Fork to Cutlery question,
 * so the very first call must already give the same answer as the later ones.
 */
package fipm.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fipm.util.BatchUtil;
import fipm.util.SampleDatabase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Subclass checks over the sample knowledge base (src/main/resources/owl/game03.owl).
 */
public class OWLTypeDomainTest {

	@BeforeClass
	public static void connect() throws Exception {
		SampleDatabase.connect();
		BatchUtil.initializeKIPMFactories();
	}

	@Test
	public void descendantIsAnsweredByTheSuperclassesFromTheFirstCallOn() {
		assertFalse(OWLTypeDomain.isDescendant("actionmodel:Fork", "actionmodel:Action"));
		assertTrue(OWLTypeDomain.isDescendant("actionmodel:Fork", "actionmodel:Cutlery"));
		assertFalse(OWLTypeDomain.isDescendant("actionmodel:Fork", "actionmodel:Action"));
	}
}
