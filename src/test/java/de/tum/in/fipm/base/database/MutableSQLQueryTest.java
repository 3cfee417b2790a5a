package de.tum.in.fipm.base.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MutableSQLQueryTest {

	/** The rewriting of MutableSQLQuery.main. */
	@Test
	public void namedColumnsAreReplacedByTheirDefinitionsAndAggregatesRemoved() {
		MutableSQLQuery q = MutableSQLQuery.parse("select player, (player<11 and second_player<11) or (player>10 and second_player>10) as success, count(*) as count from episodes, episodes_pass where episodes.id=episodes_pass.id group by player, success");
		assertEquals("(player<11 and second_player<11) or (player>10 and second_player>10)", q.getColumnDefinition("success"));

		q.appendToSelection("player=8 and success=1 and count=2");
		q.removeAggregates();
		assertEquals("select player, (player<11 and second_player<11) or (player>10 and second_player>10) as success\n"
			+ "from episodes, episodes_pass\n"
			+ "where episodes.id=episodes_pass.id and (player=8 and ((player<11 and second_player<11) or (player>10 and second_player>10))=1 and (count(*))=2)",
			String.valueOf(q));
	}
}
