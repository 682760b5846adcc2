package org.mitre.tango.sgml;

import java.io.Serializable;

/**
 * A declaration node written as "<!text>". The closing flag decides whether openNode or closeNode
 * emits it; the other returns empty.
 */
public class DocDeclaration extends DocNode implements Serializable {
  /**
   * Passes checkName because it starts with '_' and holds only '_', ':' and letters.
   */
  public static final String NAME = "_:DCL:_";
  /**
   *  The text of this declaration.
   */
  private String text = null;
  /**
   *  Set to true if this declaration is closing a complex tag (e.g., 
   *  a CDATA block).
   */
  private boolean closing = false;
  
  
  protected DocDeclaration(String text, DocNode parent) {
    this(text, false, parent);
  }//DocDeclaration()
  
  protected DocDeclaration(String text, boolean closing, DocNode parent) {
    super(NAME, parent);
    this.text = text;
    this.closing = closing;
  }//DocDeclaration()
  
  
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
    return (closing ? "" : "<!" + text + ">");
  }//openNode
  
  
  public String closeNode() {
    return (closing ? "<!" + text + ">" : "");
  }//closeNode()
}//DocDeclaration()
