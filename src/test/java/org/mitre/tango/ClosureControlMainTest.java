/*
 * Runs the ClosureControl demo with standard output captured and checks its printed state, its one
 * derived link from ei1 BEFORE ei3, and its link counts.
 */
package org.mitre.tango;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ClosureControlMainTest {

  @Test public void theDemoDerivesTheFirstEventBeforeTheLast() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      ClosureControl.main(new String[0]);
    } finally {
      // Restored in finally, so later tests print to the console even when the demo throws.
      System.setOut(console);
    }
    String printed = out.toString();
    assertTrue(printed, printed.contains("Closure: 3 events, 1 timexes, fully closed: false"));
    assertTrue(printed, printed.contains("Closure derived TLink[TangoEvent[ei1]{null},TangoEvent[ei3]{null},null,BEFORE]"));
    assertTrue(printed, printed.contains("Closure added 1 links. Collection has 3 links"));
  }
}
