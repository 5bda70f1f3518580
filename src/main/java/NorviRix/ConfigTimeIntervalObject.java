/*
 * Shows an integer day field, a dash label and a masked time field in one row. setValue splits an
 * interval at its first dash, and getValue joins the two fields again. ConfigItem type 4 uses this
 * pair and writes an empty value when only the dash, colons and spaces remain.
 */
package NorviRix;

import zenvedex.textField.IntegerRangeField;

import java.awt.FlowLayout;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.MaskFormatter;

/**
 * A time interval setting: days from minDay to maxDay and a time "hh:mm:ss", written
 * "d-hh:mm:ss"; empty fields are written as blanks (" -  :  :  ").
 */
public class ConfigTimeIntervalObject extends JPanel
{
    private IntegerRangeField dayField = null;
    private JLabel dayLabel = new JLabel("-");
    private JFormattedTextField timeField = null;

    public ConfigTimeIntervalObject(int maxDay, int minDay, String defaultDay, String defaultTime)
    {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        dayField = new IntegerRangeField(maxDay, minDay);
        dayField.setColumns(3);
        try
        {
            MaskFormatter mask = new MaskFormatter("##:##:##");
            // Blank placeholders make an untouched field read "  :  :  ". Both setValue and
            // ConfigItem treat that as empty.
            mask.setPlaceholderCharacter(' ');
            timeField = new JFormattedTextField(mask);
        }
        catch (ParseException e)
        {
            timeField = new JFormattedTextField();
        }
        timeField.setColumns(6);
        add(dayField);
        add(dayLabel);
        add(timeField);
    }

    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
        dayField.setEnabled(flag);
        dayLabel.setEnabled(flag);
        timeField.setEnabled(flag);
    }

    /**
     * Shows an interval written "d-hh:mm:ss"; null or blanks empty the fields.
     */
    public void setValue(String interval)
    {
        String s = interval == null ? "" : interval;
        // For example, "3-12:00:00" gives a day of "3" and a time of "12:00:00". A string without
        // a dash goes wholly to the day field and empties the time.
        int i = s.indexOf('-');
        String time = i < 0 ? "" : s.substring(i + 1).trim();
        dayField.setValue(i < 0 ? s.trim() : s.substring(0, i).trim());
        timeField.setText(time.replace(':', ' ').trim().length() == 0 ? "" : time);
    }

    public String getValue()
    {
        String day = dayField.getText().trim();
        // For example, a day of 7 and a time of 01:30:00 give "7-01:30:00".
        return (day.length() == 0 ? " " : day) + "-" + timeField.getText();
    }
}
