package fipm.data.db.base;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.IQueryFeature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.util.NamedIO;
import de.tum.in.fipm.base.util.Settings;
import de.tum.in.fipm.base.util.TypeDomain;

import fipm.data.db.DBConstants;
import fipm.data.queryfeatures.GraphFeature;
import fipm.data.queryfeatures.JythonFeature;
import fipm.data.queryfeatures.SQLFeature;
import fipm.data.queryfeatures.StorableFeature;
import fipm.gui.featureGraph.FeatureGraph;

import java.util.List;
import java.util.Vector;

/**
 * This class is responsible for accessing feature information from the database.
 */
public class DBFeatureIO implements NamedIO<IQueryFeature>, DBConstants {
	
    /**
     * Singleton pattern. Only one instance is allowed for this class.
     */
    protected static DBFeatureIO instance = null;
    
    /**
     * Constructor of DBFeatureIO. The extraction of information has to be triggered explicitly.
     */
    protected DBFeatureIO(){
    }
    
    /**
     * Singleton method
     * @return the only object of the DBFeatureIO class
     */
    public static DBFeatureIO getInstance() {
        if(instance == null) {
            instance = new DBFeatureIO();
        }
        return instance;
    }

    /**
     * Return all stored features.
     * @return a vector of all features
     */
    public Vector<IQueryFeature> getAllFeatures() {
    	// Names come from all three feature tables. A name that cannot be built gives a null
    	// entry.
    	return getFeatures(getFeatureNames());
    }
    
    /**
     * Get features for names
     * @param names A vector of names of the feature
     * @return A vector of the queryFeatures
     */
    public Vector<IQueryFeature> getFeatures(Vector<String> names) {
    	// One entry per name, in the same order, with null where getFeature fails, so callers can
    	// pair results with names by index.
    	Vector<IQueryFeature> res = new Vector<IQueryFeature>(names.size());
    	for(String name: names){
    		res.add(getFeature(name));
    	}
    	return res;
    }
    
