/*
 * Static search and editing helpers over a mutable StringBuffer. The index methods clamp their
 * bounds to the buffer, treat a null buffer as empty and return -1 when nothing matches. Forward
 * searches cover start up to but not including stop, and backward ones run from start down to just
 * above stop. The substring searches test each candidate position through the single-character
 * indexOf. linesOf, indent and the strip methods modify the buffer passed in.
 */
package org.mitre.util;

import java.util.ArrayList;

/*
 * Java utility class.
 */
public class StringBuffers
{
  /**
   * Shared instance returned by getInstance; every method is static and can be called without it.
   */
  public static final StringBuffers INSTANCE = new StringBuffers();

  public static StringBuffers getInstance()
  {
    return (INSTANCE);
  }

  /**
   * Returns the first index in [start, stop) holding search, or -1. A negative start becomes 0 and
   * stop is capped at the buffer length, so a null buffer or a range with stop <= start never
   * enters the loop. When caseSensitive is false, both characters are compared after
   * Character.toLowerCase.
   */
  public static int indexOf(final StringBuffer buffer,char search,final int start,final int stop,final boolean caseSensitive)
  {
    final int bufferLength = (buffer != null) ? buffer.length() : 0;
    final int beg = (start > 0) ? start : 0;
    final int end = (stop < bufferLength) ? stop : bufferLength;
    char        test;

    if (!caseSensitive) { search = Character.toLowerCase(search); }

    for (int c=beg;c<end;++c)
    {
      test = buffer.charAt(c);
      if (!caseSensitive) { test = Character.toLowerCase(test); }
      if (test == search)
      {
        return(c);
      }
      // Yields after every mismatch, letting other threads run during long scans.
      Thread.yield();
    }
    return(-1);
  }

  /**
   * Backward counterpart: scans from start, capped at the last index, down to stop, floored at -1
   * and excluded, and returns the highest matching index or -1. For a null or empty buffer beg is
   * -1, so the loop never runs.
   */
  public static int lastIndexOf(final StringBuffer buffer,char search,final int start,final int stop,final boolean caseSensitive)
  {
    final int bufferLength = (buffer != null) ? buffer.length() : 0;
    final int beg = (start < bufferLength - 1) ? start : bufferLength - 1;
    final int end = (stop > -1) ? stop : -1;
    char        test;

    if (!caseSensitive) { search = Character.toLowerCase(search); }

    for (int c=beg;c>end;--c)
    {
      test = buffer.charAt(c);
      if (!caseSensitive) { test = Character.toLowerCase(test); }
      if (test == search)
      {
        return(c);
      }
      Thread.yield();
    }
    return(-1);
  }

  /**
   * Finds the first occurrence of search lying wholly inside [start, stop), or -1; an empty
   * search, an empty buffer or an empty range give -1. Only every searchLength-th position is
   * probed, because any occurrence covers exactly one probe. For each probe, every offset in
   * search where the probed character appears is aligned and then verified character by character.
   */
  public static int indexOf(final StringBuffer buffer,String search,final int start,final int stop,final boolean caseSensitive)
  {
    final int bufferLength = (buffer != null) ? buffer.length() : 0;
    final int searchLength = (search != null) ? search.length() : 0;
    final int beg = (start > 0) ? start : 0;
    final int end = (stop < bufferLength) ? stop : bufferLength;

    if ((bufferLength == 0) || (searchLength == 0) || (end <= beg)) { return(-1); }
    if (!caseSensitive) { search = search.toLowerCase(); }

    // The first probe is the last position of a match starting at beg. Example: buffer "abcabc"
    // with search "ca": t=1 ('b') has no offset in search; t=3 ('a') aligns offset 1, candidate
    // start 2 matches, and 2 is returned.
    for (int t=beg+searchLength-1;t<end;t+=searchLength)
    {
      char test = buffer.charAt(t);
      if (!caseSensitive) { test = Character.toLowerCase(test); }
      // Offsets are tried from highest to lowest, so the leftmost candidate for this probe is
      // checked first; a candidate start t - tOffset is never below beg.
      for (int tOffset=search.lastIndexOf(test);tOffset!=-1;tOffset=search.lastIndexOf(test,tOffset-1))
      {
        int c = -1;
        for (c=0;c<searchLength;++c)
        {
          final int p = t - tOffset + c;
          // A position at or past end gets an empty window, so indexOf returns -1 and a candidate
          // running beyond stop is rejected.
          final int e = (p+1 < end) ? p+1 : end;
          if (indexOf(buffer,search.charAt(c),p,e,caseSensitive) != p)
          {
            break;
          }
        }
        if (c == searchLength)
        {
          return(t - tOffset);
        }
      }
      Thread.yield();
    }
    return(-1);
  }

