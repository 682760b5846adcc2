/*
 * Shared sizes and the font for the graph display, with tag and button sizes derived from a grid
 * scaled by GRANULARITY.
 */
package org.mitre.tango.gui;

import java.awt.Dimension;
import java.awt.Font;

public interface GraphConstants {
    public static final Dimension SIZE= new Dimension(880,650);
    public static final Dimension TANGOPANEL_SIZE= new Dimension(800,400);
    public static final Dimension GRAPH_SIZE= new Dimension(5000,5000);

    public static final int GRANULARITY= 2;
    public static final int GRID_WIDTH= 20 * GRANULARITY;
    
    public static final int TAG_WIDTH= (int)(GRID_WIDTH * 2.0);
    /**
     * GRID_HEIGHT is a constant declared below, so this is 20 * 0.65, giving 13; tag width is 80
     * and button size 160 by 20.
     */
    public static final int TAG_HEIGHT= (int)(GraphConstants.GRID_HEIGHT * 0.65);
    public static final Dimension TAG_SIZE= new Dimension(TAG_WIDTH,TAG_HEIGHT);
    public static final Dimension BUTT_SIZE= new Dimension(2 * TAG_WIDTH, 20);
    
    public static final int GRID_HEIGHT= 10 * GRANULARITY;
    
    public static final int FONT_SIZE=10;
    public static final Font FONT = new Font("MonoSpace", Font.PLAIN, FONT_SIZE);
}
