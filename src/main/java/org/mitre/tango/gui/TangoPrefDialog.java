/*
 * Builds a non-modal preferences dialog with two tabs: one holds checkboxes whose starting state
 * is read from the static GuiOptions and Closure settings, the other holds buttons that each open
 * a color chooser for one tag type. Every checkbox reports to this dialog's actionPerformed, which
 * writes the new state straight into the matching setting. A change therefore takes effect on the
 * click itself, and the Okay and Cancel buttons both only dispose the dialog.
 */
package org.mitre.tango.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.mitre.tango.Closure;
import org.mitre.tango.TangoAttributes;

/**
 * The dialog for changing preferences. Has two tabs: Preferences and Colors.
 */
public class TangoPrefDialog extends JDialog implements ActionListener {

  /** Whether to display the warning dialog (preference) */ 
  private JCheckBox showTagWarningDialog = null;
  /** Whether to display the auto link dialog (preference) */ 
  private JCheckBox showAutoLinkDialog = null;
  /** Whether to autolayout timex row 1 */
  private JCheckBox autoLayoutTimex = null;
  /** Whether to autolink timex */
  private JCheckBox autoLinkTimex = null;

  private JButton okButton = null;
  private JButton cancelButton = null;

  public TangoPrefDialog(Frame owner) {
    // The false argument makes the dialog non-modal, so the owner frame stays usable while it is
    // open.
    super(owner, "Tango Preferences", false);
    JTabbedPane tabs = new JTabbedPane();
    getContentPane().setLayout(new BorderLayout());
    JPanel prefPanel = makePrefPanel(); /* Preferences */
    JPanel colorPanel = makeColorPanel(); /* Colors */
    JPanel buttPanel = makeButtPanel(); /* Okay/Cancel */
    tabs.addTab("Preferences", prefPanel);
    tabs.addTab("Colors", colorPanel);
    tabs.setSelectedIndex(0);
    // The string constraints name BorderLayout regions: the tabs fill the center and the button
    // row sits at the bottom.
    getContentPane().add("Center", tabs);
    getContentPane().add("South", buttPanel);
    setSize(new Dimension(200, 225));
    // A null reference component centers the dialog on the screen, not on the owner.
    setLocationRelativeTo(null);
  }

  /**
   * Make the preferences panel
   */
  private JPanel makePrefPanel() {
    JPanel prefPanel = new JPanel();

    // Each checkbox takes its state from the current setting when the panel is built; the box is
    // not refreshed later if the setting is changed elsewhere.
    showTagWarningDialog = new JCheckBox("Display Tag Warning",
        GuiOptions.displayTagWarningDialog());
    showAutoLinkDialog = new JCheckBox("No Ambiguous AutoLink",
        GuiOptions.ignoreAmbiguousAutoLink());
    autoLayoutTimex = new JCheckBox("AutoLayout Timex Row 2",
        GuiOptions.autoLayoutTimexRow1());
    autoLinkTimex = new JCheckBox("Closure AutoLink Timexes",
        Closure.autoLinkTimex());

    // All four boxes share this dialog as listener, and actionPerformed tells them apart by
    // comparing the event source to these fields.
    showTagWarningDialog.addActionListener(this);
    showAutoLinkDialog.addActionListener(this);
    autoLayoutTimex.addActionListener(this);
    autoLinkTimex.addActionListener(this);

    prefPanel.add(showTagWarningDialog);
    prefPanel.add(showAutoLinkDialog);
    prefPanel.add(autoLayoutTimex);
    prefPanel.add(autoLinkTimex);
    return prefPanel;
  }

  /**
   * Make the color panel
   */
  private JPanel makeColorPanel() {
    JPanel prefPanel = new JPanel();

    prefPanel.add(makeColorButton(TangoAttributes.TLINK));
    // This entry passes a literal string as the tag type, where the others use TangoAttributes
    // constants; the string is also the button label and the color key handed to the listener.
    prefPanel.add(makeColorButton("UNKNOWN_LINK"));
    prefPanel.add(makeColorButton(TangoAttributes.SLINK));
    prefPanel.add(makeColorButton(TangoAttributes.ALINK));
    prefPanel.add(makeColorButton(TangoAttributes.EVENT));
    prefPanel.add(makeColorButton(TangoAttributes.SIGNAL));

    return prefPanel;
  }

  /**
   * Make a color button
   */
  private JButton makeColorButton(String tagType) {
    JButton button = new JButton(tagType);
    button.setActionCommand(tagType);
    button.setToolTipText(new StringBuffer()
        .append("Choose color for ")
        .append(tagType)
        .append(" tags")
        .toString());
    // Each button gets its own ColorChooserListener bound to its tag type, so the action command
    // is not needed to tell the buttons apart.
    button.addActionListener(new ColorChooserListener(this, tagType));
    return button;
  }

  /**
   * Make the ok/cancel panel
   */
  private JPanel makeButtPanel() {
    // One row of two equal cells with 10-pixel gaps, so Okay and Cancel are the same width.
    JPanel buttPanel = new JPanel(new GridLayout(1, 2, 10, 10));
    JButton okButt = new JButton("Okay");
    okButt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aevt) {
        // Okay only closes the dialog; the settings were already stored when each box was clicked.
        dispose();
      }
    });
    JButton noButt = new JButton("Cancel");
    noButt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aevt) {
        // Cancel also only closes the dialog, so it does not undo any checkbox change made while
        // the dialog was open.
        dispose();
      }
    });
    buttPanel.add(okButt);
    buttPanel.add(noButt);
    return buttPanel;
  }

  /**
   * Listen for changes to the checkboxes
   */
  public void actionPerformed(ActionEvent evt) {
    // A null event or a null source is ignored.
    Object source = evt != null ? evt.getSource() : null;
    if (source == null)
      return;

    // Only the four checkboxes are handled here; any other source falls through without effect.
    if (source instanceof JCheckBox) {
      if (source.equals(showTagWarningDialog)) {
        GuiOptions.setDisplayTagWarningDialog(showTagWarningDialog.isSelected());
      } else if (source.equals(showAutoLinkDialog)) {
        GuiOptions.setIgnoreAmbiguousAutoLink(showAutoLinkDialog.isSelected());
      } else if (source.equals(autoLayoutTimex)) {
        GuiOptions.setAutoLayoutTimexRow1(autoLayoutTimex.isSelected());
      } else if (source.equals(autoLinkTimex)) {
        Closure.setAutoLinkTimex(autoLinkTimex.isSelected());
      }
    }
  }
}
