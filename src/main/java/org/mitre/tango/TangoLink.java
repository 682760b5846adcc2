package org.mitre.tango;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;

import org.mitre.util.Strings;

/**
 * Represents a link between two objects in TANGO.
 */
public abstract class TangoLink extends TangoObject
{
  public static String TAG_SIGNAL_ID = "signalID";
  public static String TAG_REL_TYPE = "relType";
  
  public static String ID_PREAMBLE = "l";
  public static String USER_ORIGIN = "USER";

  /**
   * Shared by every link class; getNextId pre-increments, so a count of 0 yields "l1" first.
   */
  protected static volatile int nextId = 0;
  protected static synchronized String getNextId()
  {
    return (ID_PREAMBLE + (++nextId));
  }
  
  /**
   * The next generated id is one above this, e.g. setNextId(5) makes the next id "l6".
   */
  public static void setNextId(int nextLinkId)
  {
    nextId = nextLinkId;
  }
  
  private String linkId = null;
  private String origin = null;
  private String relType = null;

  protected TangoTag refNode = null;
  protected TangoTag relNode = null;
  
  private TangoTag signal = null;
  private Boolean direction = Boolean.TRUE;
  private String symbol = TangoAttributes.NO_SYMBOL; // default to empty symbol
  private Boolean symbolPosition = null;
  
  /**
   * Represents a link between two objects in TANGO.
   */
  public TangoLink(String linkId, String origin, TangoTag refNode, TangoTag relNode, String relType)
  {
    // Only a null id draws from the counter; a supplied id leaves the counter unchanged.
    this.linkId = (linkId != null ? linkId : getNextId());
    setRefNode(refNode);
    setRelNode(relNode);
    // Throws TangoException for a null or unknown type, so construction fails and no link is made.
    setRelType(relType);
    this.origin = (origin != null ? origin : USER_ORIGIN);
  }
  
  /**
   * Returns the identifier for this link.
   */
  public final String getLinkId()
  {
    return this.linkId;
  }
  
  /**
   * Returns the origin of this link.
   */
  public String getOrigin()
  {
    return this.origin;
  }
  
  public void setOrigin(String origin)
  {
    this.origin = origin;
  }
  
  /**
   * Returns the type of this link.
   */
  public final String getType()
  {
    // Derived from the runtime class name, so renaming a subclass changes this value.
    return Strings.upperOf(Strings.className(this));
  }
  
  /**
   * Returns the tag that this link comes from.
   */
  public final TangoTag getRefNode()
  {
    return this.refNode;
  }
  public abstract void setRefNode(TangoTag refNode);
  
  /**
   * Returns the tag that this link goes to.
   */
  public final TangoTag getRelNode()
  {
    return this.relNode;
  }
  public abstract void setRelNode(TangoTag relNode);
  
  /**
   * Returns the relation types between the referring and related nodes.
   */
  public abstract ArrayList getRelTypes();
  
  /**
   * Returns a string ID that reflects how the nodes relate to one another.
   */
  public final String getRelType()
  {
    return this.relType;
  }
  
  /**
   * Forces the relationship type.
   */
  public final void setRelType(String relType)
  {
    // The type's position in getRelTypes() is what selects the symbology, so reordering that list
    // changes how existing types are drawn.
    int i = getRelTypes().indexOf(relType);
    if ((relType != null) && (i != -1))
    {
      String oldRelType = this.relType;
      this.relType = relType;
      
      setSymbology(i);
      
      firePropertyChange(new PropertyChangeEvent(this, TAG_REL_TYPE, oldRelType, relType));
    }
    else
    {
      // Reached for null or unlisted types; the current type and symbology are left as they were.
      StringBuffer esb = new StringBuffer();
      esb.append("Bad relation type ");
      esb.append(relType);
      esb.append('.');
      throw new TangoException(esb.toString());
    }
  }
  
  protected abstract void setSymbology(int index);
  
  /**
   * Returns the direction of this link.
   */
  public final Boolean getDirection()
  {
    return this.direction;
  }
  protected final void setDirection(Boolean direction)
  {
    this.direction = direction;
  }
  
  /**
   * Returns the graph symbol for this link.
   */
  public final String getSymbol()
  {
    return this.symbol;
  }
  protected final void setSymbol(String symbol)
  {
    // Anything but the four known symbols, null included, falls back to NO_SYMBOL; the stored
    // value is always one of the constants.
    this.symbol = TangoAttributes.NO_SYMBOL;
    if (TangoAttributes.ARROW_SYMBOL.equals(symbol))
      this.symbol = TangoAttributes.ARROW_SYMBOL;
    if (TangoAttributes.CIRCLE_SYMBOL.equals(symbol))
      this.symbol = TangoAttributes.CIRCLE_SYMBOL;
    if (TangoAttributes.SQUARE_SYMBOL.equals(symbol))
      this.symbol = TangoAttributes.SQUARE_SYMBOL;
    if (TangoAttributes.DIAMOND_SYMBOL.equals(symbol))
      this.symbol = TangoAttributes.DIAMOND_SYMBOL;
  }
  
  /**
   * Returns the graph symbol position for this link.
   */
  public final Boolean getSymbolPosition()
  {
    return this.symbolPosition;
  }
  public final void setSymbolPosition(Boolean symbolPosition)
  {
    this.symbolPosition = symbolPosition;
  }
  
  /**
   * Returns the signal tag that caused the link to be established.
   */
  public final TangoTag getSignal()
  {
    return this.signal;
  }
  
  /**
   * Sets the signal tag.
   */
  public final void setSignal(TangoTag signal)
  {
    // Null clears the signal; otherwise only tags of type SIGNAL are accepted, and listeners get
    // both the old and the new tag.
    if (signal == null || TangoAttributes.SIGNAL.equals(signal.getTagType()))
    {
      TangoTag oldSignal = this.signal;
      this.signal = signal;
      
      firePropertyChange(new PropertyChangeEvent(this, TAG_SIGNAL_ID, oldSignal, signal));
    }
    else
    {
      throw new TangoException("Attempt to set signal with wrong tag type.");
    }
  }
  
  /**
   * Returns the SGML tag name to use when saving the link.
   */
  public abstract String getOutputTagName();
  
  /**
   * Returns the properties to put in the output tag for the link.
   */
  public HashMap getOutputTagProperties()
  {
    HashMap props = new HashMap();
    
    props.put(TangoAttributes.LINK_ID, this.linkId);
    props.put(TangoAttributes.ORIGIN, this.origin);
    // The signal id is written only when a signal exists; relType and origin are put even when
    // null.
    if (this.signal != null) props.put(TangoLink.TAG_SIGNAL_ID, this.signal.getTagId());
    props.put(TangoLink.TAG_REL_TYPE, this.relType);
    
    return props;
  }
  
  /**
   * For Debugging.
   */
  public String toString()
  {
    StringBuffer tsb = new StringBuffer();
    tsb.append(Strings.className(this));
    tsb.append('[');
    tsb.append(this.refNode);
    tsb.append(',');
    tsb.append(this.relNode);
    tsb.append(',');
    tsb.append(this.signal);
    tsb.append(',');
    tsb.append(this.relType);
    tsb.append(']');
    return tsb.toString();
  }
}
