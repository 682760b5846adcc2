package org.mitre.tango.sgml;

import java.io.Serializable;

import org.mitre.util.Region;

/** An implementation of the DocNode class to represent text.  Text nodes can
  * never have children.  Text itself is unaffected by the document spacing values. */
public class DocText extends DocNode
  implements Serializable
  {
  /** This is the (namespace independent) name used to indicate a text node. */
  public static final String NAME = "_:TXT:_";
  
  /** The text of this DocText node. */
  private String text = null;

  /** The text-only region starting at the first character and ending at the last
    * character of the text-only document that this node represents.  The 
    * text-only region references the text-only document, not the XML document. */
  private Region textOnlyRegion = null;
  
  /** If this node represents a closing node. */
  private boolean closing = false;
  
  /** Creates a normal text node with the specified text.
    * @param   text   The text of this node or <CODE>null</CODE> for an empty text
    *                 node.
    * @param   parent The parent of this node or <CODE>null</CODE>.    */
  public DocText(String text, DocNode parent)
    { this(text, false, parent); }

  /** Creates a new text node.  Setting <CODE>closing</CODE> to <CODE>true</CODE> 
    * causes the text to be assoicated with the node's close value (via closeNode) 
    * such that the non-closing node-specific open text (openNode) for this node 
    * is empty.
    * @param   text    The text of this node or <CODE>null</CODE> for an empty text
    *                  node.
    * @param   parent  The parent of this node or <CODE>null</CODE>.   
    * @param   closing <CODE>true</CODE> if this is a closing node.   */
  protected DocText(String text, boolean closing, DocNode parent)
    { 
    // Every text node shares the reserved name, and createTag refuses to create a tag with it.
    super(NAME, parent);
    // A null from the constructor is stored as is, while setText turns null into "". So getText
    // returns null only for a node built with null text and never reset.
    this.text = text;
    // Exactly one of openNode and closeNode returns the text, and this flag picks which one.
    this.closing = closing; }

  /** Returns the text of this DocText node.  */
  public final String getText()
    { return text; }

  /** Returns the text-only region of the original document represented by this node.
    * Note that the integer values of this region are from text-only document,
    * not the XML document.              */
  public final Region getTextOnlyRegion()
    { return textOnlyRegion; }

  /** Sets the text-only document region that this node represents.  Note that the
    * integer values of this region are intended to match the text around this 
    * node and hence relate to the text-only document, not the XML document.     */
  public final void setTextOnlyRegion(Region textOnlyRegion)
    { this.textOnlyRegion = textOnlyRegion; }
  
  /** Sets the text of this DocNode node.  Text nodes are not automatically
    * formatted.  The user should control all aspects of the white space in
    * their document.
    * @param   text   The text of the node.  May be <CODE>null</CODE> to indicate
    *                 an empty node.                                      */
  public final void setText(String text)
    { this.text = (text != null) ? text : ""; }
    
  /** Returns <CODE>true</CODE> if this is a closing text node.
    * @see    #DocText(String, boolean, DocNode)  */
  public final boolean isClosing()
    { return closing; }
  
  /** Returns the text, or the empty string if this is a closing text node. */
  public String openNode()
    { return (closing) ? "" : text; }
  
  /** Returns the text if this is a closing text node; otherwise the empty
    * string.  */
  public String closeNode()
    { return (closing) ? text : ""; }
  }
