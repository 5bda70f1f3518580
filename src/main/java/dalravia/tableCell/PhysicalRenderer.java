package dalravia.tableCell;

import java.awt.Component;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a table cell holding a directory path. It takes the arguments of the matching
 * PhysicalEditor; showing the path needs none of them.
 */
public class PhysicalRenderer extends DefaultTableCellRenderer
{
    /**
     * The arguments are ignored; the value is shown as plain text, as DefaultTableCellRenderer
     * shows any value.
     */
    public PhysicalRenderer(Component owner, String startDir, int maxLength)
    {
    }
}
