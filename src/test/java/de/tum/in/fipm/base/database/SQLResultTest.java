/*
 * Checks that SQLResult.getColName on the sample database leaves no more statements open on the
 * pooled connection than before, counted through QueryengineTest.openStatements.
 */
package de.tum.in.fipm.base.database;

import static org.junit.Assert.assertEquals;

import fipm.util.SampleDatabase;

import org.junit.Test;

public class SQLResultTest {

	@Test
	public void columnLookupClosesItsStatements() throws Exception {
		SampleDatabase.connect();
		int open = QueryengineTest.openStatements();

		SQLResult result = new SQLResult(null, "NONE", "NONE", "SELECT lefthand FROM labels");
		assertEquals("lefthand", result.getColName("lefthand", "labels"));
		assertEquals(open, QueryengineTest.openStatements());
	}
}
