package fipm.gui.util;

/**
 * Supplies completion candidates for a partial name; the result may be null.
 */
public interface NameCompletion
{

  /**
   * Must return an array containing an string which is a possible completion of the parameter.
   * 
   * @param str
   * @return a possible completion of str or null if no completion exists
   */
  public String[] completeName(String str);

}
