/*
 * Checks how MutableSQLQuery rewrites SQL: parsing a statement, resolving aliased columns,
 * appending conditions, dropping aggregates and printing the result with lowercase clauses on
 * separate lines. The last test needs the sample database and compares the statements left open on
 * the pooled connection before and after a column lookup.
 */
package de.tum.in.fipm.base.database;

import static org.junit.Assert.assertEquals;

import fipm.util.SampleDatabase;

import org.junit.Test;

public class MutableSQLQueryTest {

	/** The rewriting of MutableSQLQuery.main. */
	@Test
	public void namedColumnsAreReplacedByTheirDefinitionsAndAggregatesRemoved() {
		// success is an alias for a boolean expression, and getColumnDefinition returns that
		// expression without the "as" part.
		MutableSQLQuery q = MutableSQLQuery.parse("select player, (player<11 and second_player<11) or (player>10 and second_player>10) as success, count(*) as count from episodes, episodes_pass where episodes.id=episodes_pass.id group by player, success");
		assertEquals("(player<11 and second_player<11) or (player>10 and second_player>10)", q.getColumnDefinition("success"));

		// The appended condition has the aliases success and count replaced by their parenthesised
		// definitions. removeAggregates then drops count(*) from the select list and also the
		// group by clause, while count(*) stays inside the appended condition.
		q.appendToSelection("player=8 and success=1 and count=2");
		q.removeAggregates();
		assertEquals("select player, (player<11 and second_player<11) or (player>10 and second_player>10) as success\n"
			+ "from episodes, episodes_pass\n"
			+ "where (episodes.id=episodes_pass.id) and (player=8 and ((player<11 and second_player<11) or (player>10 and second_player>10))=1 and (count(*))=2)",
			String.valueOf(q));
	}

	@Test
	public void groupByWithoutWhereStaysGroupBy() {
		// Keywords come out in lower case, and without a where clause the group by is kept.
		assertEquals("select lefthand, count(*) as n\nfrom labels\ngroup by lefthand",
			MutableSQLQuery.parse("SELECT lefthand, count(*) AS n FROM labels GROUP BY lefthand").getStatement());
	}

	@Test
	public void appendedConditionHoldsForEveryAlternativeOfTheWhereCondition() {
		MutableSQLQuery q = MutableSQLQuery.parse("select * from labels where lefthand='idle' or righthand='idle'");
		// The original condition is parenthesised before "and", so trunk='moving' holds for both
		// alternatives of the or.
		q.addToSelection("trunk", "moving");
		assertEquals("select *\nfrom labels\nwhere (lefthand='idle' or righthand='idle') and (trunk='moving')", q.getStatement());
	}

	@Test
	public void tableColumnLookupClosesItsStatement() throws Exception {
		SampleDatabase.connect();
		// This counts the open statements on the connection the next borrower gets; an equal count
		// afterwards means findTableColumn closed what it opened.
		int open = QueryengineTest.openStatements();

		assertEquals("lefthand", MutableSQLQuery.findTableColumn("lefthand", "select lefthand from labels"));
		assertEquals(open, QueryengineTest.openStatements());
	}
}
