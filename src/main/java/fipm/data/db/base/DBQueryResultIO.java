/*
 * Reads, lists, drops and writes whole QueryResult tables through the Queryengine and host and
 * database names looked up in Settings.getStd(). Calls that omit host and database use
 * "primary_host" and "primary_cache". save rebuilds the table from the result's column signatures,
 * then sends its rows as multi-row INSERT statements kept under MAX_PACKET_SIZE characters.
 */
package fipm.data.db.base;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.database.SQLQuery;
import de.tum.in.fipm.base.util.NamedIO;
import de.tum.in.fipm.base.util.SQLTypeDomain;
import de.tum.in.fipm.base.util.Settings;

import java.util.Vector;

/**
 * DAO for DBQueryResults
 */
public class DBQueryResultIO implements NamedIO<QueryResult>
{
	static final DBQueryResultIO instance = new DBQueryResultIO();

	protected DBQueryResultIO() {}

	public static DBQueryResultIO getInstance()
	{
		return instance;
	}

	public QueryResult read(
		String name)
	{
		final String cacheDB = (String) Settings.getStd().get("primary_cache");

		final SQLQuery q = new SQLQuery(null, "SELECT * FROM "+cacheDB+"."+name, null);

		final QueryResult res = q.execute((ContextData) null);
		res.setName(name);

		return res;
	}

	public Vector<String> getNames()
	{
		final Queryengine dbengine = (Queryengine) Settings.getStd().get("main_dbengine");
		final String host = (String) Settings.getStd().get("primary_host");
		final String cacheDB = (String) Settings.getStd().get("primary_cache");

		return dbengine.getTables(host,cacheDB);
	}

	public void drop(
		String tableName)
	{
		final String host = (String) Settings.getStd().get("primary_host");
		final String db = (String) Settings.getStd().get("primary_cache");

		drop(host,db,tableName);
	}

	public void drop(
		String host,
		String db,
		String tableName)
	{
		final Queryengine dbengine = (Queryengine) Settings.getStd().get("main_dbengine");
		dbengine.connect(host,db);
		dbengine.update(host,db,"DROP TABLE IF EXISTS "+tableName);
	}

	public boolean save(
		String host,
		String db,
		String tableName,
		QueryResult qr)
	{
		return save(host, db, tableName, qr, true);
	}

	/**
	 * Drops any existing table of that name first, so saving always replaces it. Returns false
	 * only when the CREATE statement reports a negative update count; INSERT results are not
	 * checked. On success the result is renamed to tableName.
	 */
	public boolean save(
		String host,
		String db,
		String tableName,
		QueryResult qr,
		boolean useType)
	{
		final Queryengine dbengine = (Queryengine) Settings.getStd().get("main_dbengine");
		dbengine.connect(host,db);
		dbengine.update(host,db,"DROP TABLE IF EXISTS "+tableName);

		// Create table
		final StringBuffer createQuery = new StringBuffer("CREATE TABLE "+tableName+" (");
		for(int i=0;i<qr.getColumnCount();i++)
		{
			if (useType)
				createQuery.append(qr.getTypedColumnName(i));
			else
				createQuery.append(qr.getColumnName(i));
			final String type = qr.getColumnSig(i).getSQLType();
			createQuery.append(" "+SQLTypeDomain.getSQLName(type)+",");
		}

		// Turns the comma after the last column into the closing parenthesis, so "(a T1,b T2,"
		// becomes "(a T1,b T2)".
		createQuery.setCharAt(createQuery.length()-1,')');
		if (dbengine.update(host,db,createQuery.toString()) < 0)
			return false;

		// Insert in packets
		final StringBuffer insertQuery = new StringBuffer("INSERT INTO "+tableName+" VALUES ");
		// Length of the fixed INSERT prefix; cutting back to it empties the buffer of row tuples
		// after a flush.
		final int truncatePos = insertQuery.length();
		int numValues = 0;
		for(int i=0;i<qr.getRowCount();i++)
		{
			final StringBuffer values = new StringBuffer("(");
			for(int j=0;j<qr.getColumnCount();j++)
			{
				final Object value = qr.getElement(i,j);
				// Null becomes an unquoted NULL; any other value is quoted as text with
				// backslashes and single quotes doubled, so O'Brien is written as 'O''Brien'.
				values.append(value == null ? "NULL," : "'"+String.valueOf(value).replace("\\","\\\\").replace("'","''")+"',");
			}

			values.setCharAt(values.length()-1,')');
			values.append(',');
			// The -1 discounts the trailing comma removed before sending, and numValues == 0 lets
			// a single oversized row into an empty packet. Example: 999,990 buffered characters
			// plus a 20-character tuple gives 1,000,009, not below 1,000,000, so the buffer is
			// flushed first.
			if (insertQuery.length()+values.length()-1 < MAX_PACKET_SIZE || numValues == 0) // Just Add
			{
				insertQuery.append(values);
				numValues++;
			}
			else // Oh oh, too long, exec and truncate
			{
				// Strips the trailing comma, sends the packet, and starts a new one with the row
				// that did not fit.
				insertQuery.deleteCharAt(insertQuery.length()-1);
				dbengine.update(host,db,insertQuery.toString());
				insertQuery.setLength(truncatePos);
				insertQuery.append(values);
				numValues = 1;
			}
		}

		insertQuery.deleteCharAt(insertQuery.length()-1);
		dbengine.update(host,db,insertQuery.toString());

		qr.setName(tableName);
		return true;
	}

	public boolean save(
		String tableName,
		QueryResult qr)
	{
		return save(tableName, qr, true);
	}

	public boolean save(
		String tableName,
		QueryResult qr,
		boolean useType)
	{
		final String host = (String) Settings.getStd().get("primary_host");
		final String db = (String) Settings.getStd().get("primary_cache");

		return save(host,db,tableName,qr,useType);
	}

	/**
	 * Limit in characters on one INSERT statement.
	 */
	protected static final int MAX_PACKET_SIZE = 1000000;

}
