/*
 * Exercises Closure through ClosureControl on the sample document, and also directly on small
 * hand-built event chains. The direct tests build events and links with the helpers below, so each
 * one starts from a fresh Closure that has no events or timexes of its own.
 */
package org.mitre.tango;

import static org.junit.Assert.*;
import static org.mitre.tango.DocumentLayerTest.open;
import static org.mitre.tango.DocumentLayerTest.tag;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mitre.tango.sgml.DocTag;

public class ClosureTest {

  @BeforeClass public static void load() { TangoPropLoader.loadAll(); }

  /** The type of the link from a to b in the list, or null. */
  static String relType(ArrayList links, TangoTag a, TangoTag b) {
    // Only the a to b direction matches, and the first such link wins.
    for (int i = 0; i < links.size(); i++) {
      TangoLink l = (TangoLink) links.get(i);
      if (l.getRefNode().equals(a) && l.getRelNode().equals(b)) return l.getRelType();
    }
    return null;
  }

  static TangoTag event() { return new TangoEvent(null, new TangoTag(new DocTag(TangoAttributes.EVENT, null))); }

  static TLink link(TangoTag a, TangoTag b, String type) { return new TLink(null, null, a, b, type); }

  static Closure closure(TLink... links) {
    return new Closure(new ArrayList(), new ArrayList(), new ArrayList(Arrays.asList(links)));
  }

  @Test public void closureOnTheDocument() throws Exception {
    open(DocumentLayerTest.SAMPLE);
    TangoCollection c = TangoCollection.INSTANCE;
    ClosureControl control = new ClosureControl();
    control.actionPerformed(null);
    assertEquals("BEFORE", relType(c.getLinks(), tag("ei1"), tag("ei3")));
    assertEquals("BEFORE", relType(c.getLinks(), tag("ei1"), tag("ei5")));

    TangoLink l2 = c.getLink(TLink.class, tag("ei1"), tag("ei2"));
    c.removeLink(l2);
    // Without the ei1 to ei2 fact, the derived ei1 to ei3 link no longer follows and is dropped,
    // while ei1 to ei5 still follows from the links that remain.
    assertNull(relType(c.getLinks(), tag("ei1"), tag("ei3")));
    assertEquals("BEFORE", relType(c.getLinks(), tag("ei1"), tag("ei5")));

    c.getLink(TLink.class, tag("t2"), tag("ei5")).setRelType("AFTER");
    assertEquals("AFTER", relType(c.getLinks(), tag("ei1"), tag("ei5")));

    File saved = File.createTempFile("closure", ".tml");
    c.saveDocument(saved);
    String text = new String(Files.readAllBytes(saved.toPath()));
    // Derived links are saved with their closure origin, and no UNKNOWN link is written.
    assertTrue(text.contains("origin=\"CLOSURE\""));
    assertFalse(text.contains("UNKNOWN"));

    c.setDocument(null);
    open(saved);
    int loaded = c.getLinks().size();
    control.actionPerformed(null);
    ArrayList after = c.getLinks();
    // Closing the reloaded document again adds links, and each of them is UNKNOWN.
    assertTrue(after.size() > loaded);
    for (int i = loaded; i < after.size(); i++)
      assertEquals("UNKNOWN", ((TangoLink) after.get(i)).getRelType());
  }

  @Test public void autoLinkTimexOrdersTheTimexesByValue() {
    open(DocumentLayerTest.SAMPLE);
    Closure.setAutoLinkTimex(true);
    try {
      new ClosureControl().actionPerformed(null);
    } finally {
      // Reset in finally, since the flag is static and would otherwise carry into later tests.
      Closure.setAutoLinkTimex(false);
    }
    ArrayList links = TangoCollection.INSTANCE.getLinks();
    assertEquals("BEFORE", relType(links, tag("t2"), tag("t1")));
    assertEquals("BEFORE", relType(links, tag("ei1"), tag("t1")));
  }

  @Test public void compositionFollowsTheAxioms() {
    TangoTag a = event(), b = event(), c = event();
    // c BEGUN_BY b is read back as b BEGINS c, and IBEFORE followed by BEGINS gives a IBEFORE c;
    // the reverse pair from c to a is skipped, so exactly one link results.
    ArrayList derived = closure(link(a, b, "IBEFORE"), link(c, b, "BEGUN_BY")).computeClosure();
    assertEquals(1, derived.size());
    assertEquals("IBEFORE", relType(derived, a, c));
    assertTrue(((TangoLink) derived.get(0)).getOrigin().startsWith(ClosureControl.CLOSURE_ORIGIN));
  }

  @Test public void ambiguousCompositionIsUnknown() {
    TangoTag a = event(), b = event(), c = event();
    // BEFORE followed by IS_INCLUDED allows more than one result, so the derived link is UNKNOWN.
    Closure closure = closure(link(a, b, "BEFORE"), link(b, c, "IS_INCLUDED"));
    assertFalse(closure.isFullyClosed());
    assertEquals("UNKNOWN", relType(closure.computeClosure(), a, c));
    assertTrue(closure.isFullyClosed());
  }

  @Test public void noLinkBetweenTagsAlreadyLinked() {
    TangoTag a = event(), b = event(), c = event();
    // Every pair is already linked in both directions, so nothing is derived until a new event
    // joins through c.
    Closure closure = closure(link(a, b, "BEFORE"), link(b, c, "BEFORE"), link(c, a, "AFTER"));
    assertEquals(0, closure.computeClosure().size());
    closure.addLink(link(c, event(), "SIMULTANEOUS"));
    assertFalse(closure.isFullyClosed());
    // Through c, both a and b each gain one link to the new event.
    assertEquals(2, closure.computeClosure().size());
  }

  @Test public void removeLinkReturnsItsDependants() {
    TangoTag a = event(), b = event(), c = event(), d = event();
    TLink ab = link(a, b, "BEFORE"), bc = link(b, c, "BEFORE"), cd = link(c, d, "BEFORE");
    Closure closure = closure(ab, bc, cd);
    // The chain a, b, c, d derives a to c, b to d and a to d.
    assertEquals(3, closure.computeClosure().size());
    ArrayList dropped = closure.removeLink(ab);
    // Without ab, a to c and a to d lose their support, while b to d still follows.
    assertEquals(2, dropped.size());
    assertEquals("BEFORE", relType(dropped, a, c));
    assertEquals("BEFORE", relType(dropped, a, d));
    assertEquals(0, closure.removeLink(ab).size());
    // Removing d drops its fact cd and returns the derived b to d link that touches it.
    assertEquals(1, closure.removeEvent(d).size());
  }
}
