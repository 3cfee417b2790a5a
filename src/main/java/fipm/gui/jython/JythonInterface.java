/*
 * Static helpers that set up a Jython interpreter and list the modules scripts can import. The
 * search path is the scripts/jython folders under the working directory unless the
 * "jython_scripts" setting overrides it. initPython passes the path on as python.path, while
 * getAllModules splits it on File.pathSeparator and walks each folder on disk. getModuleDir and
 * executeQuery each create a fresh interpreter with the desktop bound as "fipm", run code in it
 * and convert the answer back to Java.
 */
package fipm.gui.jython;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.util.Settings;

import fipm.FIPM;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Properties;
import java.util.Vector;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class JythonInterface
{
    /**
     * Initializes the python interpreter
     */
    public static PythonInterpreter initPython() {
        // The desktop is taken from the "main_desktop" setting.
        return JythonInterface.initPython((FIPM) Settings.getStd().get("main_desktop"));
    }

    public static PythonInterpreter initPython(FIPM desktop) {
        Properties props = new Properties();
        // The default has two entries, scripts/jython/ and its rdfs subfolder, joined by the
        // platform path separator.
        String jythonPath =
            System.getProperty("user.dir") + "/scripts/jython/" + File.pathSeparator +
            System.getProperty("user.dir") + "/scripts/jython/rdfs";
        if (Settings.getStd().exists("jython_scripts")) {
            jythonPath = (String) Settings.getStd().get("jython_scripts");
        }
        props.setProperty("python.path", jythonPath);
        // Every call re-runs PythonInterpreter.initialize with the JVM properties, python.path and
        // a one-element argv before creating the interpreter.
        PythonInterpreter.initialize(System.getProperties(), props, new String[] {""});
        PythonInterpreter pi = new PythonInterpreter();
        pi.set("fipm", desktop);
        return pi;
    }

    /**
     * Returns all modules in a given Directory and in its subdirectories
     * @param dir  Directory
     * @param prefix custimized prefix
     * @return all Modules in dir and subdirectories
     */
    protected static Vector<String> getDirModules(File dir, String prefix)
    {
        // Names are dotted by folder. For example, getDirModules(a, "") on folder a holding b.py
        // and subfolder c with d.py gives "a", then "a.b", then "a.c" from the recursive call with
        // prefix "a", then "a.c.d".
        Vector<String> result = new Vector<String>();

        // Don't accept non-dirs!
        if(!dir.isDirectory()) return result;

        String newPrefix = null;
        if(prefix.length() == 0) {
            newPrefix = dir.getName();
        }
        else {
            newPrefix = prefix + "." + dir.getName();
        }
        result.add(newPrefix);

        File[] pyFiles = dir.listFiles(
                new FilenameFilter()
                {
                    public boolean accept(File dir, String file)
                    {
                        // Files starting with "__", such as __init__.py, are skipped. Their
                        // package is already listed under the folder's own name.
                        if(  file.endsWith(".py") &&
                            !file.startsWith("__"))
                        {
                            return true;
                        }
                        else return false;
                    }
                }
        );

        for(int i = 0; i < pyFiles.length; i++)
        {
            String fileName = pyFiles[i].getName();
            // Drops the three characters of ".py".
            fileName = fileName.substring(0, fileName.length() - 3);
            result.add(newPrefix + "." + fileName);
        }

        File[] dirs = dir.listFiles(
                new FileFilter()
                {
                    public boolean accept(File file)
                    {
                        // Hidden folders whose names start with "." are not descended into.
                        if(file.isDirectory() && !file.getName().startsWith(".")) return true;
                        else return false;
                    }
                }
        );

        for(int i = 0; i < dirs.length; i++)
        {
            result.addAll(getDirModules(dirs[i], newPrefix));
        }

        return result;
    }

    /**
     * Returns all Modules of a dir and its subdirs
     */
    protected static Vector<String> getModulesFromDir(File dir)
    {
        // Handles a top-level path entry: its .py files are listed by bare name, including
        // "__"-prefixed ones, and each subfolder is walked by getDirModules with an empty prefix.
        // A missing path entry or a plain file adds nothing.
        Vector<String> result = new Vector<String>();

        if(!dir.exists() || !dir.isDirectory()) return result;

        File[] pyFiles = dir.listFiles(
            new FilenameFilter()
            {
                public boolean accept(File dir, String file)
                {
                    if(file.endsWith(".py")) return true;
                    else return false;
                }
            }
        );

        for(int i = 0; i < pyFiles.length; i++)
        {
            String fileName = pyFiles[i].getName();
            fileName = fileName.substring(0, fileName.length() - 3);
            result.add(fileName);
        }

        File[] dirs = dir.listFiles(
                new FileFilter()
                {
                    public boolean accept(File file)
                    {
                        if(file.isDirectory() && !file.getName().startsWith(".")) return true;
                        else return false;
                    }
                }
        );

        for(int i = 0; i < dirs.length; i++)
        {
            result.addAll(getDirModules(dirs[i], ""));
        }

        return result;
    }

    /**
     * Gets all modules in the given search Path
     * @return an array of module names
     */
    public static String[] getAllModules()
    {
        // By default this covers only scripts/jython/, not the rdfs folder that initPython also
        // puts on the path.
        String jythonPath =
            System.getProperty("user.dir") + "/scripts/jython/";
        if(Settings.getStd().exists("jython_scripts"))
        {
        	jythonPath = (String) Settings.getStd().get("jython_scripts");
        }

        String[] dirs = jythonPath.split(File.pathSeparator);

        Vector<String> result = new Vector<String>();
        for(int i = 0; i < dirs.length; i++)
        {
            result.addAll(getModulesFromDir(new File(dirs[i])));
        }

        // sys and __builtin__ are appended after the folder modules. updateModules sorts the whole
        // list afterwards.
        result.add("sys");
        result.add("__builtin__");

        return result.toArray(new String[0]);
    }

    public static String[] getModuleDir(String module)
    {
        PythonInterpreter pi = initPython();

        // The module name is placed directly into the import and dir() source text.
        pi.exec("import " + module);
        PyObject po = pi.eval("dir(" + module + ")");
        // Converts the Python list of attribute names to a Java String[].
        return (String[]) po.__tojava__(String[].class);
    }

    /**
     * The script reads the context as "context" and must leave its answer in a variable named
     * "result". If that variable is unset, get returns null and so does this method.
     */
    public static QueryResult executeQuery(String query, ContextData game)
    {
        PythonInterpreter pi = initPython();

        pi.set("context", game);

        pi.exec(query);
        PyObject po = pi.get("result");
        if(po == null) return null;
        else {
            return (QueryResult) po.__tojava__(QueryResult.class);
        }
    }
}
