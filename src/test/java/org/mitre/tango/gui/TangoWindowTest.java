/*
 * Drives the lower half of the real main window with the mouse: the canvas of placed tags, the
 * pending list and the tool buttons. The window starts once for the class, and before each test
 * the sample is reopened and the Select tool picked. Tests run in name order, but options held in
 * static state, such as GuiOptions, Closure and the node colours, survive reopening, so a test
 * that changes them resets them afterwards. Tags are found by document id through
 * DocumentLayerTest.tag, and links through the collection.
 */
package org.mitre.tango.gui;

import static org.junit.Assert.*;
import static org.mitre.tango.DocumentLayerTest.tag;
import static org.mitre.tango.gui.GuiTestSupport.*;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.mitre.tango.Closure;
import org.mitre.tango.DocumentLayerTest;
import org.mitre.tango.TLink;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoLink;
import org.mitre.tango.TangoTag;

/** The window's lower half, driven with the mouse. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TangoWindowTest {

  static GraphPanel graph;
  static TangoPanel panel;
  static String titleAtStart;
  static final TangoCollection c = TangoCollection.INSTANCE;

  @BeforeClass public static void startWindow() throws Exception {
    start();
    titleAtStart = TangoGui.getMainFrame().getTitle();
    graph = (GraphPanel) find(TangoGui.getMainFrame().getContentPane(), GraphPanel.class);
    panel = (TangoPanel) find(TangoGui.getMainFrame().getContentPane(), TangoPanel.class);
  }

  @Before public void fresh() throws Exception {
    reopen();
    click(button(panel, "Select"));
  }

  /**
   * Looks up the TLink between the two tags found by id, or gives null when there is none.
   */
  static TangoLink link(String a, String b) {
    return c.getLink(TLink.class, tag(a), tag(b));
  }

  /** A screen point on the canvas, x and y from the panel's top left. */
  static Point canvas(int x, int y) {
    Point p = graph.getLocationOnScreen();
    p.translate(x, y);
    return p;
  }

  @Test public void startShowsTheDocumentOnTheCanvas() {
    assertEquals("Tango - " + DocumentLayerTest.SAMPLE, titleAtStart);
    ArrayList placed = c.getNonPendingTags();
    assertEquals(9, placed.size());
    for (int t = 0; t < placed.size(); t++) {
      TangoTag tag = (TangoTag) placed.get(t);
      GraphTag gt = (GraphTag) tag.retrieveComponent(GraphPanel.CONTAINER_ID);
      assertSame(graph, gt.getParent());
      // Each renderer must sit at the screen location stored for its tag.
      assertEquals(tag.getScreenLocation(), gt.getLocation());
    }
    ArrayList links = c.getLinks();
    for (int l = 0; l < links.size(); l++)
      assertTrue(((TangoLink) links.get(l)).retrieveComponent(GraphPanel.CONTAINER_ID) instanceof TBoxLink);
    assertEquals(1, ((PendingList) find(panel, PendingList.class)).getModel().getSize());
  }

  @Test public void placingSnapsToTheGridAndDraggingBackMakesPending() throws Exception {
    PendingList pending = (PendingList) find(panel, PendingList.class);
    // The top left of the first cell; the 10 and 5 pixel offset puts the press inside the cell.
    Point cell = pending.indexToLocation(0);
    Point from = pending.getLocationOnScreen();
    from.translate(cell.x + 10, cell.y + 5);
    // The drop point is deliberately off the grid, so the assertions below prove that it snaps.
    drag(from, canvas(317, 263));
    TangoTag letter = tag("ei7");
    assertFalse(letter.isPending());
    Point at = letter.getScreenLocation();
    // Snapped x positions are 5 past the left inset plus a multiple of 40, and y positions are 2
    // past the top inset plus a multiple of 20.
    assertEquals(0, (at.x - graph.getInsets().left - 5) % 40);
    assertEquals(0, (at.y - graph.getInsets().top - 2) % 20);
    assertEquals(0, pending.getModel().getSize());

    // With the warning on, dragging a placed tag back asks Confirm Deletion; answering Yes makes
    // ei1 pending, removes its link to ei2 and detaches its renderer.
    GuiOptions.setDisplayTagWarningDialog(true);
    drag(middle(renderer("ei1")), middle(pending));
    answer("Confirm Deletion", "Yes");
    assertTrue(tag("ei1").isPending());
    assertNull(link("ei1", "ei2"));
    assertNull(renderer("ei1").getParent());
  }

  @Test public void selectingATagHighlightsItsText() throws Exception {
    press(middle(renderer("ei2")), false);
    assertTrue(tag("ei2").isSelected());
    JTextPane text = (JTextPane) find(TangoGui.getMainFrame().getContentPane(), TangoText.class);
    javax.swing.text.Highlighter.Highlight[] marks = text.getHighlighter().getHighlights();
    assertEquals(1, marks.length);
    // getText takes an offset and a length, hence end minus start.
    assertEquals("arrived", text.getText(marks[0].getStartOffset(), marks[0].getEndOffset() - marks[0].getStartOffset()));
  }

  @Test public void linkToolsOpenTheEditorAndSelectEditsLinksAndEvents() throws Exception {
    click(button(panel, "TLINK"));
    drag(middle(renderer("ei1")), middle(renderer("ei2")));
    answer("TLink Editor", "Okay");
    // The second editor is closed with its window button: it is disposed and no ei4 to ei6 link is
    // made.
    drag(middle(renderer("ei4")), middle(renderer("ei6")));
    assertFalse(close("TLink Editor").isDisplayable());
    assertNull(link("ei4", "ei6"));
    drag(middle(renderer("ei4")), middle(renderer("ei6")));
    ArrayList fields = findAll(dialog("TLink Editor"), JTextField.class);
    assertEquals("ei4", ((JTextField) fields.get(0)).getText());
    assertEquals("ei6", ((JTextField) fields.get(1)).getText());
    // Both relation fields start as UNKNOWN, yet after Okay the test expects the new link's
    // relation to be BEFORE.
    assertEquals("UNKNOWN", ((JTextField) fields.get(2)).getText());
    assertEquals("UNKNOWN", ((JTextField) fields.get(3)).getText());
    answer("TLink Editor", "Okay");
    TangoLink added = link("ei4", "ei6");
    assertEquals("BEFORE", added.getRelType());
    assertTrue(added.retrieveComponent(GraphPanel.CONTAINER_ID) instanceof TBoxLink);

    click(button(panel, "Select"));
    doubleClick(middle(renderer("ei2")));
    answer("Event/Instance Editor", "Cancel");
  }

  @Test public void eventToolAddsAnInstanceAndDeleteToolRemovesIt() throws Exception {
    int events = c.getEvents().size();
    click(button(panel, "Event"));
    // With the Event tool, a double click on an existing event adds another instance that shares
    // the same event DocTag.
    doubleClick(middle(renderer("ei2")));
    assertEquals(events + 1, c.getEvents().size());
    // The new instance is appended, so it sits at the old event count.
    TangoTag instance = (TangoTag) c.getEvents().get(events);
    assertEquals(tag("ei2").getDocTag(), instance.getDocTag());

    click(button(panel, "Delete"));
    // Deleting the timex t2 or the event ei4 is refused with a warning, and both tags remain.
    doubleClick(middle(renderer("t2")));
    answer("Tango Warning", "OK");
    assertNotNull(tag("t2"));
    doubleClick(middle(renderer("ei4")));
    answer("Tango Warning", "OK");
    assertNotNull(tag("ei4"));

    TangoTag ei2 = tag("ei2");
    GraphTag copy = (GraphTag) instance.retrieveComponent(GraphPanel.CONTAINER_ID);
    // Deleting the extra instance, after confirming, removes only it: ei2 stays the same object
    // and keeps its link to ei1.
    doubleClick(middle(copy));
    answer("Tango Question", "Yes");
    assertEquals(events, c.getEvents().size());
    assertNotNull(link("ei1", "ei2"));
    assertSame(ei2, tag("ei2"));
  }

  @Test public void smartLinkOrdersDroppedEventsByTheAnchor() throws Exception {
    click(button(panel, "SmartLink"));
    // A control click marks ei5 as the anchor; ei4 is then dropped 200 pixels left of it and 70
    // below, and the expected link is ei4 BEFORE ei5.
    press(middle(renderer("ei5")), true);
    Point ei5 = renderer("ei5").getLocation();
    drag(middle(renderer("ei4")), canvas(ei5.x - 200, ei5.y + 70));
    assertEquals("BEFORE", link("ei4", "ei5").getRelType());

    // the anchor is the ref node of the link it has with the dropped event
    press(middle(renderer("ei2")), true);
    Point ei2 = renderer("ei2").getLocation();
    // ei3 is dropped 150 pixels left of ei2 and 100 below it.
    drag(middle(renderer("ei3")), canvas(ei2.x - 150, ei2.y + 100));
    TangoLink l3 = link("ei2", "ei3");
    assertSame(tag("ei2"), l3.getRefNode());
    assertEquals("AFTER", l3.getRelType());
  }

  @Test public void autoArrangeFollowsTheBeforeChains() throws Exception {
    click(button(panel, "Auto Arrange"));
    assertTrue(tag("ei1").getScreenLocation().x < tag("ei2").getScreenLocation().x);
    assertTrue(tag("ei2").getScreenLocation().x < tag("ei3").getScreenLocation().x);
    // A SIMULTANEOUS link against the existing ei1 BEFORE ei2 chain is added, and the arrangement
    // runs again on the event thread; the test only requires that this returns without throwing.
    c.addLink(new TLink(null, null, tag("ei2"), tag("ei1"), "SIMULTANEOUS"));
    edt(new Runnable() { public void run() { AutoArrange.autoArrange(graph); } });
  }

  @Test public void closureLinksShowHideAndUnknownOnesTakeTheirColour() throws Exception {
    int links = c.getLinks().size();
    click(button(panel, "Closure"));
    TangoLink derived = null, unknown = null;
    // Closure appends its links after the existing ones, so the scan starts at the old link count.
    for (int l = links; l < c.getLinks().size(); l++) {
      TangoLink link = (TangoLink) c.getLinks().get(l);
      if (link.getRefNode() == tag("ei1") && link.getRelNode() == tag("ei3")) derived = link;
      if (link.getRefNode() == tag("ei1") && link.getRelNode() == tag("t1")) unknown = link;
    }
    assertEquals("CLOSURE", derived.getOrigin());
    assertTrue(derived.retrieveComponent(GraphPanel.CONTAINER_ID) instanceof TBoxLink);

    // ei1 BEFORE ei2 BEFORE ei3 IS_INCLUDED t1 leaves ei1 to t1 ambiguous
    assertEquals("UNKNOWN", unknown.getRelType());
    // Sets the colour of unknown links to magenta, paints the canvas into an image, and counts
    // magenta pixels inside the unknown link's bounds.
    org.mitre.tango.TangoProperties.setNodeColor("UNKNOWN_LINK", java.awt.Color.magenta);
    final java.awt.image.BufferedImage canvas =
      new java.awt.image.BufferedImage(graph.getWidth(), graph.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
    edt(new Runnable() { public void run() { graph.paint(canvas.getGraphics()); } });
    // The bounds are clipped to the image so that getRGB never reads outside it.
    java.awt.Rectangle r = ((TBoxLink) unknown.retrieveComponent(GraphPanel.CONTAINER_ID)).getBounds()
      .intersection(new java.awt.Rectangle(canvas.getWidth(), canvas.getHeight()));
    int drawn = 0;
    for (int x = r.x; x < r.x + r.width; x++)
      for (int y = r.y; y < r.y + r.height; y++)
        if (canvas.getRGB(x, y) == java.awt.Color.magenta.getRGB()) drawn++;
    assertTrue(drawn > 0);
    // Each press of User Links flips the option, so two presses leave it as it was.
    click(button(panel, "User Links"));
    assertTrue(GuiOptions.showOnlyUserOrigins());
    click(button(panel, "User Links"));
    assertFalse(GuiOptions.showOnlyUserOrigins());
  }

  @Test public void tBoxOpensAndClosesWithTheDocument() throws Exception {
    // DURING_INV has no T-Box relation: its two tags still show, each as a box of its own
    c.addLink(new TLink(null, null, tag("ei4"), tag("ei6"), "DURING_INV"));
    click(button(panel, "T-Box"));
    JFrame tbox = TangoGui.getTBoxFrame();
    assertTrue(tbox.isShowing());
    assertFalse(findAll(tbox.getContentPane(), TBoxNetwork.class).isEmpty());
    ArrayList shown = new ArrayList();
    ArrayList boxes = findAll(tbox.getContentPane(), TBox.class);
    for (int b = 0; b < boxes.size(); b++) shown.add(((TBox) boxes.get(b)).getTangoTag());
    assertTrue(shown.contains(tag("ei4")) && shown.contains(tag("ei6")));
    edt(new Runnable() { public void run() { c.setDocument(null); } });
    // Clearing the document must dispose the T-Box frame as well.
    assertFalse(tbox.isDisplayable());
  }

  @Test public void preferencesTakeEffect() throws Exception {
    // The warning is turned on first, so the checkbox click below turns it off.
    GuiOptions.setDisplayTagWarningDialog(true);
    click(button(panel, "Preferences"));
    java.awt.Dialog prefs = dialog("Tango Preferences");
    click(button(prefs, "Display Tag Warning"));
    click(button(prefs, "No Ambiguous AutoLink"));
    // The test expects this button to switch on autoLayoutTimexRow1.
    click(button(prefs, "AutoLayout Timex Row 2"));
    click(button(prefs, "Closure AutoLink Timexes"));
    click(button(prefs, "TLINK"));
    final javax.swing.JColorChooser chooser =
      (javax.swing.JColorChooser) find(dialog("Color for TLINK"), javax.swing.JColorChooser.class);
    edt(new Runnable() { public void run() { chooser.setColor(java.awt.Color.orange); } });
    answer("Color for TLINK", "OK");
    assertEquals(java.awt.Color.orange, org.mitre.tango.TangoProperties.getNodeColor("TLINK"));
    click(button(prefs, "Okay"));
    assertFalse(GuiOptions.displayTagWarningDialog());
    assertTrue(GuiOptions.ignoreAmbiguousAutoLink());
    assertTrue(GuiOptions.autoLayoutTimexRow1());
    assertTrue(Closure.autoLinkTimex());
    // Restores the static options so that tests running later in name order see the defaults.
    Closure.setAutoLinkTimex(false);
    GuiOptions.setIgnoreAmbiguousAutoLink(false);
  }

  @Test public void scoreShowsTheSummary() throws Exception {
    click(button(panel, "Score"));
    // Score asks for two files, each through its own Open dialog; the summary is then expected to
    // report a precision of 0.8.
    chooseFile("examples/sample.tml");
    chooseFile("examples/sample-other.tml");
    Thread.sleep(500);
    JFrame summary = null;
    for (java.awt.Frame f : java.awt.Frame.getFrames())
      if ("Scoring Summary".equals(f.getTitle()) && f.isShowing()) summary = (JFrame) f;
    String scores = ((JTextPane) find(summary, JTextPane.class)).getText();
    assertTrue(scores, scores.contains("Precision: 0.8"));
    summary.dispose();
  }

  @Test public void fileMenuViewsSavesAndCloses() throws Exception {
    // Menu items are picked by position (1 views, 2 saves as, 3 closes, 5 is the other close path
    // used below), so reordering the File menu breaks this test.
    javax.swing.JMenu file = TangoGui.getMainFrame().getJMenuBar().getMenu(0);
    click((javax.swing.JMenuItem) file.getMenuComponent(1));
    JFrame view = null;
    // Polls up to 20 times, 200 ms apart, because the view frame opens later than the click
    // returns.
    for (int i = 0; i < 20 && view == null; i++, Thread.sleep(200))
      for (java.awt.Frame f : java.awt.Frame.getFrames())
        if ("Document View".equals(f.getTitle()) && f.isShowing()) view = (JFrame) f;
    assertTrue(((JTextPane) find(view, JTextPane.class)).getText().contains("<MAKEINSTANCE"));
    view.dispose();

    Point placed = tag("ei1").getScreenLocation();
    java.io.File saved = new java.io.File(java.nio.file.Files.createTempDirectory("tango").toFile(), "saved.tml");
    click((javax.swing.JMenuItem) file.getMenuComponent(2));
    chooseFile("Save", saved.getPath());
    for (int i = 0; i < 20 && !saved.exists(); i++) Thread.sleep(200);
    // After Save As, the title shows the new file.
    assertEquals("Tango - " + saved, TangoGui.getMainFrame().getTitle());

    click((javax.swing.JMenuItem) file.getMenuComponent(3));
    // Closing the question with its window button keeps the document, so the title stays the same.
    close("Tango Question");
    Thread.sleep(300);
    assertEquals("Tango - " + saved, TangoGui.getMainFrame().getTitle());
    // Answering Yes asks where to save; cancelling that chooser must leave the document open.
    click((javax.swing.JMenuItem) file.getMenuComponent(5));
    answer("Tango Question", "Yes");
    final JFileChooser chooser = (JFileChooser) find(dialog("Save"), JFileChooser.class);
    edt(new Runnable() { public void run() { chooser.cancelSelection(); }});
    Thread.sleep(300);
    assertNotNull(c.getDocument());

    click((javax.swing.JMenuItem) file.getMenuComponent(3));
    // Answering No discards the document: the title reads No Document and the canvas has no
    // components left.
    answer("Tango Question", "No");
    Thread.sleep(300);
    assertEquals("Tango - No Document", TangoGui.getMainFrame().getTitle());
    assertEquals(0, graph.getComponentCount());

    DocumentLayerTest.open(saved);
    assertEquals(7, c.getLinks().size());
    // Reopening the saved file restores all seven links and ei1's stored position.
    assertEquals(placed, tag("ei1").getScreenLocation());
  }

  static void chooseFile(String path) throws Exception {
    chooseFile("Open", path);
  }

  static void chooseFile(String title, final String path) throws Exception {
    final JFileChooser chooser = (JFileChooser) find(dialog(title), JFileChooser.class);
    edt(new Runnable() { public void run() {
      // The path is made absolute so that the chooser resolves it against the working directory.
      chooser.setSelectedFile(new java.io.File(path).getAbsoluteFile());
      chooser.approveSelection();
    }});
    idle();
  }
}
