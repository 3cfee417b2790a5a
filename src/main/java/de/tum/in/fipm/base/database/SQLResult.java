/*
 * Turns a JDBC result set into a query result table: column labels come from the metadata, each
 * gets a type prefix looked up in game_table_column_types, and rows are copied in with nulls
 * replaced by empty strings. The tables for that lookup come from the statement text, first
 * through SQLParser and, if that throws, through a keyword scan of the FROM clause that separates
 * aliases and join keywords. The alias-to-table map is stored in m_tableNames and read by
 * getColName when metadata reports no table for a column.
 */
package de.tum.in.fipm.base.database;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.base.util.TypeDomain;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

public class SQLResult
    extends QueryResult
{
    protected String host = "NONE";
    protected String database = "NONE";
    /**
     * Alias to real table name; filled by the constructor only when the result has at least one
     * column.
     */
    protected HashMap<String, String> m_tableNames;

    /**
     * Keywords that close the FROM list in the fallback scan; they are tried in this order, and
     * the first one found anywhere after FROM wins, not the nearest one.
     */
    private static String[] afterFrom = { "WHERE", "GROUP", "HAVING", "ORDER",
            "LIMIT", "FOR", "LOCK" };
    /**
     * matchJoin returns positions in this array, so ON and USING must stay at indexes 0 and 1.
     */
    private static String[] joins = { "ON", "USING", "LEFT", "RIGHT", "INNER",
            "OUTER", "JOIN", "NATURAL", "STRAIGHT_JOIN" };
    /**
     * An index of at most USING means ON or USING, which open a join condition; a higher index
     * leads to another joined table.
     */
    private final static int USING = 1;

    /**
     * Creates a new instance of SQLResult
     */
    public SQLResult(ResultSet rs, String host, String database,
            String statements)
    {
        // A SQLException is only printed, so the object can be left holding the columns or rows
        // read so far.
        try
        {
            this.host = host;
            this.database = database;
            this.m_statement = statements;

            // Get metadata from ResultSet
            if (rs != null)
            {
                ResultSetMetaData metadata = rs.getMetaData();
                int numCols = metadata.getColumnCount();
                // Initialize columnNames and columnTypeNames
                m_colnames = new Vector<String>();
                m_signature = new Vector<Signature>();
                if (numCols > 0)
                {
                    m_tableNames = getTableNames(statements);
                }
                m_name = metadata.getTableName(1);

                Vector<Signature> sigs = new Vector<Signature>();

                for (int i = 1; i <= numCols; i++)
                {
                    String tablename = metadata.getTableName(i);
                    // The label, not the raw column name, is looked up, so an aliased column is
                    // only prefixed if its alias is itself listed for that table.
                    String colname = getColName(metadata.getColumnLabel(i),
                            tablename);

                    String sig = metadata.getColumnTypeName(i);

                    sigs.add(new Signature(colname, true, sig, "owl:Thing", TypeDomain.getTypes(colname)));

                }

                // Put the data into the content table.
                // Add columns:
                addColumns(sigs);

                while (rs.next())
                {
                    Object[] v = new Object[numCols];

                    for (int i = 1; i <= numCols; i++)
                    {
                        Object value = rs.getObject(i);

                        // Null is not handled nicely!
                        if (value == null)
                        {
                            // Nulls become empty strings, so callers see "" for missing values in
                            // every column.
                            value = "";
                        }

                        v[i - 1] = value;
                    }
                    m_rows.add(v);
                    m_contexts.add(context);
                }
            }
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Appends the untyped names and the signatures, then widens every existing row so the new
     * cells are null; returns the index of the last column, e.g. 3 existing plus 2 added gives 4.
     */
    public int addColumns(List<Signature> sigs)
    {
        m_colnames.ensureCapacity(m_colnames.size() + sigs.size());
        for (Signature sig : sigs)
        {
            m_colnames.add(sig.getUntypedName());
        }

        m_signature.addAll(sigs);

        for (int i = 0; i < m_rows.size(); i++)
        {
            Object[] oldRow = m_rows.get(i);
            Object[] newRow = new Object[oldRow.length + sigs.size()];
            System.arraycopy(oldRow, 0, newRow, 0, oldRow.length);
            m_rows.set(i, newRow);
        }

        // a table changed event
        fireModelChanged(new TableModelEvent(this));

        return m_colnames.size() - 1;
    }

    /**
     * Tries the given table or, if that is empty, every table from m_tableNames, stopping at the
     * first hit; a type T found for column c yields T_c, while no hit or an SQL error returns c
     * unchanged.
     */
    public String getColName(String column, String table)
    {
        // get current queryengine for standard settings
        Queryengine engine = (Queryengine) Settings.getStd()
            .get("main_dbengine");

        // The connection is handed back to the engine on each exit: on a hit, after the loop, and
        // after an exception.
        Connection conn = engine.getTemporaryConnection();

        try
        {
            String[] tablenames;
            if (table.length() == 0)
            {
                tablenames = this.getAllTableNames();
            }
            else
            {
                tablenames = new String[] { table };
            }

            for (int i = 0; i < tablenames.length; i++)
            {
                PreparedStatement columnTypes = conn
                    .prepareStatement("SELECT type FROM game_table_column_types WHERE tablename=? AND columnname=?");

                columnTypes.setString(1, tablenames[i]);
                columnTypes.setString(2, column);
                ResultSet rs = columnTypes.executeQuery();
                if (rs.next())
                {
                    engine.freeConnection(conn);
                    String type = rs.getString(1);
                    columnTypes.close();
                    return type + "_" + column;
                }
                columnTypes.close();
            }
            engine.freeConnection(conn);
            return column;

        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        engine.freeConnection(conn);
        return column;
    }

    public static String[] getAllTableNames(String statement)
    {
        HashMap<String, String> tableNames = getTableNames(statement);

        return tableNames.values().toArray(new String[0]);

    }

    public String[] getAllTableNames()
    {
        return m_tableNames.values().toArray(new String[0]);
    }

    /**
     * Only the text after the last semicolon goes to SQLParser, so for a batch the tables of its
     * final statement are reported.
     */
    public static HashMap<String, String> getTableNames(String statement)
    {

        HashMap<String, String> columns = null;

        String[] statements = statement.split(";");
        String lastStatement = statements[statements.length - 1];

        try
        {
            columns = SQLParser.getAllTableNames(lastStatement);

            if (columns != null)
            {
                return columns;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            System.err.println("SQLResult.getTableNames: " + lastStatement);
        }

        // Fallback: extract the table list between FROM and the next clause
        int fromIdx = statement.toUpperCase().indexOf("FROM") + 4;
        // indexOf gives -1 without FROM, making fromIdx 3, which this test turns into an empty
        // map; the scan uses the whole statement, not only its last part.
        if (fromIdx < 4)
        {
            return new HashMap<String, String>();
        }

        int whereIdx = -1;
        int i = 0;
        while ((i < afterFrom.length) && (whereIdx < 0))
        {
            whereIdx = statement.toUpperCase().indexOf(afterFrom[i], fromIdx);
            i++;
        }

        int unionIdx = statement.toUpperCase().indexOf("UNION", fromIdx);

        // UNION bounds the list when no keyword was found or when it precedes the keyword; in
        // "select a from t union select b from u where x" the WHERE lies after UNION, so the list
        // is cut at UNION and only t remains.
        whereIdx = (whereIdx < 0) ? unionIdx : (whereIdx > unionIdx && unionIdx
                > 0) ? unionIdx : whereIdx;

        String tableString;

        if (whereIdx < 0)
        {
            tableString = statement.substring(fromIdx).trim();
        }
        else
        {
            tableString = statement.substring(fromIdx, whereIdx);
        }

        String tables[] = tableString.split(",");

        columns = eliminateJoins(tables);

        return columns;
    }

    /**
     * Scan states: after a table name, after its alias, after a join keyword awaiting the next
     * table, and inside an ON or USING condition.
     */
    final private static int IN_TABLE = 0;
    final private static int IN_NAME = 1;
    final private static int IN_JOIN = 2;
    final private static int IN_ON = 3;

    /**
     * For each comma-separated item, the first token is the table, a plain token right after it is
     * its alias, and condition tokens after ON or USING are skipped until a join keyword above
     * USING; "a x join b on a.id=b.id" yields x to a and b to b.
     */
    private static HashMap<String, String> eliminateJoins(String[] fields)
    {
        HashMap<String, String> result = new HashMap<String, String>();

        for (int i = 0; i < fields.length; i++)
        {
            String field = fields[i].trim();
            String[] tokens = field.split("[ \t\n]");

            String table = tokens[0];
            int status = IN_TABLE;

            for (int t = 1; t < tokens.length; t++)
            {
                String token = tokens[t];

                if (token.length() == 0)
                {
                    continue;
                }

                int mj = matchJoin(token);
                switch (status)
                {
                    case IN_TABLE:
                    {
                        if (mj >= 0)
                        {
                            // A table followed directly by a join keyword has no alias, so it maps
                            // to itself.
                            result.put(table, table);
                            status = mj <= USING ? IN_ON : IN_JOIN;
                        }
                        else
                        {
                            status = IN_NAME;
                            result.put(token, table);
                        }
                        break;
                    }
                    case IN_NAME:
                    {
                        if (mj < 0)
                        {
                            System.err
                                .println("SQLResult.eliminateJoins: Multiple table names not allowed! Presumably subselects!");
                        }
                        else
                        {
                            status = mj <= USING ? IN_ON : IN_JOIN;
                        }
                        break;
                    }
                    case IN_JOIN:
                    {
                        if (mj < 0)
                        {
                            table = token;
                            status = IN_TABLE;
                        }
                        else
                        {
                            if (mj <= USING)
                            {
                                System.err
                                    .println("SQLResult.eliminateJoins: Tablename missing between JOIN and ON/USING!");
                            }
                        }
                        break;
                    }
                    case IN_ON:
                    {
                        if (mj > USING)
                        {
                            status = IN_JOIN;
                        }
                        break;
                    }
                }
            }
            // A table still in IN_TABLE at the end had neither alias nor following keyword, so it
            // is recorded under its own name.
            if (status == IN_TABLE)
            {
                result.put(table, table);
            }
        }
        return result;
    }

    /**
     * Case-insensitive exact match against joins, returning the keyword's index or -1.
     */
    private static int matchJoin(String token)
    {
        for (int i = 0; i < joins.length; i++)
        {
            if (token.toUpperCase().equals(joins[i]))
            {
                return i;
            }
        }
        return -1;
    }

}
