package fipm.gui.featureGraph.gxl;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.Signature.Necessity;

import fipm.gui.featureGraph.GXLCodec;
import fipm.gui.featureGraph.GXLEncodable;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import org.jgraph.JGraph;
import org.w3c.dom.Node;

/**
 * Wraps a Signature so it can be written to and read from GXL as a tuple: name, necessity, SQL
 * type, an optional OWL type, then a nested tuple of extended types.
 */
public class GXLSignature implements GXLEncodable {
	
	
	protected Signature s;
	
	public GXLSignature(Signature s) {
		this.s = s;
	}
	
	/** Erzeugt aus einer Eingabe eine Signatur.
	 * 
	 * @param l	Eine Liste von Daten.
	 * @return Die Signatur, die sich aus diesen Daten herstellen l&auml;sst, 
	 * 			oder <code>null</code>.
	 */
	public static Signature decodeSignatuerGXL(LinkedList<?> l) {
		// Four entries means the OWL type is left out and five means it is present; any other size
		// yields null.
		if (l.size() < 4 || l.size() > 5)
			return null;
		
		// Name
		String name = l.get(0).toString();
		
		// Typ (Necessity)
		String t = l.get(1).toString();
		Necessity nec;
		try {
			// encodeGXL writes the enum name, so that is tried first. Numeric codes map 1 and -1
			// to MUST and 2 to OPTIONAL. Any other number, or text that is not a number, throws.
			nec = Necessity.valueOf(t);
		} catch (IllegalArgumentException e1) {
			int type = Integer.parseInt(t);
			switch (type) {
				case 1: case -1:
					nec = Necessity.MUST; break;
				case 2:
					nec = Necessity.OPTIONAL; break;
				default:
					throw new IllegalArgumentException("Wrong Necessity value!");
			}
		}
		
		// SQL-Typ
		String SQLType = l.get(2).toString();

		// OWL-Typ; optional
		String OWLType = "owl:Thing";
		// Without a fifth entry the OWL type stays "owl:Thing".
		if (l.size() > 4) {
			OWLType = l.get(3).toString();
		}
		
		// Erweiterte Typen
		Object tmp = l.get(l.size() > 4 ? 4 : 3);
		// The extended types are always in the last slot: index 4 when an OWL type is present,
		// otherwise index 3.
		if (!(tmp instanceof LinkedList<?>))
			return null;
		
		// Erweiterte Typen zu Liste von String machen
		l = (LinkedList<?>)tmp;
		String[] extTypes;
		try {
			// Any element that is not a String causes an ArrayStoreException, which is a
			// RuntimeException, so such input yields null.
			extTypes = l.toArray(new String[0]);
		} catch (RuntimeException e) {
			return null;
		}
		
		return new Signature(name, nec, SQLType, OWLType, extTypes);
	}
	
	/**
	 * Fills the wrapped Signature in place. Values set before a later check fails stay set. A
	 * four-entry tuple keeps the Signature's current OWL type.
	 */
	public boolean decodeGXL(Node n) {
		if (!"tup".equals(n.getNodeName()))
			return false;

		LinkedList<Object> l = new LinkedList<Object>();
		GXLCodec.readXGXLAttributeValues(n, l);
		
		// Koennen jeweils nur LinkedLists gelesen werden, dann ist in der
		// liste nur ein Element
		if (l.size() != 1)
			return false;

		Object tmp = l.get(0);

		// war keine Liste
		if (!(tmp instanceof LinkedList<?>))
			return false;

		l = (LinkedList<Object>) tmp;

		// muss 4 bis 5 Elemente besitzen
		if (l.size() < 4 || l.size() > 5)
			return false;

		
		// Name
		s.setName(l.get(0).toString());

		// Typ (Necessity)
		String t = l.get(1).toString();
		Necessity nec;
		try {
			nec = Necessity.valueOf(t);
		} catch (IllegalArgumentException e1) {
			int type = Integer.parseInt(t);
			switch (type) {
				case 1: case -1:
					nec = Necessity.MUST; break;
				case 2:
					nec = Necessity.OPTIONAL; break;
				default:
					throw new IllegalArgumentException("Wrong Necessity value!");
			}
		}
		s.setNecessity(nec);
		
		// SQL-Typ
		s.setSQLType(l.get(2).toString());

		// OWL-Typ; optional
		if (l.size() > 4)
			s.setOWLType(l.get(3).toString());
		
		// Erweiterte Typen
		tmp = l.get(l.size() > 4 ? 4 : 3);
		if (!(tmp instanceof LinkedList<?>))
			return false;
		
		// Erweiterte Typen zu Liste von String machen
		l = (LinkedList<Object>)tmp;
		try {
			// As in decodeSignatuerGXL, a non-String element makes this return false.
			s.setExtendedTypes(l.toArray(new String[0]));
		} catch (RuntimeException e) {
			return false;
		}
		
		return true;
	}
	
	/** Wandelt eine Reihe von Signatures in GXLSignatures um.
	 * @param s Ein Array von Signatures.
	 * @return Ein Array von GXLSignatures.
	 */
	public static GXLSignature[] gxlSignatureArray(Signature[] s) {
		// Keeps length and order; each wrapper holds the same Signature instance it was given.
		GXLSignature[] result = new GXLSignature[s.length];
		for (int i = 0; i < s.length; i++)
			result[i] = new GXLSignature(s[i]);
		return result;
	}
	
	/** Wandelt eine Reihe von Signatures in GXLSignatures um.
	 * @param s Eine Liste von Signatures.
	 * @return Ein Vector von GXLSignatures.
	 */
	public static Vector<GXLSignature> gxlSignatureCollection(Collection<Signature> s) {
		Vector<GXLSignature> result = new Vector<GXLSignature>();
		for (Signature sig : s)
			result.add(new GXLSignature(sig));
		return result;
	}

	/** Konvertiert diese Signatur in eine GXL-Darstellung.
	 * 
	 * @param g Der prim&auml;re Graph der Signatur. Wird nur weitergereicht.
	 * @param baseTab Anzahl der Tabulatoren der Basiszeile.
	 * @return Die Signatur in Form von GXL-Code.
	 */
	public String encodeGXL(JGraph g, int baseTab) {
		// baseTab is incremented here, so values and the inner tuple sit one level deeper than the
		// outer tags. For example, with 2: outer tags get 2 tabs, values 3, extended types 4.
		String baseTabs = GXLCodec.createTab(baseTab);
		String tabs1 = GXLCodec.createTab(++baseTab);
		
		String result = baseTabs + "<tup>\n";

		// Einfache Werte
		result += GXLCodec.encodeValue(s.getUntypedName(), baseTab);
		// Always writes five entries, so the output carries the OWL type.
		result += GXLCodec.encodeValue(s.getNecessity().name(), baseTab);
		result += GXLCodec.encodeValue(s.getSQLType(), baseTab);
		result += GXLCodec.encodeValue(s.getOWLType(), baseTab);
		
		// Tupel mit einzelnen "erweiterten" Typen
		result += tabs1 + "<tup>\n";
		String[] extTypes = s.getExtendedTypes();
		for (String ext : extTypes)
			result += GXLCodec.encodeValue(ext, baseTab + 1);
		result += tabs1 + "</tup>\n";

		result += baseTabs + "</tup>\n";
		return result;
	}
}
