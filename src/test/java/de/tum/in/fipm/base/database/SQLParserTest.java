package de.tum.in.fipm.base.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SQLParserTest {

	/** SQLResult asks for the tables of every statement that returns rows, DESCRIBE too. */
	@Test
	public void statementWithoutSelectHasNoTables() throws Exception {
		// DESCRIBE has no FROM, so the set is empty instead of an exception.
		assertEquals(0, SQLParser.getAllTableNames("DESCRIBE labels").size());
	}
}
