/*
 * Maps colour names and numeric strings to java.awt.Color values through one static table that is
 * filled when the class loads. Name lookups go to COLORS. Numeric strings first pass through
 * rgbStringOf, which rewrites a six-digit hex form as "r,g,b", and then colorByNumber splits,
 * parses and range-checks the three parts. colorOf tries the table first and falls back to the
 * numeric path, and each lookup returns the caller's default instead of throwing when the input
 * can't be read. invert is separate and works on any Color.
 */
package org.mitre.util;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Colors {
  /**
   * Static fields are set up in textual order, so INSTANCE is built while COLORS is still null;
   * this works only because the private constructor touches no static state. Every method is
   * static, so the instance carries no data.
   */
  public static final Colors INSTANCE = new Colors();
  /**
   * Keys are lower-case names with single spaces between words. The table is only read after the
   * static block below fills it. Some names share a value, such as aqua and cyan or navy and navy
   * blue, and each of those names gets its own Color object.
   */
  private static final Hashtable COLORS = new Hashtable();
  static {
    COLORS.put("alice blue", new Color(240, 248, 255));
    COLORS.put("antique white", new Color(250, 235, 215));
    COLORS.put("aqua", new Color(0, 255, 255));
    COLORS.put("aquamarine", new Color(127, 255, 212));
    COLORS.put("azure", new Color(240, 255, 255));
    COLORS.put("beige", new Color(245, 245, 220));
    COLORS.put("bisque", new Color(255, 228, 196));
    COLORS.put("black", new Color(0, 0, 0));
    COLORS.put("blanched almond", new Color(255, 235, 205));
    COLORS.put("blue", new Color(0, 0, 255));
    COLORS.put("blue violet", new Color(138, 43, 226));
    COLORS.put("brown", new Color(165, 42, 42));
    COLORS.put("burlywood", new Color(222, 184, 135));
    COLORS.put("cadet blue", new Color(95, 158, 160));
    COLORS.put("chartreuse", new Color(127, 255, 0));
    COLORS.put("chocolate", new Color(210, 105, 30));
    COLORS.put("coral", new Color(255, 127, 80));
    COLORS.put("cornflower blue", new Color(100, 149, 237));
    COLORS.put("cornsilk", new Color(255, 248, 220));
    COLORS.put("crimson", new Color(220, 20, 60));
    COLORS.put("cyan", new Color(0, 255, 255));
    COLORS.put("dark blue", new Color(0, 0, 139));
    COLORS.put("dark cyan", new Color(0, 139, 139));
    COLORS.put("dark goldenrod", new Color(184, 134, 11));
    COLORS.put("dark gray", new Color(169, 169, 169));
    COLORS.put("dark green", new Color(0, 100, 0));
    COLORS.put("dark khaki", new Color(189, 183, 107));
    COLORS.put("dark magenta", new Color(139, 0, 139));
    COLORS.put("dark olive green", new Color(85, 107, 47));
    COLORS.put("dark orange", new Color(255, 140, 0));
    COLORS.put("dark orchid", new Color(153, 50, 204));
    COLORS.put("dark red", new Color(139, 0, 0));
    COLORS.put("dark salmon", new Color(233, 150, 122));
    COLORS.put("dark sea green", new Color(143, 188, 143));
    COLORS.put("dark slate blue", new Color(72, 61, 139));
    COLORS.put("dark slate gray", new Color(47, 79, 79));
    COLORS.put("dark turquoise", new Color(0, 206, 209));
    COLORS.put("dark violet", new Color(148, 0, 211));
    COLORS.put("deep pink", new Color(255, 20, 147));
    COLORS.put("deep sky blue", new Color(0, 191, 255));
    COLORS.put("dim gray", new Color(105, 105, 105));
    COLORS.put("dodger blue", new Color(30, 144, 255));
    COLORS.put("fire brick", new Color(178, 34, 34));
    COLORS.put("floral white", new Color(255, 250, 240));
    COLORS.put("forest green", new Color(34, 139, 34));
    COLORS.put("fuchsia", new Color(255, 0, 255));
    COLORS.put("gainsboro", new Color(220, 220, 220));
    COLORS.put("ghost white", new Color(248, 248, 255));
    COLORS.put("gold", new Color(255, 215, 0));
    COLORS.put("goldenrod", new Color(218, 165, 32));
    COLORS.put("gray", new Color(190, 190, 190));
    COLORS.put("green", new Color(0, 255, 0));
    COLORS.put("green yellow", new Color(173, 255, 47));
    COLORS.put("honeydew", new Color(240, 255, 240));
    COLORS.put("hot pink", new Color(255, 105, 180));
    COLORS.put("indian red", new Color(205, 92, 92));
    COLORS.put("indigo", new Color(75, 0, 130));
    COLORS.put("ivory", new Color(255, 255, 240));
    COLORS.put("khaki", new Color(240, 230, 140));
    COLORS.put("lavender", new Color(230, 230, 250));
    COLORS.put("lavender blush", new Color(255, 240, 245));
    COLORS.put("lawn green", new Color(124, 252, 0));
    COLORS.put("lemon chiffon", new Color(255, 250, 205));
    COLORS.put("light blue", new Color(173, 216, 230));
    COLORS.put("light coral", new Color(240, 128, 128));
    COLORS.put("light cyan", new Color(224, 255, 255));
    COLORS.put("light goldenrod", new Color(238, 221, 130));
    COLORS.put("light goldenrod yellow", new Color(250, 250, 210));
    COLORS.put("light green", new Color(144, 238, 144));
    COLORS.put("light gray", new Color(211, 211, 211));
    COLORS.put("light pink", new Color(255, 182, 193));
    COLORS.put("light salmon", new Color(255, 160, 122));
    COLORS.put("light sea green", new Color(32, 178, 170));
    COLORS.put("light sky blue", new Color(135, 206, 250));
    COLORS.put("light slate blue", new Color(132, 112, 255));
    COLORS.put("light slate gray", new Color(119, 136, 153));
    COLORS.put("light steel blue", new Color(176, 196, 222));
    COLORS.put("light yellow", new Color(255, 255, 224));
    COLORS.put("lime", new Color(0, 255, 0));
    COLORS.put("lime green", new Color(50, 205, 50));
    COLORS.put("linen", new Color(250, 240, 230));
    COLORS.put("magenta", new Color(255, 0, 255));
    COLORS.put("maroon", new Color(176, 48, 96));
    COLORS.put("medium aquamarine", new Color(102, 205, 170));
    COLORS.put("medium blue", new Color(0, 0, 205));
    COLORS.put("medium orchid", new Color(186, 85, 211));
    COLORS.put("medium purple", new Color(147, 112, 219));
    COLORS.put("medium sea green", new Color(60, 179, 113));
    COLORS.put("medium slate blue", new Color(123, 104, 238));
    COLORS.put("medium spring green", new Color(0, 250, 154));
    COLORS.put("medium turquoise", new Color(72, 209, 204));
    COLORS.put("medium violet red", new Color(199, 21, 133));
    COLORS.put("midnight blue", new Color(25, 25, 112));
    COLORS.put("mint cream", new Color(245, 255, 250));
    COLORS.put("misty rose", new Color(255, 228, 225));
    COLORS.put("moccasin", new Color(255, 228, 181));
    COLORS.put("navajo white", new Color(255, 222, 173));
    COLORS.put("navy", new Color(0, 0, 128));
    COLORS.put("navy blue", new Color(0, 0, 128));
    COLORS.put("old lace", new Color(253, 245, 230));
    COLORS.put("olive", new Color(128, 128, 0));
    COLORS.put("olive drab", new Color(107, 142, 35));
    COLORS.put("orange", new Color(255, 165, 0));
    COLORS.put("orange red", new Color(255, 69, 0));
    COLORS.put("orchid", new Color(218, 112, 214));
    COLORS.put("pale goldenrod", new Color(238, 232, 170));
    COLORS.put("pale green", new Color(152, 251, 152));
    COLORS.put("pale turquoise", new Color(175, 238, 238));
    COLORS.put("pale violet red", new Color(219, 112, 147));
    COLORS.put("papaya whip", new Color(255, 239, 213));
    COLORS.put("peach puff", new Color(255, 218, 185));
    COLORS.put("peru", new Color(205, 133, 63));
    COLORS.put("pink", new Color(255, 192, 203));
    COLORS.put("plum", new Color(221, 160, 221));
    COLORS.put("powder blue", new Color(176, 224, 230));
    COLORS.put("purple", new Color(160, 32, 240));
    COLORS.put("red", new Color(255, 0, 0));
    COLORS.put("rosy brown", new Color(188, 143, 143));
    COLORS.put("royal blue", new Color(65, 105, 225));
    COLORS.put("saddle brown", new Color(139, 69, 19));
    COLORS.put("salmon", new Color(250, 128, 114));
    COLORS.put("sandy brown", new Color(244, 164, 96));
    COLORS.put("sea green", new Color(46, 139, 87));
    COLORS.put("seashell", new Color(255, 245, 238));
    COLORS.put("sienna", new Color(160, 82, 45));
    COLORS.put("silver", new Color(192, 192, 192));
    COLORS.put("sky blue", new Color(135, 206, 235));
    COLORS.put("slate blue", new Color(106, 90, 205));
    COLORS.put("slate gray", new Color(112, 128, 144));
    COLORS.put("snow", new Color(255, 250, 250));
    COLORS.put("spring green", new Color(0, 255, 127));
    COLORS.put("steel blue", new Color(70, 130, 180));
    COLORS.put("tan", new Color(210, 180, 140));
    COLORS.put("teal", new Color(0, 128, 128));
    COLORS.put("thistle", new Color(216, 191, 216));
    COLORS.put("tomato", new Color(255, 99, 71));
    COLORS.put("turquoise", new Color(64, 224, 208));
    COLORS.put("violet", new Color(238, 130, 238));
    COLORS.put("violet red", new Color(208, 32, 144));
    COLORS.put("wheat", new Color(245, 222, 179));
    COLORS.put("white", new Color(255, 255, 255));
    COLORS.put("white smoke", new Color(245, 245, 245));
    COLORS.put("yellow", new Color(255, 255, 0));
    COLORS.put("yellow green", new Color(154, 205, 50));
  }
  /**
   * Returns the shared instance, which offers nothing beyond the static methods.
   */
  public static Colors getInstance() {
    return INSTANCE;
  }

  /**
   * Lower-cases the input after Strings.trim and before the table lookup, so "Dark Blue" finds the
   * "dark blue" entry (0,0,139). Inner spacing must still match exactly, so "darkblue" falls back
   * to defaultValue, as do unknown names and input that Strings.isEmpty accepts.
   */
  public static Color colorByName(String cstring, Color defaultValue) {
    if(Strings.isEmpty(cstring)) {
      return defaultValue;
    }
    cstring = Strings.trim(cstring).toLowerCase();
    Color value = (Color)COLORS.get(cstring);
    if(value == null) {
      return defaultValue;
    }
    return value;
  }

  /**
   * Accepts decimal "r,g,b" parts or a six-digit hex form, which rgbStringOf first rewrites as
   * decimal. The tokenizer drops empty pieces and ignores any after the third. So "10,20,30,40"
   * gives Color(10,20,30), while "255,,0" yields only two parts and leaves the third string null.
   * A part that Strings.intOf returns as its -1 default, or that is otherwise outside 0..255,
   * makes the method return defaultValue.
   */
  public static Color colorByNumber(String cstring, Color defaultValue) {
    if(Strings.isEmpty(cstring)) {
      return defaultValue;
    }
    Color value = defaultValue;
    cstring = rgbStringOf(cstring);
    StringTokenizer st = new StringTokenizer(cstring, ",", false);
    String rString = st.hasMoreTokens()?st.nextToken():null;
    String gString = st.hasMoreTokens()?st.nextToken():null;
    String bString = st.hasMoreTokens()?st.nextToken():null;
    int rInt = Strings.intOf(rString, -1);
    int gInt = Strings.intOf(gString, -1);
    int bInt = Strings.intOf(bString, -1);
    // All three parts must pass together; a single bad part discards the others instead of
    // clamping them.
    if((rInt >= 0 && rInt <= 255 &&
        gInt >= 0 && gInt <= 255 &&
        bInt >= 0 && bInt <= 255)) {
      value = new Color(rInt, gInt, bInt);
    }
    else {
      value = defaultValue;
    }
    return value;
  }

  /**
   * Returns "r,g,b" when the trimmed input, with one leading '#' removed, is exactly six
   * characters that parse as three two-digit hex numbers, so "#FF8000" becomes "255,128,0". Any
   * other input comes back unchanged, including its original spacing.
   */
  private static String rgbStringOf(String cstring) {
    if(Strings.isEmpty(cstring)) {
      return cstring;
    }
    String converted = Strings.trim(cstring);
    if(converted.startsWith("#")) {
      converted = converted.substring(1);
    }
    // The length test alone decides whether to try hex. A six-digit decimal such as "123456" is
    // read as hex 12, 34, 56 and becomes "18,52,86". A comma form such as "10,2,3" fails to parse
    // at ",2" and falls back to the original string below.
    if(converted.length() != 6) {
      return cstring;
    }
    try {
      // Integer.parseInt accepts a sign, so a piece such as "-1" parses to a negative value, which
      // the range check in colorByNumber then rejects.
      int rInt = Integer.parseInt(converted.substring(0, 2), 16);
      int gInt = Integer.parseInt(converted.substring(2, 4), 16);
      int bInt = Integer.parseInt(converted.substring(4, 6), 16);
      StringBuffer csb = new StringBuffer();
      csb.append(rInt);
      csb.append(',');
      csb.append(gInt);
      csb.append(',');
      csb.append(bInt);
      converted = csb.toString();
    }
    catch(NumberFormatException nfe) {
      converted = cstring;
    }
    return converted;
  }

  /**
   * Get a Color from either a color name or comma delimitted
   * red,green,blue values.
   */
  public static Color colorOf(String color, Color defaultValue) {
    // The table is searched with the string exactly as given, without the trimming and
    // lower-casing that colorByName applies. So "red" is found here, but "Red" misses the table
    // and is tried as hex or "r,g,b" numbers before defaultValue is returned.
    if(Strings.isEmpty(color)) return defaultValue;
    Color value = (Color)COLORS.get(color);
    if(value == null) {
      value = colorByNumber(color, defaultValue);
    }
    return value;
  }

  /**
   * Subtracts each channel from 255, so (255,128,0) becomes (0,127,255). The three-argument Color
   * constructor makes the result opaque whatever the input's alpha was. A null colour gives null.
   */
  public static Color invert(Color color) {
    if(color == null) return null;
    int red = 255 - color.getRed();
    int green = 255 - color.getGreen();
    int blue = 255 - color.getBlue();
    return new Color(red, green, blue);
  }

  /**
   * Private, so INSTANCE is the only instance.
   */
  private Colors() {}
}
