package ElreMex;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a table cell holding a whole number, aligned to the right.
 */
public class IntegerFieldRenderer extends DefaultTableCellRenderer
{
    /**
     * The same alignment as IntegerFieldEditor, so digits line up while viewing and editing.
     */
    public IntegerFieldRenderer()
    {
        setHorizontalAlignment(JLabel.RIGHT);
    }
}
