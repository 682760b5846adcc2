package org.mitre.tango.gui;

import java.awt.Frame;

import javax.swing.JComponent;

import org.mitre.tango.TangoTag;

/**
 * A JComponent whose only member is the static showTagEditor entry point.
 */
public class TagEditor extends JComponent {

    /**
     * Pop up a TagEditor window to let the user edit the values of the
     * given tag
     *
     *@param parent The Frame to use as the parent for the TagEditor dialog
     *@param inTag The tag that should be in the TagEditor
     */
    public static void showTagEditor(Frame parent, TangoTag inTag) {
        
    }
}
