package fipm.data.db.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.util.Settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Result ▸ Save to database and Results ▸ Load ▸ table, on the cache
 * database of visualfipm.conf.
 */
public class DBQueryResultIOTest {

	private static final String TABLE = "dbqueryresultiotest_poses";

	@BeforeClass
	public static void connect() throws IOException {
		Properties conf = new Properties();
		InputStream in = new FileInputStream("visualfipm.conf");
		try {
			conf.load(in);
		} finally {
			in.close();
		}
		Settings settings = Settings.getStd();
		for (String key : conf.stringPropertyNames())
			settings.overwrite(key, conf.getProperty(key), false);
		Queryengine dbengine = Queryengine.getInstance();
		assertTrue(dbengine.connect(conf.getProperty("primary_host"), conf.getProperty("primary_port"),
				conf.getProperty("primary_database"), conf.getProperty("primary_user"),
				conf.getProperty("primary_password")));
		settings.overwrite("main_dbengine", dbengine, false);
	}

	@After
	public void dropTable() {
		DBQueryResultIO.getInstance().drop(TABLE);
		assertFalse(DBQueryResultIO.getInstance().getNames().contains(TABLE));
	}

	@Test
	public void savedResultIsReadBackFromTheCacheDatabase() {
		QueryResult qr = new QueryResult();
		qr.setName("poses");
		qr.addColumn("episode", "INT");
		qr.addColumn("label", "VARCHAR");
		qr.addColumn("x", "DOUBLE");
		Object[][] rows = { { 1, "reach", 0.5 }, { 2, "it's taken", -1.25 } };
		for (Object[] values : rows) {
			int row = qr.addRow(-1);
			for (int col = 0; col < values.length; col++)
				qr.setElement(row, col, values[col]);
		}

		DBQueryResultIO io = DBQueryResultIO.getInstance();
		assertTrue(io.save(TABLE, qr));
		assertTrue(io.getNames().contains(TABLE));

		QueryResult back = io.read(TABLE);
		assertEquals(TABLE, back.getName());
		assertEquals(qr.getColumnNames(), back.getColumnNames());
		assertEquals("VARCHAR", back.getColumnSig(1).getSQLType());
		assertEquals(2, back.getRowCount());
		for (int row = 0; row < 2; row++)
			assertArrayEquals(rows[row], back.getRows().get(row));
	}
}
