package de.tum.in.fipm.base.database;

import de.tum.in.fipm.base.util.Settings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides functionality to parse sql queries and to manipulate
 * the parsed statement. It is only possible to change the statement to make
 * it select a different set of tuples (no insert, update, delete). No
 * construction of new statements from scratch is possible! The work is done
 * by regular expressions and it will not always be possible to parse a
 * statement! At the moment only statements matching the following pattern
 * will be accepted:
 * [ignore-case]select 'SELECT List' from 'FROM Clause'[ where 'WHERE
 * Condition'][ group by 'List']. 'SELECT List' can be a
 * comma separated list of columns or arbitrary expressions, 'FROM Clause'
 * is a comma separated list of tablenames, 'WHERE Condition' is a single
 * expression (which doesn't need to be parenthesized), 'List' is a comma
 * separated list of expressions (mostly column names) for the GROUP BY
 * instruction.<br><br>
 * <code>MutableSQLQuery</code> presents statements in a unified fashion:
 * tabs and newlines are replaced by spaces and the whole statement is
 * presented in lowercase.
 */
public class MutableSQLQuery implements Cloneable {

    /**
     * These names are matched as plain substrings in removeAggregates, so any select entry that
     * merely contains one of them counts as an aggregate.
     */
    private static String[] groupFunctions = {"avg", "bit_and", "bit_or",
            "bit_xor", "count", "group_concat", "min", "max", "std",
            "stddev", "sum", "variance"};

    private String[] select;
    private String[] from;
    private String where;
    private String[] groupBy;

    private Hashtable<String, String> namedColumns;

    private MutableSQLQuery(String statement) {
        // Tabs and line breaks become spaces so the keyword split below sees single-line text.
        // Everything is lowercased, including identifiers and quoted literals.
        statement = statement.replaceAll("\t|\n|\r|\f", " ").toLowerCase();
        // The keywords are split together with their surrounding spaces. For example, "select a, b
        // from t where x=1 group by a" gives ["", "a, b", "t", "x=1", "a"].
        String[] parts = statement.split("select | from | where | group by ");
        
        //Note: parts[0] is always empty here (or whitespace)
        
        int groupByPart = statement.contains(" where ") ? 4 : 3; // without a where clause the group by list is parts[3]
        // Commas with any spaces around them separate entries, so "a , b,c" becomes ["a", "b",
        // "c"].
        select = parts[1].split(" *, *");
        from = parts[2].split(" *, *");
        where = ((groupByPart == 4 && parts.length > 3) ? parts[3] : null);
        // The group by list is null when the statement has no group by part. It is never an empty
        // array.
        groupBy = ((parts.length > groupByPart) ? parts[groupByPart].split(" *, *") : null);

        namedColumns = new Hashtable<String, String>();

        // This builds the lookup of short names to their defining text, used by
        // getColumnDefinition and appendToSelection. "t.a" adds a -> "t.a". "count(*) as n" adds n
        // -> "count(*)". "t.a as b" adds "a as b" -> "t.a as b" and b -> "t.a".
        for (int i = 0; i < select.length; i++) {
            parts = select[i].split("\\.");
            if (parts.length > 1)
                namedColumns.put(parts[1], select[i]);
            parts = select[i].split(" as ");
            if (parts.length > 1)
                namedColumns.put(parts[1], parts[0]);
        }
    }

    /**
     * Returns "table.column" for the first real table of the statement that
     * game_table_column_types lists with this column. If none does, the column is returned
     * unchanged. Tables come from a HashMap, so when several tables match, which one wins is not
     * fixed.
     */
    public static String findTableColumn(String column, String statement) throws SQLException, SQLParser.SQLParseException {
        HashMap<String, String> tables = SQLParser.getAllTableNames(statement);

        Vector<String> tn = new Vector<String>();
        for (String table : tables.keySet()) {
            tn.add(tables.get(table));
        }
        String[] tablenames = tn.toArray(new String[0]);

        // The connection is borrowed from the main engine and is handed back in the finally block
        // on every path.
        Connection conn = ((Queryengine) de.tum.in.fipm.base.util.Settings.getStd().get("main_dbengine")).getTemporaryConnection();

        PreparedStatement columnTypes = null;
        try {
            columnTypes = conn.prepareStatement("SELECT tablename FROM game_table_column_types WHERE tablename=? AND columnname=?");
            // Only the table name changes inside the loop, so the column parameter is bound once.
            columnTypes.setString(2, column);

            for (int i = 0; i < tablenames.length; i++) {
                columnTypes.setString(1, tablenames[i]);
                ResultSet rs = columnTypes.executeQuery();
                if (rs.next()) {
                    // Returning here still runs the finally block. Closing the statement there
                    // also closes this ResultSet.
                    return rs.getString(1) + "." + column;
                }
            }
        } finally {
            if (columnTypes != null)
                columnTypes.close();
            ((Queryengine) de.tum.in.fipm.base.util.Settings.getStd().get("main_dbengine")).freeConnection(conn);
        }
        return column;
    }

    /**
     * Builds a query over the un-aggregated rows of the statement, restricted to semObj = semVal.
     * namedColumns still holds the original select aliases, so an alias passed as semObj is
     * replaced by its expression.
     */
    public static SQLQuery makeSemanticsQuery(String statement, String semObj, String semVal) {
        MutableSQLQuery ret = MutableSQLQuery.parse(statement);
        ret.removeAggregates();
        // This runs after removeAggregates because removeAggregates also drops the group by list.
        // Otherwise the select list would be replaced anyway.
        ret.setColumnsAll();

        // Unqualified names are qualified through the column type table. If the lookup fails, the
        // error is printed and the unqualified name is kept.
        if (semObj.indexOf('.') < 0) {
            try {
                semObj = MutableSQLQuery.findTableColumn(semObj, statement);
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (SQLParser.SQLParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ret.addToSelection(semObj, semVal);
        return ret.toQuery();
    }

    public static MutableSQLQuery parse(String statement) {
        return new MutableSQLQuery(statement);
    }

    /**
     * An empty array leaves the select list unchanged. Aliases are replaced by the expressions
     * they stand for.
     */
    public void setColumns(String[] columns) {
        if (columns.length > 0) {
            select = new String[columns.length];
            for (int i = 0; i < columns.length; i++)
                select[i] = getColumnDefinition(columns[i]);
        }
    }

    public void setColumnsAll() {
        select = new String[]{"*"};
    }

    /**
     * Drops entries that equal name, start with "name as" or end with "as name". For example,
     * removing "n" drops "n", "n as m" and "count(*) as n".
     */
    public void removeColumn(String name) {
        Vector<String> kept = new Vector<String>();
        for (int i = 0; i < select.length; i++)
            if (!select[i].equals(name) && !select[i].startsWith(name + " as") && !select[i].endsWith("as " + name))
                kept.add(select[i]);
        select = new String[kept.size()];
        kept.copyInto(select);
    }

    /**
     * Splits on space, comma and '=' with the delimiters kept, so the text is rebuilt unchanged
     * except that select aliases become their parenthesized expressions. SQL does not allow select
     * aliases in WHERE. With "success" defined in the select list, "success=1" becomes "(<success
     * expression>)=1".
     */
    public void appendToSelection(String condition) {
        StringBuffer sb = new StringBuffer("");
        StringTokenizer st = new StringTokenizer(condition, " ,=", true);

        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            String replacement = namedColumns.get(token);

            sb.append((replacement != null) ? "(" + replacement + ")" : token);
        }

        where = (where != null) ? "(" + where + ") and (" + sb.toString() + ")" : sb.toString();
    }

    public void addToSelection(String colName, String value) {
        appendToSelection(colName + "=" + quoteValue(value));
    }

    /**
     * Backslashes and single quotes are doubled, so O'Neil becomes 'O''Neil'. A null value becomes
     * the text 'null'.
     */
    private static String quoteValue(Object value) {
        String s = String.valueOf(value);
        return "'" + s.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     *
     * @param criteria Vector of Vectors, each holding a column name and a value
     */
    public void addSelectionCriteria(Vector criteria) {
        // Each inner Vector holds the column name at index 0 and the value at index 1. The entries
        // are joined with " and ".
        StringBuffer sb = new StringBuffer("");
        for (Iterator it = criteria.iterator(); it.hasNext();) {
            Vector v = (Vector) it.next();
            sb.append(v.get(0) + "=" + quoteValue(v.get(1)) + " and ");
        }

        // Any non-empty criteria list adds at least one " and ", whose five characters are cut
        // off. An empty list leaves the where condition untouched.
        if (sb.length() > 2)
            appendToSelection(sb.substring(0, sb.length() - 5));
    }

    /**
     * The group by list goes along with the aggregates so that each underlying row comes back on
     * its own. namedColumns is not changed.
     */
    public void removeAggregates() {
        Vector<String> v = new Vector<String>();
        columns:
        for (int i = 0; i < select.length; i++) {
            for (int j = 0; j < groupFunctions.length; j++)
                if (select[i].indexOf(groupFunctions[j]) != -1)
                    continue columns;
            v.add(select[i]);
        }
        select = new String[v.size()];
        v.copyInto(select);
        groupBy = null;
    }

    public String getColumnDefinition(String s) {
        String ret = namedColumns.get(s);
        return (ret != null) ? ret : s;
    }

    /** Clones the current <code>MutableSQLQuery</code>.
     * @return Clone
     */
    public Object clone() {
        // The arrays are copied so edits on the clone leave the original intact. namedColumns
        // stays shared, and it is only written in the constructor.
        try {
            MutableSQLQuery ret = (MutableSQLQuery) super.clone();

            ret.select = (select != null) ? select.clone() : null;
            ret.from = (from != null) ? from.clone() : null;
            ret.where = where;
            ret.groupBy = (groupBy != null) ? groupBy.clone() : null;

            return ret;
        }
        catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace();
            return null;
        }
    }

    /** Return a statement representing the query.
     * @return Statement
     */
    public String getStatement() {
        // Clauses go on new lines. parse turns line breaks back into spaces, so the output can be
        // parsed again.
        StringBuffer sb = new StringBuffer("select ");

        for (int i = 0; i < select.length; i++)
            sb.append((i < select.length - 1) ? select[i] + ", " : select[i]);

        sb.append("\nfrom ");

        for (int i = 0; i < from.length; i++)
            sb.append((i < from.length - 1) ? from[i] + ", " : from[i]);
        if (where != null)
            sb.append("\nwhere " + where);

        if (groupBy != null) {
            sb.append("\ngroup by ");
            for (int i = 0; i < groupBy.length; i++)
                sb.append((i < groupBy.length - 1) ? groupBy[i] + ", " : groupBy[i]);
        }

        return sb.toString();
    }

    public String toString() {
        return getStatement();
    }

    /** Returns a new SQLQuery representing the
     * current statement.
     * @return Query
     */
    public SQLQuery toQuery() {
        // The resulting query has no name and no description.
        return new SQLQuery(null, getStatement(), null);
    }

    public static void main(String[] args) {
        MutableSQLQuery q = MutableSQLQuery.parse("select player, (player<11 and second_player<11) or (player>10 and second_player>10) as success, count(*) as count from episodes, episodes_pass where episodes.id=episodes_pass.id group by player, success");

        System.out.println(q);
        System.out.println(q.getColumnDefinition("success"));

        q.appendToSelection("player=8 and success=1 and count=2");
        q.removeAggregates();
        System.out.println(q);
    }

}
