package zenvedex.system;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * The lines of an ini file such as dmconfig.ini, by section ("subject"). When opened for
 * writing, every change is written back to the file at once.
 */
public class IniFile
{
  private String path = null;
  private boolean write = false;
  private Vector lines = new Vector();

  /**
   * @param path  the file; a missing file reads as empty
   * @param write true to write changes back to the file
   */
  public IniFile(String path, boolean write)
  {
    this.path = path;
    this.write = write;
    try
    {
      BufferedReader in = new BufferedReader(new FileReader(path));
      String line;
      while ((line = in.readLine()) != null)
        lines.addElement(line);
      in.close();
    }
    catch (IOException e)
    {
    }
  }

  private static boolean isHeader(String line, String subject)
  {
    // Case and surrounding blanks are ignored: "  [Server] " matches subject "server".
    return line.trim().equalsIgnoreCase("[" + subject + "]");
  }

  private static boolean isHeader(String line)
  {
    // After trimming, any line starting with "[" begins a new section, even one not closed with
    // "]".
    return line.trim().startsWith("[");
  }

  /**
   * The section's header line "[subject]" and its lines up to the next section; empty when the
   * file has no such section.
   */
  public Vector getLines(String subject)
  {
    Vector v = new Vector();
    boolean in = false;
    for (int i = 0; i < lines.size(); i++)
    {
      String line = (String)lines.elementAt(i);
      // Each header decides anew whether we are inside. Lines before the first header belong to no
      // section, and a section that appears twice is returned in both places.
      if (isHeader(line))
        in = isHeader(line, subject);
      if (in)
        v.addElement(line);
    }
    return v;
  }

  /**
   * Removes the section with its header.
   */
  public void deleteSubject(String subject)
  {
    boolean in = false;
    // i advances only when a line is kept, because a removal shifts the next line down to i.
    for (int i = 0; i < lines.size(); )
    {
      String line = (String)lines.elementAt(i);
      if (isHeader(line))
        in = isHeader(line, subject);
      if (in)
        lines.removeElementAt(i);
      else
        i++;
    }
    // Saves even when nothing was removed.
    save();
  }

  /**
   * Appends the lines at the end of the file.
   */
  public void addLines(Vector v)
  {
    lines.addAll(v);
    save();
  }

  private void save()
  {
    // When opened read-only, the lines still change in memory; only the file stays as it was.
    if (!write)
      return;
    try
    {
      // Rewrites the whole file, ending each line with the platform line separator.
      PrintWriter out = new PrintWriter(new FileWriter(path));
      for (int i = 0; i < lines.size(); i++)
        out.println(lines.elementAt(i));
      out.close();
    }
    catch (IOException e)
    {
      // A write failure is only printed; the caller is not told.
      System.out.println(e.getMessage());
    }
  }
}
