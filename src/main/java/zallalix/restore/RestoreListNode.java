/*
 * Supplies a restore option list entry: fixed text shown through toString, an icon, and an enabled
 * state that is always true.
 */
package zallalix.restore;

import zenvedex.listCell.DBAListNode;

import javax.swing.ImageIcon;

public class RestoreListNode implements DBAListNode {

    private String text = null;
    private ImageIcon icon;
    
    public RestoreListNode(String text, ImageIcon icon) {
        this.text = text;
        this.icon = icon;
    }

    public ImageIcon getImageIcon() {
        return icon;
    }
    
    public String toString() {
        return text;
    }
    
    public boolean isEnable() {
        return true;
    }
}
