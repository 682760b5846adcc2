/*
 * Loads documents through the factory's loader into the shared TangoCollection singleton, then
 * checks tag counts, screen positions, saving and loading again, and how the loader repairs or
 * drops bad markup. Each test that needs a document calls open first, because the singleton keeps
 * whatever document was opened last. open and tag are public static so that the window tests can
 * reuse them. tag searches both placed and pending tags by the id written in the file.
 */
package org.mitre.tango;

import static org.junit.Assert.*;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mitre.tango.sgml.DocTag;
import org.mitre.tango.sgml.FileLoader;
import org.mitre.tango.sgml.FileLoaderFactory;
import org.mitre.tango.sgml.TangoDocument;

/** The document layer as the window uses it: load, collect, save and load again. */
public class DocumentLayerTest {

  /**
   * A relative path is resolved against the working directory, so these tests expect to run from
   * the project root.
   */
  public static final File SAMPLE = new File("examples/sample.tml");

  /**
   * Runs once before any test; startupFillsTheValueLists asserts on the lists this fills, such as
   * TLink.REL_TYPES.
   */
  @BeforeClass public static void load() { TangoPropLoader.loadAll(); }

  /** Loads a file with the loader the factory gives, into the collection. */
  public static TangoDocument open(File file) {
    TangoDocument doc = FileLoaderFactory.getFileLoader().loadFile(file);
    TangoCollection.INSTANCE.setDocument(doc);
    return doc;
  }

  /**
   * Pending tags are appended after placed ones, so a placed tag wins if two tags share an id. An
   * event is matched by its instance id from getEventTagId, so "ei1" finds the instance and not
   * the event "e1". Returns null when nothing matches.
   */
  public static TangoTag tag(String id) {
    ArrayList tags = TangoCollection.INSTANCE.getNonPendingTags();
    tags.addAll(TangoCollection.INSTANCE.getPendingTags());
    for (int i = 0; i < tags.size(); i++) {
      TangoTag t = (TangoTag) tags.get(i);
      String tid = t instanceof TangoEvent ? ((TangoEvent) t).getEventTagId() : t.getTagId();
      if (id.equals(tid)) return t;
    }
    return null;
  }

  @Test public void startupFillsTheValueLists() {
    assertEquals(15, TLink.REL_TYPES.size());
    assertTrue(TLink.REL_TYPES.contains("UNKNOWN"));
    assertEquals(5, ALink.REL_TYPES.size());
    assertTrue(SLink.REL_TYPES.contains("MODAL"));
    assertEquals(4, TIMEX3.TYPES.length);
    assertNotNull(org.mitre.tango.gui.BasicTagEditor.nf_morphs);
    assertEquals("DocLoader", TangoProperties.getProperty("tango.file.loader"));
    // The colour is read from a system property written as red,green,blue, so 0,0,255 must give
    // Color.BLUE; the property is cleared afterwards so that other tests keep the default colour.
    System.setProperty("signal.color", "0,0,255");
    assertEquals(java.awt.Color.BLUE, TangoProperties.getNodeColor(TangoAttributes.SIGNAL));
    System.clearProperty("signal.color");
  }

  @Test public void collectsSavesAndReloads() throws Exception {
    open(SAMPLE);
    TangoCollection c = TangoCollection.INSTANCE;
    assertEquals(7, c.getEvents().size());
    assertEquals(7, c.getLinks().size());
    // The position comes from the layout stored in the sample, not from any computed layout.
    assertEquals(new Point(80, 170), tag("ei1").getScreenLocation());
    assertTrue(tag("ei7").isPending());

    File saved = File.createTempFile("tango", ".tml");
    assertTrue(c.saveDocument(saved));
    String text = new String(Files.readAllBytes(saved.toPath()));
    assertTrue(text.contains("<MAKEINSTANCE"));
    // The layout comment is what lets the reload below restore (80, 170) for ei1 and (80, 10) for
    // t2.
    assertTrue(text.contains("<!--TangoLayoutInformation:"));

    open(saved);
    assertEquals(7, c.getEvents().size());
    assertEquals(7, c.getLinks().size());
    assertEquals(new Point(80, 170), tag("ei1").getScreenLocation());
    assertEquals(new Point(80, 10), tag("t2").getScreenLocation());
    // A drag-and-drop copy must equal its original and hash to the same value; otherwise the
    // HashSet lookup fails.
    assertTrue(new java.util.HashSet(c.getEvents()).contains(tag("ei1").copyForDnD()));
    // The numeric id from the previous document must not resolve once another document has
    // replaced it.
    int oldId = tag("t2").getId();
    open(bare("<TimeML><EVENT eid=\"e1\">left</EVENT></TimeML>"));
    assertNull(c.getCollectionTag("" + oldId));
    assertEquals(1, c.getEvents().size());
    // Text with no markup at all still loads, and it yields zero events.
    open(bare("John left.\n"));
    assertEquals(0, c.getEvents().size());
  }

  public static File bare(String text) throws Exception {
    File file = File.createTempFile("tango", ".tml");
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  @Test public void verifierRepairsBadIdsAndDropsBadReferences() throws Exception {
    File bad = File.createTempFile("tango", ".tml");
    Files.write(bad.toPath(), ("<TimeML><EVENT eid=\"x9\" class=\"STATE\">rain</EVENT> "
        + "<EVENT eid=\"e1\" class=\"STATE\">snow</EVENT> <EVENT eid=\"e1\" class=\"STATE\">hail</EVENT>"
        + "<MAKEINSTANCE eiid=\"ei1\" eventID=\"e1\"/>"
        + "<TLINK lid=\"l1\" eventInstanceID=\"ei1\" relatedToEventInstance=\"ei7\" relType=\"BEFORE\"/>"
        + "</TimeML>").getBytes());
    FileLoader loader = FileLoaderFactory.getFileLoader();
    TangoDocument doc = loader.loadFile(bad);
    String warnings = String.join("\n", loader.getWarningMessages());
    // Both the badly formed id and the second copy of e1 are renumbered, in document order, as e3
    // and then e4.
    assertTrue(warnings, warnings.contains("eid=\"x9\">, setting eid=e3"));
    assertTrue(warnings, warnings.contains("eid=\"e1\">, setting eid=e4"));
    // The TLINK points at ei7, which no MAKEINSTANCE defines, so the whole link is removed and the
    // count below is zero.
    assertTrue(warnings, warnings.contains("Bad relatedToEventInstance"));
    assertEquals(0, doc.getNodes("//TLINK").size());
    assertEquals("e3", ((DocTag) doc.getNodes("//EVENT").get(0)).getAttribute("eid"));
  }

  @Test public void linkWithUnknownRelTypeIsDropped() throws Exception {
    File file = File.createTempFile("tango", ".tml");
    String text = new String(Files.readAllBytes(SAMPLE.toPath()));
    // String.replace changes every occurrence, so all the sample's IS_INCLUDED links become
    // OVERLAPS; the count of seven falling to five shows that each of them is dropped.
    Files.write(file.toPath(), text.replace("relType=\"IS_INCLUDED\"", "relType=\"OVERLAPS\"").getBytes());
    open(file);
    assertEquals(5, TangoCollection.INSTANCE.getLinks().size());
  }

  @Test public void negatedAndModalEventsGetTheirLabelSymbols() {
    assertEquals("~ ", TangoProperties.getLabelSymbol(TangoAttributes.NEGATION));
    assertEquals("# ", TangoProperties.getLabelSymbol(TangoAttributes.MODAL));
  }
}
