package zenvedex;

/**
 * A file value of dmconfig.ini: the file name, its page count and offset. The keyword it is made
 * for is not kept; nothing asks for it.
 */
public class Logical_file
{
  private String filename = null;
  /**
   * The page count stays text as given; it is not parsed or checked.
   */
  private String pagenum = null;
  private int offset = 0;

  public Logical_file(String variable, String filename, String pagenum, int offset)
  {
    this.filename = filename;
    this.pagenum = pagenum;
    this.offset = offset;
  }

  public String getFilename()
  {
    return filename;
  }

  public String getPagenum()
  {
    return pagenum;
  }

  public int getOffset()
  {
    return offset;
  }
}
