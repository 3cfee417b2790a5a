package de.tum.in.fipm.base.database;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.base.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * This class is constructed to provide a general oracle
 * for evaluating queries against a mysql database.
 * More than one database can be connected at a time.
 * <p>
 * This class is a Singleton that can only be obtained using the
 * factory method {@link #getInstance()}.
 *
 * @see #getInstance()
 *
 */
public class Queryengine {

	/**
	 * A pool of connections.
	 * Its maps `host`+"/"+`database` to a vector of connections.
	 *
	 * @see #connect(String, String, String, String, String)
	 */
	private Hashtable<String,Vector<Connection>> connectionPool = new Hashtable<String,Vector<Connection>>();

	/**
	 * Connections that are already in use.
	 *
	 * @see #getFreeConnection(String, String)
	 * @see #getTemporaryConnection(String, String)
	 * @see #freeConnection(Connection)
	 */
	private Hashtable<Connection,StackTraceElement[]> connectionsInUse = new Hashtable<Connection,StackTraceElement[]>();

	/** Results of batch queries, keyed by `host`+"/"+`database`+"/"+`statements`. */
	private Hashtable<String,ResultSet> resulttable = new Hashtable<String,ResultSet>();

	/**
	 * The Desktop. Either <code>null</code> or a valid instance.
	 * Used for GUI Error Dialogs.
	 */
	private JFrame desk = null;

	/**
	 * The <i>Singleton</i> instance.
	 * There will be only one Queryengine.
	 *
	 * @see #getInstance()
	 */
	protected static final Queryengine instance = new Queryengine();

	/**
	 * Singleton Constructor.
	 */
	protected Queryengine() {
	}

	/**
	 * This method is used to get an instance of the Queryengine class.
	 * This class uses the Singleton Pattern, which means that there can
	 * be only one Queryengine in one virtual machine.
	 *
	 * @return instance - an instance of the Queryengine.
	 */
	public static Queryengine getInstance() {
		// The instance is created when the class is loaded, so every caller shares one pool and
		// one set of stored batch results.
		return instance;
	}
	/**
	 * This method tests the availibility of the used database driver class.
	 *
	 * @return false, if the database driver class wasn't found, else true.
	 */
	public boolean check() {
		try{
			// Loading the driver class registers it with DriverManager, which getConnection needs.
			// This runs again on every connect call that reaches it.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		}
		catch(java.lang.ClassNotFoundException ex) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"The mysql jdbc Driver is not installed","Queryengine",JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return false;
		}
		catch(java.lang.IllegalAccessException ex) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access the mysql jdbc Driver","Queryengine",JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return false;
		}
		catch(java.lang.InstantiationException ex) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access the mysql jdbc Driver","Queryengine",JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Tests whether there is a free connection to the default database.
	 *
	 * @return whether there is a free connection to the default database.
	 * @see #hasFreeConnection(String, String)
	 */
	public boolean hasFreeConnection() {
		// The default host and database are read from the Settings keys primary_host and
		// primary_database on every call.
		return hasFreeConnection((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"));
	}
	/**
	 * Tests whether there is a free connection to the given database and host.
	 * Or in other words, whether there is a connection available that is
	 * not used by someone else and is still usable.
	 *
	 * @param host       - the hostname or ip of the mysql-host.
	 * @param database   - the database name.
	 * @return whether there is a free connection to the given database and host.
	 */
	public boolean hasFreeConnection(String host, String database) {
		// The pool key is host+"/"+database only; port, user and password are not part of it, so
		// connections opened with other credentials to the same host and database share one entry.
		Vector<Connection> conns = connectionPool.get(host+"/"+database);
		if(conns==null) return false;
		Connection conn;
		// The loop runs over a copy because broken connections are removed from the pooled vector
		// inside it; removing from the vector being iterated would make its fail-fast iterator
		// throw ConcurrentModificationException.
		Vector<Connection> loopConns = new Vector<Connection>(conns);
		// test all available Connections whether there is one free
		for(Iterator<Connection> it=loopConns.iterator();it.hasNext();) {
			conn = it.next();
			try {
				if(conn.isClosed()) {
					// A closed connection is dropped from the pool here even while it is still
					// marked in use.
					conns.remove(conn); // Remove broken connection
					continue;
				}
				if(connectionsInUse.containsKey(conn)) continue; // Conn is in use
				// So far, the conn can be assumed as free:
				// test whether the free conn is fully usable
				Statement test = conn.createStatement();
				// A trivial statement shows that the server still answers; any SQLException
				// removes the connection from the pool.
				test.execute("SELECT 4");
				test.close();
				return true; // free conn is usable
			}
			catch(java.sql.SQLException e) {
				// Conn was broken anyway
				conns.remove(conn); // Remove broken connection
			}
		}
		return false;
	}
	/**
	 * Returns a free Connection to the given database and host or
	 * null if none is available.
	 *
	 * @param host       - the hostname or ip of the mysql-host.
	 * @param database   - the database name.
	 * @return a free Connection
	 */
	protected Connection getFreeConnection(String host, String database) {
		Vector<Connection> conns = connectionPool.get(host+"/"+database);
		Connection conn;
		// Broken connections are only collected during the loop and removed after it, because
		// removing them from conns while its iterator is live would throw
		// ConcurrentModificationException.
		Vector<Connection> delConns = new Vector<Connection>();
		Connection result=null;

		if(conns==null) return null;
		// test all available Connections whether there is one free
		for(Iterator<Connection> it=conns.iterator();it.hasNext();) {
			conn = it.next();
			// In-use connections are skipped before any probe, so a borrowed connection is never
			// tested or removed here.
			if(connectionsInUse.containsKey(conn)) continue; // Conn is in use
			try {
				if(conn.isClosed()) {
					delConns.add(conn); // Remove broken connection
					continue;
				}
				// test whether the free conn is fully usable
				Statement test = conn.createStatement();
				test.execute("SELECT 42");
				test.close();
				result=conn;
				break;
			}
			catch(java.sql.SQLException e) { // Conn was broken anyway
				delConns.add(conn); // Remove broken connection
			}
		}
		// assertion: delConns contains all broken connections
		conns.removeAll(delConns); // Remove broken connections
		// Returns null when every pooled connection is either in use or broken.
		return result;
	}
	/**
	 * This method lets the queryengine connect to the given host and database.
	 * It reads port, user and password from the {@link Settings}.
	 * <p>
	 * For connections with other credentials, see
	 * {@link #connect(String, String, String, String, String)}.
	 *
	 * @param host       - the hostname or ip of the mysql-host
	 * @param database   - the database name
	 * @return Is the Connection established?
	 */
	public boolean connect(String host, String database) {
		// Only when no usable free connection exists are the credentials read from Settings and a
		// new connection opened.
		if(hasFreeConnection(host,database)) return true; // Connection has been established already

		String user = (String)Settings.getStd().get("primary_user");
		String passwd = (String)Settings.getStd().get("primary_password");
		String port = (String)Settings.getStd().get("primary_port");
		return connect(host,port,database,user,passwd);

	}
	/**
	 * This method creates a connection to the mysql-Server
	 * @param host       - the hostname or ip of the mysql-host
	 * @param port       - the portnumber on which the mysql-server is listening for remote connections
	 * @param database   - the database name
	 * @param user       - the user name for the mysql-server
	 * @param password   - the password to the mysql-server
	 * @return connect - the connection
	 */
	public Connection createConnection(String host, String port, String database, String user, String password) {
		String connectionURL="jdbc:mysql://"+host+":"+port+"/"+database+"?user="+user+"&"+"password="+password;
		Connection connect = null;
		if(check()) {
			try {
				// The connection is returned to the caller and is not added to the pool, so
				// freeConnection has no effect on it and the caller must close it.
				connect = DriverManager.getConnection(connectionURL);
			} catch(java.sql.SQLException e) {
				if(desk!=null)
					JOptionPane.showMessageDialog(desk,"Could not connect to database: "+connectionURL,"Queryengine.connect",JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				return null;
			}
		}
		return connect;
	}
	/**
	 * This method lets the queryengine connect to a database
	 * @param host       - the hostname or ip of the mysql-host
	 * @param port       - the portnumber on which the mysql-server is listening for remote connections
	 * @param database   - the database name
	 * @param user       - the user name for the mysql-server
	 * @param password   - the password to the mysql-server
	 * @return boolean - is the Connection established
	 */
	public boolean connect(String host, String port, String database, String user, String password) {
		if(hasFreeConnection(host,database)) return true; // Connection has been established already
		String connectionURL="jdbc:mysql://"+host+":"+port+"/"+database+"?user="+user+"&"+"password="+password;
		Connection connect = null;
		if(check()) {
			try {
				connect = DriverManager.getConnection(connectionURL);
				Vector<Connection> conns = connectionPool.get(host+"/"+database);
				if(conns==null) {
					conns = new Vector<Connection>();
					connectionPool.put(host+"/"+database,conns);
				}
				// The new connection is not marked in use, so the getFreeConnection call that
				// follows can pick it up.
				conns.add(connect);
			} catch(java.sql.SQLException e) {
				if(desk!=null)
					JOptionPane.showMessageDialog(desk,"Could not connect to database: "+connectionURL,"Queryengine.connect",JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}


	/**
    	 * This method is used to get all table of the connected database.
    	 *
    	 * @return names - A Vector containing the names of all tables of the connected database.
    	 * @see #getTables(String,String)
    	 */
    	public Vector getTables() {
    		return getTables((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"));
    	}

	/**
	 * Delivers the names of all tables in the database.
	 *
	 * @param host       - the hostname or ip of the mysql-host
	 * @param database   - the database name
	 * @return names - A Vector containing the names of all tables of the searched database.
	 */
	public Vector<String> getTables(String host, String database) {
		if(!connect(host,database)) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Database is not opened jet "+host+"/"+database,"Queryengine.tetTables",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		Vector<String> v = new Vector<String>();
		try {
			// The connection is used for one metadata call without being marked in use. Column 3
			// of DatabaseMetaData.getTables is TABLE_NAME, and the database name is passed as the
			// catalog.
			ResultSet r=getFreeConnection(host,database).getMetaData().getTables(database,null,null,null);
			if(r!=null) {
				while(r.next()) {
					v.add(r.getString(3));
				}
			} else {
				if(desk!=null)
					JOptionPane.showMessageDialog(desk,"ResultSet is null: "+host+"/"+database,"Queryengine.getTables",JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		catch(java.sql.SQLException ex) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not connect to database: "+host+"/"+database,"Queryengine.getTables",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return v;

	}

	/**
	 * Determines all columnnames of a table within a given database.
	 *
	 * @param host       - the hostname or ip of the mysql-host
	 * @param database   - the database name
	 * @param table      - the name of the table you want the columns of
	 * @return names - A Vector containing the names of the columns of the searched table.
	 */
	public Vector<String> getColNames(String host,String database,String table) {
		Connection conn = getTemporaryConnection(host,database);
		if(conn!=null) {
			Vector<String> v = new Vector<String>();
			try {
				ResultSet r=conn.getMetaData().getColumns(database,null,table,null);
				if(r!=null) {
					while(r.next()) {
						// Column 4 of DatabaseMetaData.getColumns is COLUMN_NAME.
						v.add(r.getString(4));
					}
				} else
					return null;
			} catch(java.sql.SQLException e) {
				if(desk!=null)
					JOptionPane.showMessageDialog(desk,"Can not get Columnnames from "+table,"Queryengine.query",JOptionPane.ERROR_MESSAGE);
				return null;
			} finally {
				freeConnection(conn);
			}
			return v;
		} else {
			freeConnection(conn);
			return null;
		}
	}
	/**
	 * This method is used to run queries against the connected database.
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return rs - A resultset containing the query results.
	 */
	public ResultSet query(String statement) {
		return query((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statement);
	}
	/**
	 * This method is used to run queries against the mysqldatabase.
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return rs - A resultset containing the query results.
	 */
	public ResultSet query(String host, String database, String statement) {
		Connection connect=getTemporaryConnection(host,database);
		Statement st=null;
		ResultSet ret=null;
		if(connect == null) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"No connection to database so far","Queryengine.query",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		try {
			st = connect.createStatement();
			st.execute(statement);
			ret = st.getResultSet();
			// The connection is only unmarked, not closed, so the returned result set stays
			// readable. For statements that produce no rows, getResultSet returns null, so null
			// here means either an update or an error.
			freeConnection(connect);
			return ret;
		} catch(java.sql.SQLException e) {
			e.printStackTrace();
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access database "+host+"/"+database,"Queryengine.query",JOptionPane.ERROR_MESSAGE);
			freeConnection(connect);
			return null;
		}
	}
	/**
	 * This method is used to run queries against the connected database.
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return v - A 2-dimensional vector containing the query results.
	 */
	public Vector<Vector<String>> query_v(String statement) {
		return query_v((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statement);
	}
	/**
	 * This method is used to run queries against the mysqldatabase.
	 * @param host      - The hostname or ip of the mysql-host
	 * @param database  - The database name
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return v - A 2-dimensional vector containing the query results.
	 */
	public Vector<Vector<String>> query_v(String host, String database, String statement) {
		Statement st=null;
		ResultSet rs=null;
		Vector<Vector<String>> ret = new Vector<Vector<String>>();
		Connection connect = getTemporaryConnection(host,database);
		if(connect == null) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"No connection to database so far: "+host+"/"+database,"Queryengine.query",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		try {
			st = connect.createStatement();
			rs = st.executeQuery(statement);
			if(rs!=null) {
				while(rs.next()) {
					Vector<String> v = new Vector<String>();
					// Values are read with getString, so an SQL NULL becomes a null element in the
					// row vector.
					for(int i=1;i<=rs.getMetaData().getColumnCount();i++) {
						v.add(rs.getString(i));
					}
					ret.add(v);
				}
			} else return ret;
		} catch(java.sql.SQLException e) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access database "+host+"/"+database,"Queryengine.query",JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return null;
		} finally {
			freeConnection(connect);
		}
		return(ret);
	}
	/**
	 * This method is used to run queries against the connected database.
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return v - A vector of hash tables containing the query results.
	 */
	public Vector<Hashtable<String,String>> query_vh(String statement) {
		return query_vh((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statement);
	}
	/**
	 * This method is used to run queries against the mysqldatabase.
	 * <p>
	 * The returned vector contains one hashtable for each row in the result.
	 * Each hashtable in turn has the column names as its keys and
	 * the values are stored as String objects.
	 * </p>
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return v - A vector of hash tables containing the query results.
	 */
	public Vector<Hashtable<String,String>> query_vh(String host, String database, String statement) {
		Connection connect = getTemporaryConnection(host,database);
		Statement st=null;
		ResultSet rs=null;
		Vector<Hashtable<String,String>> ret = new Vector<Hashtable<String,String>>();
		if(connect == null) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"No connection to database so far","Queryengine.query",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		try {
			st = connect.createStatement();
			rs = st.executeQuery(statement);
			if(rs!=null) {
				while(rs.next()) {
					Hashtable<String,String> h = new Hashtable<String,String>();
					for(int i=1;i<=rs.getMetaData().getColumnCount();i++) {
						// Keys come from getColumnName, so when two columns share a name, the
						// later value replaces the earlier one in the row's hashtable.
						h.put(rs.getMetaData().getColumnName(i),rs.getString(i));
					}
					ret.add(h);
				}
			} else return ret;
		} catch(java.sql.SQLException e) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access database "+host+"/"+database+":\n"+e,"Queryengine.query",JOptionPane.ERROR_MESSAGE);
			return null;
		} finally {
			freeConnection(connect);
		}
		return(ret);
	}
	/**
	 * This method is used to run queries against the connected Database.
	 * It uses the standard host and database.
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return v - the resulting {@link SQLResult} or <code>null</code> on error.
	 */
	public SQLResult query_sr(String statement) {
		return query_sr((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statement);
	}
	/**
	 * This method is used to run queries against the mysqldatabase.
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return v - the resulting {@link SQLResult} or <code>null</code> on error.
	 */
	public SQLResult query_sr(String host, String database, String statement) {
		Connection connect = getTemporaryConnection(host,database);
		Statement st=null;
		ResultSet rs=null;
		if(connect == null) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"No connection to database so far","Queryengine.query",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		try {
			st = connect.createStatement();
			rs = st.executeQuery(statement);
			// The connection is released before the SQLResult is built from rs; the connection
			// stays open, so rs can still be read.
			freeConnection(connect);
		} catch(java.sql.SQLException e) {
			e.printStackTrace();
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access database "+host+"/"+database,"Queryengine.query_sr",JOptionPane.ERROR_MESSAGE);
			freeConnection(connect);
			return null;
		}
		if(rs==null)
			return null;
		else {
			SQLResult result = new SQLResult(rs,host,database,statement);
			result.setQuery(new SQLQuery(null,statement,null));
			// The tooltip reads the parameters "host" and "db", so the setParameter keys below
			// must match these names.
			ContextData context = new ContextData("<unknown>") {public String getToolTipText() {return name+" ("+getParameter("host")+":"+getParameter("db")+")";}};
			context.setParameter("host",host);
			context.setParameter("db",database);
			result.setContext(context);
			return result;
		}
	}
	/**
	 * This method is used to run queries against the connected database.
	 * To display the result in a window there is given a JTable.
	 * @param statement - a string containing a valid SQL-Statement.
	 */
	public JTable query_t(String statement) {
		return query_t((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statement);
	}
	/**
	 * This method is used to run queries against the mysqldatabase.
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statement - a string containing a valid SQL-Statement.
	 */
	public JTable query_t(String host, String database, String statement) {
		JTable t;
		try {
			ResultSet rs;
			rs=query(host,database,statement);
			if(rs==null)
				return null;
			// Column names are read before the rows, so the table has headers even when the result
			// is empty.
			int colcount=rs.getMetaData().getColumnCount();
			Vector<String> colnames = new Vector<String>();
			Vector<Vector<String>> content = new Vector<Vector<String>>();
			for(int i=1;i<=colcount;i++) {
				colnames.add(rs.getMetaData().getColumnName(i));
			}

			if(rs!=null) {
				while(rs.next()) {
					Vector<String> v = new Vector<String>();
					for(int i =1;i<=rs.getMetaData().getColumnCount();i++) {
						v.add(rs.getString(i));
					}
					content.add(v);
				}
			}
			DefaultTableModel tm=new DefaultTableModel(content,colnames);
			// The table is built with no data and its model is replaced right after with one
			// holding the rows and column names.
			t = new JTable(null,colnames);
			t.setModel(tm);
		}
		catch(java.sql.SQLException ex) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access database "+host+"/"+database,"Queryengine.query_t",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return(t);
	}
	/**
	 * This method is used to run queries against the connected database.
	 * The result is put into the given JTable.
	 * @param table - the table to be modified
	 * @param statement - a string containing a valid SQL-Statement.
	 */
	public boolean query_update_t(JTable table, String statement) {
		return query_update_t(table,(String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statement);
	}
	/**
	 * This method is used to run queries against the mysqldatabase.
	 * The result is put into the given JTable.
	 * @param table     - the table to be modified
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statement - a string containing a valid SQL-Statement.
	 */
	public boolean query_update_t(JTable table, String host, String database, String statement) {
		try {
			 ResultSet rs=query(host,database,statement);
			 if(rs==null)
				 return false;
			 int colcount=rs.getMetaData().getColumnCount();
			 Vector<String> colnames = new Vector<String>();
			 Vector<Vector<String>> content = new Vector<Vector<String>>();
			 for(int i=1;i<=colcount;i++) {
				 colnames.add(rs.getMetaData().getColumnName(i));
			 }
			 if(rs!=null) {
				 while(rs.next()) {
					 Vector<String> v = new Vector<String>();
					 for(int i =1;i<=rs.getMetaData().getColumnCount();i++) {
						 v.add(rs.getString(i));
					 }
					 content.add(v);
				 }
			 }
			 DefaultTableModel tm=new DefaultTableModel(content,colnames);
			 // The table's previous model, including its rows and columns, is replaced as a whole.
			 table.setModel(tm);
		 }
		 catch(java.sql.SQLException ex) {
			 if(desk!=null)
				 JOptionPane.showMessageDialog(desk,"Could not access database "+host+"/"+database,"Queryengine.query_t",JOptionPane.ERROR_MESSAGE);
			 return false;
		 }
		 return true;
	}

	/**
	 * Executes a batch of queries. Result sets of the statements are stored
	 * and can be fetched with {@link #getBatchResult(String)}.
	 *
	 * @param statements The statements that make up the batch. The Statements should be seperated by a semicolon.
	 *
	 * @return <code>true</code> or<code>false</code> wheter all statements were executed successfully, or not.
	 */
	public boolean batchquery(String statements) {
		return batchquery((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statements);
	}
	/**
	 * Executes a batch of queries. Result sets of the statements are stored
	 * and can be fetched with {@link #getBatchResult(String, String, String)}.
	 *
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statements The statements that make up the batch. The Statements should be seperated by a semicolon.
	 *
	 * @return <code>true</code> or<code>false</code> wheter all statements were executed successfully, or not.
	 */
	public boolean batchquery(String host, String database, String statements) {
		Connection connect=getTemporaryConnection(host,database);
		// String.split drops trailing empty strings, so "SELECT 1;SELECT 2;" yields two
		// statements. A semicolon inside a quoted literal also splits the text, so statements must
		// not contain one.
		String[] s = statements.split(";");
		Statement st=null;
		if(connect==null) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"No connection to database so far","Queryengine.batchquery",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int i = 0;
		try {
			for(i=0;i<s.length;i++) {
				// A new Statement is created for every part, because re-executing a JDBC Statement
				// closes its current ResultSet, and that would close a result already stored in
				// resulttable.
				st = connect.createStatement();

				if(st.execute(s[i])) {
					// The key is the whole batch string, not the single statement, so each
					// statement that returns rows replaces the stored result of the one before.
					// For "SELECT 1;SELECT 2" only the result of SELECT 2 is kept.
					resulttable.put(host+"/"+database+"/"+statements,st.getResultSet());
				}
			}
			freeConnection(connect);
		} catch(java.sql.SQLException e) {
			String message = Util.breakString("Error: "+e.toString(),80);
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,message,"Queryengine.batchquery",JOptionPane.ERROR_MESSAGE);
			// Statements executed before the failing one are not undone here; the batch stops at
			// the first error.
			e.printStackTrace();
			freeConnection(connect);
			return false;
		}
		return true;
	}

	/**
	 * This returns a vector of SQL Types as strings, who represent how the results should look like.
	 *
	 */
	public Vector<String> getResultsignature(String host, String database, String statements) {
		// The key must match the exact host, database and batch string that were passed to
		// batchquery.
		ResultSet rs = resulttable.get(host+"/"+database+"/"+statements);
		Vector<String> v = new Vector<String>();
		try
		{
			for(int i=1; i<=rs.getMetaData().getColumnCount();i++) {
				v.add(rs.getMetaData().getColumnTypeName(i));
			}
		}
		catch(java.sql.SQLException ex) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access database "+host+"/"+database,"Queryengine.getResultsignature",JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return null;
		}
		return v;
	}

	/**
	 * This returns the stored result of the given batch on the default host and database.
	 * The stored result is closed and removed afterwards.
	 *
	 * @param statements the statements of the batch
	 *
	 * @return SQLResult
	 * @deprecated
	 */
	@Deprecated
	public SQLResult getBatchResult_sr(String statements) {
		return getBatchResult_sr((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statements);
	}
	/**
	 * This returns the stored result of the given batch.
	 * The stored result is closed and removed afterwards.
	 *
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statements the statements of the batch
	 *
	 * @return SQLResult
	 * @deprecated
	 */
	@Deprecated
	public SQLResult getBatchResult_sr(String host, String database, String statements) {
		ResultSet rs = resulttable.get(host+"/"+database+"/"+statements);
		SQLResult res = new SQLResult(rs,host,database,statements);
		res.setQuery(new SQLQuery(null, statements, null));
		ContextData context = new ContextData("<unknown>") {public String getToolTipText() {return name+" ("+getParameter("host")+":"+getParameter("db")+")";}};
		context.setParameter("host",host);
		context.setParameter("db",database);
		res.setContext(context);
		// The stored result is closed and its entry removed, so a later lookup for the same batch
		// finds nothing.
		if(rs!=null)
			try {
				rs.close();
			} catch(java.sql.SQLException ex) {
				ex.printStackTrace();
			}
		resulttable.remove(host+"/"+database+"/"+statements);
		return res;
	}
	/**
	 * This returns the stored result of the given batch on the default host and database.
	 *
	 * @param statements the statements of the batch
	 *
	 * @return Result
	 */
	public ResultSet getBatchResult(String statements) {
		return getBatchResult((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statements);
	}
	/**
	 * This returns the stored result of the given batch.
	 *
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statements the statements of the batch
	 *
	 * @return Result
	 */
	public ResultSet getBatchResult(String host, String database, String statements) {
		// The stored result is neither removed nor rewound, so all callers share one cursor.
		return resulttable.get(host+"/"+database+"/"+statements);
	}

	/**
	 * This returns the stored result of the given batch on the default host and database.
	 *
	 * @param statements the statements of the batch
	 *
	 * @return Vector
	 * @see #getBatchResult_v(String, String, String)
	 */
	public Vector getBatchResult_v(String statements) {
		return getBatchResult_v((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statements);
	}
	/**
	 * This returns the stored result of the given batch.
	 *
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statements the statements of the batch
	 *
	 * @return Vector
	 */
	public Vector<Vector<String>> getBatchResult_v(String host, String database, String statements) {
		Vector<Vector<String>> ret = new Vector<Vector<String>>();
		ResultSet rs = resulttable.get(host+"/"+database+"/"+statements);
		try {
			if(rs!=null) {
				// This advances the stored cursor, which stays in resulttable, so a second call
				// for the same batch returns only rows not read yet, and an empty vector once all
				// rows have been read.
				while(rs.next()) {
					Vector<String> v = new Vector<String>();
					for(int i=1;i<=rs.getMetaData().getColumnCount();i++) {
						v.add(rs.getString(i));
					}
					ret.add(v);
				}
			} else return ret;
		} catch(java.sql.SQLException ex) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access database "+host+"/"+database,"Queryengine.getBatchResult_v",JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return null;
		}
		return ret;
	}

	/**
	 * Runs an update statement against the connected database.
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return -1 if the update could not be applied
	 */
	public int update(String statement) {
		return update((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),statement);
	}
	/**
	 * Runs an update statement against the connected database.
	 * @param host      - the hostname or ip of the mysql-host
	 * @param database  - the database name
	 * @param statement - a string containing a valid SQL-Statement.
	 * @return -1 if the update could not be applied
	 */
	public int update(String host, String database, String statement) {
		Connection connect = getTemporaryConnection(host,database);
		Statement st=null;
		if(connect==null) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"No connection to database so far","Queryengine.query",JOptionPane.ERROR_MESSAGE);
			System.out.println("Queryengine.query(): no connection to database so far");
			return -1;
		}

		try {
			st = connect.createStatement();
			// executeUpdate returns the affected row count, which is never negative, so -1 can
			// only mean failure here.
			int result = st.executeUpdate(statement);
			freeConnection(connect);
			return result;
		} catch(java.sql.SQLException e) {
			if(desk!=null)
				JOptionPane.showMessageDialog(desk,"Could not access database "+host+"/"+database,"Queryengine.update",JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			freeConnection(connect);
			return -1;
		}

	}
	/**
	 * Returns a free connection to the default database and host.
	 * If No free connection is available, a new Connection is established.
	 * This connection will be marked as "in use", and should be finalized by
	 * using {@link #freeConnection(Connection)}.
	 *
	 * @return connection to the default database and host
	 * @see #freeConnection(Connection)
	 */
	public Connection getTemporaryConnection() {
		return getTemporaryConnection((String)Settings.getStd().get("primary_database"));
	}
	/**
	 * Returns a free connection to the given database and the default host.
	 * If No free connection is available, a new Connection is established.
	 * This connection will be marked as "in use", and should be finalized by
	 * using {@link #freeConnection(Connection)}.
	 *
	 * @param database the database name to return a connection to.
	 * 		If the database has not been opened yet, this method establishes
	 * 		a new connection to it.
	 * @return connection
	 * @see #freeConnection(Connection)
	 */
	public Connection getTemporaryConnection(String database) {
		return getTemporaryConnection((String)Settings.getStd().get("primary_host"),database);
	}
	/**
	 * Returns a free connection to the given database and host.
	 * If No free connection is available, a new Connection is established.
	 * This connection will be marked as "in use", and should be finalized by
	 * using {@link #freeConnection(Connection)}.
	 *
	 * @param host       - the hostname or IP of the mysql-host
	 * @param database   - the database name
	 * @return connection
	 * @see #freeConnection(Connection)
	 */
	public Connection getTemporaryConnection(String host, String database) {
		// connect returns true right away when a usable free connection exists and otherwise tries
		// to add a new one to the pool, so getFreeConnection is called only after connect has
		// succeeded.
		if(connect(host,database))
		{
			Connection conn = getFreeConnection(host,database);
			// Marks the connection as in use, keyed by the connection itself, and records the
			// stack trace of the acquiring call so a connection that is never released can be
			// traced to where it was taken. Every call here must be paired with freeConnection;
			// until then getFreeConnection skips it and connect opens a further connection for the
			// same host and database.
			connectionsInUse.put(conn,new Throwable().getStackTrace());
			return conn;
		}
		return null;
	}

	/**
	 * This frees a temporary Connection i.e. a connection where
	 * {@link #getTemporaryConnection(String, String)} has been used.
	 * A freed connection is available for all users subsequently.
	 *
	 * @param conn the connection to be freed.
	 */
	public void freeConnection(Connection conn) {
		// Freeing a connection that is not marked in use does nothing. The connection is never
		// closed here; it only becomes available to getFreeConnection again.
		if(connectionsInUse.containsKey(conn)) {
			connectionsInUse.remove(conn);
		}
	}

	/**
	 * Quotes a table name as a MySQL identifier.
	 */
	private static String quoteIdentifier(String identifier) {
		// Backticks inside the name are doubled so the whole name remains one identifier. For
		// example, my`tab becomes `my``tab`.
		return "`"+identifier.replace("`","``")+"`";
	}

	/**
	 * This method saves a object into the given table.
	 * <p>
	 * It will be saved as a blob entry in the column {@code object} under
	 * a {@code varchar(30)} sized primary key {@code objectname}.
	 * If no table with the given name exists, it will be created.
	 * An existing entry with the same name is replaced.
	 * </p>
	 * @param tableName the name of the table to be saved into
	 * @param name the primary key
	 * @param o the object to be saved
	 * @return true on success, false on I/O or SQL errors
	 */
	public boolean saveObject(String tableName,String name,Object o) {
		return saveObject((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),tableName,name,o);
	}
	/**
	 * This method saves a object into the given table.
	 * <p>
	 * It will be saved as a blob entry in the column {@code object} under
	 * a {@code varchar(30)} sized primary key {@code objectname}.
	 * If no table with the given name exists, it will be created.
	 * An existing entry with the same name is replaced.
	 * </p>
	 * @param host       - the hostname or ip of the mysql-host
	 * @param db         - the database name
	 * @param tablename the name of the table to be saved into
	 * @param name the primary key
	 * @param o the object to be saved
	 * @return true on success, false on I/O or SQL errors
	 */
	public boolean saveObject(String host,String db,String tablename,String name,Object o) {
		Vector<String> tables = getTables(host,db);
		boolean tableexist=false;
		int i;

		// The table lookup uses String.equals, so a name that differs only in case counts as a
		// different table.
		for(i=0;i<tables.size();i++)
			if(tables.get(i).toString().equals(tablename)) {
				tableexist=true;
				break;
			}
		if(!tableexist) {
			// The result of CREATE TABLE is not checked; if creation fails, the statements below
			// report the SQL error and the method returns false.
			update(host,db,"CREATE TABLE "+quoteIdentifier(tablename)+" ( objectname varchar(30) PRIMARY KEY, object blob )");
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Connection connect=null;
		byte[] bytes;
		try {
			connect = getTemporaryConnection(host,db);
			if(connect==null)
				throw new IllegalArgumentException("The Arguments host, db don't refere to an open DB-Connection"+host+"/"+db);
			// The row is deleted and then inserted, which replaces any existing entry, because
			// objectname is the primary key and allows one row per name.
			PreparedStatement del = connect.prepareStatement("DELETE FROM "+quoteIdentifier(tablename)+" where objectname=?");
			del.setString(1,name);
			del.executeUpdate();
			del.close();
			PreparedStatement s = connect.prepareStatement("INSERT INTO "+quoteIdentifier(tablename)+"  VALUES(?,?)");
			s.setString(1,name);
			// The object must be Serializable; otherwise writeObject throws an IOException and the
			// method returns false. A MySQL BLOB column holds at most 65,535 bytes, which limits
			// the serialized size.
			ObjectOutputStream os=new ObjectOutputStream(bos);
			os.writeObject(o);
			bytes=bos.toByteArray();
			s.setBytes(2,bytes);
			s.executeUpdate();
			s.close();
		} catch(java.io.IOException ioex) {
			ioex.printStackTrace();
			return false;
		} catch(java.sql.SQLException sex) {
			sex.printStackTrace();
			return false;
		} finally {
			freeConnection(connect);
		}
		return true;
	}

	/**
	 * This method loads a object from the given table on the default host and database.
	 *
	 * @param tableName the name of the table to be loaded from
	 * @param name the primary key in the given table
	 * @return the found object, or null, if not found or on I/O or SQL errors
	 */
	public Object loadObject(String tableName, String name) {
		return loadObject((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),tableName,name);
	}
	/**
	 * This method loads a object from the given table.
	 * @param host       - the hostname or ip of the mysql-host
	 * @param db         - the database name
	 * @param tablename the name of the table to be loaded from
	 * @param name the primary key in the given table
	 * @return the found object, or null, if not found or on I/O or SQL errors
	 */
	public Object loadObject(String host, String db, String tablename, String name) {
		Vector<String> tables = getTables(host,db);
		boolean tableexist=false;
		int i;

		for(i=0;i<tables.size();i++)
			if(tables.get(i).toString().equals(tablename)) {
				tableexist=true;
				break;
			}
		if(!tableexist) {
			// A missing table throws instead of returning null, while a missing name within an
			// existing table returns null.
			throw new IllegalArgumentException("The Argument tablename don't refere to an existing table "+tablename);
		}
		Object ret=null;
		Connection connect=null;
		byte[] bytes;
		try {
			connect = getTemporaryConnection(host,db);
			if(connect==null)
				throw new IllegalArgumentException("The Arguments host, db don't refere to an open DB-Connection "+host+"/"+db);
			PreparedStatement ps = connect.prepareStatement("SELECT object from "+quoteIdentifier(tablename)+" WHERE objectname=?");
			ps.setString(1,name);
			ResultSet s = ps.executeQuery();

			// A missing name returns null, the same value as a stored null object.
			if(!s.next())
				return null;

			bytes = s.getBytes(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// The stored object's class must be on the classpath; otherwise ClassNotFoundException
			// is caught and null is returned.
			ret=ois.readObject();
		} catch(java.sql.SQLException sqex) {
			sqex.printStackTrace();
			return ret;
		} catch(java.io.IOException iex) {
			iex.printStackTrace();
			return ret;
		} catch(java.lang.ClassNotFoundException e) {
			e.printStackTrace();
			return ret;
		} finally {
			freeConnection(connect);
		}
		return ret;
	}
	/**
	 * This method deletes a object from the given table which must have the same structure as would be created by {@link #saveObject(String, String, Object)}.
	 *
	 * @param tableName the name of the table to be deleted from
	 * @param name the name of the object to be deleted
	 * @return true on success, false else
	 */
	public boolean deleteObject(String tableName,String name) {
		return deleteObject((String)Settings.getStd().get("primary_host"),(String)Settings.getStd().get("primary_database"),tableName,name);
	}
	/**
	 * This method deletes a object from the given table which must have the same structure as would be created by {@link #saveObject(String, String, Object)}.
	 * @param host       - the hostname or ip of the mysql-host
	 * @param db         - the database name
	 * @param tablename the name of the table to be deleted from
	 * @param objectName the name of the object to be deleted
	 * @return true on success, false else
	 */
	public boolean deleteObject(String host,String db,String tablename,String objectName) {
		Vector<String> tables = getTables(host,db);
		boolean tableexist=false;
		int i;

		for(i=0;i<tables.size();i++)
			if(tables.get(i).toString().equals(tablename)) {
				tableexist=true;
				break;
			}
		if(!tableexist) {
			throw new IllegalArgumentException("The Argument tablename don't refere to an existing table "+tablename);
		}
		// A connection to the default host and database is required even when deleting from
		// another one; without it the method throws. That connection is held until the outer
		// finally releases it.
		Connection connect = getTemporaryConnection();
		if(connect==null)
			throw new IllegalArgumentException("The Arguments host, db don't refere to an open DB-Connection "+host+"/"+db);
		try {
			Connection target = getTemporaryConnection(host,db);
			if(target==null)
				return false;
			try {
				// The lookup comes before the delete so that deleting a name that is not stored
				// returns false instead of true.
				PreparedStatement ps = target.prepareStatement("SELECT object from "+quoteIdentifier(tablename)+" WHERE objectname=?");
				ps.setString(1,objectName);
				ResultSet s = ps.executeQuery();
				if(!s.next())
					return false;
				PreparedStatement del = target.prepareStatement("DELETE FROM "+quoteIdentifier(tablename)+" WHERE objectname=?");
				del.setString(1,objectName);
				del.executeUpdate();
				del.close();
			} finally {
				freeConnection(target);
			}
		} catch(java.sql.SQLException ex) {
			// SQL errors from the lookup or the delete return false without printing a trace.
			return false;
		} finally {
			freeConnection(connect);
		}
		return true;
	}
}
