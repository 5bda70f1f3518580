/*
 * Stand-in for JBuilder's com.borland.jbcl.layout.XYConstraints (JBCL library), which no package
 * registry serves. Only the members this project's code uses.
 */
package com.borland.jbcl.layout;

/**
 * Where XYLayout puts a component: x and y from the container's inner top left corner, and a width
 * and height of which -1 means the component's preferred width or height.
 */
public class XYConstraints {

    int x;
    int y;
    int width;
    int height;

    public XYConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
