/*
 * Stand-in for JBuilder's com.borland.jbcl.layout.XYLayout (JBCL library), which no package
 * registry serves. Only the members this project's code uses.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Absolute layout: each component goes where its XYConstraints say, inside the container's insets.
 * A component added without constraints goes to the top left corner at its preferred size.
 */
public class XYLayout implements LayoutManager2 {

    private int width = -1;
    private int height = -1;
    private Hashtable constraints = new Hashtable();

    public XYLayout() {
    }

    /**
     * A width or height above 0 is the container's preferred width or height; otherwise it is
     * what the components need.
     */
    public XYLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addLayoutComponent(Component comp, Object constr) {
        if (constr == null) {
            constr = new XYConstraints(0, 0, -1, -1);
        }
        constraints.put(comp, constr);
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        int right = 0;
        int bottom = 0;
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Rectangle r = boundsOf(c);
                right = Math.max(right, r.x + r.width);
                bottom = Math.max(bottom, r.y + r.height);
            }
        }
        return new Dimension(width > 0 ? width : insets.left + right + insets.right,
                             height > 0 ? height : insets.top + bottom + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Rectangle r = boundsOf(c);
                c.setBounds(insets.left + r.x, insets.top + r.y, r.width, r.height);
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }

    private XYConstraints constraintsOf(Component c) {
        XYConstraints xy = (XYConstraints)constraints.get(c);
        return xy == null ? new XYConstraints(0, 0, -1, -1) : xy;
    }

    /**
     * The constraint's place and size inside the insets, a width or height of -1 replaced by the
     * preferred one.
     */
    private Rectangle boundsOf(Component c) {
        XYConstraints xy = constraintsOf(c);
        Dimension pref = c.getPreferredSize();
        return new Rectangle(xy.x, xy.y, xy.width < 0 ? pref.width : xy.width,
                             xy.height < 0 ? pref.height : xy.height);
    }
}
