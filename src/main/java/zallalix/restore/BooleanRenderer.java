/*
 * A single check box draws every cell it is set on. Each call resets the colours and the check
 * state, so nothing from the previous cell carries over.
 */
package zallalix.restore;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a Boolean cell as a check box in the middle of the cell.
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer {

  private static final long serialVersionUID = 4318807152203528611L;

  public BooleanRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    // Colours come from the table, so a selected row looks the same in this column as in the
    // others.
    if (isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
    } else {
      setForeground(table.getForeground());
      setBackground(table.getBackground());
    }
    // The value must be null or a Boolean; null shows as unchecked.
    setSelected(value != null && ((Boolean) value).booleanValue());
    return this;
  }
}
