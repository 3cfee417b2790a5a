package de.tum.in.fipm.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fipm.util.SampleDatabase;

import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** A connection that a method borrows from the pool is free again when it returns. */
public class QueryengineTest {

	private static String host;
	private static String db;

	@BeforeClass
	public static void connect() throws IOException {
		Properties conf = SampleDatabase.connect();
		host = conf.getProperty("primary_host");
		db = conf.getProperty("primary_database");
	}

	/** The connection to the primary database that the next borrower gets. */
	private static Connection nextConnection() {
		// Borrowing and freeing at once shows which connection the pool hands out next. The tests
		// rely on getting that same one back.
		Connection conn = Queryengine.getInstance().getTemporaryConnection();
		Queryengine.getInstance().freeConnection(conn);
		return conn;
	}

	/** The statements left open on the connection that the next borrower gets. */
	static int openStatements() {
		// The cast works only with the MySQL Connector/J driver.
		return ((com.mysql.jdbc.MySQLConnection) nextConnection()).getActiveStatementCount();
	}

	@Test
	public void columnNamesGiveTheConnectionBack() {
		Connection conn = nextConnection();
		// game_databases has 12 columns in the sample database.
		assertEquals(12, Queryengine.getInstance().getColNames(host, db, "game_databases").size());
		// Getting the same connection again means getColNames freed it.
		assertSame(conn, nextConnection());
	}

	@Test
	public void failingQueryGivesTheConnectionBack() {
		Connection conn = nextConnection();
		// game_databases has no lefthand column, so the query fails and returns null, and the
		// connection must still be freed.
		assertNull(Queryengine.getInstance().query_sr(host, db, "SELECT lefthand FROM game_databases"));
		assertSame(conn, nextConnection());
	}
}
