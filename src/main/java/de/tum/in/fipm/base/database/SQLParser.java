package de.tum.in.fipm.base.database;

import com.mckoi.database.StatementTree;
import com.mckoi.database.Variable;
import com.mckoi.database.interpret.FromClause;
import com.mckoi.database.interpret.FromTableDef;
import com.mckoi.database.interpret.SelectColumn;
import com.mckoi.database.interpret.TableSelectExpression;
import com.mckoi.database.sql.ParseException;
import com.mckoi.database.sql.SQL;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provides utility methods for parsing statements.
 * using this class it's possible to parse
 * statements, get the <code>FROM</code> tables, all real table names, all
 * selected columns or the table/columname relation for all selected columns.
 * Parsed <code>StatementTree</code> objects are cached.
 */
public class SQLParser {

    /**
     * Wraps the mckoi ParseException so callers of getAllTableNames only see this type.
     */
    public static class SQLParseException extends Exception {

        private static final long serialVersionUID = -2212816982433491229L;

        public SQLParseException() {
            super();
        }

        public SQLParseException(Throwable e) {
            super(e);
        }

    }

	/**
	 * Cache for parsed <code>StatementTree</code> objects.
	 */
    private static HashMap<String, StatementTree> statements =
        new HashMap<String, StatementTree>();
	
	/**
	 * Cache for all real table names of parsed <code>FROM</code> clauses.
	 */
    private static HashMap<String, HashMap<String, String>> tableNames =
        new HashMap<String, HashMap<String, String>>();
	
	/********************* getStatement ********************/

    /**
     * Attempts to parse the specified statement and returns the created
     * <code>StatementTree</code>.
     *
     * @param statement
     * @return Parsed Statement.
     * @throws ParseException
     */
    private static StatementTree getStatement(String statement)
            throws ParseException {
		// The cache key is the exact statement text, so texts differing only in spacing are parsed
		// separately. Entries are never removed. A failed parse throws before anything is stored.
		if (statements.containsKey(statement)) {
			return statements.get(statement);
		}
        StatementTree statementTree =
            new SQL(new StringReader(statement)).Statement();
		statements.put(statement, statementTree);
		return statementTree;
	}

    /**
     * Returns true if the specified statement can be parsed as a select
     * statement.
     *
     * @param statement
     * @return true if the statements is as single select statement
     * @throws ParseException
     */
    private static boolean isSelectStatement(String statement)
            throws ParseException {
		return isSelectStatement(getStatement(statement));
	}

    /**
     * Returns true if the specified <code>StatementTree</code> is a select
     * expression.
     *
     * @param st
     * @return true if st is a select expression
     * @throws ParseException
     */
    private static boolean isSelectStatement(StatementTree st)
            throws ParseException {
		if (st == null) {
			return false;
		}
		// The statement kind is recognised by the name of the mckoi interpreter class it carries.
		return st.getClassName().equals(
            "com.mckoi.database.interpret.Select");
	}

    /**
     * Parses the specified select statement and returns the
     * <code>TableSelectExpression</code>.
     *
     * @param statement
     * @return <code>TableSelectExpression</code> if statement is a select
     * statement
     * @throws ParseException
     */
    private static TableSelectExpression getSelectExpression(String statement)
            throws ParseException {
		return getSelectExpression(getStatement(statement));
	}

    /**
     * Returns the <code>TableSelectExpression</code> of the specified
     * <code>StatementTree</code>. The <code>StatementTree</code> must hold a
     * select statement.
     *
     * @param st
     * @return <code>TableSelectExpression</code> if st is a select statement.
     */
    private static TableSelectExpression getSelectExpression(
            StatementTree st) {
		if (st == null) {
			return null;
		}
		// Only valid for select statements, whose tree carries the table expression under this
		// key.
		return (TableSelectExpression) st.getObject("table_expression");
	}

