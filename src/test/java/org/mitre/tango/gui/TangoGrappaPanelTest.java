/*
 * Builds a TangoGrappaPanel over the sample loaded once for the class, presses its Refresh button
 * to lay out the graph with the external dot or twopi program, and reads node centres back through
 * GrappaTestAccess. Nodes are keyed by each tag's numeric id written as a string. A missing layout
 * command must only log an error and leave the nodes without positions.
 */
package org.mitre.tango.gui;

import static org.junit.Assert.*;
import static org.mitre.tango.gui.GuiTestSupport.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mitre.tango.DocumentLayerTest;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoPropLoader;
import org.mitre.tango.TangoProperties;
import org.mitre.tango.TangoTag;

import att.grappa.GrappaPanel;
import att.grappa.GrappaTestAccess;

/** The graph view on the example document, laid out by the real dot and twopi. */
public class TangoGrappaPanelTest {

  static TangoGrappaPanel view;
  static GrappaPanel canvas;

  @BeforeClass public static void open() throws Exception {
    TangoPropLoader.loadAll();
    DocumentLayerTest.open(DocumentLayerTest.SAMPLE);
  }

  /**
   * Each test builds a new panel, so the Twopi choice and the layout from an earlier test do not
   * carry over.
   */
  static void build() throws Exception {
    view = new TangoGrappaPanel();
    canvas = (GrappaPanel) find(view, GrappaPanel.class);
  }

  /** The centre of each placed tag's node. */
  static ArrayList centres() {
    ArrayList centres = new ArrayList();
    ArrayList placed = TangoCollection.INSTANCE.getNonPendingTags();
    for (int t = 0; t < placed.size(); t++) {
      TangoTag tag = (TangoTag) placed.get(t);
      // GrappaTestAccess.centre returns null for a node that has no position yet, as the last test
      // expects.
      centres.add(GrappaTestAccess.centre(canvas, Integer.toString(tag.getId())));
    }
    return centres;
  }

  @Test public void refreshLaysOutEveryPlacedTagWithDotAndTwopi() throws Exception {
    build();
    click(button(view, "Refresh"));
    ArrayList dot = centres();
    // Nine is the number of placed tags in the sample; the pending tag gets no node.
    assertEquals(9, dot.size());
    for (int i = 0; i < dot.size(); i++) {
      Point p = (Point) dot.get(i);
      assertTrue(p.x >= 0 && p.x < canvas.getPreferredSize().width);
      assertTrue(p.y >= 0 && p.y < canvas.getPreferredSize().height);
    }
    Point left = GrappaTestAccess.centre(canvas, Integer.toString(DocumentLayerTest.tag("ei1").getId()));
    Point arrived = GrappaTestAccess.centre(canvas, Integer.toString(DocumentLayerTest.tag("ei2").getId()));
    assertTrue(left.x < arrived.x);
    // A move event 10 pixels right of and below ei1's centre must land inside its node; the
    // tooltip gives the word and the event class.
    MouseEvent over = new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, left.x + 10, left.y + 10, 0, false);
    assertEquals("left  (OCCURRENCE)", canvas.getToolTipText(over));

    click((JRadioButton) button(view, "Twopi"));
    click(button(view, "Refresh"));
    // A twopi layout must place at least one node somewhere other than dot did.
    assertFalse(dot.equals(centres()));
  }

  @Test public void aMissingDotLogsAnErrorAndLeavesTheView() throws Exception {
    // The command is set to a program that cannot be found; the finally block below restores "dot
    // -Tplain" so later tests can still lay out.
    TangoProperties.setProperty("dot", "no-such-dot -Tplain");
    try {
      build();
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      java.io.PrintStream console = System.err;
      // Standard error is captured to look for the message, and it is restored in the finally
      // block even when the click throws.
      System.setErr(new java.io.PrintStream(out, true));
      try {
        click(button(view, "Refresh"));
      } finally {
        System.setErr(console);
      }
      assertTrue(out.toString().contains("Error running dot."));
      assertEquals(null, GrappaTestAccess.centre(canvas, Integer.toString(DocumentLayerTest.tag("ei1").getId())));
    } finally {
      TangoProperties.setProperty("dot", "dot -Tplain");
    }
  }
}
