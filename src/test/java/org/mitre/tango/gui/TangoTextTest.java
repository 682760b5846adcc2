/*
 * Starts the real main window once for the class, then, before each test, reopens the sample and
 * picks the Select tool so that no tool choice or edit carries over. Tests annotate words through
 * the Robot or by calling addNewTag on the event thread. They check colours and highlights in the
 * text pane, read tags back from the shared collection, and save to temporary files to compare the
 * markup. plain turns a saved document back into its bare words so that annotating can be shown to
 * leave the text unchanged.
 */
package org.mitre.tango.gui;

import static org.junit.Assert.*;
import static org.mitre.tango.DocumentLayerTest.tag;
import static org.mitre.tango.gui.GuiTestSupport.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.Highlighter;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mitre.tango.DocumentLayerTest;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoEvent;
import org.mitre.tango.TangoTag;
import org.mitre.tango.sgml.FileLoaderFactory;

/** The window's upper half: the text, annotating it, and the highlight of a selected tag. */
public class TangoTextTest {

  static TangoText text;
  static TangoPanel panel;
  static final TangoCollection c = TangoCollection.INSTANCE;

  @BeforeClass public static void startWindow() throws Exception {
    start();
    // find searches depth first and returns the first match, which is taken to be the window's
    // single text pane.
    text = (TangoText) find(TangoGui.getMainFrame().getContentPane(), TangoText.class);
    panel = (TangoPanel) find(TangoGui.getMainFrame().getContentPane(), TangoPanel.class);
  }

  @Before public void fresh() throws Exception {
    reopen();
    click(button(panel, "Select"));
  }

  static String shown() throws Exception {
    return text.getDocument().getText(0, text.getDocument().getLength());
  }

  static Color colourOf(String word) throws Exception {
    StyledDocument doc = text.getStyledDocument();
    // The colour is read at the first character of the word's first occurrence in the shown text.
    return StyleConstants.getForeground(doc.getCharacterElement(shown().indexOf(word)).getAttributes());
  }

  /** Double-clicks the first occurrence of the word with the tool selected. */
  static void annotate(String tool, String word) throws Exception {
    click(button(panel, tool));
    // The offset is one past the word's start, so the point falls inside the word and not on the
    // boundary with the character before it.
    Rectangle r = text.modelToView(shown().indexOf(word) + 1);
    Point p = text.getLocationOnScreen();
    // Shifts from the pane's coordinates to screen coordinates, at half the line height, for the
    // Robot.
    p.translate(r.x, r.y + r.height / 2);
    robot().mouseMove(p.x, p.y);
    for (int i = 0; i < 2; i++) {
      robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    }
    idle();
  }

  /** The document text with every tag and the layout comment taken out. */
  static String plain(String document) {
    // Comments go first, matched lazily and across lines, so the layout comment's content is not
    // left behind as words; then tags go, and whitespace is collapsed so that spacing changes do
    // not count.
    return document.replaceAll("(?s)<!--.*?-->", "").replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
  }

  static TangoTag newest(String tagType) {
    ArrayList tags = c.getTags(tagType, true);
    tags.addAll(c.getTags(tagType, false));
    TangoTag newest = null;
    for (int t = 0; t < tags.size(); t++)
      if (newest == null || ((TangoTag) tags.get(t)).getDocumentPosition() < 0) newest = (TangoTag) tags.get(t);
    return newest;
  }

  @Test public void textShowsEachTagInItsColour() throws Exception {
    assertTrue(shown().contains("On Thursday John left the office before Mary arrived."));
    assertEquals(TangoAttributes.EVENT_COLOR, colourOf("left"));
    assertEquals(TangoAttributes.DEFAULT_COLOR, colourOf("John"));
    assertEquals(TangoAttributes.TIMEX_COLOR, colourOf("Thursday"));
    assertEquals(TangoAttributes.SIGNAL_COLOR, colourOf("before"));
    // The document date is shown as 02/13/1998 and gets its own colour, different from an ordinary
    // timex.
    assertEquals(TangoAttributes.DOCTIMEX_COLOR, colourOf("02/13/1998"));
  }

