package fipm.gui.jython;

import de.tum.in.fipm.base.util.Settings;

import fipm.FIPM;
import fipm.gui.util.ConsoleListener;
import fipm.gui.util.JConsole;
import fipm.util.BatchUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.BasicConfigurator;
import org.python.util.PythonInterpreter;

/**
 * This class provides an interactive console for Jython commands.
 * @see fipm.gui.jython.JythonInterface
 *
 */
public class JythonConsole extends JPanel
implements ConsoleListener
{
  private static final long serialVersionUID = 1L;

  protected static final int MAX_COMMAND_LENGTH = 1024;

  /** The interactive console frame */
  JConsole m_console;
  /** The Jython Instance */
  PythonInterpreter m_pi;

  /** Whether the execution of the python interpreter has been interrupted by the user. */
  boolean interrupted = false;
  /** The input stream of the Jython console */
  Reader m_in;

  /** The currently executing thread */
  Thread execThread = null;

  /**
   * Create a new panel to interact with a Jython script.
   */
  public JythonConsole()
  {
    super(new BorderLayout());

    m_console = new JConsole("");
    add(m_console, BorderLayout.CENTER);
    m_console.printPrompt(">>> ");

    // Whatever is stored under "main_desktop" must be an FIPM or null, or this cast throws.
    m_pi = JythonInterface.initPython( (FIPM)Settings.getStd().get("main_desktop") );

    m_in = m_console.getIn();

    m_console.addListener(this);
  }

  public void setPythonInterpreter(PythonInterpreter pi) {m_pi = pi;}

  /**
   * Abort an already running Jython script
   */
  public void interrupt()
  {
    interrupted = true;
    if (m_console.isRunning() == true && execThread != null) {
      // The output streams are redirected into discarded buffers before stopping, so the
      // interpreter's remaining output never reaches the console.
      m_pi.setErr( new ByteArrayOutputStream() );
      m_pi.setOut( new ByteArrayOutputStream() );
      execThread.stop();
      m_console.setRunning(false);
    }
  }

  /**
   * Parse a new command
   * @param command The command to parse
   */
  private synchronized void parseCommand(final String command) {
    // Each command gets its own thread so the console stays responsive. execThread always refers
    // to the latest command, and that is the one interrupt stops.
    execThread = new Thread(new Runnable() {
      public void run() {
        m_console.setRunning(true);
        m_pi.setOut(m_console.getOut());
        m_pi.setErr(m_console.getErr());
        try {
          // Jython errors are RuntimeExceptions. Their trace goes to the process's stderr, not the
          // console.
          m_pi.exec(command);
        } catch(RuntimeException e) {
          e.printStackTrace();
        }
        // The running flag is cleared and a new prompt printed even after a failed command.
        m_console.setRunning(false);
        m_console.printPrompt(">>> ");
      }
    });
    execThread.start();
    Thread.yield();
  }

  /**
   * Executes the given jython file
   * @param filename The file to execute
   */
  public void execFile(String filename) {
    // Unlike console commands, a file runs on the caller's thread, and its error trace goes to the
    // console.
    m_pi.setOut(m_console.getOut());
    m_pi.setErr(m_console.getErr());
    m_console.println( "Executing file "+filename );
    try {
      m_pi.execfile(filename);
    } catch(RuntimeException e) {
      e.printStackTrace( m_console.getErr() );
    }
  }

  public void newCommand(String command) { parseCommand(command); }

  /**
   * Test method showing a console in an empty frame.
   * @param args Ignored
   */
  public static void main(String[] args) {
    JFrame f = new JFrame();
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    try {
      BatchUtil.initialize();
      BasicConfigurator.configure();
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    JythonConsole jc = new JythonConsole();
    jc.setPreferredSize( new Dimension(1000,700) );
    f.setContentPane(jc);
    f.pack();
    f.setVisible(true);
  }
}
