/*
 * A Swing file-chooser filter that shows directories, plus existing or not-yet-created files whose
 * names end in the suffix.
 */
package fipm.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SuffixFileFilter
  extends FileFilter
{
  private String     suffix;

  public SuffixFileFilter(String suffix)
  {
    // A null suffix becomes the empty string, which every name ends with.
    this.suffix = suffix!=null ? suffix : "";
  }

  public boolean acceptFile(File f)
  {
    if ((f.isFile() || !f.exists()) && f.getName().endsWith(suffix))
      return true;
    return false;
  }

  public boolean accept(File f)
  {
    if (!f.isDirectory() && !acceptFile(f))
      return false;

    return true;
  }

  public String getDescription()
  {
    return "*." + suffix;
  }
}
