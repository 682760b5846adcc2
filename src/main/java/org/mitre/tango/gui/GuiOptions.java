package org.mitre.tango.gui;

/**
 * The display and editing options of the canvas, the T-Box and the pending
 * list, set from the preferences dialog and the User Links button.
 */
public class GuiOptions {

  private static boolean autoLayoutTimexRow1 = false;
  private static boolean ignoreAmbiguousAutoLink = false;
  private static boolean displayTagWarningDialog = true;
  private static boolean showOnlyUserOrigins = false;

  public static boolean autoLayoutTimexRow1() { return autoLayoutTimexRow1; }
  public static void setAutoLayoutTimexRow1(boolean on) { autoLayoutTimexRow1 = on; }

  public static boolean ignoreAmbiguousAutoLink() { return ignoreAmbiguousAutoLink; }
  public static void setIgnoreAmbiguousAutoLink(boolean on) { ignoreAmbiguousAutoLink = on; }

  public static boolean displayTagWarningDialog() { return displayTagWarningDialog; }
  public static void setDisplayTagWarningDialog(boolean on) { displayTagWarningDialog = on; }

  public static boolean showOnlyUserOrigins() { return showOnlyUserOrigins; }
  public static void setShowOnlyUserOrigins(boolean on) { showOnlyUserOrigins = on; }

  public static boolean showGrid() { return true; }

  public static boolean showLinks(String linkType) { return true; }

  /** UNKNOWN links, which the closure derives for ambiguous cases, are drawn in their own colour. */
  public static boolean showUnknownLinks() { return true; }
}
