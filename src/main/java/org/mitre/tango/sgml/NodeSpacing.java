package org.mitre.tango.sgml;

import java.io.Serializable;

import org.mitre.util.Strings;

/** The indentation, spacing and line feed options used when formatting the
  * nodes of a document. */
  
public class NodeSpacing
  implements Serializable
  {

  /** The default number of spaces before a child is indented.  */
  public static final int DEFAULT_INDENT  = 2;

  /** The default number of spaces between leaves on the same level. */
  public static final int DEFAULT_SPACING = 1;

  /** By default, this node feeds its children. */
  public static final boolean DEFAULT_FEEDS_CHILD = true;

  /** By default, this node feeds its closing element. */
  public static final boolean DEFAULT_FEEDS_CLOSE = true;

  /** Nodes with the same set of options will have a new line inbeween each other
    * for the specified number of spaces. */
  public static final NodeSpacing LOOSE = new NodeSpacing(true , true );

  /** Nodes with the same set of options will have a new line inbeween a line feed
    * before all but the first and after each but the last. */
  public static final NodeSpacing SNUGG = new NodeSpacing(true , false);

  /** Nodes with the same set of options will not have a line feed. */
  public static final NodeSpacing TIGHT = new NodeSpacing(false, false);

  /** Specifies a spacing that has zero indent and spacing and does not have
    * any feeds. The result is all sibling and ancentor nodes sharing this
    * spacing have no whitespace between them, making them appear to have no
    * spacing before them.  */
  public static final NodeSpacing NO_SPACING = new NodeSpacing(0, 0, false, false);

  /** The number of spaces after a parent node before a child begins with a
    * line feed. */
  private int indent  = DEFAULT_INDENT;

  /** The number of spaces between nodes afterwhich children of this parent
    * are followed by a line feed. */
  private int spacing = DEFAULT_SPACING;

  /** Indicates if this node's contents begin on a new line. */
  private boolean feedsChild = DEFAULT_FEEDS_CHILD;

  /** Indicates if this node's close text begins on a new line. */
  private boolean feedsClose = DEFAULT_FEEDS_CLOSE;

  /** Creates a default NodeSpacing (LOOSE, 2 spaces indent, and 1 space in
    * between children if they are on the same level.) */
  public NodeSpacing()
    {  }

  /** Create a format with the specified children indent and line feed for a
    * child or close tag on its own lines. */
  public NodeSpacing(boolean feedsChild, boolean feedsClose)
    {
    // Indent and spacing keep their defaults of 2 and 1, which is why LOOSE, SNUGG and TIGHT
    // differ only in their feeds.
    this.feedsChild = feedsChild;
    this.feedsClose = feedsClose; }

  /** Create a NodeSpacing object with the specified spaces indent, spaces
    * in between children and line feed for the each child on a separate
    * line and/or the close tag on a separate line.
    * @param   indent  The number of spaces before the first child of a tag
    *                  will appear when it begins on a newline.  The indent
    *                  applied to each subsequent generation of children.
    * @param   spacing The number of spaces between children.
    * @param   feedsChild  If <CODE>true</CODE> then children of this parent will
    *                  begin on their own lines.
    * @param   feedsClose  If <CODE>true</CODE> then the closing tag of this
    *                  parent has its own line. */
  public NodeSpacing(int indent, int spacing, boolean feedsChild, boolean feedsClose)
    {
    // The values are stored as given, with no range checks.
    this.indent     = indent;
    this.spacing    = spacing;
    this.feedsChild = feedsChild;
    this.feedsClose = feedsClose; }

  /** Obtains the indent of this level of children. */
  public int getIndent()
    { return indent; }

  /** Obtains the number of spaces between this level of children. */
  public int getSpacing()
    { return spacing; }

  /** Returns <CODE>true</CODE> if the children begin on a new line. */
  public boolean getFeedsChild()
    { return feedsChild; }

  /** Returns <CODE>true</CODE> if the close text begins on a new line. */
  public boolean getFeedsClose()
    { return feedsClose; }

  /** Returns a string depiction of this NodeSpacing. */
  public final String toString()
    {
    StringBuffer tsb = new StringBuffer();
    tsb.append(Strings.className(this)); tsb.append(" [");
    String name = null;
    // The presets are recognised by value, not identity, so any instance with the same four values
    // prints the preset's name.
    if (indent == 0 && spacing == 0 && !feedsChild && !feedsClose) name = "NO_SPACING";
    // The default constructor (2, 1, true, true) prints as "LOOSE". The combination 2, 1, false,
    // true has no name and falls through to the numeric form.
    if (indent == DEFAULT_INDENT && spacing == DEFAULT_SPACING)
      {
      if( feedsChild &&  feedsClose) name = "LOOSE";
      if( feedsChild && !feedsClose) name = "SNUGG";
      if(!feedsChild && !feedsClose) name = "TIGHT"; }
    if (name == null)
      {
      // Example of the numeric form: indent 4, spacing 1 and feeds true/false print as
      // "[4,1,true,false]" after the class name.
      tsb.append(indent);  tsb.append(',');
      tsb.append(spacing); tsb.append(',');
      tsb.append(feedsChild); tsb.append(',');
      tsb.append(feedsClose); }
    else
      tsb.append(name);
    tsb.append(']');
    return tsb.toString(); }
    
  }
