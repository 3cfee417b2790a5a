/*
 * Declares an empty public class with no members or behaviour.
 */
package fipm.gui.main;

public class games_db 
{

}
