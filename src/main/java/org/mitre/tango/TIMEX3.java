/*
 * Holds three public static string arrays, which stay null until assigned.
 */
package org.mitre.tango;

public class TIMEX3  {
  public static String[]    TYPES;
  public static String[]    FUNCTIONS_IN_DOCUMENT;
  public static String[]    MODS;
}