  @Test public void noSpaceBeforePunctuation() throws Exception {
    File file = File.createTempFile("squinch", ".tml");
    Files.write(file.toPath(), "<TimeML>It <EVENT eid=\"e1\" class=\"STATE\">rained</EVENT> , then it <EVENT eid=\"e2\" class=\"STATE\">snowed</EVENT> .</TimeML>".getBytes());
    edt(new Runnable() { public void run() {
      c.setDocument(null);
      c.setDocument(FileLoaderFactory.getFileLoader().loadFile(file));
    }});
    assertEquals("It rained, then it snowed.", shown().trim());
  }

  @Test public void annotatedTagsLandOnTheirWordsAndSaveIntoTheOriginalText() throws Exception {
    String original = plain(new String(Files.readAllBytes(DocumentLayerTest.SAMPLE.toPath())));
    annotate("Event", "office");
    answer("Event New Tag Attributes", "OK");
    TangoEvent office = (TangoEvent) newest(TangoAttributes.EVENT);
    // New ids are expected to continue after the sample's own ones: e8 here, s2 and t3 below.
    assertEquals("e8", office.getTagId());
    assertEquals("office", office.getTextExtent());
    assertEquals("VERB", office.getInstanceTag().getAttribute("pos"));
    // A newly annotated event is pending until it is placed on the canvas.
    assertTrue(office.isPending());
    assertEquals(TangoAttributes.EVENT_COLOR, colourOf("office"));

    annotate("Signal", "John");
    TangoTag john = newest(TangoAttributes.SIGNAL);
    assertEquals("s2", john.getTagId());
    assertEquals("John", john.getTextExtent());

    annotate("Timex3", "Today");
    Dialog timexDialog = dialog("Timex3 New Tag Attributes");
    // The first text field found in the dialog is taken to be the value field.
    final JTextField value = (JTextField) find(timexDialog, JTextField.class);
    edt(new Runnable() { public void run() { value.setText("1998-02-13"); } });
    answer("Timex3 New Tag Attributes", "OK");
    TangoTag today = newest(TangoAttributes.TIMEX);
    assertEquals("t3", today.getTagId());
    assertEquals("DATE", today.getDocTag().getAttribute("type"));
    assertEquals("1998-02-13", today.getDocTag().getAttribute("value"));

    File saved = File.createTempFile("annotated", ".tml");
    assertTrue(c.saveDocument(saved));
    String savedText = new String(Files.readAllBytes(saved.toPath()));
    // Equal bare words before and after mean that annotating only added tags and changed none of
    // the text.
    assertEquals(original, plain(savedText));
    // Each new tag wraps exactly its word and keeps the space that follows it.
    assertTrue(savedText.contains(">office</EVENT> <SIGNAL"));
    assertTrue(savedText.contains(">John</SIGNAL> <EVENT"));
  }

  @Test public void cancelCreatesNothingAndAnnotatedTextIsRefused() throws Exception {
    int events = c.getEvents().size();
    annotate("Event", "Mary");
    answer("Event New Tag Attributes", "Cancel");
    // "left" is already an event in the sample, so annotating it again must open no dialog.
    annotate("Event", "left");
    // Gives a dialog time to appear, so that the check below would catch it if one opened.
    Thread.sleep(500);
    for (java.awt.Window w : java.awt.Window.getWindows())
      assertFalse(w instanceof Dialog && w.isShowing());
    assertEquals(events, c.getEvents().size());
    assertEquals(TangoAttributes.DEFAULT_COLOR, colourOf("Mary"));
  }

