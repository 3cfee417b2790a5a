package fipm.gui.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A text console: it shows the output written to it and lets the user type
 * commands after the prompt. A line finished with Enter is passed to the
 * {@link ConsoleListener}s, or, while a command is running, to the reader
 * returned by {@link #getIn()}. Up/Down walk through the command history,
 * Tab completes names (if a {@link NameCompletion} is set) and Ctrl-C
 * without a selection asks the listeners to interrupt the running command.
 */
public class JConsole extends JScrollPane implements GUIConsoleInterface
{
  /**
   * Console text, history and the prompt offset are changed only on the event dispatch thread,
   * because append passes calls from other threads there.
   */
  private static final long serialVersionUID = -3745837016932404717L;

  /** The text area */
  protected JTextPane text;

  /** Offset of the first character of the command being typed */
  protected int cmdStart = 0;

  /** True while the console itself changes the text */
  protected boolean internalChange = false;

  /**
   * Listeners are notified on a copy of this vector, so a listener may add listeners while it is
   * being called.
   */
  protected Vector<ConsoleListener> listeners = new Vector<ConsoleListener>();

  /**
   * Holds only non-blank commands. Lines entered while a command runs are never added.
   */
  protected Vector<String> history = new Vector<String>();

  /**
   * Ranges from 0 to history.size(). The value history.size() stands for the empty line after the
   * newest entry.
   */
  protected int historyIndex = 0;

  /**
   * While true, Enter feeds the line to the reader and skips the history and the listeners.
   */
  protected boolean running = false;

  /**
   * setRunning switches the mouse cursor only while this is true.
   */
  protected boolean waitFeedback = false;

  protected NameCompletion nameCompletion = null;

  protected ConsoleReader in = new ConsoleReader();

  /**
   * Flushes automatically, so each print reaches the text pane at once. A null colour keeps the
   * default foreground.
   */
  protected PrintStream out = new PrintStream(new ConsoleOutputStream(null), true);

  protected PrintStream err = new PrintStream(new ConsoleOutputStream(Color.red), true);

  /**
   * A reader returning the lines the user entered while a command was running.
   */
  protected static class ConsoleReader extends Reader
  {
    private StringBuffer buffer = new StringBuffer();
    private boolean closed = false;

    /**
     * Wakes every read that is waiting for input.
     */
    synchronized void feed(String s)
    {
      buffer.append(s);
      notifyAll();
    }

    /**
     * Blocks until text is fed or the reader is closed. An interrupt while waiting becomes an
     * IOException.
     */
    public synchronized int read(char[] cbuf, int off, int len) throws IOException
    {
      while (buffer.length() == 0 && !closed) {
        try {
          wait();
        } catch (InterruptedException e) {
          throw new IOException("Interrupted");
        }
      }
      // Returns -1 only after close and once the buffer is drained, so lines fed before close are
      // still read.
      if (buffer.length() == 0)
        return -1;
      // May return fewer characters than asked for. With buffer "ls\n" and len 2 it returns "ls"
      // and keeps "\n" for the next read.
      int n = Math.min(len, buffer.length());
      buffer.getChars(0, n, cbuf, off);
      buffer.delete(0, n);
      return n;
    }

    public synchronized void close()
    {
      closed = true;
      notifyAll();
    }
  }

  /**
   * Prints everything written to it on the console in the given colour.
   */
  protected class ConsoleOutputStream extends OutputStream
  {
    private Color color;

    ConsoleOutputStream(Color color)
    {
      this.color = color;
    }

    public void write(int b)
    {
      write(new byte[] { (byte) b }, 0, 1);
    }

    public void write(byte[] b, int off, int len)
    {
      // Each write is decoded on its own with the platform default charset and appended at the
      // end.
      print(new String(b, off, len), color);
    }
  }

  /**
   * Keeps the text before the command being typed unchanged.
   */
  protected class ProtectFilter extends DocumentFilter
  {
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
        throws BadLocationException
    {
      // Changes that start before cmdStart are dropped without an error unless the console itself
      // makes them. The same rule applies to remove and replace below.
      if (internalChange || offset >= cmdStart)
        super.insertString(fb, offset, string, attr);
    }

    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
    {
      if (internalChange || offset >= cmdStart)
        super.remove(fb, offset, length);
    }

    public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attrs)
        throws BadLocationException
    {
      if (internalChange || offset >= cmdStart)
        super.replace(fb, offset, length, string, attrs);
    }
  }

  /**
   * Creates a console.
   * @param initialText text shown at the start
   */
  public JConsole(String initialText)
  {
    text = new JTextPane();
    text.setFont(new Font("Monospaced", Font.PLAIN, 12));
    ((AbstractDocument) text.getDocument()).setDocumentFilter(new ProtectFilter());
    // The listener sees the key before the pane's own key bindings, so consuming it stops the
    // default action, such as inserting a newline on Enter.
    text.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        handleKey(e);
      }
    });
    setViewportView(text);
    // Moves cmdStart past the initial text, so it cannot be edited.
    print(initialText);
  }

  protected void handleKey(KeyEvent e)
  {
    switch (e.getKeyCode()) {
    case KeyEvent.VK_ENTER:
      e.consume();
      enter();
      break;
    case KeyEvent.VK_UP:
      e.consume();
      showHistory(-1);
      break;
    case KeyEvent.VK_DOWN:
      e.consume();
      showHistory(1);
      break;
    case KeyEvent.VK_HOME:
      e.consume();
      // Home goes to the start of the command, not to the start of the line.
      text.setCaretPosition(cmdStart);
      break;
    case KeyEvent.VK_LEFT:
    case KeyEvent.VK_BACK_SPACE:
      // At the command start with no selection, these keys are swallowed so the caret stays out of
      // the output. With a selection they pass, and the filter still rejects removals that start
      // before cmdStart.
      if (text.getCaretPosition() <= cmdStart && text.getSelectedText() == null)
        e.consume();
      break;
    case KeyEvent.VK_TAB:
      e.consume();
      completeName();
      break;
    case KeyEvent.VK_C:
      // With a selection, Ctrl-C keeps its copy action.
      if (e.isControlDown() && text.getSelectedText() == null) {
        e.consume();
        for (ConsoleListener l : new Vector<ConsoleListener>(listeners))
          l.interrupt();
      }
      break;
    default:
      // A plain key pressed while the caret is in the output first moves the caret to the end, so
      // the character lands in the command.
      if (!e.isControlDown() && !e.isActionKey() && text.getCaretPosition() < cmdStart)
        text.setCaretPosition(text.getDocument().getLength());
    }
  }

  /**
   * @return the command being typed
   */
  protected String getCommand()
  {
    try {
      // Returns "" if cmdStart lies beyond the end of the document.
      return text.getDocument().getText(cmdStart, text.getDocument().getLength() - cmdStart);
    } catch (BadLocationException e) {
      return "";
    }
  }

  /**
   * Replaces the command being typed.
   */
  protected void setCommand(String command)
  {
    // Lets the replace pass the filter. The flag is reset even when the replace fails, since the
    // catch does not rethrow.
    internalChange = true;
    try {
      AbstractDocument doc = (AbstractDocument) text.getDocument();
      doc.replace(cmdStart, doc.getLength() - cmdStart, command, null);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
    internalChange = false;
    text.setCaretPosition(text.getDocument().getLength());
  }

  /**
   * Finishes the line: passes it to the reader if a command is running,
   * otherwise to the listeners as new command.
   */
  protected void enter()
  {
    String command = getCommand();
    // Appending moves cmdStart past the entered line, which then becomes protected output.
    append("\n", null);
    if (running) {
      // The newline stripped by getCommand is restored for line-based readers.
      in.feed(command + "\n");
      return;
    }
    if (command.trim().length() > 0) {
      history.add(command);
    }
    // Even a blank command resets browsing to the empty slot after the newest entry.
    historyIndex = history.size();
    // Blank commands reach the listeners as well.
    for (ConsoleListener l : new Vector<ConsoleListener>(listeners))
      l.newCommand(command);
  }

  protected void showHistory(int step)
  {
    // With 3 entries, index 3 shows an empty line. Up at index 0 or Down at index 3 does nothing.
    int index = historyIndex + step;
    if (index < 0 || index > history.size())
      return;
    historyIndex = index;
    setCommand(index == history.size() ? "" : history.get(index));
  }

  protected void completeName()
  {
    if (nameCompletion == null)
      return;
    String command = getCommand();
    int start = command.length();
    // Walks back over identifier characters and dots, so "print(a.b" asks for completions of
    // "a.b".
    while (start > 0 && (Character.isJavaIdentifierPart(command.charAt(start - 1))
        || command.charAt(start - 1) == '.'))
      start--;
    String[] names = nameCompletion.completeName(command.substring(start));
    if (names == null || names.length == 0)
      return;
    if (names.length == 1) {
      setCommand(command.substring(0, start) + names[0]);
    } else {
      // Several names are listed below the line. The typed command is then put back after them,
      // because append moved cmdStart to the end.
      append("\n", null);
      for (String name : names)
        append(name + "\n", null);
      setCommand(command);
    }
  }

  /**
   * Appends text at the end (in the event dispatch thread); the command
   * being typed then starts after it.
   */
  protected void append(final String s, final Color color)
  {
    // A call from another thread is queued and returns at once, so the text may appear later.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          append(s, color);
        }
      });
      return;
    }
    SimpleAttributeSet attr = new SimpleAttributeSet();
    if (color != null)
      StyleConstants.setForeground(attr, color);
    internalChange = true;
    try {
      text.getDocument().insertString(text.getDocument().getLength(), s, attr);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
    internalChange = false;
    // Everything appended, including output that arrives while the user is typing, ends up before
    // cmdStart and can no longer be edited.
    cmdStart = text.getDocument().getLength();
    text.setCaretPosition(cmdStart);
  }

  /**
   * Prints the prompt; the user types the next command after it.
   */
  public void printPrompt(String prompt)
  {
    append(prompt, null);
  }

  public void addListener(ConsoleListener l)
  {
    listeners.add(l);
  }

  public boolean isRunning()
  {
    return running;
  }

  /**
   * Marks whether a command is running. Lines entered meanwhile go to
   * {@link #getIn()}.
   */
  public void setRunning(boolean running)
  {
    this.running = running;
    if (waitFeedback)
      text.setCursor(Cursor.getPredefinedCursor(running ? Cursor.WAIT_CURSOR : Cursor.TEXT_CURSOR));
  }

  public Reader getIn()
  {
    return in;
  }

  public PrintStream getOut()
  {
    return out;
  }

  public PrintStream getErr()
  {
    return err;
  }

  public void println(Object o)
  {
    print(String.valueOf(o) + "\n");
  }

  public void print(Object o)
  {
    print(o, null);
  }

  public void error(Object o)
  {
    print(String.valueOf(o) + "\n", Color.red);
  }

  public void print(Object o, Color c)
  {
    append(String.valueOf(o), c);
  }

  public void setWaitFeedback(boolean on)
  {
    waitFeedback = on;
  }

  public void setNameCompletion(NameCompletion theMode)
  {
    nameCompletion = theMode;
  }
}
