package NorviRix.AllSectionInfo;

import NorviRix.ConfigDateTimeObject;
import NorviRix.ConfigTimeIntervalObject;

import zenvedex.JdmConfig;
import zenvedex.ZenveDexDef;
import zenvedex.textField.IntegerRangeField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

/**
 * One runtime option bound to the widget that shows it. The value read from the server is shown
 * in the widget and remembered; the option counts as changed when the widget's value differs from
 * it. Types: 0 check box, 2 date-time, 4 time interval, 6 radio buttons keyed by value, 7 integer
 * field, 8 combo box (its first entry leaves the option as it is), 10 text field, 12 "any journal
 * full" radio, percentage radio and percentage field.
 */
public class ConfigItem
{
    private String keyword = null;
    private Object component = null;
    private String defaultValue = null;
    private short type = 0;
    private String value = null;
    private String originalValue = null;

    /**
     * component must match type: 6 a Hashtable from value to JRadioButton, 12 an Object[3] of the
     * two radios and the IntegerRangeField. An unlisted type shows nothing and reads as "".
     */
    public ConfigItem(String keyword, Object component, String defaultValue, short type)
    {
        this.keyword = keyword;
        this.component = component;
        this.defaultValue = defaultValue;
        this.type = type;
        if (type == 12)
        {
            // Both radios share one listener, so the percentage field is enabled exactly while the
            // percentage radio is selected.
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    Object[] c = (Object[]) ConfigItem.this.component;
                    ((IntegerRangeField) c[2]).setEnabled(((JRadioButton) c[1]).isSelected());
                }
            };
            ((JRadioButton) ((Object[]) component)[0]).addActionListener(l);
            ((JRadioButton) ((Object[]) component)[1]).addActionListener(l);
        }
    }

    public String getKeyword()
    {
        return keyword;
    }

    /**
     * The value as the server gave it; null or blank means the default value.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Shows the value in the widget and remembers what the widget shows.
     */
    public void initComponent()
    {
        // Blank or missing values fall back to defaultValue; other values are trimmed.
        String v = (value == null || value.trim().length() == 0) ? defaultValue : value.trim();
        switch (type)
        {
            // Only "1" checks the box; any other value leaves it unchecked.
            case 0 :
                ((JCheckBox) component).setSelected("1".equals(v));
                break;
            case 2 :
                ((ConfigDateTimeObject) component).setValue(v);
                break;
            case 4 :
                ((ConfigTimeIntervalObject) component).setValue(v);
                break;
            case 6 :
                // A value with no button leaves the earlier selection as it was.
                JRadioButton button = (JRadioButton) ((Hashtable) component).get(v);
                if (button != null)
                    button.setSelected(true);
                break;
            case 7 :
                ((IntegerRangeField) component).setValue(v);
                break;
            case 8 :
                JComboBox combo = (JComboBox) component;
                // Index 0 stays selected unless an entry matches ignoring case; "utf8" selects
                // "UTF8", and the last match wins.
                combo.setSelectedIndex(0);
                for (int i = 0; i < combo.getItemCount(); i++)
                {
                    if (combo.getItemAt(i).toString().equalsIgnoreCase(v))
                        combo.setSelectedIndex(i);
                }
                break;
            case 10 :
                ((JTextComponent) component).setText(v);
                break;
            case 12 :
                Object[] c = (Object[]) component;
                int percent = -1;
                try
                {
                    percent = Integer.parseInt(v);
                }
                catch (NumberFormatException e)
                {
                }
                // "80" selects the percentage radio and shows 80. "30", "0" or a non-number
                // (percent -1) selects the first radio instead.
                boolean isPercent = percent >= 50 && percent <= 100;
                ((JRadioButton) c[isPercent ? 1 : 0]).setSelected(true);
                if (isPercent)
                    ((IntegerRangeField) c[2]).setValue(percent);
                ((IntegerRangeField) c[2]).setEnabled(isPercent);
                break;
        }
        // Taken from the widget, not the raw value, so a value the widget cannot show does not
        // count as a change: "30" in type 12 reads back "0".
        originalValue = getStringValue();
    }

    public boolean isChanged()
    {
        // Before initComponent, originalValue is null and the item always counts as changed.
        return !getStringValue().equals(originalValue);
    }

    /**
     * The widget's value as the server takes it.
     */
    public String getStringValue()
    {
        switch (type)
        {
            case 0 :
                return ((JCheckBox) component).isSelected() ? "1" : "0";
            case 2 :
                return ((ConfigDateTimeObject) component).getValue();
            case 4 :
                return ((ConfigTimeIntervalObject) component).getValue();
            case 6 :
                // The first selected button found wins; with none selected, defaultValue is
                // returned.
                Hashtable buttons = (Hashtable) component;
                for (Enumeration e = buttons.keys(); e.hasMoreElements();)
                {
                    String key = (String) e.nextElement();
                    if (((JRadioButton) buttons.get(key)).isSelected())
                        return key;
                }
                return defaultValue;
            case 7 :
                Integer i = ((IntegerRangeField) component).getValue();
                // An empty field gives "", which saveChange turns into removing the keyword.
                return i == null ? "" : i.toString();
            case 8 :
                return ((JComboBox) component).getSelectedItem().toString();
            case 10 :
                return ((JTextComponent) component).getText().trim();
            case 12 :
                Object[] c = (Object[]) component;
                Integer percent = ((IntegerRangeField) c[2]).getValue();
                if (((JRadioButton) c[1]).isSelected() && percent != null)
                    return percent.toString();
                // "0" also when the percentage radio is selected but its field is empty.
                return "0";
        }
        return "";
    }

    /**
     * Writes the value to the open section of cfg as prefix + keyword; an empty value removes the
     * keyword, the combo box's first entry leaves the section as it is.
     */
    public int saveChange(JdmConfig cfg, String prefix)
    {
        // The key is upper-cased: keyword "clilcode" with an empty prefix becomes "CLILCODE".
        String key = (prefix + keyword).toUpperCase();
        String v = getStringValue();
        // Nothing is written for index 0, and 0 is returned.
        if (type == 8 && ((JComboBox) component).getSelectedIndex() == 0)
            return 0;
        // A value of only blanks and separators, such as " -  :  :  ", counts as empty.
        if ((type == 2 || type == 4) && v.replace('-', ' ').replace(':', ' ').replace('/', ' ').trim().length() == 0)
            v = "";
        // Types 7, 10 and 12 can reach this too; an empty value deletes the key instead of writing
        // it.
        if (v.length() == 0)
            return cfg.procDelete(key, 0);
        switch (type)
        {
            case 2 :
                return cfg.insertPara(key, v, ZenveDexDef.TIME_TYP);
            case 4 :
                return cfg.insertPara(key, v, ZenveDexDef.INTERVL_TYP);
            case 8 :
                return cfg.insertPara(key, v, ZenveDexDef.CHAR_TYP);
            case 10 :
                // Backup directory options are passed through getRunTimeBkDir and stored as
                // MSTR_TYP.
                if (keyword.equalsIgnoreCase("bkdir") || keyword.equalsIgnoreCase("bkodr"))
                    return cfg.insertPara(key, cfg.getRunTimeBkDir(v), ZenveDexDef.MSTR_TYP);
                return cfg.insertPara(key, v, ZenveDexDef.CHAR_TYP);
            // Types 0, 6, 7 and 12 are stored as integers. v must be a decimal integer here, or
            // new Integer throws NumberFormatException.
            default :
                return cfg.insertPara(key, new Integer(v), ZenveDexDef.INT_TYP);
        }
    }
}
