package org.mitre.tango.sgml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.mitre.util.Region;
import org.mitre.util.Strings;

/**
 *  This class represents nodes in a document.
 */
public abstract class DocNode implements Serializable {
  public static final String HIDDEN = "_:NONAME:_";

  /**
   *  This does a simple check on the validity of the given string as an
   *  XML (or XSL) name.
   *
   *  @param name a potential XML (or XSL) name to check.
   *  @throws NameException if the name is not valid.
   */
  public static void checkName(String name) {
    // The first character must be a letter, '_' or ':'. The rest may be Unicode identifier parts
    // or '.', '-', '_' and ':'. An empty name is rejected.
    int nameLength = Strings.length(name);
    
    if (nameLength <= 0)
      throw new NameException("Empty name.", "", 0, ' ');
    
    char test = name.charAt(0);
    boolean valid = false;
    valid |= (Character.isLetter(test));
    valid |= (test == '_');
    valid |= (test == ':');
    if (!valid)
      throw new NameException(name, 0, test);
    
    // The loop starts at 0, so the first character is checked again under the looser rule after
    // passing the stricter one.
    for (int c = 0; c < nameLength; c++) {
      test = name.charAt(c);
      valid = false;
      valid |= Character.isUnicodeIdentifierPart(test);
      valid |= (test == '.');
      valid |= (test == '-');
      valid |= (test == '_');
      valid |= (test == ':');
      if (!valid) 
        throw new NameException(name, c, test);      
    }
  }//checkName()
  
  
  private int id;
  private static final AtomicInteger NEXT_ID = new AtomicInteger();
  
  
  /**
   *  Name of this node.
   */
  private String name = null;
  /**
   *  Parent node.  Null if this is a root node.
   */
  private DocNode parent = null;
  /**
   *  Children to the node.
   *  @see #getChildren
   */
  private ArrayList children = null;
  /**
   *  The region for this node.  This marks the starting and ending character
   *  position where the node is represented in the prime document.
   */
  private Region region = null;

  
  /**
   *  Creates a DocNode with the given name.
   */
  protected DocNode(String name, DocNode parent) {
    // Every node name must pass this check, including the synthetic "_:REM:_" and "_:DCL:_", or
    // construction throws.
    checkName(name);
    // Captured once at construction. equals compares only this id, so name, region and children
    // play no part in equality.
    this.id = NEXT_ID.getAndIncrement();
    this.name = name;
    this.parent = parent;
    this.children = new ArrayList();
  }//DocNode
  
  
  /**
   *  Gets the name of this node.
   */
  public final String getName() {
    return name;
  }//getName()
  
  
  /**
   *  What's the parent of this node?  Null if this is a root node.
   */
  public final DocNode getParent() {
    return parent;
  }//getParent()
  
  
  /**
   *  Returns the number of direct node children.
   *
   *  @see #getChildren
   */
  public final int getNumChildren() {
    return children.size();
  }//getNumChildren()
  
  
  /**
   *  Returns a list of direct children of this node.  If there are no 
   *  children, then the list will be empty.
   *
   *  @see #getChildrenArrayPointer
   */
  public final ArrayList getChildren() {
    // A shallow copy: the list may be changed freely, but the nodes in it are shared.
    return (ArrayList) children.clone();
  }//getChildren()
  
  
  /**
   *  This method returns the direct children array pointer instead of a 
   *  clone, which is more efficient (which can be used if you tag it with
   *  a function for users of the API not to modify the list; careful though
   *  and provide this warning to users).
   */
  public ArrayList getChildrenArrayPointer() {
    // This is the live list. Changes made through it bypass the null check in addChild.
    return this.children;
  }//getChildrenArrayPointer()
  
  
  /**
   *  Similar to getChildren(), but with a given name, only those direct children
   *  will be returned that have the same name.  If you 
   *  want to plough through the children with a wildcard, you should do so by 
   *  taking the results of getChildren() and using a wildcard to get to the kids!
   */
  public ArrayList getChildren(String nodeName) {
    ArrayList childNodes = new ArrayList();
    int numChildren = children.size();
    for (int c = 0; c < numChildren; c++) {
      DocNode child = (DocNode) children.get(c);
      String childName = child.getName();
      
      if (Strings.compare(nodeName, childName, false, false, false) == 0)
        childNodes.add(child);
    }//for -> each child
    
    return childNodes;
  }//getChildren()
  
    
  /**
   *  Returns a list of direct and indirect children of this node.  If 
   *  there are no children, then the list will be empty.  
   */
  public final ArrayList getDescendants() {
    ArrayList descendants = new ArrayList();
    
    int numChildren = this.children.size();
    for (int c = 0; c < numChildren; c++) {
      DocNode child = (DocNode) this.children.get(c);
      descendants.add(child);
      // Pre-order: each child comes before its own descendants. Recursion depth equals tree depth.
      descendants.addAll(child.getDescendants());
    }//for -> each child
    
    return descendants;
  }//getDescendants()
  
  
  /**
   *  Similar to getChildren(), but returns all the descendants of this node that
   *  are named according to the given name.  If no such children exist, then
   *  the result is empty.
   *
   *  @see #getChildren(String)
   */
  public ArrayList getDescendants(String nodeName) { 
    ArrayList filteredDescendants = new ArrayList();
    ArrayList descendants = this.getDescendants();
    int numDescendants = descendants.size();
    
    for (int d = 0; d < numDescendants; d++) {
      DocNode descendant = (DocNode) descendants.get(d);
      String descendantName = descendant.getName();
      
      if (Strings.compare(nodeName, descendantName, false, false, false) == 0)
        filteredDescendants.add(descendant);
    }//for -> each child
    
    return filteredDescendants;
  }//getDescendants()
  
  
  
