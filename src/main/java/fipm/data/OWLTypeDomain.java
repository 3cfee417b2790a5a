package fipm.data;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.game.GameDataException;
import de.tum.in.fipm.kipm.data.db.base.DBKipmEpisodeDataIO;

import fipm.util.owl.OWLInterface;

import java.util.HashMap;
import java.util.Vector;

/**
 * Static helpers over the OWL class hierarchy. All queries run against defaultGame.
 */
public class OWLTypeDomain {
	
	// The following 6 methods make the assumption that there is only one direction in the subtyping-Relation:
	// The types list is only determined once and assumed identical while the information on subtyping is only
	// aquired as it is needed and does not aquire the subtypes of subtypes (transitively) before needed.

	// Type Hierarchy
	
	/**
	 * TODO: This cannot be a simple mapping
	 * Mapping from types to their ancestors
	 */
	public static HashMap<String, Vector<String>> ancestors = new HashMap<String, Vector<String>>();
	
	/**
	 * Mapping from types to their descendants
	 */
	public static HashMap<String, Vector<String>> descendants = new HashMap<String, Vector<String>>();
	
	protected static DBKipmEpisodeDataIO gdio = DBKipmEpisodeDataIO.getInstance();
	protected static ContextData defaultGame = null;
	
	static {
		try {
			// The first game name is used as the context for every query. If reading it fails,
			// defaultGame stays null and is still passed to the queries.
			defaultGame = gdio.read(gdio.getNames().get(0));
		} catch (GameDataException e) {
			e.printStackTrace();
			defaultGame = null;
		}
	}


	/**
	 * Reads the direct ancestors of all classes from the subclass assertions.
	 * @return Mapping from classes to their direct ancestors, or null on failure.
	 */
	public static HashMap<String, Vector<String>> readAncestors() {
		
		HashMap<String, Vector<String>> ancestors = new HashMap<String, Vector<String>>();
		QueryResult qr;
		
		// Get all subclass assertions:
		try {
			qr = OWLInterface.sendRequest(null, null, "(rdfs:subClassOf ?child ?parent)", null, defaultGame);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Sorting by child groups all parents of a class together, so one pass can collect them.
		// For example, rows (A,X), (B,Y), (A,Z) become A:[X,Z] and B:[Y].
		qr.orderBy("child");
		
		// The empty string means no group is open yet. The first row always starts a new group.
		String aktClass = "";
		Vector<String> anc = new Vector<String>();
		for(int i = 0; i < qr.getRowCount(); i++) {
			String newClass = qr.getElement(i, "child").toString();

			if(aktClass.equals(newClass))
				anc.add(qr.getElement(i, "parent").toString());
			else {
				if(!aktClass.equals(""))
					ancestors.put(aktClass, anc);
				anc = new Vector<String>();
				anc.add(qr.getElement(i, "parent").toString());
				aktClass = newClass;
			}
		}
		// Flushes the last group. It is skipped when the query returned no rows, and the map is
		// then empty.
		if(!aktClass.equals(""))
			ancestors.put(aktClass, anc);
		
		return ancestors;
	}
	

	/**
	 * Reads the direct descendants of all classes from the subclass assertions.
	 * @return Mapping from classes to their direct descendants, or null on failure.
	 */
	public static HashMap<String, Vector<String>> readDescendants() {
		
		HashMap<String, Vector<String>> descendants = new HashMap<String, Vector<String>>();
		QueryResult qr;
		
		// Get all subclass assertions:
		try {
			qr = OWLInterface.sendRequest(null, null, "(rdfs:subClassOf ?child ?parent)", null, defaultGame);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Same grouping as readAncestors, but keyed by parent. For example, rows (A,X), (B,X)
		// become X:[A,B].
		qr.orderBy("parent");
		
		String aktClass = "";
		Vector<String> desc = new Vector<String>();
		for(int i = 0; i < qr.getRowCount(); i++) {
			String newClass = qr.getElement(i, "parent").toString();

			if(aktClass.equals(newClass))
				desc.add(qr.getElement(i, "child").toString());
			else {
				if(!aktClass.equals(""))
					descendants.put(aktClass, desc);
				desc = new Vector<String>();
				desc.add(qr.getElement(i, "child").toString());
				aktClass = newClass;
			}
		}
		if(!aktClass.equals(""))
			descendants.put(aktClass, desc);
		
		return descendants;
	}
	
	

	/**
	 * returns all types (=classes)
	 */
	public static String[] getTypes() {
		try {
			return OWLInterface.getClasses();
		} catch (Exception e) {
			e.printStackTrace();
			// An empty array on failure lets callers iterate without a null check.
			return new String[] {};
		}
	}
	
	
	/**
	 * Returns if x is a type (used to determine, if x can be a type restriction) <br>
	 * TODO: Do we want to restrict the right/left side to direct childs usually? -> rather to facilitate the input of objects, than to remove changing typing-backgrounds
	 * @param type Type to check
	 * @return true or false
	 */
	public static boolean isType(String type) {
		QueryResult qr;
		try {
			// The type text is inserted into the query as it is, so it must already be a valid
			// class term.
			qr = OWLInterface.sendRequest(null, null, "(rdf:type "+type+" owl:Class)", null, defaultGame);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		if(qr.getRowCount() > 0)
			return true;
		else
			return false;
	}


	/**
	 * Checks if child subclassOf parent is true - <br>
	 * TODO: For this we have to avoid a full transitive traversal in updates, because it could be needed frequently.
	 * @param child The possible subclass.
	 * @param parent The possible superclass.
	 */
	public static boolean isDescendant(String child, String parent) {
		
		// A cache hit answers only from the cached direct superclasses. Deeper ancestors are not
		// followed.
		if(ancestors.containsKey(child)) {
			return ancestors.get(child).contains(parent);
		}
		
		QueryResult qr;
		try {
			qr = OWLInterface.sendRequest(null, null, "(rdfs:subClassOf " + child + " ?x)", null, defaultGame);
			
			// A class with no superclasses is not cached, so every call for it queries again.
			if(qr.getRowCount() <= 0)
				return false;
			
			Vector<String> ancs = qr.getColumn("x");
			// This fills the static ancestors cache. The map built by readAncestors is separate
			// and is not used here.
			ancestors.put(child, ancs);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		if(ancestors.get(child).contains(parent))
			return true;
		else
			return false;
	}
	
	
	/** Checks, if two types can match.<br>
	 * Empty or missing types count as owl:Thing. The weakness indicates which types are accepted:
	 * 0 - only equal types, 1 - also childType being a descendant of parentType,
	 * 2 - also parentType being a descendant of childType.
	 */
	public static boolean matchTypes(String childType, String parentType, int weakness) {
		
		// Null or empty types count as owl:Thing. With weakness 1, matchTypes("A","B",1) is true
		// when B is a direct superclass of A.
		if(childType == null || childType.equals(""))
			childType = "owl:Thing";
		if(parentType == null || parentType.equals(""))
			parentType = "owl:Thing";

		if(childType.equals(parentType))
			return true;
		if(weakness > 0 && isDescendant(childType, parentType))
			return true;
		if(weakness > 1 && isDescendant(parentType, childType))
			return true;
		
		return false;
	}

}
