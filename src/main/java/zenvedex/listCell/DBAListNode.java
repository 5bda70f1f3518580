package zenvedex.listCell;

import javax.swing.ImageIcon;

/**
 * An entry of a list drawn by DBAListCellRenderer; its label is its toString().
 */
public interface DBAListNode {

    ImageIcon getImageIcon();

    /**
     * false only greys the entry; the renderer does not stop it from being selected.
     */
    boolean isEnable();
}
