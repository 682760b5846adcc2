/*
 * These tests score link tags between two TimeML annotations: the first document passed to
 * LinkScorer is the reference and the second is scored against it. Each score method returns a
 * text report, and the tests check its counts. The first test reads two example files from disk.
 * The second test builds both documents from inline strings, so the exact inputs are visible.
 * Those inputs include ei9, an instance ID that no MAKEINSTANCE defines, as well as repeated
 * links, and the test checks how each is counted.
 */
package org.mitre.tango.scorer;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.mitre.tango.TangoPropLoader;
import org.mitre.tango.sgml.FileLoaderFactory;
import org.mitre.tango.sgml.TangoDocument;

public class LinkScorerTest {

  @Test public void scoresTheSecondAnnotationAgainstTheFirst() {
    // Each test loads the properties itself, because JUnit does not fix the order in which tests
    // run.
    TangoPropLoader.loadAll();
    TangoDocument ref = FileLoaderFactory.getFileLoader().loadFile(new File("examples/sample.tml"));
    TangoDocument cur = FileLoaderFactory.getFileLoader().loadFile(new File("examples/sample-other.tml"));
    LinkScorer scorer = new LinkScorer(ref, cur);
    String tlinks = scorer.scoreTLink();
    // The counts are consistent: Possible 5 is Correct 4 plus Missing 1, and Actual 5 is Correct 4
    // plus Spurious 1.
    assertTrue(tlinks, tlinks.contains("Possible: 5\nActual: 5\nCorrect: 4\nCorrectRelType: 3\nMissing: 1\nSpurious: 1"));
    // Precision is Correct over Actual, so 4 / 5 gives 0.8.
    assertTrue(tlinks, tlinks.contains("Precision: 0.8"));
    String alinks = scorer.scoreALink();
    assertTrue(alinks, alinks.contains("Correct: 1\nCorrectRelType: 0"));
  }

  @Test public void unmappedInstancesAndDuplicateLinksAreScoredWithoutACrash() throws Exception {
    TangoPropLoader.loadAll();
    String events = "<TimeML><EVENT eid=\"e1\">left</EVENT> <EVENT eid=\"e2\">began</EVENT>\n"
        + "<MAKEINSTANCE eiid=\"ei1\" eventID=\"e1\"/><MAKEINSTANCE eiid=\"ei2\" eventID=\"e2\"/>\n";
    String tlink = "<TLINK eventInstanceID=\"ei1\" relatedToEventInstance=\"ei2\" relType=\"BEFORE\"/>\n";
    TangoDocument ref = load(events + alink("ei9", "ei2") + alink("ei1", "ei2")
        + "<SLINK eventInstanceID=\"ei1\" subordinatedEventInstance=\"ei2\" relType=\"MODAL\"/>\n" + tlink + "</TimeML>");
    TangoDocument cur = load(events + alink("ei1", "ei9") + alink("ei1", "ei2") + alink("ei1", "ei2")
        + "<SLINK eventInstanceID=\"ei9\" subordinatedEventInstance=\"ei2\" relType=\"MODAL\"/>\n" + tlink + tlink + "</TimeML>");
    LinkScorer scorer = new LinkScorer(ref, cur);
    String alinks = scorer.scoreALink();
    // Possible 2 counts both reference ALINKs, including ei9→ei2. Actual 3 counts all three
    // current ALINKs. Only one ei1→ei2 is Correct, so the repeated one counts as spurious
    // alongside ei1→ei9, giving Spurious 2. Missing 1 is ei9→ei2.
    assertTrue(alinks, alinks.contains("Possible: 2\nActual: 3\nCorrect: 1\nCorrectRelType: 1\nCorrectSignal: 0\nMissing: 1\nSpurious: 2"));
    // The current SLINK starts at ei9, not ei1, so it matches nothing in the reference.
    assertTrue(scorer.scoreSLink().contains("Correct: 0"));
    String tlinks = scorer.scoreTLink();
    // The current document repeats the TLINK; one copy matches and the other counts as spurious.
    assertTrue(tlinks, tlinks.contains("Correct: 1\nCorrectRelType: 1\nMissing: 0\nSpurious: 1"));
  }

  static String alink(String eiid, String related) {
    return "<ALINK eventInstanceID=\"" + eiid + "\" relatedToEventInstance=\"" + related + "\" relType=\"INITIATES\"/>\n";
  }

  /**
   * Documents are loaded through the same file loader used for files on disk, given whatever
   * DocumentLayerTest.bare returns for the text.
   */
  static TangoDocument load(String text) throws Exception {
    return FileLoaderFactory.getFileLoader().loadFile(org.mitre.tango.DocumentLayerTest.bare(text));
  }
}
