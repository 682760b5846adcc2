package org.mitre.tango;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A TangoLink whose two endpoints are each a TangoEvent or a TIMEX tag, with an optional TIMEX
 * magnitude, written out as a TLINK tag.
 */
public class TLink extends TangoLink
{
    static public String TAG_EVENT_INSTANCE = "eventInstanceID";
    static public String TAG_TIME_ID = "timeID";
    static public String TAG_REL_TO_EVENT = "relatedToEventInstance";
    static public String TAG_REL_TO_TIME = "relatedToTime";
    static public String MAGNITUDE = "magnitude";

    static public final ArrayList TLINK_OPTS1 = new ArrayList();
    static public final ArrayList TLINK_OPTS2 = new ArrayList();
    static public final ArrayList REL_TYPES = new ArrayList();
    static public final ArrayList SYMBOLS = new ArrayList();

    /**
     * Until this runs, the shared lists are empty and setSymbology fails for every index. Each
     * call appends again, so a second call doubles every list. REL_TYPES is not filled here.
     */
    static public void populateStaticLists()
    {
        TLINK_OPTS1.add(TAG_EVENT_INSTANCE);
        TLINK_OPTS1.add(TAG_TIME_ID);

        TLINK_OPTS2.add(TAG_REL_TO_EVENT);
        TLINK_OPTS2.add(TAG_REL_TO_TIME);

        // The position in SYMBOLS is the index passed to setSymbology, so these sixteen entries
        // must keep this order. Inserting or removing one shifts every later index.
        SYMBOLS.add(new SymbolSet(Boolean.TRUE, TangoAttributes.ARROW_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(Boolean.FALSE, TangoAttributes.ARROW_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(null, TangoAttributes.CIRCLE_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(null, TangoAttributes.CIRCLE_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(null, TangoAttributes.CIRCLE_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(null, TangoAttributes.SQUARE_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(Boolean.FALSE, TangoAttributes.ARROW_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(Boolean.TRUE, TangoAttributes.ARROW_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(null, TangoAttributes.SQUARE_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(null, TangoAttributes.DIAMOND_SYMBOL, Boolean.FALSE));
        SYMBOLS.add(new SymbolSet(null, TangoAttributes.DIAMOND_SYMBOL, Boolean.TRUE));
        SYMBOLS.add(new SymbolSet(null, TangoAttributes.DIAMOND_SYMBOL, Boolean.TRUE));
        SYMBOLS.add(new SymbolSet(null, TangoAttributes.DIAMOND_SYMBOL, Boolean.FALSE));
        SYMBOLS.add(new SymbolSet(Boolean.TRUE, TangoAttributes.ARROW_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(Boolean.FALSE, TangoAttributes.ARROW_SYMBOL, null));
        SYMBOLS.add(new SymbolSet(null, null, null));
    }

    private TangoTag magnitude = null;
    private ArrayList availableRelTypes = null;

    /**
     * Creates a TLINK connecting refNode to relNode.
     *
     * @param linkId link id
     * @param origin origin of link
     * @param refNode reference node to be connected (source)
     * @param relNode reference node to be connected (target)
     * @param relType relation type of the link
     */
    public TLink(String linkId, String origin, TangoTag refNode, TangoTag relNode,
                 String relType)
    {
        super(linkId, origin, refNode, relNode, relType);
    }

    /**
     * Sets the reference node asserted to be valid (i.e. a TangoEvent or of
     * tag type TIMEX).
     * @param reference new reference node
     */
    public void setRefNode(TangoTag reference)
    {
        // Null is rejected first, so the type tests below never see null.
        if (reference == null)
        {
            throw new TangoException("Null reference node not allowed.");
        }

        boolean valid = false;
        valid |= reference instanceof TangoEvent;
        // Any non-null argument is a TangoTag, so this admits any tag whose type equals
        // TangoAttributes.TIMEX ("TIMEX3").
        valid |= ((reference instanceof TangoTag) && TangoAttributes.TIMEX.equals(reference.getTagType()));

        if (!valid)
        {
            throw new TangoException("Invalid reference node type.");
        }

        refNode = reference;
    }

    /**
     * Sets the relation node asserted to be valid (i.e. a TangoEvent or of
     * tag type TIMEX).
     * @param relation new relation node
     */
    public void setRelNode(TangoTag relation)
    {
        if (relation == null)
        {
            throw new TangoException("Null relation node not allowed.");
        }

        boolean valid = false;
        valid |= relation instanceof TangoEvent;
        valid |= ((relation instanceof TangoTag) && TangoAttributes.TIMEX.equals(relation.getTagType()));

        if (!valid)
        {
            throw new TangoException("Invalid relation node type.");
        }

        relNode = relation;
    }

    public ArrayList getRelTypes()
    {
        // With no per-link list set, this returns the shared static REL_TYPES. Changes made to the
        // returned list then affect every TLink without its own list. Passing null to setRelTypes
        // returns to the shared list.
        if (availableRelTypes == null)
        {
            return REL_TYPES;
        }
        return availableRelTypes;
    }

    public void setRelTypes(ArrayList types)
    {
        availableRelTypes = types;
    }

    /**
     * Returns the magnitude for this TLINK.
     * @return magnitude node
     */
    public TangoTag getMagnitude()
    {
        return magnitude;
    }

    /**
     * Allows the user to set a magnitude for this TLINK.  It must be of
     * TangoAttributes.TIMEX tag type.  Note that a null value is allowed.
     * This effectively sets the magnitude to the empty set.
     * @param magnitude magnitude node
     */
    public void setMagnitude(TangoTag magnitude)
    {
        if ((magnitude != null) && !TangoAttributes.TIMEX.equals(magnitude.getTagType()))
        {
            throw new TangoException("Incorrect type for magnitude.");
        }
        this.magnitude = magnitude;
    }

    /**
     * i must lie within the bounds of SYMBOLS (0 to 15 after one populateStaticLists call), or get
     * throws IndexOutOfBoundsException.
     */
    protected void setSymbology(int i)
    {
        SymbolSet s = (SymbolSet) SYMBOLS.get(i);
        if (s != null)
        {
            setDirection(s.getDirection());
            setSymbol(s.getSymbol());
            setSymbolPosition(s.getPosition());
        }
        else
        {
            // Reached only for a null entry, which populateStaticLists never adds.
            setDirection(null);
            setSymbol(TangoAttributes.NO_SYMBOL);
            setSymbolPosition(null);
        }
    }

    /**
     * Returns the output tag name generated for this tag.
     * It is currently <code>TLINK</code>
     * @return tag name
     */
    public String getOutputTagName()
    {
        return TangoAttributes.TLINK;
    }

    /**
     * Returns a HashMap of tag properties to output for this tag.  The keys of
     * this HashMap are Strings, representing the attribute
     * name; the values are Strings representing the attribute value.
     * @return tag properties
     */
    public HashMap getOutputTagProperties()
    {
        // Adds to the map built by the superclass, so its attributes appear alongside these.
        HashMap props = super.getOutputTagProperties();

        // refnode
        if (refNode instanceof TangoEvent)
        {
            props.put(TAG_EVENT_INSTANCE, ((TangoEvent)refNode).getEventTagId());
        }
        else
        {
            // Any non-event endpoint is written as a time id, relying on the setters having
            // admitted only events and TIMEX tags.
            props.put(TAG_TIME_ID, refNode.getTagId());
        }
        // relnode
        if (relNode instanceof TangoEvent)
        {
            props.put(TAG_REL_TO_EVENT, ((TangoEvent)relNode).getEventTagId());
        }
        else
        {
            props.put(TAG_REL_TO_TIME, relNode.getTagId());
        }
        // magnitude
        if (magnitude != null)
        {
            // When magnitude is null, the attribute is left out entirely rather than written
            // empty.
            props.put(MAGNITUDE, magnitude.getTagId());
        }
        return props;
    }
}
