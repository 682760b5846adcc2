package org.mitre.tango;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A link whose reference and related nodes must both be TangoEvent instances, as the two setters
 * enforce. It is written out under the TangoAttributes.ALINK tag.
 */
public class ALink
    extends TangoLink {

    //----------------
  // Constants
  //----------------

  public static String TAG_EVENT_INSTANCE = "eventInstanceID";
  public static String TAG_REL_TO_EVENT = "relatedToEventInstance";

  //-----------------------------------------------------
  // Static initialization
  //-----------------------------------------------------

  public static final ArrayList ALINK_OPTS1 = new ArrayList();
  public static final ArrayList ALINK_OPTS2 = new ArrayList();
  public static final ArrayList REL_TYPES = new ArrayList();
  public static final ArrayList SYMBOLS =
      new ArrayList();


  /**
   * Populates the static option and symbol lists.
   */
  public static void populateStaticLists() {
    // Entries are appended and never cleared, so each call adds another copy to every list. Call
    // this once.
    ALINK_OPTS1.add(TAG_EVENT_INSTANCE);
    ALINK_OPTS2.add(TAG_REL_TO_EVENT);

    // SYMBOLS gets five identical entries, so setSymbology accepts indexes 0 to 4 only after this
    // has run.
    SYMBOLS.add(new SymbolSet(null, TangoAttributes.NO_SYMBOL, null));
    SYMBOLS.add(new SymbolSet(null, TangoAttributes.NO_SYMBOL, null));
    SYMBOLS.add(new SymbolSet(null, TangoAttributes.NO_SYMBOL, null));
    SYMBOLS.add(new SymbolSet(null, TangoAttributes.NO_SYMBOL, null));
    SYMBOLS.add(new SymbolSet(null, TangoAttributes.NO_SYMBOL, null));

  }

  /**
   * Constructor for ALink.
   * 
   * @param linkId
   *            String which uniques identifies link
   * @param refNode
   *            the reference node for this link
   * @param relNode
   *            the related node for this link
   * @param relType
   *            the relation type, indicating nature of link
   */
  public ALink(String linkId,String origin, TangoTag refNode, TangoTag relNode,
      String relType) {
    super(linkId, origin, refNode, relNode, relType);
  }

  /**
   * Sets the reference node for this link.
   * 
   * @param reference
   *            the reference node for this link
   */
  public void setRefNode(TangoTag reference) {
    // The null check comes first so that null gets its own message; instanceof alone would report
    // it as a wrong type.
    if (reference == null) {
      throw new TangoException("Null reference node not allowed.");
    }
    boolean valid = false;
    valid |= (reference instanceof TangoEvent);
    if (!valid) {
      throw new TangoException("Invalid reference node type.");
    }
    refNode = reference;
  }

  /**
   * Sets the related node for this link.
   * 
   * @param relation
   *            the related node for this link
   */
  public void setRelNode(TangoTag relation) {
    if (relation == null) {
      throw new TangoException("Null relation node not allowed.");
    }
    boolean valid = false;
    valid |= (relation instanceof TangoEvent);
    if (!valid) {
      throw new TangoException("Invalid relation node type.");
    }
    relNode = relation;
  }

  /**
   * Gets a list of valid relation types for this link type.
   * 
   * @return an array list of valid relation types for this link type.
   */
  public ArrayList getRelTypes() {
    // Returns the shared static list itself, so a change made by any caller is seen by every
    // ALink.
    return REL_TYPES;
  }

  /**
   * Sets the symbol type and direction for this link. Also sets the
   * position of the symbol.
   * 
   * @param index
   *            an integer corresponding to a set of symbol properties for
   *            this link type
   */
  protected void setSymbology(int index) {
    // An index outside the list throws IndexOutOfBoundsException, and before populateStaticLists
    // the list is empty. Only the direction is taken from the set; both branches always use the
    // diamond symbol at position FALSE.
    SymbolSet symbolSet = (SymbolSet) SYMBOLS.get(index);
    if (symbolSet != null) {
      setDirection(symbolSet.getDirection());
      setSymbol(TangoAttributes.DIAMOND_SYMBOL);
      setSymbolPosition(Boolean.FALSE);
    }
    else {
      setDirection(null);
      setSymbol(TangoAttributes.DIAMOND_SYMBOL);
      setSymbolPosition(Boolean.FALSE);
    }
  }

  /**
   * Gets the string name of the output tag.
   * 
   * @return the string name of the output tag
   */
  public String getOutputTagName() {
    return TangoAttributes.ALINK;
  }

  /**
   * Gets a hash map of the properties of the output tag.
   * 
   * @return a hash map of the properties of the output tag
   */
  public HashMap getOutputTagProperties() {
    HashMap props = super.getOutputTagProperties();
    // instanceof is false for null, so a missing node just leaves its attribute out of the map.
    if (refNode instanceof TangoEvent) {
      props.put(TAG_EVENT_INSTANCE, ((TangoEvent) refNode).getEventTagId());
    }
    if (relNode instanceof TangoEvent) {
      props.put(TAG_REL_TO_EVENT, ((TangoEvent) relNode).getEventTagId());
    }
    return props;
  }

}  //-- end of: public class ALink
