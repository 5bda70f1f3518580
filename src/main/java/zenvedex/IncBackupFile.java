package zenvedex;

/**
 * One incremental journal backup in the backup history, also a row of the restore table:
 * column 0 restore flag, 1 backup id, 2 file name, 3 time "yyyy/MM/dd HH:mm:ss". The name and
 * time come from fixed-size buffers; each keeps its text up to the first NUL, trimmed.
 */
public class IncBackupFile
{
  public int bkid = 0;
  public String filename = null;
  public String time = null;
  /**
   * Every backup starts selected for restore.
   */
  private Boolean restore = Boolean.TRUE;

  public IncBackupFile(int bkid, String filename, String time)
  {
    this.bkid = bkid;
    this.filename = cut(filename);
    this.time = cut(time);
  }

  /**
   * The text before the first NUL, trimmed.
   */
  static String cut(String s)
  {
    // A null argument throws NullPointerException; "a.bak\0xx " gives "a.bak".
    int i = s.indexOf('\0');
    if (i >= 0)
      s = s.substring(0, i);
    return s.trim();
  }

  public Object getValueAt(int col)
  {
    switch (col)
    {
      case 0:
        return restore;
      case 1:
        return new Integer(bkid);
      case 2:
        return filename;
      // Any column other than 0 to 2 gives the time.
      default:
        return time;
    }
  }

  public void setValueAt(Object value, int col)
  {
    // Only column 0 changes; its value must be a Boolean, else ClassCastException.
    if (col == 0)
      restore = (Boolean)value;
  }
}
