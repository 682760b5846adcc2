package org.mitre.tango.sgml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.mitre.util.Strings;

/** An implementation of the DocNode class used to represent tags that have names
  * and attributes with names and possibly values.  There are two subclasses of these,
  * the first TYPE representing normal tags, and the second representing information tags.
  * On output, the normal tags must be well-formed, whereas information tags do not.
  * <BR>
  * Information tags take the form
  *
  *    &lt;?name [attribute name1[="value1"] [attribute name2="value2"] ... ] ?&gt;
  */
public class DocTag extends DocNode
  implements Serializable
  {
  /** Indicates a normal tag, which must be well-formed with respect to open
    * and close tags.  <CODE>NORMAL</CODE> is the default tag type. */
  public static final String NORMAL = "Normal Tag";
  
  /** Indicates an inforation-only tag.  An information tag has the form of
    * a tag but is not required to be well-formed, often simply occuring without
    * a closing tag.  */
  public static final String INFORMATIONAL = "Informational Tag";
  
  /** Specifices the type of the tag: normal or informational. */
  private String type = NORMAL;
  
  /** A tree of the tag attributes.  The keys are attribute names.  The values
    * are the attribute values.  Note that <CODE>null</CODE> is a legal value. */
  private TreeMap attributes = new TreeMap();
  
  /** Create an empty tag with the specified name.  The tag is initalally normal.
    * @param   name   The name of this tag.
    * @param   parent The parent of this node or <CODE>null</CODE>.
    * @exception  IllegalArguemntException The name can be composed of letters and digits.
    * The first character must be a letter.
    * @exception  NullPointerException If the name is null or emtpy.  */
  public DocTag(String name, DocNode parent)
    { super(name, parent); }
  
  /** Indicates what type of node this is.  Only normal and information tags
    * are allowed.
    * @see    #NORMAL
    * @see    #INFORMATIONAL
    * @see    #setType(String) */
  public String getType()
    { return type; }
    
  /** Sets the type of this tag.  The type must be either NORMAL or INFORMATIONAL.
    * @see    #NORMAL
    * @see    #INFORMATIONAL
    * @see    #getType()
    * @exception  DocumentException if the type is not a valid node type. */
  public void setType(String tagType)
    {
    // The shared constant is stored rather than the argument. A null or unknown type throws the
    // unchecked DocumentException and leaves the type unchanged.
    if (NORMAL.equals(tagType))
      type = NORMAL;
    else if (INFORMATIONAL.equals(tagType))
      type = INFORMATIONAL;
    else
      throw new DocumentException("Unknown tag type: " + tagType);
    }
  
  /** Gets a copy of the tag attributes, a tree mapping attribute names to 
    * values.  */
  public TreeMap getAttributes()
    {
    // Changes to the returned map do not affect this tag's attributes.
    TreeMap copy = new TreeMap();
    copy.putAll(attributes);
    return copy; }
  
  /** Returns true if this tag has the specified attribute.
    * @param   attribute  The name of the attribute.           */
  public boolean hasAttribute(String attribute)
    {
    // A name that checkName rejects with IllegalArgumentException is reported as absent rather
    // than thrown.
    try
      { checkName(attribute); }
    catch (IllegalArgumentException iae)
      { return false; }
    return attributes.containsKey(attribute); }
  
  /** Returns an attribute value.
    * @param   attribute  The name of the attribute.
    * @returns The value of the attribute or <CODE>null</CODE> if the attribute
    * has no value or is illegal.                               */
  public String getAttribute(String attribute)
    { return (String) attributes.get(attribute); }
  
  /** Adds an attribute with no value.
    * @param   attribute  The name of the attribute.           */
  public void addAttribute(String attribute)
    {
    // The name is checked before the put, so an invalid name never enters the map.
    checkName(attribute);
    attributes.put(attribute, null); }
  
  /** Sets an attribute value.
    * @param   attribute  The name of the attribute.          
    * @param   value      The new value of the attribute.         */
  public void setAttribute(String attribute, String value)
    {
    // This replaces any existing value. A null value makes the attribute valueless, as
    // addAttribute does.
    checkName(attribute);
    attributes.put(attribute, value); }
  
  /** Removes an attribute.
    * @param   attribute  The name of the attribute to remove.  */
  public void delAttribute(String attribute)
    { attributes.remove(attribute); }
  
  /** Returns the representation of the open tag.
    * @inheritDoc */
  public String openNode()
    {
    /* Open the tag. */
    StringBuffer onb = new StringBuffer();
    // Example output: an informational tag "xml" with version="1.0" gives <?xml version="1.0"?>,
    // and a normal tag "br" with no children gives <br/>.
    onb.append('<');   
    if (INFORMATIONAL.equals(type))
      onb.append('?');
      
    /* Append the name. */
    onb.append(getName());
        
    /* Append the attributes and values.  Note that attribute values are not required. */
    Iterator keys = attributes.keySet().iterator();
    // The attributes come from a TreeMap, so they are written sorted by name rather than in the
    // order they were added.
    while (keys.hasNext())
      {
      String key = (String) keys.next();  
      onb.append(' ');    
      // The "_:NONAME:_" key writes no name and no '=', only the quoted value when there is one.
      if (!HIDDEN.equals(key))
        onb.append(key);
        
      String value = (String) attributes.get(key);
      // A null value writes the bare attribute name with no quotes.
      if (value != null)
        {
        if (!HIDDEN.equals(key))
          onb.append('=');
        onb.append('"');
        
        /* Trim each attribute value before placing it in the opening tag. */
        onb.append(Strings.trim(value));
        onb.append('"');
        }
      }
    
    /* Close the tag */ 
    ArrayList children = getChildren();
    int numChildren = (children != null) ? children.size() : 0;
    // A normal tag with no children closes itself. closeNode uses the same child count and then
    // returns "", so the two tests must stay in step.
    if (NORMAL.equals(type) && numChildren <= 0)
      onb.append('/');
    // Informational tags always end in "?>" and never self-close.
    if (INFORMATIONAL.equals(type))
      onb.append('?');
    onb.append('>');

    /* Done */
    return onb.toString(); }

  /** Returns the representation of the close tag if the type is normal and there
    * are children; otherwise, no close tag is returned.
    * @inheritDoc   */
  public String closeNode()
    {
    /* Only normal tags have close tags. */
    if (!NORMAL.equals(type))
      return "";
    
    /* If no children, no close tag is necessary. */
    ArrayList children = getChildren();
    // getChildren may return null, which counts as no children.
    int numChildren = (children != null) ? children.size() : 0;
    if (numChildren <= 0)
      return "";
             
    /* Output the close tag. */
    StringBuffer cnb = new StringBuffer();
    cnb.append("</");
    cnb.append(getName());
    cnb.append('>');
    
    /* Done */
    return cnb.toString(); }
  }
