/*
 * Stores and loads named queries in the primary database across three tables: the main row
 * (statements, type, description), one row per signature column and one row per category, all
 * keyed by query name. Every access goes through the static query and update helpers, which take a
 * temporary connection from the Queryengine kept in Settings under main_dbengine, bind arguments
 * as positional parameters and free the connection afterwards. saveQuery and deleteQuery clear all
 * three tables for the name, and readQuery rebuilds the query object by reflection, then attaches
 * the columns read back by readSemantics.
 */
package fipm.data.db.base;

import de.tum.in.fipm.base.data.IQuery;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.query.QueryCategory;
import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.data.query.QueryIO;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.base.util.TypeDomain;

import fipm.data.db.DBConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

public class DBQueryIO implements QueryIO, DBConstants {

	@SuppressWarnings("unchecked")
	public IQuery readQuery(Class<? extends IQuery> queryClass, String name) {
		
		Vector<Vector<String>> v = new Vector<Vector<String>>();
		if(queryClass == null){
			v = query("SELECT statements,type,description FROM "+QUERY_TABLE+" WHERE name=?", name);
		}else{
			String type;
			try{
				// The type string comes from a static getTypeString method of the class, invoked
				// with a null receiver; other reflection failures print a trace and make the read
				// return null.
				type = (String)(queryClass).getMethod("getTypeString").invoke(null);
			}catch(UnsupportedOperationException uoe){
				throw uoe;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			
			v = query("SELECT statements,type,description FROM "+QUERY_TABLE+" WHERE name=? AND type=?", name, type);
		}
	
		// Only the first matching row is used; a null result from query (no connection or SQL
		// error) counts as not found.
		if(v!=null && v.size()>=1){				// query was found
			String statement = v.get(0).get(0);
			String type = v.get(0).get(1);
			String description = v.get(0).get(2);
			if(queryClass == null){
				//If no query class was given, get the class to instantiate from the DB
				queryClass = QueryFactory.getRegisteredClassForType(type);
				if(queryClass == null){
					return null;
				}
			}
			
			IQuery q;
			
			// Attempt to obtain a query object by invoking a constructor with name, statement and description
			try{
			  // The class must offer a public constructor taking three Strings (name, statement,
			  // description); if it does not, or the constructor throws, the read returns null.
			  q = queryClass.getConstructor(new Class[]{String.class, String.class, String.class}).newInstance(name, statement, description);
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			
			// read columns from database and add them
			q.setSignature(readSemantics(name));
			
			return q;
		}
		return null;
	}

	public boolean saveQuery(QueryCategory[] categories, IQuery query, Collection<? extends Signature> semantics, boolean overwrite){
		
		String name = query.getName();
		if (name==null){
			throw new IllegalArgumentException("The name of the query must have been set!");
		}
		String statements = query.getStringRepresentation();
		String type = QueryFactory.getTypeStringForClass(query.getClass());
		String description = query.getDescription();
		
		// Without overwrite, an existing row of the same name makes the save return false before
		// anything is changed.
		if(!overwrite && query("SELECT * FROM "+QUERY_TABLE+" WHERE Name = ?", name).size()>0){
			return false;
		}
		
		// delete this saved query's data
		update("DELETE FROM "+QUERY_TABLE+" WHERE Name = ?", name);
		update("DELETE FROM "+QUERY_COL_TABLE+" WHERE query = ?", name);
    update("DELETE FROM "+QUERY_CAT_TABLE+" WHERE name = ?", name);
		
		// update the main saved_query table
		update("INSERT INTO "+QUERY_TABLE+" " +
				"(name,statements,description,type) VALUES(?,?,?,?)", name, statements, description, type);
		
	    // update the query_categories table
    if (categories.length > 0) {
      // Builds one multi-row INSERT: for two categories the text ends in VALUES (?,?),(?,?) with
      // values name, cat1, name, cat2.
      StringBuffer sb = new StringBuffer("INSERT INTO "+QUERY_CAT_TABLE+" (name, category) VALUES ");
      Vector<Object> values = new Vector<Object>();
      for (int i = 0; i < categories.length; i++) {
        sb.append("(?,?),");
        values.add(name);
        values.add(categories[i].getCategory());
      }
      sb.deleteCharAt(sb.length()-1); // remove last comma
      update(sb.toString(), values.toArray());
    }
    
		int colCount = semantics.size();
		// the query has a signature, so add it to the database
		if(colCount>0){
			// Each column adds four values (query name, typed name, SQL type, OWL type) in the
			// table's own column order, since the VALUES list names no columns.
			StringBuffer sb = new StringBuffer("INSERT INTO "+QUERY_COL_TABLE+" VALUES ");
			Vector<Object> values = new Vector<Object>();
			for(Signature colSig : semantics){
				sb.append("(?,?,?,?),");
				values.add(name);
				values.add(colSig.getTypedName());
				values.add(colSig.getSQLType());
				values.add(colSig.getOWLType());
			}
			sb.deleteCharAt(sb.length()-1);
			update(sb.toString(), values.toArray());
			return true;
		}
		
		// no signature to write
		return true;
	}
	
	/**
	 * Reads and returns the semantics of a query from the database.
	 * @param queryName the name of the query
	 * @return a List of {@link Signature} objects for the given query
	 */
	protected static Vector<Signature> readSemantics(String queryName){
		// Only the typed name and SQL type are read back; every signature is marked necessary with
		// OWL type owl:Thing, and the type tags are split off the typed name.
		Vector<Vector<String>> cols = query("SELECT col, type from "+QUERY_COL_TABLE+" WHERE query=?", queryName);
		Vector<Signature> semantics = new Vector<Signature>();
		for(Vector<String> col : cols){
			String typedName = col.get(0);
			String sqlType = col.get(1);
			String name = TypeDomain.stripTypes(typedName);
			String[] types = TypeDomain.getTypes(typedName);
			Signature sem = new Signature(name, true, sqlType, "owl:Thing", types);
			semantics.add(sem);
		}
		return semantics;
	}
	
	@SuppressWarnings("unchecked")
	public Collection<String> getQueryNames(Class<? extends IQuery> queryClass, QueryCategory category) {
    // With a category, the category table is left-joined on name; a category whose value is null
    // then matches saved queries that have no category row, because the left join fills category
    // with NULL for them.
    String categoryFrom = "";
    String categoryWhere = "";
    Object[] categoryValue = {};
    if (category != null) {
      categoryFrom = " LEFT JOIN "+QUERY_CAT_TABLE+" USING (name)";
      categoryWhere = " category " +
          (category.getCategory() == null ? "is NULL" : "=?");
      if (category.getCategory() != null)
        categoryValue = new Object[]{category.getCategory()};
    }
    
		Vector<Vector<String>> v;
		if(queryClass == null){
			v = query("SELECT "+QUERY_TABLE+".name FROM "+QUERY_TABLE + categoryFrom +
          ("".equals(categoryWhere) ? "" : " WHERE " + categoryWhere), categoryValue);
		}else{
			String type = QueryFactory.getTypeStringForClass(queryClass);
			// The type string is spliced into the SQL text; only the category value, when present,
			// is bound as a parameter.
			v = query("SELECT name FROM "+QUERY_TABLE + categoryFrom +
          " WHERE type='"+type+"'" + ("".equals(categoryWhere) ? "" : " AND " + categoryWhere), categoryValue);
		}
		Vector<String> ret = new Vector<String>(); 
		for(Vector row : v){
			ret.add(row.get(0).toString());
		}
		return ret;
	}
	
	public boolean deleteQuery(IQuery query) {
		
		String name = query.getName();
		if (name==null){
			throw new IllegalArgumentException("The name of the query has to be set before deletion!");
		}
		
		int upd;
		// delete this saved query's data
		upd = update("DELETE FROM "+QUERY_TABLE+" WHERE Name = ?", name);
		update("DELETE FROM "+QUERY_COL_TABLE+" WHERE query = ?", name);
    update("DELETE FROM "+QUERY_CAT_TABLE+" WHERE name = ?", name);
    
		if(upd>0){
			return true;
		}else{
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public Collection<String> getGameQueries(Class<? extends IQuery> queryClass) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		// Groups by name and keeps only queries with exactly one column row; of those, a query is
		// returned when TypeDomain.instanceOf reports that its single column has the GAM type.
		Vector<Vector<String>> v = dbengine.query_v((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT name,col from "+QUERY_TABLE+" JOIN "+QUERY_COL_TABLE+" ON name=query GROUP BY name HAVING count(*)=1");
		Vector<String> ret = new Vector<String>(); 
		for(Vector<String> row: v){
			if (TypeDomain.instanceOf(row.get(1), "GAM")){
				ret.add(row.get(0));
			}
		}
		return ret;
	}
	
	public static Vector<String> getCategoryNames(){
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		// Distinct category values, sorted by the first selected column.
		Vector<String> names = dbengine.query_sr((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT DISTINCT " +
        "category FROM "+QUERY_CAT_TABLE+" ORDER BY 1").getColumn(0);
		return names;
	}

	/**
	 * Runs a query on the primary database with the given values as its parameters.
	 * @return the rows of the result, or null on an SQL error
	 */
	public static Vector<Vector<String>> query(String statement, Object... values){
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Connection conn = dbengine.getTemporaryConnection();
		if(conn == null){
			return null;
		}
		// Try-with-resources closes the statement and result set, and finally returns the
		// connection to the engine on every path, including SQL errors.
		try(PreparedStatement ps = prepare(conn, statement, values); ResultSet rs = ps.executeQuery()){
			Vector<Vector<String>> rows = new Vector<Vector<String>>();
			while(rs.next()){
				Vector<String> row = new Vector<String>();
				// Each column is read as a string, so numbers arrive in text form; SQL NULL values
				// stay null.
				for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++){
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
			return rows;
		}catch(SQLException e){
			e.printStackTrace();
			return null;
		}finally{
			dbengine.freeConnection(conn);
		}
	}

	/**
	 * Runs an update on the primary database with the given values as its parameters.
	 * @return the number of rows changed, or -1 on an SQL error
	 */
	public static int update(String statement, Object... values){
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Connection conn = dbengine.getTemporaryConnection();
		if(conn == null){
			return -1;
		}
		try(PreparedStatement ps = prepare(conn, statement, values)){
			// Gives the number of rows affected, e.g. 0 when a DELETE matches nothing.
			return ps.executeUpdate();
		}catch(SQLException e){
			e.printStackTrace();
			return -1;
		}finally{
			dbengine.freeConnection(conn);
		}
	}

	private static PreparedStatement prepare(Connection conn, String statement, Object[] values) throws SQLException{
		PreparedStatement ps = conn.prepareStatement(statement);
		for(int i = 0; i < values.length; i++){
			// JDBC parameters are 1-based, so values[0] binds to the first question mark.
			ps.setObject(i+1, values[i]);
		}
		return ps;
	}
}