    /**
     * Returns the <code>FromClause</code> of the <code>SELECT</code> statement
     * of the given statement. The specified String must hold a table
     * expression.
     *
     * @param statement
     * @return <code>FromClause</code> if statement is a valid table expression.
     * @throws com.mckoi.database.sql.ParseException
     */
    private static FromClause getFromClause(String statement)
            throws ParseException {
		return getFromClause(getSelectExpression(statement));
	}

    /**
     * Returns the <code>FromClause</code> of the specified
     * <code>TableSelectExpression</code> object.
     *
     * @param tse
     * @return <code>FromClause</code>
     */
    private static FromClause getFromClause(TableSelectExpression tse) {
		if (tse == null) {
			return null;
		}
		return tse.from_clause;
	}

    /**
     * Returns all <code>FromTableDef</code> object occurring in the specified
     * statement.
     *
     * @param statement Select statement
     * @return All occurring <code>FromTableDef</code> object
     * @throws com.mckoi.database.sql.ParseException
     */
    private static FromTableDef[] getAllTables(String statement)
            throws ParseException {
		return getAllTables(getFromClause(statement));
	}

    /**
     * Returns all <code>FromTableDef</code> object occurring in the
     * <code>FROM</code> clause of the <code>TableSelectExpression</code>
     *
     * @param tse
     * @return All occurring <code>FromTableDef</code> object
     */
    private static FromTableDef[] getAllTables(TableSelectExpression tse) {
		return getAllTables(getFromClause(tse));
	}

    /**
     * Returns all <code>FromTableDef</code> object occurring in the
     * <code>FromClause</code>
     *
     * @param fc
     * @return All occurring <code>FromTableDef</code> object
     */
    private static FromTableDef[] getAllTables(FromClause fc) {
		// A missing FROM clause yields an empty array, so callers build empty maps instead of
		// getting null.
		if (fc == null) {
			return new FromTableDef[0];
		}
		return (FromTableDef[]) fc.allTables().toArray(new FromTableDef[0]);
	}

    /**
     * Returns a map from the aliases to the real table names of the tables
     * specified in the FROM clause of the given SQL-statement.
     * @param statement
     * @return Map of alias to table name
     * @throws ParseException
     */
    private static HashMap<String, String> getTableNames(String statement)
            throws ParseException {
		return getTableNames(getFromClause(statement));
	}

    private static HashMap<String, String> getTableNames(
            TableSelectExpression tse) {
		return getTableNames(getFromClause(tse));
	}

    /**
     * The public entry point. Mckoi parse errors leave only as SQLParseException.
     */
    public static HashMap<String, String> getAllTableNames(String statement)
            throws SQLParseException {
        try {
            return getAllTableNames(getSelectExpression(statement));
        }
        catch (ParseException e) {
            throw new SQLParseException(e);
        }
	}

