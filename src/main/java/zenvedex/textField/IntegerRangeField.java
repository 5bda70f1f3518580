package zenvedex.textField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Text field for a whole number within min .. max. A number outside the range is read as the
 * nearest bound, and the field shows it so when it loses the focus. A field that may not be left
 * empty reads empty text as its initial value (min when none was given).
 */
public class IntegerRangeField extends WholeNumberField {

    private boolean allowEmpty;
    private Integer initValue = null;

    /**
     * A field that may be left empty.
     */
    public IntegerRangeField(int max, int min) {
        // Arguments go in as (max, min), the same order as the three-argument form below.
        this(max, min, true);
    }

    /**
     * @param allowEmpty false when the field must always give a number
     */
    public IntegerRangeField(int max, int min, boolean allowEmpty) {
        super(min, max, 0);
        this.allowEmpty = allowEmpty;
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                Integer value = getValue();
                // Rewrites the text as getValue reads it. With range 5..10, typing 3 leaves "5";
                // empty text becomes the initial value when the field may not be left empty.
                setText(value == null ? "" : value.toString());
            }
        });
    }

    /**
     * A field that may be left empty, showing initValue at first.
     */
    public IntegerRangeField(int min, int max, int initValue) {
        // This constructor takes min first, while the two above take max first, so the arguments
        // are swapped here.
        this(max, min, true);
        setInitValue(initValue);
    }

    /**
     * Shows value and keeps it as the field's initial value.
     */
    public void setInitValue(int value) {
        // The kept value is already bounded, so getValue never returns it out of range. With range
        // 1..10, setInitValue(15) keeps 10.
        initValue = Integer.valueOf((int)bound(value));
        setValue(value);
    }

    /**
     * Shows value, brought into the range.
     */
    public void setValue(int value) {
        setText(String.valueOf(bound(value)));
    }

    /**
     * Shows the number in value (blanks around it ignored), brought into the range; null, "" or
     * anything else empties the field.
     */
    public void setValue(String value) {
        try {
            // Long.parseLong throws on "", so null and blank text go to the catch and empty the
            // field.
            setText(String.valueOf(bound(Long.parseLong(value == null ? "" : value.trim()))));
        } catch (NumberFormatException ex) {
            setText("");
        }
    }

    /**
     * @return the number in the field brought into the range; for empty text null, or the
     *         initial value (min when none) when the field may not be left empty
     */
    public Integer getValue() {
        Long value = getLongValue();
        if (value != null) {
            // min and max came from ints, so a bounded value fits and intValue never wraps.
            return Integer.valueOf(value.intValue());
        }
        if (allowEmpty) {
            return null;
        }
        // The cast is exact because min came from an int.
        return initValue != null ? initValue : Integer.valueOf((int)min);
    }
}
