/*
 * Stands in for edu.ksu.cis.bnj.ver3.plugin.IOPlugInLoader of BNJ (Bayesian Network tools
 * in Java, not served by any registry), which loads the editor's import/export plug-ins.
 * Plain stand-in: loads nothing.
 */
package edu.ksu.cis.bnj.ver3.plugin;

public class IOPlugInLoader {

	public static IOPlugInLoader getInstance(String pluginDirectory) {
		return new IOPlugInLoader();
	}
}
