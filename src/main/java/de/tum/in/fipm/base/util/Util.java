package de.tum.in.fipm.base.util;

/**
 * Small utility functions.
 */
public class Util {

	/**
	 * Inserts line breaks into a string so that no line is longer than
	 * maxLineLength. Lines are broken at blanks where possible.
	 * 
	 * @param s the string
	 * @param maxLineLength the maximal length of a line
	 * @return the broken string
	 */
	public static String breakString(String s, int maxLineLength) {
		StringBuffer result = new StringBuffer();
		String[] lines = s.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				result.append('\n');
			String line = lines[i];
			while (line.length() > maxLineLength) {
				int pos = line.lastIndexOf(' ', maxLineLength);
				if (pos > 0) {
					result.append(line.substring(0, pos)).append('\n');
					line = line.substring(pos + 1);
				} else {
					result.append(line.substring(0, maxLineLength)).append('\n');
					line = line.substring(maxLineLength);
				}
			}
			result.append(line);
		}
		return result.toString();
	}
}
