package zenvedex.textField;

/**
 * Base of the integer fields: digits, with a leading minus sign when the range has negative
 * values. Typing is refused where the value would pass a bound on its side of 0. A value between
 * 0 and a positive minimum may be typed on the way to a larger one; it is read as the minimum.
 */
abstract class WholeNumberField extends FilteredField {

    long min;
    long max;

    WholeNumberField(long min, long max, int columns) {
        super(0, false, columns);
        this.min = min;
        this.max = max;
    }

    boolean accept(String text) {
        // Empty text and a lone minus are steps toward a number. getLongValue reads both as no
        // number.
        if (text.length() == 0 || (min < 0 && text.equals("-"))) {
            return true;
        }
        // A minus is only skipped when the range has negative values. Otherwise it fails the digit
        // check below.
        int start = (min < 0 && text.charAt(0) == '-') ? 1 : 0;
        // More than 19 digits is always beyond a long. A 19-digit number can still overflow, and
        // the catch below refuses it.
        if (start == text.length() || text.length() - start > 19) {
            return false;
        }
        for (int i = start; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        long value;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException ex) {
            return false;
        }
        // Each bound is stretched to 0 so that a number's first digits can be typed. With range
        // 100..200, "1" and "15" are accepted and read as 100, while "300" is refused.
        return value >= Math.min(min, 0) && value <= Math.max(max, 0);
    }

    /**
     * @return the value in the field brought into min .. max, or null when there is no number
     */
    Long getLongValue() {
        String text = getText();
        if (text.length() == 0 || text.equals("-")) {
            return null;
        }
        return Long.valueOf(bound(Long.parseLong(text)));
    }

    /**
     * @return value brought into min .. max
     */
    long bound(long value) {
        return Math.max(min, Math.min(max, value));
    }
}
