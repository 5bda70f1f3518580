package zenvedex;

/**
 * An address list value of dmconfig.ini: addresses with one port each.
 */
public class Address_array
{
  /**
   * address[i] pairs with port[i]; the arrays are kept as given, not copied.
   */
  public String[] address = null;
  public int[] port = null;

  public Address_array(String[] address, int[] port)
  {
    this.address = address;
    this.port = port;
  }
}
