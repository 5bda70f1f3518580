package zenvedex.textField;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text field for a date and time written "yyyy/MM/dd HH:mm:ss", between a lowest and a highest
 * date and time. Dates are given as "yyyy/MM/dd", times as "HH:mm:ss".
 */
public class DateTimeField extends FilteredField {

    private Date max;
    private Date min;

    public DateTimeField(String maxDate, String minDate, String defaultDate,
                         String maxTime, String minTime, String defaultTime) {
        // 19 characters: 10 for the date, 1 space and 8 for the time.
        super(19, false, 0);
        max = parse(maxDate + " " + maxTime);
        min = parse(minDate + " " + minTime);
        setText(defaultDate + " " + defaultTime);
    }

    boolean accept(String text) {
        // Only digits and separators can be typed; whether they form a valid date is checked in
        // getDateTime.
        return text.matches("[0-9/: ]*");
    }

    /**
     * Shows dateTime, written "yyyy/MM/dd HH:mm:ss".
     */
    public void setInitValue(String dateTime) {
        setText(dateTime);
    }

    /**
     * @return the date and time in the field as "yyyy/MM/dd HH:mm:ss", null when it is no valid
     *         date and time or lies outside the bounds
     */
    public String getDateTime() {
        Date date = parse(getText());
        // Both bounds are inclusive.
        if (date == null || date.before(min) || date.after(max)) {
            return null;
        }
        return format().format(date);
    }

    /**
     * A new format on every call, because SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Non-lenient, so month 13 or day 32 is refused instead of rolling into the next month or
        // year.
        format.setLenient(false);
        return format;
    }

    /**
     * @return the date and time text stands for, null when it is not one
     */
    private static Date parse(String text) {
        ParsePosition pos = new ParsePosition(0);
        Date date = format().parse(text, pos);
        // parse stops at the first character it cannot use; requiring the whole text to be
        // consumed refuses trailing characters such as a seconds value followed by " 5".
        return pos.getIndex() == text.length() ? date : null;
    }
}
