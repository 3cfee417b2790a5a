package fipm.gui.util;

import java.awt.Color;

/**
 * <p>Title: Commons</p>
 * <p>Description: A console that has some Gui Support</p>
 * 
 */
public interface GUIConsoleInterface extends ConsoleInterface
{

  /**
   * Prints the object
   * 
   * @param o to be printed
   */
  public void print(Object o, Color c);

  /**
   * Specifies whether a feedback should be given while waiting to execute a command
   * 
   * @param on if true feedback is given else feedback is suppressed
   */
  public void setWaitFeedback(boolean on);

  /**
   * Sets the Name Completion mode.<br>
   * The supplied NameCompletion will be used after a command was finished to determine possible
   * names that may be used to complete a command.
   * 
   * @param theMode should not be null
   */
  public void setNameCompletion(NameCompletion theMode);



}
