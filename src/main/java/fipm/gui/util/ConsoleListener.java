package fipm.gui.util;

/**
 * Receives commands typed into a console and requests to interrupt.
 */
public interface ConsoleListener {
  /**
   * notifies the listener about a major callback when a new command was
   * typed in the console.
   *
   * @param command String
   */
  public void newCommand(String command);

  /**
   * notifies the listener about a requested interruption
   */
  public void interrupt();
}
