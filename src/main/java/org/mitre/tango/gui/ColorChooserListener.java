package org.mitre.tango.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import org.mitre.tango.TangoProperties;

class ColorChooserListener implements ActionListener {
    /**
     * Component the color chooser is centred on.
     */
    Component comp;
    String nodeType;
    
    public ColorChooserListener(Component c, String nodeType) {
	this.comp = c;
	this.nodeType = nodeType;
    }
    
    /**
     * Opens a chooser seeded with the current color for this node type.
     */
    public void actionPerformed(ActionEvent e) {
	Color c = JColorChooser.showDialog(comp,
					   "Color for "+ nodeType,
					   TangoProperties.getNodeColor(nodeType));
	// showDialog returns null on cancel, so the stored color is kept.
	if (c!=null) {
	    TangoProperties.setNodeColor(nodeType,c);
	    // The canvas reads the colors as it paints, so it shows the new one at once.
	    if (TangoGui.getMainFrame() != null) TangoGui.getMainFrame().repaint();
	}
    }
}
