package fipm.gui.game;

import de.tum.in.fipm.base.gui.visualisation.Visualisation;

import java.util.Vector;

/** Visualisierungen implementieren dieses Interface, wenn sie mit anderen
 * Visualisierungen kombiniert werden k&ouml;nnen sollen.
 */
public interface CombinableVisualisation extends Visualisation {
	/** Liefert eine Liste an Klassen zur&uuml;ck, die mit dieser Visualisierung
	 * kombinierbar sind.
	 */
	public Vector<Class<? extends CombinableVisualisation>> combinableClasses();
	
	/** F&uuml;gt eine andere Visualisierung als Layer hinzu.
	 * 
	 * @param vis Eine Visualisierung, die als Layer verwendet werden soll.
	 * @param info Weitere Informationen &uuml;ber die Bedeutung des Layers.
	 */
	public void addLayer(Visualisation vis, Object info);
}