  /**
   *  Adds the given node as a child to this node.  This assumes that the
   *  given node is valid for this node, but that's not necessarily true.
   *  And this method doesn't put the node anywhere special.  Be careful
   *  using this on an instantiated tree.
   */
  protected final void addChild(DocNode node) {
    // Only the child list changes. The added node's parent is set only by its constructor.
    if (node == null)
      throw new NullPointerException("addChild(null);");
    
    children.add(node);
  }//addChild()
  
  
  /**
   *  Adds the given node as a child to this node, but at a given child position.
   *  This method creates parent<->child relationships only, not the meaning of
   *  the children.
   */
  protected final void addChild(int position, DocNode node) {
    if (node == null)
      throw new NullPointerException("addChild(null);");
    
    // --- Smooth things out a bit. ---
    position = Math.max(position, 0);
    // Clamps out-of-range positions: -3 inserts at 0, and 10 with four children appends at 4.
    position = Math.min(position, children.size());
    children.add(position, node);
  }//addChild()
  
  
  /**
   *  Remove the given node as a child of this node.  If this node has
   *  matching children, cross fingers.
   */
  protected final void removeChild(DocNode node) {
    // ArrayList.remove uses equals, so the first child with the same id is removed. An absent node
    // is ignored.
    children.remove(node);
  }//removeChild()
  
  
  /**
   *  Remove the given node as a child of this node by position.  If a 
   *  position out of range is passed, a runtime error occurs.
   */
  protected final void removeChild(int position) {
    // ArrayList throws IndexOutOfBoundsException for a position outside 0..size-1.
    children.remove(position);
  }//removeChild()
  
  
  /**
   *  What's the region for this tag?  This region marks the starting
   *  and ending character position where the node is represented in the prime
   *  document.
   */
  public final Region getRegion() {
    return region;
  }//getRegion()
  
  
  /**
   *  Sets the region for the node.
   *
   *  @see #getRegion
   */
  public final void setRegion(Region region) {
    // Stores the given object itself. DocLoader later extends an element's region by calling
    // setRegionStop on it.
    this.region = region;
  }//setRegion()
  
  
  /**
   *  Tests for equality with another node.  Two nodes are equal if they
   *  share the same id.
   */
  public boolean equals(Object obj) {
    if ((obj == null) || !(obj instanceof DocNode))
      return false;
    
    return (this.id == ((DocNode)obj).id);
  }//equals()
  
  
  /**
   *  Produces an ordered listing of all the nodes in this tree.
   */
  private final String list(int indent) {
    // Two spaces of indent per level and one node per line, with no trailing newline.
    StringBuffer lsb = new StringBuffer();
    for (int t = 0; t < indent; t++)
      lsb.append(' ');
    lsb.append(this);
    int numChildren = children.size();
    for (int c = 0; c < numChildren; c++) {
      lsb.append('\n');
      lsb.append(((DocNode)children.get(c)).list(indent + 2));
    }
    return lsb.toString();
  }//list()
  
  public final String list() {
    return this.list(0);
  }//list()
  
  /**
   *  These methods actually open the node and close the node for this
   *  node.
   */
  public abstract String openNode();
  public abstract String closeNode();
  
  
  public final String toString() {
    StringBuffer tsb = new StringBuffer();
    tsb.append(Strings.className(this));
    tsb.append(" - ").append(name).append(" - ").append(region);
    return tsb.toString();
  }//toString()
}//DocNode
