/*
 * These tests run both document loaders, DocLoader and XercesLoader, on the example file and on a
 * malformed file. On the example, both loaders must find 7 EVENT nodes. On a stray '<',
 * XercesLoader returns null and records one error, while DocLoader still returns a document and
 * records a warning.
 */
package org.mitre.tango.sgml;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The two document dumpers on the example and on a malformed file. */
public class LoadersTest {

  /**
   * The path is relative, so it resolves against the working directory, which must be the project
   * root.
   */
  static final File SAMPLE = new File("examples/sample.tml");

  @Test public void bothLoadersLoadTheExample() {
    TangoDocument sgml = new DocLoader().loadFile(SAMPLE);
    TangoDocument xml = new XercesLoader().loadFile(SAMPLE);
    assertEquals(7, sgml.getNodes("//EVENT").size());
    assertEquals(7, xml.getNodes("//EVENT").size());
    assertTrue(xml.format().contains("<TLINK"));
  }

  @Test public void malformedFileGivesMessagesNotAStackOverflow() throws Exception {
    File bad = File.createTempFile("bad", ".tml");
    // The bare '<' before " office" makes the file fail as XML.
    Files.write(bad.toPath(), "<TimeML>\nJohn <EVENT eid=\"e1\">left</EVENT> the < office.\n</TimeML>\n".getBytes());
    XercesLoader xerces = new XercesLoader();
    assertNull(xerces.loadFile(bad));
    assertEquals(1, xerces.getErrorMessages().length);
    DocLoader sgml = new DocLoader();
    assertNotNull(sgml.loadFile(bad));
    assertTrue(sgml.getWarningMessages()[0].contains("unmatched '<'"));
  }

  @Test public void strayLessThanBytesAboveAsciiAndSpaceAfterEqualsLoadAsWritten() throws Exception {
    File file = File.createTempFile("stray", ".tml");
    // The text is written as ISO-8859-1, so é becomes a single byte above 127. "eid=" is followed
    // by a space instead of a value, and the class attribute after it must still be read.
    Files.write(file.toPath(), "<TimeML>a < caf\u00e9 <EVENT eid= class=\"OCCURRENCE\">left</EVENT></TimeML>".getBytes("ISO-8859-1"));
    TangoDocument doc = new DocLoader().loadFile(file);
    DocTag event = (DocTag) doc.getNode("//EVENT", 0);
    assertEquals("OCCURRENCE", event.getAttribute("class"));
    assertTrue(doc.format(), doc.format().contains("caf\u00e9"));
  }
}
