/*
 * Stand-in for JBuilder's com.borland.jbcl.control.GroupBox (JBCL library), which no package
 * registry serves. Only the members this project's code uses.
 */
package com.borland.jbcl.control;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel framed by an etched border with its label in the frame; the label is drawn in the
 * panel's foreground colour.
 */
public class GroupBox extends JPanel {

    private static final long serialVersionUID = -6460409262216413850L;

    private TitledBorder border = null;

    public GroupBox() {
        this("");
    }

    public GroupBox(String label) {
        super();
        border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), label);
        border.setTitleColor(getForeground());
        setBorder(border);
    }

    public void setLabel(String label) {
        border.setTitle(label);
        repaint();
    }

    /**
     * Also colours the label. JPanel sets a foreground while it is built, before the border
     * exists.
     */
    public void setForeground(Color fg) {
        super.setForeground(fg);
        if (border != null) {
            border.setTitleColor(fg);
            repaint();
        }
    }
}
