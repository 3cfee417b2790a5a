package de.tum.in.fipm.base.data;

import de.tum.in.fipm.base.util.SQLTypeDomain;
import de.tum.in.fipm.base.util.TypeDomain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Describes a column of a result or an input/output of a feature: name,
 * necessity, SQL type, OWL type and extended types (see TypeDomain).
 * 
 * The name is kept untyped; the typed name carries the extended types as
 * prefixes (e.g. STA_x).
 */
public class Signature implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Necessity {
		MUST, OPTIONAL
	}

	/**
	 * The result of matching an input signature against its mappings.
	 */
	public enum Match {
		MATCH, UNUSEDELEMENT, NOMATCH
	}

	/**
	 * How strictly types are compared: DESCENDANT - the other type must be
	 * the same or a descendant of this type; ONSAMEPATH - one type must be
	 * the same as or a descendant of the other.
	 */
	public enum Weakness {
		ONSAMEPATH, DESCENDANT
	}

	private static final String ANY = "ANY";

	private static final String MULTIPLE_SEPARATOR = "###";

	private String name;

	private Necessity necessity;

	private String sqlType;

	private String owlType;

	private boolean multiple;

	private String[] extendedTypes;

	public Signature(String name, Necessity necessity, String sqlType,
			String owlType, boolean multiple, String[] extendedTypes) {
		setName(name);
		this.necessity = necessity;
		this.sqlType = sqlType;
		setOWLType(owlType);
		this.multiple = multiple;
		setExtendedTypes(extendedTypes);
	}

	public Signature(String name, Necessity necessity, String sqlType,
			String owlType, String[] extendedTypes) {
		this(name, necessity, sqlType, owlType, false, extendedTypes);
	}

	/**
	 * @param necessary true for MUST, false for OPTIONAL
	 */
	public Signature(String name, boolean necessary, String sqlType,
			String owlType, String[] extendedTypes) {
		this(name, necessary ? Necessity.MUST : Necessity.OPTIONAL, sqlType,
				owlType, false, extendedTypes);
	}

	/**
	 * Sets the name; type prefixes are stripped.
	 */
	public void setName(String name) {
		this.name = TypeDomain.stripTypes(name);
	}

	public String getUntypedName() {
		return name;
	}

	/**
	 * @return the name used for mappings, the name of the column in a
	 *         QueryResult
	 */
	public String getIDName() {
		return name;
	}

	/**
	 * @return the name with the extended types as prefixes
	 */
	public String getTypedName() {
		StringBuffer result = new StringBuffer();
		for (String type : extendedTypes) {
			if (!type.equals(ANY))
				result.append(type).append('_');
		}
		return result.append(name).toString();
	}

	public Necessity getNecessity() {
		return necessity;
	}

	public void setNecessity(Necessity necessity) {
		this.necessity = necessity;
	}

	public boolean isNecessary() {
		return necessity == Necessity.MUST;
	}

	/**
	 * @return "!" for a necessary signature, "" otherwise
	 */
	public String getNecessityString() {
		return isNecessary() ? "!" : "";
	}

	public boolean isMultiple() {
		return multiple;
	}

	public String getSQLType() {
		return sqlType;
	}

	public void setSQLType(String sqlType) {
		this.sqlType = sqlType;
	}

	public String getOWLType() {
		return owlType;
	}

	/**
	 * Sets the OWL type; null or "" mean owl:Thing.
	 */
	public void setOWLType(String owlType) {
		this.owlType = (owlType == null || owlType.equals("")) ? "owl:Thing"
				: owlType;
	}

	public String[] getExtendedTypes() {
		return extendedTypes;
	}

	public void setExtendedTypes(String[] extendedTypes) {
		this.extendedTypes = extendedTypes == null ? new String[0]
				: extendedTypes;
	}

	/**
	 * @return the extended types joined by "_", ANY if there is none
	 */
	public String getXTypeString() {
		if (extendedTypes.length == 0)
			return ANY;
		StringBuffer result = new StringBuffer(extendedTypes[0]);
		for (int i = 1; i < extendedTypes.length; i++)
			result.append('_').append(extendedTypes[i]);
		return result.toString();
	}

	/**
	 * Whether the other signature fits this one in SQL type and extended
	 * types.
	 */
	public boolean matches(Signature other, Weakness weakness) {
		return matchesSQLType(other, weakness)
				&& matchesExtendedTypes(other, weakness);
	}

	/**
	 * Whether the SQL type of the other signature fits the SQL type of this
	 * one. ANY fits everything.
	 */
	public boolean matchesSQLType(Signature other, Weakness weakness) {
		String type = sqlType;
		String otherType = other.getSQLType();
		if (type.equals(ANY) || otherType.equals(ANY))
			return true;
		if (SQLTypeDomain.isDescendant(otherType, type))
			return true;
		return weakness == Weakness.ONSAMEPATH
				&& SQLTypeDomain.isDescendant(type, otherType);
	}

	private boolean matchesExtendedTypes(Signature other, Weakness weakness) {
		if (isAnyType() || other.isAnyType())
			return true;
		if (weakness == Weakness.DESCENDANT) {
			for (String type : extendedTypes) {
				if (!TypeDomain.instanceOf(other.getTypedName(), type))
					return false;
			}
			return true;
		}
		for (String type : extendedTypes) {
			if (TypeDomain.instanceOf(other.getTypedName(), type))
				return true;
		}
		for (String type : other.getExtendedTypes()) {
			if (TypeDomain.instanceOf(getTypedName(), type))
				return true;
		}
		return false;
	}

	private boolean isAnyType() {
		return extendedTypes.length == 0
				|| Arrays.asList(extendedTypes).contains(ANY);
	}

	/**
	 * Checks a complete mapping of input columns.
	 * 
	 * @param inputSemantics the signature of the input
	 * @param mappings input column (name or name###k for multiple signatures)
	 *            -> signature of the source column
	 * @return NOMATCH if a mapped column is unknown or does not match,
	 *         UNUSEDELEMENT if a necessary input column is not mapped, MATCH
	 *         otherwise
	 */
	public static Match matches(Collection<Signature> inputSemantics,
			Hashtable<String, Signature> mappings) {
		for (String column : mappings.keySet()) {
			Signature input = findInput(column, inputSemantics);
			if (input == null
					|| !input.matches(mappings.get(column), Weakness.ONSAMEPATH))
				return Match.NOMATCH;
		}
		for (Signature input : inputSemantics) {
			if (!input.isNecessary())
				continue;
			boolean used = false;
			for (String column : mappings.keySet()) {
				if (findInput(column, inputSemantics) == input)
					used = true;
			}
			if (!used)
				return Match.UNUSEDELEMENT;
		}
		return Match.MATCH;
	}

	private static Signature findInput(String column,
			Collection<Signature> inputSemantics) {
		int index = column.indexOf(MULTIPLE_SEPARATOR);
		String name = index < 0 ? column : column.substring(0, index);
		for (Signature sig : inputSemantics) {
			if (sig.getIDName().equals(name) && (index < 0 || sig.isMultiple()))
				return sig;
		}
		return null;
	}

	/**
	 * @param name a column name, name###k for a multiple signature
	 * @return the signature of that name or null
	 */
	public static Signature findSignature(String name, List<Signature> sigs) {
		for (Signature sig : sigs) {
			if (sig.getIDName().equals(name))
				return sig;
		}
		int index = name.indexOf(MULTIPLE_SEPARATOR);
		if (index >= 0) {
			for (Signature sig : sigs) {
				if (sig.isMultiple()
						&& sig.getIDName().equals(name.substring(0, index)))
					return sig;
			}
		}
		return null;
	}

	/**
	 * Enumerates all mappings of the target signatures to distinct source
	 * signatures that match: every necessary target is mapped, optional ones
	 * may stay unmapped.
	 * 
	 * @return target name -> source name, one table per possible mapping
	 */
	public static Vector<Hashtable<String, String>> getPossibleMappings(
			Vector<Signature> sourceSemantics, List<Signature> targetSemantics,
			Weakness weakness) {
		Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();
		addMappings(sourceSemantics, targetSemantics, weakness, 0,
				new Hashtable<String, String>(), result);
		return result;
	}

	private static void addMappings(Vector<Signature> sources,
			List<Signature> targets, Weakness weakness, int index,
			Hashtable<String, String> mapping,
			Vector<Hashtable<String, String>> result) {
		if (index == targets.size()) {
			result.add(new Hashtable<String, String>(mapping));
			return;
		}
		Signature target = targets.get(index);
		for (Signature source : sources) {
			if (mapping.containsValue(source.getIDName())
					|| !target.matches(source, weakness))
				continue;
			mapping.put(target.getIDName(), source.getIDName());
			addMappings(sources, targets, weakness, index + 1, mapping, result);
			mapping.remove(target.getIDName());
		}
		if (!target.isNecessary())
			addMappings(sources, targets, weakness, index + 1, mapping, result);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Signature))
			return false;
		Signature s = (Signature) o;
		return name.equals(s.name) && necessity == s.necessity
				&& sqlType.equals(s.sqlType) && owlType.equals(s.owlType)
				&& multiple == s.multiple
				&& Arrays.equals(extendedTypes, s.extendedTypes);
	}

	public int hashCode() {
		return name.hashCode() ^ sqlType.hashCode();
	}
}
