package NorviRix;

import zenvedex.textField.DateTimeField;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A date and time setting, written "yyyy/MM/dd HH:mm:ss", within the given bounds.
 */
public class ConfigDateTimeObject extends JPanel
{
    private DateTimeField dateTimeField = null;

    public ConfigDateTimeObject(String maxDate, String minDate, String defaultDate,
                                String maxTime, String minTime, String defaultTime)
    {
        super(new BorderLayout());
        dateTimeField = new DateTimeField(maxDate, minDate, defaultDate, maxTime, minTime, defaultTime);
        // WEST keeps the field at its preferred width instead of stretching it.
        add(dateTimeField, BorderLayout.WEST);
        dateTimeField.setColumns(12);
    }

    public void setComponentEnabled(boolean flag)
    {
        dateTimeField.setEnabled(flag);
    }

    /**
     * Shows the date and time; null or "" empties the field.
     */
    public void setValue(String dateTime)
    {
        dateTimeField.setInitValue(dateTime == null ? "" : dateTime);
    }

    /**
     * @return the date and time in the field, or its text as typed when that is no date and time
     *         within the bounds
     */
    public String getValue()
    {
        String dateTime = dateTimeField.getDateTime();
        // An emptied field gives "" here, which ConfigItem.saveChange treats as removing the
        // option.
        return dateTime == null ? dateTimeField.getText().trim() : dateTime;
    }
}