  @Test public void splitsAtTheStartOfANodeKeepTheTextAround() throws Exception {
    click(button(panel, "Signal"));
    // The offset of the full stop just before the newline and "Today", so the selection covers
    // that one character.
    final int dot = shown().indexOf(".\nToday");
    // Selecting and adding in one runnable on the event thread tags exactly this range, without
    // the Robot.
    edt(new Runnable() { public void run() { text.select(dot, dot + 1); text.addNewTag(); } });
    TangoTag stop = newest(TangoAttributes.SIGNAL);
    assertEquals(".", stop.getTextExtent());
    File saved = File.createTempFile("split", ".tml");
    c.saveDocument(saved);
    String savedText = new String(Files.readAllBytes(saved.toPath()));
    // The new signal must follow the event's closing tag directly, with the newline and the next
    // sentence kept after it.
    assertTrue(savedText.contains("</EVENT><SIGNAL sid=\"s2\" text=\".\">.</SIGNAL>\nToday he"));
  }

  @Test public void aRepeatedWordIsTaggedWhereSelectedAndTwoNodesAreRefused() throws Exception {
    final File file = File.createTempFile("twice", ".tml");
    Files.write(file.toPath(), "<TimeML>He ran and he ran <P>far</P> away.</TimeML>".getBytes());
    click(button(panel, "Signal"));
    edt(new Runnable() { public void run() {
      c.setDocument(null);
      c.setDocument(FileLoaderFactory.getFileLoader().loadFile(file));
    }});
    // In the shown text "He ran and he ran far away.", far - 4 to far + 3 covers "ran far", which
    // crosses into the P element, so that tag is refused; lastIndexOf picks the second "ran".
    final int far = shown().indexOf("far"), ran = shown().lastIndexOf("ran");
    edt(new Runnable() { public void run() {
      text.select(far - 4, far + 3);
      text.addNewTag();
      text.select(ran, ran + 3);
      text.addNewTag();
    }});
    File saved = File.createTempFile("twice", ".tml");
    c.saveDocument(saved);
    String savedText = new String(Files.readAllBytes(saved.toPath()));
    // s0 is the first signal id in a document that has none, and only the second "ran" is tagged.
    assertTrue(savedText, savedText.contains("He ran and he <SIGNAL sid=\"s0\" text=\"ran\">ran</SIGNAL> <P>far</P> away."));
  }

  @Test public void selectingAPendingTagHighlightsItsText() throws Exception {
    final PendingList pending = (PendingList) find(panel, PendingList.class);
    // Index 0 is the sample's only pending tag, the event whose text is "letter".
    edt(new Runnable() { public void run() { pending.setSelectedIndex(0); } });
    idle();
    Highlighter.Highlight[] marks = text.getHighlighter().getHighlights();
    assertEquals(1, marks.length);
    assertEquals("letter", shown().substring(marks[0].getStartOffset(), marks[0].getEndOffset()));
  }

  @Test public void eventEditorShowsItsIdsAndSavesThePos() throws Exception {
    doubleClick(middle(renderer("ei1")));
    Dialog editor = dialog("Event/Instance Editor");
    ArrayList fields = findAll(editor, JTextField.class);
    // The editor's first field holds the instance id and its second holds the event id.
    assertEquals("ei1", ((JTextField) fields.get(0)).getText());
    assertEquals("e1", ((JTextField) fields.get(1)).getText());
    ArrayList boxes = findAll(editor, JComboBox.class);
    boolean shown = false;
    for (int b = 0; b < boxes.size(); b++)
      shown |= "VERB".equals(((JComboBox) boxes.get(b)).getSelectedItem());
    assertTrue(shown);
    answer("Event/Instance Editor", "Okay");
    TangoEvent left = (TangoEvent) tag("ei1");
    assertEquals("VERB", left.getInstanceTag().getAttribute("pos"));
    // Accepting the editor must not write an nf_morph attribute that was never chosen.
    assertNull(left.getInstanceTag().getAttribute("nf_morph"));
  }
}