  /**
   * Finds the last occurrence lying wholly between stop (exclusive) and start (inclusive, capped
   * at the last index), or -1. Probes step down by searchLength from beg - searchLength + 1, so no
   * candidate extends past beg. Example: "abcabc" with search "ab", start 5 and stop -1: t=4 is
   * 'b', offset 1 gives candidate 3, which matches, so 3 is returned.
   */
  public static int lastIndexOf(final StringBuffer buffer,String search,final int start,final int stop,final boolean caseSensitive)
  {
    final int bufferLength = (buffer != null) ? buffer.length() : 0;
    final int searchLength = (search != null) ? search.length() : 0;
    final int beg = (start < bufferLength - 1) ? start : bufferLength - 1;
    final int end = (stop > -1) ? stop : -1;

    if ((bufferLength == 0) || (searchLength == 0) || (end >= beg)) { return(-1); }
    if (!caseSensitive) { search = search.toLowerCase(); }

    for (int t=beg-searchLength+1;t>end;t-=searchLength)
    {
      char test = buffer.charAt(t);
      if (!caseSensitive) { test = Character.toLowerCase(test); }
      // The lowest offset is tried first, so the rightmost candidate wins.
      for (int tOffset=search.indexOf(test);tOffset!=-1;tOffset=search.indexOf(test,tOffset+1))
      {
        int c = -1;
        for (c=0;c<searchLength;++c)
        {
          final int p = t - tOffset + c;
          // A candidate starting at or below stop fails.
          if (p <= end) { break; }
          // p never exceeds beg here, so the window [p, p+1) stays inside the buffer.
          final int e = p+1;
          if (indexOf(buffer,search.charAt(c),p,e,caseSensitive) != p)
          {
            break;
          }
        }
        if (c == searchLength)
        {
          return(t - tOffset);
        }
      }
      Thread.yield();
    }
    return(-1);
  }

  /**
   * Index of the first character in [start, stop) that Character.isWhitespace accepts, or -1;
   * bounds are clamped as in indexOf.
   */
  public static int nextWhitespace(final StringBuffer buffer,final int start,final int stop)
  {
    final int bufferLength = (buffer != null) ? buffer.length() : 0;
    final int beg = (start > 0) ? start : 0;
    final int end = (stop < bufferLength) ? stop : bufferLength;

    for (int c=beg;c<end;++c)
    {
      if (Character.isWhitespace(buffer.charAt(c)))
      {
        return(c);
      }
    }
    return(-1);
  }

  /**
   * Highest whitespace index from start, capped at the last index, down to just above stop, or -1.
   */
  public static int lastWhitespace(final StringBuffer buffer,final int start,final int stop)
  {
    final int bufferLength = (buffer != null) ? buffer.length() : 0;
    final int beg = (start < bufferLength - 1) ? start : bufferLength - 1;
    final int end = (stop > -1) ? stop : -1;

    for (int c=beg;c>stop;--c)
    {
      if (Character.isWhitespace(buffer.charAt(c)))
      {
        return(c);
      }
    }
    return(-1);
  }

  /**
   * Index of the first non-whitespace character in [start, stop), or -1 when the range is empty or
   * all whitespace.
   */
  public static int nextNonWhitespace(final StringBuffer buffer,final int start,final int stop)
  {
    final int bufferLength = (buffer != null) ? buffer.length() : 0;
    final int beg = (start > 0) ? start : 0;
    final int end = (stop < bufferLength) ? stop : bufferLength;

    for (int c=beg;c<end;++c)
    {
      if (!Character.isWhitespace(buffer.charAt(c)))
      {
        return(c);
      }
    }
    return(-1);
  }

  /**
   * Highest non-whitespace index from start down to just above stop, or -1.
   */
  public static int lastNonWhitespace(final StringBuffer buffer,final int start,final int stop)
  {
    final int bufferLength = (buffer != null) ? buffer.length() : 0;
    final int beg = (start < bufferLength - 1) ? start : bufferLength - 1;
    final int end = (stop > -1) ? stop : -1;

    for (int c=beg;c>stop;--c)
    {
      if (!Character.isWhitespace(buffer.charAt(c)))
      {
        return(c);
      }
    }
    return(-1);
  }

  /**
   * Splits on '\n' into trimmed lines; carriage returns become spaces, so CRLF endings trim away.
   * Each complete line is deleted from the buffer as it is read, but text after the last line feed
   * is added and left in the buffer. Blank lines give "" entries, and a trailing line feed adds no
   * entry. buffer must not be null. Example: "a\r\n\n b" gives ["a", "", "b"] and leaves " b" in
   * the buffer.
   */
  public static ArrayList linesOf(final StringBuffer buffer)
  {
    final ArrayList   lines       = new ArrayList();
    int               lineFeed    = indexOf(buffer,'\n',0,buffer.length(),true);
    String            line        = null;

    while (lineFeed != -1)
    {
      line = buffer.substring(0,lineFeed);
      line = line.replace('\r',' ');
      buffer.delete(0,lineFeed+1);
      line = Strings.trim(line);
      lines.add(line);
      lineFeed = indexOf(buffer,'\n',0,buffer.length(),true);
    }
    if (buffer.length() > 0)
    {
      line = buffer.toString();
      line = Strings.trim(line);
      lines.add(line);
    }
    return(lines);
  }

