package zenvedex.resource;

import javax.swing.ImageIcon;

/**
 * Loads an image from the class path, for example "/dbautimages/ok.gif".
 */
public class DBAImageResource
{
  public static ImageIcon getResource(Class c, String path)
  {
    // A leading "/" resolves path from the class path root; without one it is relative to c's
    // package.
    return new ImageIcon(c.getResource(path));
  }
}
