package fipm.gui.game;

/**
 * Receivers of UI messages. The int argument is one of the constants below, and the object depends
 * on it.
 */
public interface uilistener {

    public final static int ADD_RESULT = 0;	//Tab erstellen, fuer die Query in die animation uebergeben wurde
    public final static int TREE_UPDATE = 1;	//Tree neu bauen, da sich zB ein Player eingeloggt hat

    /**
     * Je nach Art der Nachricht wird irgendwas getan.
     * @param i Nachrichten-Art
     * @param o dazugehoeriges Objekt (zB. Query)
     */
    void fetchuievent (int i, Object o);

}
