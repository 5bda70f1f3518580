package zenvedex;

/**
 * A list value of dmconfig.ini (for example DB_BKDIR); in native buffers each entry takes one
 * 256-byte slot.
 */
public class String_array
{
  private static final int LEN_FNAME = 256;

  public String[] content = null;

  public String_array(String[] content)
  {
    this.content = content;
  }

  public int size()
  {
    return content.length;
  }

  public int sizeInByte()
  {
    // Three entries take 768 bytes.
    return content.length * LEN_FNAME;
  }

  /**
   * The entries, entry i from byte i*256, zero-filled to the end of its slot.
   */
  public byte[] toBytes()
  {
    byte[] buf = new byte[sizeInByte()];
    for (int i = 0; i < content.length; i++)
    {
      byte[] b = content[i].getBytes();
      // At most 255 bytes are copied, so each slot keeps a trailing zero; longer entries are cut,
      // a multibyte character possibly in the middle.
      System.arraycopy(b, 0, buf, i * LEN_FNAME, Math.min(b.length, LEN_FNAME - 1));
    }
    return buf;
  }
}
