/*
 * Checks Settings persistence: the persistent flag of put, overwrite, saving and loading the
 * settings file, the dirty flag and update. Each test points user.home at a fresh temporary folder
 * and restores it afterwards, so the settings file lands there and no test sees another test's
 * file.
 */
package de.tum.in.fipm.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String oldHome;

	@Before
	public void setHome() {
		oldHome = System.getProperty("user.home");
		// Without the reset in resetHome, later code in the same JVM would keep reading and
		// writing in the deleted temporary folder.
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@After
	public void resetHome() {
		System.setProperty("user.home", oldHome);
	}

	@Test
	public void onlyPersistentEntriesAreSavedAndLoadKeepsTransientOnes() {
		Settings saved = new Settings();
		// put without a third argument makes an entry that is not saved, while true marks an entry
		// for saving. overwrite then replaces the port value that a second put would have kept.
		saved.put("main_desktop", new Object());
		saved.put("primary_host", "dbhost", true);
		saved.put("primary_port", "3306", true);
		saved.overwrite("primary_port", "3307", true);
		assertTrue(saved.isDirty());
		// saveDefault(true) writes the file and clears the dirty flag.
		assertTrue(saved.saveDefault(true));
		assertFalse(saved.isDirty());

		Settings read = new Settings();
		Object engine = new Object();
		// main_dbengine, put before load, is kept through it. main_desktop was never persistent,
		// so it is not in the file and does not appear.
		read.put("main_dbengine", engine);
		assertTrue(read.load());
		assertEquals("dbhost", read.get("primary_host"));
		assertEquals("3307", read.get("primary_port"));
		assertFalse(read.exists("main_desktop"));
		assertSame(engine, read.get("main_dbengine"));
		assertFalse(read.isDirty());
	}

	@Test
	public void loadFailsWithoutSettingsFile() {
		assertFalse(new Settings().load());
	}

	@Test
	public void updateMakesEntriesPersistentAndDirty() {
		Settings std = new Settings();
		std.put("primary_host", "dbhost", true);
		assertTrue(std.saveDefault());

		Settings unchanged = new Settings();
		unchanged.put("primary_host", "dbhost");
		// Updating with an equal value leaves std clean. The new key primary_cache makes it dirty,
		// and after saving it is read back, so update stores its entries as persistent even though
		// options put them without the flag.
		std.update(unchanged);
		assertFalse(std.isDirty());

		Settings options = new Settings();
		options.put("primary_cache", "cache");
		std.update(options);
		assertTrue(std.isDirty());
		assertTrue(std.saveDefault());

		Settings read = new Settings();
		assertTrue(read.loadDefault());
		assertEquals("cache", read.get("primary_cache"));
		assertEquals("dbhost", read.get("primary_host"));
	}

	@Test
	public void putKeepsAnExistingEntry() {
		Settings settings = new Settings();
		settings.put("gameMPEGDir", "a", true);
		settings.put("gameMPEGDir", "b", true);
		// A second put of the same key leaves "a" in place; only overwrite changes an existing
		// value.
		assertEquals("a", settings.get("gameMPEGDir"));
	}
}
