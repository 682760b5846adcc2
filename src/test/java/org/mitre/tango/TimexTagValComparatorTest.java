/*
 * Builds bare TIMEX3 tags from a DocTag, with the same tid each time, to check two things: that
 * TimexTagValComparator orders tags by the point in time of their value, and which canvas row a
 * tag prefers.
 */
package org.mitre.tango;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.mitre.tango.sgml.DocTag;

public class TimexTagValComparatorTest {

  static TangoTag timex(String type, String value) {
    DocTag doc = new DocTag("TIMEX3", null);
    doc.setAttribute("tid", "t1");
    doc.setAttribute("type", type);
    doc.setAttribute("value", value);
    return new TangoTag(doc);
  }

  @Test public void ordersByValueInTime() {
    TangoTag a = timex("DATE", "1998-02-13"), b = timex("TIME", "1998-02-12T10:00"), c = timex("DATE", "1997");
    ArrayList list = new ArrayList(Arrays.asList(a, b, c));
    Collections.sort(list, new TimexTagValComparator());
    // The comparator goes by value, not by type: 1997 comes before 1998-02-12T10:00, which comes
    // before 1998-02-13.
    assertEquals(Arrays.asList(c, b, a), list);
  }

  @Test public void rowsFollowTheTypeAndValue() {
    assertEquals(TangoAttributes.TIMEX_TAG_ROW0, timex("DATE", "1998-02-13").getPreferredRow());
    assertEquals(TangoAttributes.TIMEX_TAG_ROW1, timex("DURATION", "P2D").getPreferredRow());
    // A DATE whose value is PRESENT_REF goes to row 1 like a duration, not to row 0 like a dated
    // value.
    assertEquals(TangoAttributes.TIMEX_TAG_ROW1, timex("DATE", "PRESENT_REF").getPreferredRow());
  }
}