    /**
     * Collects the table names of the expression and of all composite
     * expressions following it.
     *
     * @param tse
     * @return Map of alias to table name
     */
    private static HashMap<String, String> getAllTableNames(
            TableSelectExpression tse) {
        HashMap<String, String> result = new HashMap<String, String>();

		// This is safe before the null check, because a null expression yields a null FROM clause
		// and so an empty map.
		result = getTableNames(getFromClause(tse));
		if (tse == null) {
			return result;
		}

		TableSelectExpression next;
		try { // mckoi has no getter for the package-private field
			// next_composite links the following part of a composite select, such as a UNION. The
			// walk recurses through the whole chain, and later parts overwrite entries with the
			// same alias. A reflection failure becomes a RuntimeException.
			java.lang.reflect.Field f = TableSelectExpression.class.getDeclaredField("next_composite");
			f.setAccessible(true);
			next = (TableSelectExpression) f.get(tse);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (next != null) {
			result.putAll(getAllTableNames(next));
		}
        return result;
	}

    /**
     * Returns a map from all aliases in the given FROM-clause to their
     * original table names. Null-aliases are replaced with the table name;
     * tables of sub queries are included.
     *
     * @param fc
     * @return Map of alias to table name
     */
    private static HashMap<String, String> getTableNames(FromClause fc) {
        HashMap<String, String> result = new HashMap<String, String>();

        FromTableDef[] tables = getAllTables(fc);

		for (int i = 0; i < tables.length; i++) {
			FromTableDef aktTable = tables[i];
			// Tables of subqueries are merged into the same map. A later entry with the same alias
			// replaces an earlier one.
			if (aktTable.isSubQueryTable()) {
				result.putAll(getAllTableNames(
                    aktTable.getTableSelectExpression()));
			}
			else {
				String name = aktTable.getName();
				String alias = aktTable.getAlias();
				// A table without an alias maps to itself, so "from t" gives t -> t.
				if (alias == null) {
					alias = name;
				}
				result.put(alias, name);
			}
		}
        return result;
	}

	/********************* getColumns ********************/

    /**
     * Returns an Map of all column names and aliases. The key are the column
     * aliases and the value is the expression to retrieve the column value.
     *
     * @param statement
     * @return
     * @throws com.mckoi.database.sql.ParseException
     */
    private static HashMap<String, String> getColumns(String statement)
            throws
        ParseException {
		return getColumns(getSelectExpression(statement));
	}

    /**
     * Returns an Map of all column names and aliases. The key are the column
     * aliases and the value is the expression to retrieve the column value.
     *
     * @param tse
     * @return
     */
    private static HashMap<String, String> getColumns(TableSelectExpression
            tse) {
        // Plain column references are keyed by their alias, or by their own name if unaliased.
        // Aliased expressions are keyed by alias with the expression text as value. Unaliased
        // expressions and variables starting with '@' are left out.
        HashMap<String, String> result = new HashMap<String, String>();
		if (tse == null) {
			return result;
		}

		ArrayList<SelectColumn> cols = tse.columns;
		for (SelectColumn sc : cols) {
			String name = null;

			Variable var;
			if (sc.expression != null && (var = sc.expression.getVariable()) != null && !var.getName().startsWith("@")) {
				name = var.getName();
			}
			else if (sc.alias != null) {
				name = sc.expression.text().toString();
			}
			else {
				continue;
			}

			String alias = sc.alias;
			if (alias == null) {
				alias = name;
			}
			result.put(alias, name);
		}
        return result;
    }

    // Not implemented; always returns null.
    private static String getTableForColumn(Variable v,
            TableSelectExpression tse) {
        return null;
	}

    /**
     * Turns an alias into its real table name. Names that are not aliases come back unchanged.
     */
    private static String resolveTableName(String tableName,
            TableSelectExpression tse) {
		String realTable = getTableNames(tse).get(tableName);
		if (realTable != null) {
			return realTable;
		}
		return tableName;
	}

    /**
     * Maps each selected column's alias, or its unqualified name, to its real table. A name like
     * "e.id" with "from episodes e" gives id -> episodes. Unqualified columns map to null.
     */
    private static HashMap<String, String> getColumnTableMappings(
        TableSelectExpression tse) {
        HashMap<String, String> result = new HashMap<String, String>();

		if (tse == null) {
			return result;
		}
		ArrayList<SelectColumn> cols = tse.columns;
		for (SelectColumn sc : cols) {
			Variable var = sc.expression.getVariable();

			if (var == null) {
				continue;
			}

			String varName = var.getName();
			String tableName;

			int index = varName.indexOf('.');
			if (index < 0) {
				tableName = getTableForColumn(var, tse);
			}
			else {
				tableName = resolveTableName(varName.substring(0, index), tse);
				varName = varName.substring(index + 1);
			}

			String alias = sc.alias;
			if (alias == null) {
				alias = varName;
			}
			result.put(alias, tableName);
		}

        return result;
	}
}
