package de.tum.in.fipm.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Store of the program's settings (key -> value). It holds transient runtime
 * objects (e.g. "main_desktop", "main_dbengine") as well as persistent user
 * settings (e.g. "primary_host"), which are saved to and loaded from the
 * settings file ~/.visualfipm.conf (java.util.Properties text format, values
 * are stored by their toString() and read back as Strings).
 * 
 * The standard instance is returned by getStd().
 */
public class Settings {

	/**
	 * The standard instance.
	 */
	protected static Settings std = null;

	/**
	 * All entries (key -> value).
	 */
	protected Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * The keys of the entries that are saved to the settings file.
	 */
	protected Set<String> persistentKeys = new HashSet<String>();

	/**
	 * Did the persistent entries change since the last load/save?
	 */
	protected boolean dirty = false;

	/**
	 * Returns the standard settings. On first use they are read from the
	 * settings file, if there is one.
	 * 
	 * @return the standard settings
	 */
	public static synchronized Settings getStd() {
		if (std == null) {
			std = new Settings();
			std.loadDefault();
		}
		return std;
	}

	/**
	 * @return the default settings file (~/.visualfipm.conf)
	 */
	protected static File getDefaultFile() {
		return new File(System.getProperty("user.home") + File.separator
				+ ".visualfipm" + ".conf");
	}

	/**
	 * @return the value of the entry, null if there is none
	 */
	public Object get(String key) {
		return values.get(key);
	}

	public boolean exists(String key) {
		return values.containsKey(key);
	}

	/**
	 * Adds a transient entry (not saved to the settings file).
	 * 
	 * @return false if an entry with this key exists already (it is kept)
	 */
	public boolean put(String key, Object value) {
		return put(key, value, false);
	}

	/**
	 * Adds an entry.
	 * 
	 * @param persistent shall the entry be saved to the settings file?
	 * @return false if an entry with this key exists already (it is kept)
	 */
	public boolean put(String key, Object value, boolean persistent) {
		if (exists(key))
			return false;
		overwrite(key, value, persistent);
		return true;
	}

	/**
	 * Sets an entry, replacing an existing one.
	 * 
	 * @param persistent shall the entry be saved to the settings file?
	 */
	public void overwrite(String key, Object value, boolean persistent) {
		if (persistent || persistentKeys.contains(key))
			dirty = true;
		values.put(key, value);
		if (persistent)
			persistentKeys.add(key);
		else
			persistentKeys.remove(key);
	}

	/**
	 * Takes over all entries of the other settings (e.g. the result of the
	 * options dialog) as persistent entries.
	 */
	public void update(Settings other) {
		for (Map.Entry<String, Object> entry : other.values.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			Object old = values.get(key);
			boolean same = value == null ? old == null : value.equals(old);
			if (!same || !persistentKeys.contains(key)) {
				values.put(key, value);
				persistentKeys.add(key);
				dirty = true;
			}
		}
	}

	/**
	 * @return Did the persistent entries change since the last load/save?
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Reads the settings file into these settings.
	 * 
	 * @return Could the settings be read?
	 * @see #loadDefault()
	 */
	public boolean load() {
		return loadDefault();
	}

	/**
	 * Reads the default settings file (~/.visualfipm.conf). Its entries are
	 * added as persistent entries, the other entries are kept.
	 * 
	 * @return Could the file be read?
	 */
	public boolean loadDefault() {
		Properties properties = new Properties();
		try {
			InputStream in = new FileInputStream(getDefaultFile());
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		for (String key : properties.stringPropertyNames()) {
			values.put(key, properties.getProperty(key));
			persistentKeys.add(key);
		}
		dirty = false;
		return true;
	}

	/**
	 * Writes the persistent entries to the default settings file.
	 * 
	 * @return Could the file be written?
	 */
	public boolean saveDefault() {
		return saveDefault(true);
	}

	/**
	 * Writes the persistent entries to the default settings file
	 * (~/.visualfipm.conf).
	 * 
	 * @param overwrite may an existing file be replaced?
	 * @return Could the file be written?
	 */
	public boolean saveDefault(boolean overwrite) {
		File file = getDefaultFile();
		if (!overwrite && file.exists())
			return false;
		Properties properties = new Properties();
		for (String key : persistentKeys) {
			Object value = values.get(key);
			if (value != null)
				properties.setProperty(key, value.toString());
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, "VisualFIPM settings");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
		dirty = false;
		return true;
	}
}
