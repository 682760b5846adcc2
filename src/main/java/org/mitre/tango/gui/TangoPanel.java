/*
 * Builds the lower half of the window: one row of exclusive tool toggles, one row of action
 * buttons, and a split pane that holds the pending list beside the scrolling GraphPanel canvas.
 * Choosing a tool stores it in a static field shared by every TangoPanel and tells each registered
 * ToolListener, so other classes can read the current tool through getSelectedTool without holding
 * this panel. The action buttons hand off to GraphPanel and ClosureControl, or open the T-Box,
 * preferences, scorer and graph frames.
 */
package org.mitre.tango.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.mitre.tango.ClosureControl;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.event.ToolListener;
import org.mitre.tango.scorer.LinkScorer;
import org.mitre.tango.sgml.TangoDocument;

/**
 * The lower half of the window: the tool bar, the pending list and the
 * canvas, and the buttons that start the auto arrange, closure, T-Box,
 * preferences, scorer and graph view.
 */
public class TangoPanel extends JPanel {

  /**
   * Static, so the chosen tool and its listeners are shared by all panels; it starts as the select
   * tool before any button is pressed.
   */
  private static String selectedTool = TangoAttributes.SELECT_TOOL;
  private static final ArrayList toolListeners = new ArrayList();

  /**
   * Holds every tool toggle, so pressing one deselects the others.
   */
  private final ButtonGroup toolGroup = new ButtonGroup();
  private final JToolBar toolBar = new JToolBar();
  private final JToolBar buttonBar = new JToolBar();
  private JToggleButton selectButton;
  private final GraphPanel graphPanel;

  public TangoPanel() {
    super(new BorderLayout());
    setPreferredSize(GraphConstants.TANGOPANEL_SIZE);
    toolBar.setFloatable(false);
    buttonBar.setFloatable(false);

    selectButton = addTool("Select", TangoAttributes.SELECT_TOOL);
    addTool("Event", TangoAttributes.RLINK_TOOL);
    addTool("Timex3", TangoAttributes.TIMEX3_TOOL);
    addTool("Signal", TangoAttributes.SIGNAL_TOOL);
    addTool("SLINK", TangoAttributes.SLINK_TOOL);
    addTool("TLINK", TangoAttributes.TLINK_TOOL);
    addTool("ALINK", TangoAttributes.ALINK_TOOL);
    addTool("SmartLink", TangoAttributes.SMARTLINK_TOOL);
    addTool("Delete", TangoAttributes.DELETE_TOOL);

    graphPanel = new GraphPanel(this);
    // Runs after the canvas exists: it marks the select button pressed and announces the select
    // tool to every listener registered so far.
    selectSelectTool();

    addButton(buttonBar, new JButton("Auto Arrange"), new ActionListener() {
      public void actionPerformed(ActionEvent evt) { graphPanel.autoArrange(); }
    });
    addButton(buttonBar, new JButton("Closure"), new ClosureControl());
    addButton(buttonBar, new JButton("T-Box"), new ActionListener() {
      public void actionPerformed(ActionEvent evt) { showTBox(); }
    });
    addButton(buttonBar, new JButton("Preferences"), new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        new TangoPrefDialog(TangoGui.getMainFrame()).setVisible(true);
      }
    });
    // The toggle's state decides whether only user-origin links are shown, and the canvas is
    // repainted so the change shows at once.
    final JToggleButton userLinks = new JToggleButton("User Links");
    addButton(buttonBar, userLinks, new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        GuiOptions.setShowOnlyUserOrigins(userLinks.isSelected());
        graphPanel.repaint();
      }
    });
    addButton(buttonBar, new JButton("Score"), new ActionListener() {
      public void actionPerformed(ActionEvent evt) { score(); }
    });
    addButton(buttonBar, new JButton("Graph"), new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        JFrame frame = new JFrame("Graph");
        frame.getContentPane().add(new TangoGrappaPanel());
        frame.setSize(GraphConstants.TANGOPANEL_SIZE);
        frame.setLocationRelativeTo(TangoGui.getMainFrame());
        frame.setVisible(true);
      }
    });

    JScrollPane pendingScroller = new JScrollPane(new PendingList());
    // The pending list is one button wide and as tall as the panel, and the divider starts at that
    // same width.
    pendingScroller.setPreferredSize(new Dimension(GraphConstants.BUTT_SIZE.width,
                                                   GraphConstants.TANGOPANEL_SIZE.height));
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pendingScroller,
                                      new JScrollPane(graphPanel));
    split.setDividerLocation(GraphConstants.BUTT_SIZE.width);
    JPanel bars = new JPanel(new GridLayout(2, 1));
    bars.add(toolBar);
    bars.add(buttonBar);
    add(bars, BorderLayout.NORTH);
    add(split, BorderLayout.CENTER);
  }

  /**
   * Each tool button carries its tool name as its action command and makes that name the selected
   * tool when pressed; the button is returned so the constructor can keep the select one.
   */
  private JToggleButton addTool(String label, final String tool) {
    JToggleButton button = new JToggleButton(label);
    button.setActionCommand(tool);
    toolGroup.add(button);
    addButton(toolBar, button, new ActionListener() {
      public void actionPerformed(ActionEvent evt) { setSelectedTool(tool); }
    });
    return button;
  }

  private void addButton(JToolBar bar, AbstractButton button, ActionListener listener) {
    button.addActionListener(listener);
    bar.add(button);
  }

  /** Opens the T-Box of the TLINK networks in its own frame. */
  private void showTBox() {
    // Any earlier T-Box frame is disposed of first, so only the one recorded last in TangoGui
    // stays open.
    if (TangoGui.getTBoxFrame() != null) TangoGui.getTBoxFrame().dispose();
    JFrame frame = new JFrame("T-Box");
    TBoxPanel tbox = new TBoxPanel(this);
    frame.getContentPane().add(new JScrollPane(tbox));
    // Drawn once the panel sits in its scroll pane and before the frame is shown.
    tbox.drawTBox();
    frame.setSize(GraphConstants.TANGOPANEL_SIZE);
    frame.setLocationRelativeTo(TangoGui.getMainFrame());
    TangoGui.setTBoxFrame(frame);
    frame.setVisible(true);
  }

  /** Scores a current file against a reference file, both chosen by the user. */
  private void score() {
    // The first file picked is the reference and the second is the current one; a null from either
    // pick ends the method without scoring.
    TangoDocument ref = TangoGui.openFile();
    if (ref == null) return;
    TangoDocument cur = TangoGui.openFile();
    if (cur == null) return;
    new ScorerView(new LinkScorer(ref, cur));
  }

  public void selectSelectTool() {
    selectButton.setSelected(true);
    setSelectedTool(TangoAttributes.SELECT_TOOL);
  }

  public static String getSelectedTool() {
    return selectedTool;
  }

  private static void setSelectedTool(String tool) {
    selectedTool = tool;
    // Listeners are notified from a copy, so a listener that registers another during the call
    // does not disturb the loop.
    Object[] listeners = toolListeners.toArray();
    for (int l = 0; l < listeners.length; l++)
      ((ToolListener) listeners[l]).toolChange(tool);
  }

  public static void addToolListener(ToolListener listener) {
    // Null and already registered listeners are ignored, so each listener hears a change once.
    if (listener != null && !toolListeners.contains(listener)) toolListeners.add(listener);
  }

  public static MouseClickManager createMouseClickManager(Component source,
                                                          MouseClickListener listener) {
    // Couples a new MouseClickManager on the source with the given listener in one call.
    MouseClickManager manager = new MouseClickManager(source);
    manager.addMouseClickListener(listener);
    return manager;
  }
}
