/*
 * Shows each pending tag by its own label text and label colour instead of the list's default
 * rendering.
 */
package org.mitre.tango.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.mitre.tango.TangoTag;

/**
 * Shows each pending tag by its label text, in its label colour.
 */
public class PendingListCellRenderer extends DefaultListCellRenderer {

  public Component getListCellRendererComponent(JList list, Object value, int index,
                                                boolean isSelected, boolean cellHasFocus) {
    // Calling super first applies the list's selection colours and border; text and foreground are
    // then replaced, and a selected row keeps the selection foreground so the highlight stays
    // readable.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    if (value instanceof TangoTag) {
      TangoTag tag = (TangoTag) value;
      setText(tag.getLabelText());
      if (!isSelected) setForeground(tag.getLabelColor());
    }
    return this;
  }
}
