/*
 * Renders every list cell with this one label, refilled on each call with the entry's text, icon,
 * enabled state, font and colours, then returned.
 */
package zenvedex.listCell;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws a DBAListNode as its icon and label; a node that is not enabled is drawn greyed.
 */
public class DBAListCellRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = -4606349853640313412L;

    public DBAListCellRenderer() {
        super();
        // A JLabel is transparent by default, so without this the background colours set below
        // would not be painted.
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        // Every list entry must be a DBAListNode, or this cast throws.
        DBAListNode node = (DBAListNode)value;
        setText(value.toString());
        setIcon(node.getImageIcon());
        // A disabled list also greys every entry.
        setEnabled(list.isEnabled() && node.isEnable());
        setFont(list.getFont());
        // Both colours are set on every call, because the shared label would otherwise keep the
        // previous cell's colours.
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        return this;
    }
}