  /**
   * Inserts numSpaces spaces at the start and after every '\n', a trailing one included, so "a\nb"
   * with 2 becomes "  a\n  b". cr starts at -1 so the first insertion lands at 0. Because the
   * spaces go after the line feed, cr still points at it, and the next search from cr+1 passes
   * over them. An empty buffer ends up holding numSpaces spaces.
   */
  public static void indent(final StringBuffer buffer,final int numSpaces)
  {
    int cr = -1;

    do
    {
      for (int s=0;s<numSpaces;++s)
      {
        buffer.insert(cr+1,' ');
      }
      cr = indexOf(buffer,'\n',cr+1,buffer.length(),false);
    }
    while (cr != -1);
  }

  /**
   * Removes and returns the first whitespace-delimited word, deleting the whitespace before it,
   * the word and the whitespace after it. A null, empty or all-whitespace buffer is cleared and
   * null is returned. Example: "  foo  bar" gives wordStart 2, wordStop 5 and deleteStop 7,
   * returns "foo" and leaves "bar".
   */
  public static String stripWord(final StringBuffer buffer)
  {
    int       wordStart, wordStop, deleteStop;
    String    word;
    int       bufferLen = (buffer != null) ? buffer.length() : 0;

    wordStart = nextNonWhitespace(buffer,0,bufferLen);
    if (wordStart == -1)
    {
      if (buffer != null) buffer.setLength(0);
      return(null);
    }
    wordStop = nextWhitespace(buffer,wordStart+1,bufferLen);
    if (wordStop == -1)
    {
      wordStop = bufferLen;
    }
    // The search starts past wordStop, which is whitespace or the end; when wordStop is the end
    // the range is empty and the whole buffer is deleted.
    deleteStop = nextNonWhitespace(buffer,wordStop+1,bufferLen);
    if (deleteStop == -1)
    {
      deleteStop = bufferLen;
    }
    word = buffer.substring(wordStart,wordStop);
    buffer.delete(0,deleteStop);
    return(word);
  }

  /**
   * Strips a delimited token from the buffer.
   * Leading whitespace is removed; the buffer should then begin with
   * openDelim and contain a terminating closeDelim. A backslash escapes
   * the following character. The token and any whitespace after the
   * terminating closeDelim are removed from the buffer. If there is no
   * terminating closeDelim then null is returned and only the leading
   * whitespace is removed.
   * @param buffer The buffer to strip data from.
   * @param openDelim The opening delimiter.
   * @param closeDelim The closing delimiter.
   * @return The token content between the delimiters, or null.
   */
  public static String stripToken(final StringBuffer buffer,final char openDelim,final char closeDelim)
  {
    char        tchar;
    int         closeIndex = -1;
    StringBuffer  stb           = null;
    // bufferLen is decremented alongside each deletion, so it must stay in step with the buffer.
    int         bufferLen = (buffer != null) ? buffer.length() : 0;

    if (bufferLen <= 0) return(null);
    while ((bufferLen > 0) && (Character.isWhitespace(buffer.charAt(0))))
    {
      buffer.deleteCharAt(0);
      --bufferLen;
    }
    if (bufferLen <= 0) return(null);
    // Here the leading whitespace is already gone, so a token not starting with openDelim still
    // loses it.
    if (buffer.charAt(0) != openDelim) return(null);
    stb = new StringBuffer();
    // Scanning from index 1 lets openDelim and closeDelim be the same character.
    for (int c=1;c<bufferLen;++c)
    {
      tchar = buffer.charAt(c);
      // An escaped character is copied literally, so an escaped closeDelim does not end the token.
      // A backslash as the last character leaves closeIndex at -1 and gives null.
      if (tchar == '\\')
      {
        if (++c == bufferLen) break;
        stb.append(buffer.charAt(c));
        continue;
      }
      else if (buffer.charAt(c) == closeDelim)
      {
        closeIndex = c;
        break;
      }
      stb.append(tchar);
    }
    if (closeIndex == -1) return(null);
    // Example: for ` "a\"b" rest` with '"' as both delimiters, closeIndex is 5, a"b is returned
    // and the buffer becomes "rest".
    buffer.delete(0,closeIndex+1);
    bufferLen -= closeIndex + 1;
    while ((bufferLen > 0) && (Character.isWhitespace(buffer.charAt(0))))
    {
      buffer.deleteCharAt(0);
      --bufferLen;
    }
    return(stb.toString());
  }

  private StringBuffers()
  {
  }
}
