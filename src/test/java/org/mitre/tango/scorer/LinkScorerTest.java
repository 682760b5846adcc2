package org.mitre.tango.scorer;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.mitre.tango.TangoPropLoader;
import org.mitre.tango.sgml.FileLoaderFactory;
import org.mitre.tango.sgml.TangoDocument;

public class LinkScorerTest {

  @Test public void scoresTheSecondAnnotationAgainstTheFirst() {
    TangoPropLoader.loadAll();
    TangoDocument ref = FileLoaderFactory.getFileLoader().loadFile(new File("examples/sample.tml"));
    TangoDocument cur = FileLoaderFactory.getFileLoader().loadFile(new File("examples/sample-other.tml"));
    LinkScorer scorer = new LinkScorer(ref, cur);
    String tlinks = scorer.scoreTLink();
    assertTrue(tlinks, tlinks.contains("Possible: 5\nActual: 5\nCorrect: 4\nCorrectRelType: 3\nMissing: 1\nSpurious: 1"));
    assertTrue(tlinks, tlinks.contains("Precision: 0.8"));
    String alinks = scorer.scoreALink();
    assertTrue(alinks, alinks.contains("Correct: 1\nCorrectRelType: 0"));
  }
}
