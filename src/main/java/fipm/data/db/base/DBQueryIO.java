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

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public class DBQueryIO implements QueryIO, DBConstants {

	@SuppressWarnings("unchecked")
	public IQuery readQuery(Class<? extends IQuery> queryClass, String name) {
		
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Vector<Vector<String>> v = new Vector<Vector<String>>();
		if(queryClass == null){
			v = dbengine.query_v((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT statements,type,description FROM "+QUERY_TABLE+" WHERE name='" + name + "'");
		}else{
			String type;
			try{
				type = (String)(queryClass).getMethod("getTypeString").invoke(null);
			}catch(UnsupportedOperationException uoe){
				throw uoe;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			
			v = dbengine.query_v((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT statements,type,description FROM "+QUERY_TABLE+" WHERE name='" + name + "' AND type='"+type+"'");
		}
	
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
			  q = (IQuery)queryClass.getConstructor(new Class[]{String.class, String.class, String.class}).newInstance(name, statement, description);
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
		String statements = query.getStringRepresentation().replace("\\", "\\\\").replace("'", "\\'");
		String type = QueryFactory.getTypeStringForClass(query.getClass());
		String description = query.getDescription() == null ? null : query.getDescription().replace("\\", "\\\\").replace("'", "\\'");
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		if(!overwrite && dbengine.query_v("SELECT * FROM "+QUERY_TABLE+" WHERE Name = '" + name + "'").size()>0){
			return false;
		}
		
		// delete this saved query's data
		dbengine.update("DELETE FROM "+QUERY_TABLE+" WHERE Name = '" + name + "'");
		dbengine.update("DELETE FROM "+QUERY_COL_TABLE+" WHERE query = '" + name + "'");
    dbengine.update("DELETE FROM "+QUERY_CAT_TABLE+" WHERE name = '" + name + "'");
		
		// update the main saved_query table
		dbengine.update("INSERT INTO "+QUERY_TABLE+" " +
				"(name,statements,description,type) VALUES('" + name + "','" + statements +"','"+ description +"','"+type+"')");
		
	    // update the query_categories table
    if (categories.length > 0) {
      StringBuffer sb = new StringBuffer("INSERT INTO "+QUERY_CAT_TABLE+" (name, category) VALUES ");
      for (int i = 0; i < categories.length; i++) {
        sb.append("('" + name + "','" + categories[i].getCategory() + "'),");
      }
      sb.deleteCharAt(sb.length()-1); // remove last comma
      dbengine.update(sb.toString());
    }
    
		int colCount = semantics.size();
		// the query has a signature, so add it to the database
		if(colCount>0){
			StringBuffer sb = new StringBuffer("INSERT INTO "+QUERY_COL_TABLE+" VALUES ");
			for(Signature colSig : semantics){
				sb.append("('" + name + "','" + colSig.getTypedName() + "','" + colSig.getSQLType() + "','" + colSig.getOWLType()+"'),");
			}
			sb.deleteCharAt(sb.length()-1);
			dbengine.update(sb.toString());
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
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		Vector<Hashtable<String, String>> cols = dbengine.query_vh((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT col, type from "+QUERY_COL_TABLE+" WHERE query='" + queryName + "'");
		Vector<Signature> semantics = new Vector<Signature>();
		for(Hashtable<String, String> col : cols){
			String typedName = col.get("col");
			String sqlType = col.get("type");
			String name = TypeDomain.stripTypes(typedName);
			String[] types = TypeDomain.getTypes(typedName);
			Signature sem = new Signature(name, true, sqlType, "owl:Thing", types);
			semantics.add(sem);
		}
		return semantics;
	}
	
	@SuppressWarnings("unchecked")
	public Collection<String> getQueryNames(Class<? extends IQuery> queryClass, QueryCategory category) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
    String categoryFrom = "";
    String categoryWhere = "";
    if (category != null) {
      categoryFrom = " LEFT JOIN "+QUERY_CAT_TABLE+" USING (name)";
      categoryWhere = " category " +
          (category.getCategory() == null ? "is NULL" : "='" + category.getCategory() + "'");
    }
    
		Vector<Vector<String>> v;
		if(queryClass == null){
			v = dbengine.query_v((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT "+QUERY_TABLE+".name FROM "+QUERY_TABLE + categoryFrom +
          ("".equals(categoryWhere) ? "" : " WHERE " + categoryWhere));
		}else{
			String type = QueryFactory.getTypeStringForClass(queryClass);
			v = dbengine.query_v((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT name FROM "+QUERY_TABLE + categoryFrom +
          " WHERE type='"+type+"'" + ("".equals(categoryWhere) ? "" : " AND " + categoryWhere));
		}
		Vector<String> ret = new Vector<String>(); 
		for(Vector row : v){
			ret.add(row.get(0).toString());
		}
		return ret;
	}
	
	public boolean deleteQuery(IQuery query) {
		
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		
		String name = query.getName();
		if (name==null){
			throw new IllegalArgumentException("The name of the query has to be set before deletion!");
		}
		
		int upd;
		// delete this saved query's data
		upd = dbengine.update("DELETE FROM "+QUERY_TABLE+" WHERE Name = '" + name + "'");
		dbengine.update("DELETE FROM "+QUERY_COL_TABLE+" WHERE query = '" + name + "'");
    dbengine.update("DELETE FROM "+QUERY_CAT_TABLE+" WHERE name = '" + name + "'");
    
		if(upd>0){
			return true;
		}else{
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public Collection<String> getGameQueries(Class<? extends IQuery> queryClass) {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Vector<Vector<String>> v = dbengine.query_v((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT name,col from "+QUERY_TABLE+" JOIN "+QUERY_COL_TABLE+" ON name=query GROUP BY name HAVING count(*)=1");
		Vector<String> ret = new Vector<String>(); 
		for(Vector row: v){
			if (TypeDomain.instanceOf((String)row.get(1), "GAM")){
				ret.add((String)row.get(0));
			}
		}
		return ret;
	}
	
	public static Vector<String> getCategoryNames(){
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Vector<String> names = dbengine.query_sr((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT DISTINCT " +
        "category FROM "+QUERY_CAT_TABLE+" ORDER BY 1").getColumn(0);
		return names;
	}
}
