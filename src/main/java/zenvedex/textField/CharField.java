package zenvedex.textField;

/**
 * Text field for character data: any text up to a length limit.
 */
public class CharField extends FilteredField {

    /**
     * A field without a length limit.
     */
    public CharField() {
        // A maxLength of 0 means the filter applies no limit.
        this(0, false);
    }

    /**
     * @param maxLength the longest text allowed
     * @param inBytes   true to count maxLength in bytes of the platform encoding (for text that
     *                  goes into a fixed-size buffer), false to count characters
     */
    public CharField(int maxLength, boolean inBytes) {
        // With inBytes, a non-ASCII character may count as more than one byte toward maxLength.
        super(maxLength, inBytes, 0);
    }

    /**
     * @return the text as a String
     */
    public Object getValue() {
        return getText();
    }
}
