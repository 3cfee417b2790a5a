package fipm.gui.jython;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.python.core.Py;
import org.python.util.PythonInterpreter;

/**
 * Tools ▸ Jython Console and the image menu: their interpreter has the main
 * window as "fipm" and imports the scripts of scripts/jython.
 */
public class JythonInterfaceTest {

	@Test
	public void scriptsImportTheImageMenuModuleAndSeeFipm() {
		// With null as the window, "fipm" is bound to None. The module imgmenu must be importable
		// from the scripts folder.
		PythonInterpreter pi = JythonInterface.initPython(null);
		pi.exec("import imgmenu\nfound = callable(imgmenu.showSelectedExperiments) and fipm is None");
		assertTrue(Py.py2boolean(pi.get("found")));
	}
}
