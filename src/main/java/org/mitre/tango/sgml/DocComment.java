package org.mitre.tango.sgml;

import java.io.Serializable;

/**
 * A comment node. The closing flag decides whether openNode or closeNode emits the "<!--text-->"
 * markup; the other returns empty.
 */
public class DocComment extends DocNode implements Serializable {
  /**
   * Passes checkName because it starts with '_' and holds only '_', ':' and letters.
   */
  public static final String NAME = "_:REM:_";
  /**
   *  The text of this comment.
   */
  private String text = null;
  /**
   *  Set to true if this comment is closing a comment.
   */
  private boolean closing = false;
  
  
  protected DocComment(String text, DocNode parent) {
    this(text, false, parent);
  }//DocComment()
  
  protected DocComment(String text, boolean closing, DocNode parent) {
    super(NAME, parent);
    this.text = text;
    this.closing = closing;
  }//DocComment()
  
  
  public final String getText() {
    return text;
  }//getText()
  
  public final void setText(String text) {
    // Null becomes empty here. The constructors store the text exactly as given.
    this.text = (text != null ? text : "");
  }//setText()
  
  
  public final boolean isClosing() {
    return closing;
  }//isClosing()
  
  
  public String openNode() {
    return (closing ? "" : "<!--" + text + "-->");
  }//openNode
  
  
  public String closeNode() {
    return (closing ? "<!--" + text + "-->" : "");
  }//closeNode()
}//DocComment
