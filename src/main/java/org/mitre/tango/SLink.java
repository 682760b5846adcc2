package org.mitre.tango;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A link whose related node must be a TangoEvent. The reference node may be a TangoEvent or a tag
 * of type SIGNAL.
 */
public class SLink
    extends TangoLink {

  //-----------------------------------------------------
  // Attributes
  //-----------------------------------------------------

  public static String TAG_EVENT_INSTANCE = "eventInstanceID";
  public static String TAG_SUB_INSTANCE = "subordinatedEventInstance";
  
  //-----------------------------------------------------
  // Static initialization
  //-----------------------------------------------------

  public static final ArrayList REL_TYPES = new ArrayList();

  /**
   * Constructor for SLink.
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
  public SLink(String linkId,String origin, TangoTag refNode, TangoTag relNode,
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
    boolean valid = false;
    // Both checks are false for null, so a null reference is rejected as an invalid type. The
    // instanceof test also keeps getTagType from being called on null.
    valid |= (reference != null && reference instanceof TangoEvent);
    valid |=
        (reference instanceof TangoTag && TangoAttributes.SIGNAL.equals(reference
                .getTagType()));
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
    valid |= (relation != null && relation instanceof TangoEvent);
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
    // SLink.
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
    // The index is ignored. Every SLink has no direction and a circle symbol at position TRUE.
    setDirection(null);
    setSymbol(TangoAttributes.CIRCLE_SYMBOL);
    setSymbolPosition(Boolean.TRUE);
  }

  /**
   * Gets the string name of the output tag.
   * 
   * @return the string name of the output tag
   */
  public String getOutputTagName() {
    return TangoAttributes.SLINK;
  }

  /**
   * Gets a hash map of the properties of the output tag.
   * 
   * @return a hash map of the properties of the output tag
   */
  public HashMap getOutputTagProperties() {
    HashMap props = super.getOutputTagProperties();
    if (refNode instanceof TangoEvent) {
      props.put(TAG_EVENT_INSTANCE, ((TangoEvent) refNode).getEventTagId());
    }
    else props.put(TAG_SIGNAL_ID, refNode.getTagId());
    // The cast relies on relNode being a TangoEvent, as setRelNode enforces.
    props.put(TAG_SUB_INSTANCE, ((TangoEvent) relNode).getEventTagId());
    return props;
  }

}  //-- end of: public class SLink
