/*
 * Static helpers for String handling that accept null: trimming and emptiness tests, parsing
 * numbers and booleans with a caller-supplied fallback, padding, case-insensitive prefix and
 * suffix tests, ordered comparison, class-name extraction and stack-trace capture. Null input
 * yields a defined result, such as 0, an empty string, the fallback or null, instead of an
 * exception. isInteger and isFloat are built on intOf and floatOf, and isEmpty on trim.
 */
package org.mitre.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Strings
{
  public static final Strings INSTANCE = new Strings();
  /**
   * Returned by trim and stackTraceOf for null input.
   */
  public static final String  EMPTY_STRING = "";

  /**
   * Literals that booleanOf matches ignoring case.
   */
  public static final String TRUE  = "true" ;
  public static final String FALSE = "false";

  public static Strings getInstance()
  {
    return(INSTANCE);
  }

  /**
   * True when the character's Unicode general category is one of the seven punctuation categories:
   * connector, dash, start, end, initial quote, final quote or other.
   */
  public static boolean isPunctuation(final char testChar)
  {
    final int type = Character.getType(testChar);
    boolean   isPunctuation = false;

    isPunctuation |= (type == Character.START_PUNCTUATION);
    isPunctuation |= (type == Character.END_PUNCTUATION);
    isPunctuation |= (type == Character.DASH_PUNCTUATION);
    isPunctuation |= (type == Character.OTHER_PUNCTUATION);
    isPunctuation |= (type == Character.FINAL_QUOTE_PUNCTUATION);
    isPunctuation |= (type == Character.INITIAL_QUOTE_PUNCTUATION);
    isPunctuation |= (type == Character.CONNECTOR_PUNCTUATION);

    return(isPunctuation);
  }

  /**
   * Parses twice with different fallbacks. A failed parse returns both fallbacks unchanged, while
   * the input "666" changes the second result, so only unparsable input gives false. Because intOf
   * is used, values outside the int range count as non-integers.
   */
  public static boolean isInteger(final String string)
  {
    final long  l1 = intOf(string,666);
    final long  l2 = intOf(string,999);

    return((l1 != 666) || (l2 != 999));
  }

  public static boolean isFloat(final String string)
  {
    // Same two-fallback test using Float.valueOf, so anything it accepts counts, including
    // surrounding whitespace and "NaN".
    final float f1 = floatOf(string,666.0F);
    final float f2 = floatOf(string,999.0F);

    return((f1 != 666.0F) || (f2 != 999.0F));
  }

  public static int length(final String string)
  {
    final int len = (string != null) ? string.length() : 0;

    return(len);
  }

  /**
   * Never returns null.
   */
  public static String trim(final String string)
  {
    final String  str = (string != null) ? string.trim() : EMPTY_STRING;

    return(str);
  }

  /**
   * True for null, "" and strings made only of characters at or below space, which String.trim
   * removes.
   */
  public static boolean isEmpty(final String string)
  {
    final String  str = trim(string);

    return(str.length() == 0);
  }

  /**
   * Utility method - returns the trimmed version of a System property
   * identified by the passed in propertyName parameter. If the property
   * name is empty or the System property does not exist or is empty, the
   * defaultValue parameter is returned.
   * @param propertyName the name of the property.
   * @param defaultValue the default value to return if the property does not exist.
   * @return the value associated with the System property or defaultValue.
   */
  public static String systemProperty(final String propertyName,final String defaultValue)
  {
    if (isEmpty(propertyName)) return(defaultValue);

    // The name is trimmed before lookup, so " user.home " finds user.home.
    String stringOf = System.getProperty(propertyName.trim());

    if (isEmpty(stringOf)) return(defaultValue);
    return(stringOf.trim());
  }

  /**
   * Only null is replaced; an empty string is returned as is.
   */
  public static String stringOf(final String string,final String defaultValue)
  {
    final String test = (string != null) ? string : defaultValue;

    return(test);
  }

  /**
   * Uses the default locale's case rules; null passes through, as in lowerOf.
   */
  public static String upperOf(final String string)
  {
    final String str = (string != null) ? string.toUpperCase() : null;

    return(str);
  }

  public static String lowerOf(final String string)
  {
    final String  str = (string != null) ? string.toLowerCase() : null;

    return(str);
  }

  /**
   * Accepts "true" or "false" in any case after trimming, so " TRUE " gives true; null and any
   * other text, such as "yes" or "1", give defaultValue.
   */
  public static boolean booleanOf(final String string,final boolean defaultValue)
  {
    final String  test = (string != null) ? string.trim() : "";

    if (TRUE.equalsIgnoreCase(test)) return(true);
    else if (FALSE.equalsIgnoreCase(test)) return(false);
    return(defaultValue);
  }

  /**
   * Any failure, including null or an out-of-range value such as "200", returns defaultValue. The
   * integral parsers here do not trim, so " 5" also falls back, while floatOf and doubleOf accept
   * surrounding whitespace.
   */
  public static byte byteOf(final String string,final byte defaultValue)
  {
    try
    {
      return(java.lang.Byte.valueOf(string).byteValue());
    }
    catch (Throwable throwable)
    {
      return(defaultValue);
    }
  }

  public static short shortOf(final String string,final short defaultValue)
  {
    try
    {
      return(java.lang.Short.valueOf(string).shortValue());
    }
    catch (Throwable throwable)
    {
      return(defaultValue);
    }
  }

  public static int intOf(final String string,final int defaultValue)
  {
    try
    {
      return(java.lang.Integer.valueOf(string).intValue());
    }
    catch (Throwable throwable)
    {
      return(defaultValue);
    }
  }

  public static long longOf(final String string,final long defaultValue)
  {
    try
    {
      return(java.lang.Long.valueOf(string).longValue());
    }
    catch (Throwable throwable)
    {
      return(defaultValue);
    }
  }

  public static float floatOf(final String string,final float defaultValue)
  {
    try
    {
      return(java.lang.Float.valueOf(string).floatValue());
    }
    catch (Throwable throwable)
    {
      return(defaultValue);
    }
  }

  public static double doubleOf(final String string,final double defaultValue)
  {
    try
    {
      return(java.lang.Double.valueOf(string).doubleValue());
    }
    catch (Throwable throwable)
    {
      return(defaultValue);
    }
  }

  /**
   * Returns a copy with every occurrence of character removed; null stays null.
   */
  public static String removeCharacter(final String string,final char character)
  {
    final StringBuffer  result;
    final int           length;
    char                sc;

    if (string == null) return(null);
    result = new StringBuffer();
    length = string.length();
    for (int c=0;c<length;++c)
    {
      sc = string.charAt(c);
      if (sc != character)
      {
        result.append(sc);
      }
    }
    return(result.toString());
  }

  /**
   * Appends padCharacter until minimumLength is reached. A longer string is never truncated, and
   * null counts as empty, so padRight(null,'-',3) gives "---".
   */
  public static String padRight(final String string,final char padCharacter,final int minimumLength)
  {
    final StringBuffer padded = new StringBuffer();

    if (string != null) padded.append(string);
    while (padded.length() < minimumLength) padded.append(padCharacter);
    return(padded.toString());
  }

  /**
   * Same, but prepends: padLeft("7",'0',3) gives "007".
   */
  public static String padLeft(final String string,final char padCharacter,final int minimumLength)
  {
    final StringBuffer padded = new StringBuffer();

    if (string != null) padded.append(string);
    while (padded.length() < minimumLength) padded.insert(0,padCharacter);
    return(padded.toString());
  }

  /**
   * False when either argument is null or empty, so an empty test never matches; otherwise
   * compares the first testLength characters ignoring case.
   */
  public static boolean startsWithIgnoreCase(final String string,final String test)
  {
    final int stringLength = length(string);
    final int testLength   = length(test);

    if ((stringLength == 0) || (testLength == 0)) return(false);
    if (stringLength < testLength) return(false);
    return(string.substring(0,testLength).equalsIgnoreCase(test));
  }

  /**
   * Suffix form of startsWithIgnoreCase, with the same null and empty rules.
   */
  public static boolean endsWithIgnoreCase(final String string,final String test)
  {
    final int stringLength = length(string);
    final int testLength   = length(test);

    if ((stringLength == 0) || (testLength == 0)) return(false);
    if (stringLength < testLength) return(false);
    return(string.substring(stringLength-testLength).equalsIgnoreCase(test));
  }

  /**
   * For non-null input the result is only -1, 0 or +1. Null sorts before any string, and two nulls
   * give 0, or -2 when nullsAreEqual is false; trim and ignoreCase apply only when both are
   * non-null.
   */
  public static int compare(final String string1,final String string2,final boolean trim,final boolean ignoreCase,final boolean nullsAreEqual)
  {
    String  string1String;
    String  string2String;
    int     compare;

    if ((string1 == null) && (string2 == null)) return(nullsAreEqual ? 0 : -2);
    if (string1 == null) return(-1);
    if (string2 == null) return(+1);
    string1String = trim ? trim(string1) : string1;
    string2String = trim ? trim(string2) : string2;
    compare =
        ignoreCase ?
      string1String.compareToIgnoreCase(string2String) :
      string1String.compareTo(string2String);
    if (compare > 0) return(+1);
    if (compare < 0) return(-1);
    return(0);
  }

  /**
   * Package part of the runtime class name: "" for a class in the default package and the literal
   * "null" for a null object.
   */
  public static String packageName(final Object object)
  {
    if (object == null) return("null");

    final String  packageName = object.getClass().getName();
    final int     lastDot     = packageName.lastIndexOf('.');

    if (lastDot == -1) return("");
    return(packageName.substring(0,lastDot));
  }

  /**
   * Runtime class name after the last dot; a nested class keeps its $ form, such as Outer$Inner.
   */
  public static String className(final Object object)
  {
    if (object == null) return("null");

    final String  className = object.getClass().getName();
    final int     lastDot   = className.lastIndexOf('.');

    return(className.substring(lastDot+1));
  }

  /**
   * Captures printStackTrace output, causes included, as a string.
   */
  public static String stackTraceOf(final Throwable t)
  {
    if (t == null) return(Strings.EMPTY_STRING);

    final StringWriter  stringWriter = new StringWriter();
    final PrintWriter   printWriter  = new PrintWriter(stringWriter);

    t.printStackTrace(printWriter);
    return(stringWriter.toString());
  }

  private Strings()
  {
  }
}