    /**
     * Get feature with given name
     * @param name String with name of feature
     * @return the feature, or null if it is not found or cannot be created
     */
    public IQueryFeature getFeature(String name) {
		// Tables are tried in the order feature_classes, graph_features, saved_features. The first
		// table holding the name decides, and a failure to build from it returns null without
		// trying the later tables.
		Vector<Vector<String>> v = DBQueryIO.query("SELECT Class, Description FROM feature_classes WHERE Name=?", name);
		if(v.size() > 0){
			try{
				String featureClassName = v.get(0).get(0);
				// Class holds the canonical name written by writeFeatureClass, and that class
				// needs a public no-argument constructor.
				Class qfc = Class.forName(featureClassName);
				return (IQueryFeature)qfc.newInstance();
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}else{
		
			//try saved graph-Features:
			v = DBQueryIO.query("SELECT Graph FROM graph_features WHERE Name=?", name);
			if(v.size() > 0){
				String graphText = v.get(0).get(0);
				try{
					GraphFeature gf = new GraphFeature(graphText);
					// The name is set from the row key after construction.
					gf.setName(name);
					return gf;
			        
				}catch(Exception e){
					e.printStackTrace();
					return null;
				}
			}else{
				//Try fetching a saved SQL- or Jython-Feature:
				v = DBQueryIO.query("SELECT statements, type FROM saved_features WHERE Name=?", name);
				if(v.size() > 0){
					String statement = v.get(0).get(0);
					String type = v.get(0).get(1);
					try{
						// type is the single character written by writeStorableFeature. Any other
						// value throws, ends in the catch below and returns null.
						if(type.equals("s")){
							SQLFeature sf = new SQLFeature(statement);
							sf.setName(name);
							// Input and output signatures are the feature_columns rows with input
							// true and input false.
							sf.setInputSemantics(readSignature(name, true));
							sf.setOutputSemantics(readSignature(name, false));
							return sf;
						}else if(type.equals("j")){
							JythonFeature jf = new JythonFeature(statement, readSignature(name, true), readSignature(name, false));
							jf.setName(name);
							return jf;
						}else{
							throw new IllegalArgumentException("Saved feature's (" + name + ") type " + type + " unknown!");
						}
					}catch(Exception e){
						e.printStackTrace();
						return null;
					}
					
				}
			}
		}
		return null;
	}

    /**
     * Reads a signature of a certain {@link StorableFeature} from the database.
     * @param name
     * @param input if true, the input signature will be read, otherwise the output signature of the feature.
     * @return a vector of {@link Signature} objects for the wanted feature
     */
    protected Vector<Signature> readSignature(String name, boolean input) {
    	Vector<Signature> result = new Vector<Signature>();
        
        //Fetch the columns for the Feature signature
        Vector<Vector<String>> v = DBQueryIO.query("SELECT col, type, owltype, necessary FROM " +
        		FEATURE_COL_TABLE + " WHERE feature=? AND input=?", name, input);
        
        for(Vector<String> row: v){
        	String typedName = row.get(0);
            String strippedName = TypeDomain.stripTypes(typedName);
            // necessary is stored as a number, and any nonzero value means true: "1" gives true
            // and "0" gives false.
            boolean necessary = Integer.parseInt(row.get(3))!=0;
            // Stored names carry their types, which are stripped here. Unlike
            // DBQueryIO.readSemantics, the type list stays empty.
            Signature sig = new Signature(strippedName, necessary, row.get(1), row.get(2), new String[0]);
            result.add(sig);
        }
        return result;
    }
    
    /**
     * Returns the names of all features, both graph and saved, basic and storable
     */
    public Vector<String> getFeatureNames(){
  
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		// UNION removes duplicates, so a name present in two tables is listed once and getFeature
		// resolves it from the first table in its lookup order.
		Vector<String> result = dbengine.query_sr((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT Name FROM feature_classes " +
	    		"UNION SELECT Name FROM graph_features " +
	    		"UNION SELECT Name FROM saved_features").getColumn(0); 
    	return result;	  
	}
	
    /**
     * Get a list of all names of graph features
     */
	public Vector<String> getGraphFeatureNames(){
	  
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Vector<String> names = dbengine.query_sr((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT Name FROM graph_features").getColumn(0);
		return names;
	}
    
	/**
	 * Get a list of all names of saved features
	 */
    public Vector<String> getSavedFeatureNames(){
		  
		Queryengine dbengine = Queryengine.getInstance();
		Vector<String> names = dbengine.query_sr((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT Name FROM saved_features").getColumn(0);
		return names;
	}
	
	/**
	 * Get a list of all names of basic features
	 */
    public Vector<String> getBasicFeatureNames(){
	  
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Vector<String> names = dbengine.query_sr((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT Name FROM feature_classes").getColumn(0);
		return names;
	}
	
	/**
	 * Checks if all features with a name are consistent, i.e. if the name
	 * declared in the feature is equivalent to the name assigned in the map of all
	 * features.
	 */
	public boolean checkConsistency() {
		Vector<String> basicNames = getBasicFeatureNames(); 
		Vector<IQueryFeature> basicFeatures = getFeatures(basicNames);
		
		if (basicNames.size() != basicFeatures.size()){
			new Throwable("Size of vectors of features and -names doesn't match!").printStackTrace();
		}
		
		boolean result = true;
		for (int i = 0; i<basicNames.size(); i++){
			IQueryFeature bf = basicFeatures.get(i);
			// A null entry counts as inconsistent. The loop checks every name, so each mismatch is
			// printed.
			if(bf == null || !bf.getName().equals(basicNames.get(i))){
				System.out.println("DBFeatureIO.checkConsistency: Feature "+basicNames.get(i)+" is inconsistent!");
				result = false;
			}
		}
		return result;
	}    
	
	/**
	 * Write the description and the class of the feature to the DB.
	 * @param cls Class of the QueryFeature 
	 * @return True, if the operation was successful.
	 */
	public boolean writeFeatureClass(Class<? extends QueryFeature> cls){
	    
	    String name, description;
		
		try{
			// An instance is built only to read its name and description. If that fails, nothing
			// is written.
			IQueryFeature qf = cls.newInstance();
			name = qf.getName();
			description = qf.getDescription();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	    
	    String className = cls.getCanonicalName();
	   
	    // This is a positional insert, so the table's columns must be ordered Name, Class,
	    // Description.
	    String query = "INSERT INTO feature_classes VALUES (?, ?, ?)";
	   
	    int result = DBQueryIO.update(query, name, className, description);
	    
	    // update returns -1 on an SQL error or a missing connection, while zero changed rows still
	    // counts as success here.
	    if(result>=0){
	    	return true;
	    }else{
	    	return false;
	    }
	}
	

	@Override
	/**
	 * Read a QueryFeature by a name. This will look up the class in the
	 * database and then create an instance of this class.
	 */
	public IQueryFeature read(String name) {
		// These are the same first two lookups as in getFeature. A name found in neither falls
		// through to getFeature, which repeats them before trying saved_features.
		Vector<Vector<String>> v = DBQueryIO.query("SELECT Class, Description FROM feature_classes WHERE Name=?", name);
		if(v.size() > 0){
			try{
				String featureClassName = v.get(0).get(0);
				Class qfc = Class.forName(featureClassName);
				return (IQueryFeature)qfc.newInstance();
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}else{
		
			//try saved graph-Features:
			v = DBQueryIO.query("SELECT Graph FROM graph_features WHERE Name=?", name);
			if(v.size() > 0){
				String graphText = v.get(0).get(0);
				try{
					GraphFeature gf = new GraphFeature(graphText);
					gf.setName(name);
					return gf;
			        
				}catch(Exception e){
					e.printStackTrace();
					return null;
				}
			}
		}
		//try a saved SQL- or Jython-Feature, as getFeature does:
		return getFeature(name);
	}

	@Override
	public Vector<String> getNames() {
		Queryengine dbengine = (Queryengine)Settings.getStd().get("main_dbengine");
		Vector<String> names = dbengine.query_sr((String)Settings.getStd().get("primary_host"), (String)Settings.getStd().get("primary_database"), "SELECT Name FROM feature_classes UNION SELECT Name FROM graph_features UNION SELECT Name FROM saved_features").getColumn(0);
		return names;
	}

	@Override
	public boolean save(String name, IQueryFeature obj) {
		// A mismatch throws instead of returning false.
		if(!name.equals(obj.getName())){
			throw new IllegalArgumentException("Explicit and implicit feature names do not match!");
		}
		// Tested in this order so that a GraphFeature or StorableFeature uses its own writer even
		// if it also extends QueryFeature. Any other kind is not saved.
		if(obj instanceof GraphFeature){
			return writeGraphFeature((GraphFeature)obj);
		}else if(obj instanceof StorableFeature){
			return writeStorableFeature((StorableFeature)obj);
		}else if(obj instanceof QueryFeature){
			return writeFeatureClass(((QueryFeature)obj).getClass());
		}
		return false;
	}
	
	/**
	 * Writes a new feature signature.
	 * @param name the name of the feature
	 * @param signatures a <code>List</code> of {@link Signature} objects to be written
	 * @param isInput if true, the input semantics are written, otherwise the output semantics are written
	 */
	private void writeFeatureSignature(String name, List<Signature> signatures, boolean isInput){
		// An empty list writes nothing, which also avoids an INSERT with no value tuples.
		int colCount = signatures.size();
		// the feature has a signature, so add it to the database
		if(colCount>0){
			StringBuffer sb = new StringBuffer("INSERT INTO "+FEATURE_COL_TABLE+" VALUES ");
			Vector<Object> values = new Vector<Object>();
			for(Signature colSig : signatures){
				// One six-placeholder tuple per signature, with values in the table's column
				// order. Two signatures give (?,?,?,?,?,?),(?,?,?,?,?,?) with twelve values.
				sb.append("(?,?,?,?,?,?),");
				values.add(name);
				values.add(colSig.getTypedName());
				values.add(colSig.getSQLType());
				values.add(colSig.getOWLType());
				values.add(isInput);
				values.add(colSig.isNecessary());
			}
			sb.deleteCharAt(sb.length()-1);
			DBQueryIO.update(sb.toString(), values.toArray());
		}
	}
	
	/**
	 * Writes a storable feature form to the database. If a feature with this name has already been stored previously,
	 * it will be deleted and replaced, i.e. updated.
	 * @param sf the feature which is written
	 * @return true once the feature has been written, false if it could not be written
	 */
	private boolean writeStorableFeature(StorableFeature sf){
		String name = sf.getName();
		if (name==null){
			throw new IllegalArgumentException("The name of the query must have been set!");
		}
		String statements = sf.getStatements();
		char type = sf.getFeatureType();
		String description = sf.getDescription();

		// delete this saved feature's data
		DBQueryIO.update("DELETE FROM "+SAVED_FEATURE_TABLE+" WHERE Name = ?", name);
		// Both tables are cleared first, so a save replaces the old entry and no earlier input or
		// output signature rows remain.
		DBQueryIO.update("DELETE FROM "+FEATURE_COL_TABLE+" WHERE feature = ?", name);
		
		// update the saved_features table
		int inserted = DBQueryIO.update("INSERT INTO "+SAVED_FEATURE_TABLE+" " +
				"(name,statements,description,type) VALUES(?,?,?,?)", name, statements, description, String.valueOf(type));
		
		//Write the Feature signatures to the DB:
		writeFeatureSignature(name, sf.getInputSemantics(), true);
		writeFeatureSignature(name, sf.getOutputSemantics(), false);
		
		// Only the saved_features insert decides the result; the signature writes are not checked.
		return inserted > 0;
	}

	/**
	 * Writes a graph feature to the DB by saving its feature graph.
	 * @param gf The GraphFeature which is to save 
	 * @return the result of saving the feature graph
	 */
	private boolean writeGraphFeature(GraphFeature gf){
		// The graph is written through FeatureGraph, not by this class.
		FeatureGraph fg = new FeatureGraph(gf.getModel());
		return fg.saveAsFeature(gf.getName());
	}
}
