/*
 * Declares a console's input reader and output streams, plus print, println and error methods.
 */
package fipm.gui.util;

import java.io.PrintStream;
import java.io.Reader;

public interface ConsoleInterface {
  public Reader getIn();
  public PrintStream getOut();
  public PrintStream getErr();

  public void println(Object str);
  public void print(Object str);
  public void error(Object str);
}
