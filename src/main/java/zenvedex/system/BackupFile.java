package zenvedex.system;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Copies one file of a backup; a destination ending in ".gz" is written gzip-compressed.
 */
public class BackupFile
{
  /** Why the last copyFile failed. */
  public String copyFileErrorMessage = null;

  /**
   * @return true when dest was written; false, with copyFileErrorMessage set, otherwise
   */
  public boolean copyFile(String src, String dest)
  {
    InputStream in = null;
    OutputStream out = null;
    try
    {
      in = new FileInputStream(src);
      out = new FileOutputStream(dest);
      // Closing out closes the gzip stream first, which writes its trailer, and then the file.
      if (dest.endsWith(".gz"))
        out = new GZIPOutputStream(out);
      byte[] buf = new byte[64 * 1024];
      int n;
      // read returns 0 only for a zero-length buffer, so this loop ends only at end of file.
      while ((n = in.read(buf)) > 0)
        out.write(buf, 0, n);
      // Closed inside the try, so a failure while flushing the last data still returns false.
      out.close();
      // Nulled so the finally block does not close it a second time.
      out = null;
      return true;
    }
    catch (IOException e)
    {
      DBAResourceBundle res = new DBAResourceBundle("dbautproperties.zenvedex.Res",
                                                    LocaleManager.getLocale());
      copyFileErrorMessage = res.getString("Copy_File_Failed") + " " + src + " -> " + dest
                             + ": " + e.getMessage();
      return false;
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      }
      catch (IOException e)
      {
      }
    }
  }
}
