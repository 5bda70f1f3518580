/*
 * Stand-in for JBuilder's com.borland.jbcl.layout.VerticalFlowLayout (JBCL library), which no
 * package registry serves. Only the members this project's code uses.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Puts the visible components one under another from the top, at their preferred heights, with
 * hgap to the left and right and vgap above, between and below. With hfill each is as wide as the
 * container allows, else its preferred width; with vfill the last one also takes the height left
 * over.
 */
public class VerticalFlowLayout implements LayoutManager {

    /** Components start at the top of the container, the one alignment the callers use. */
    public static final int TOP = 0;

    private int hgap;
    private int vgap;
    private boolean hfill;
    private boolean vfill;

    public VerticalFlowLayout() {
        this(TOP, 5, 5, true, false);
    }

    /**
     * @param align only TOP, the flow always starts at the top
     */
    public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
        this.hgap = hgap;
        this.vgap = vgap;
        this.hfill = hfill;
        this.vfill = vfill;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        int w = 0;
        int h = vgap;
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                w = Math.max(w, d.width);
                h += d.height + vgap;
            }
        }
        return new Dimension(insets.left + hgap + w + hgap + insets.right,
                             insets.top + h + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        Dimension size = parent.getSize();
        int x = insets.left + hgap;
        int innerWidth = size.width - insets.left - insets.right - 2 * hgap;
        int bottom = size.height - insets.bottom - vgap;
        int last = -1;
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i++) {
            if (parent.getComponent(i).isVisible()) {
                last = i;
            }
        }
        int y = insets.top + vgap;
        for (int i = 0; i <= last; i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                int w = hfill ? innerWidth : d.width;
                int h = (vfill && i == last) ? Math.max(d.height, bottom - y) : d.height;
                c.setBounds(x, y, w, h);
                y += h + vgap;
            }
        }
    }
}
