package org.mitre.tango;

import java.util.HashMap;

import org.mitre.tango.sgml.DocTag;
import org.mitre.util.Strings;

/**
 * <p>Title: TangoEvent</p>
 *
 * <p>Description: TangoTag representing an event instance.<br><br>
 *
 * This is the instance of an event, output in TimeML as a makeinstance.
 * In addition to that information it, like all TangoTags, knows what text
 * to highlight.<br>
 *
 * We link and identify events by their corresponding makeinstances.  When we
 * output in timeml we convert to a makeinstance by duplicating the instance
 * tag attributes.</p>
 */
public class TangoEvent extends TangoTag
{
   /**
    * Attribute names written into the makeinstance output. eventID is always set from the event
    * tag, and signalID is added only when a signal is attached.
    */
   public static String EVENT_TAG_ID = "eventID";
   public static String SIGNAL_TAG_ID = "signalID";

   /** Cardinality of the entity participating in an event. */
   public static String CARDINALITY = "cardinality";
   
   /** This preamble is followed by an integer. */
   public static String ID_PREAMBLE = "ei";

   /** Next available id number. */
   protected static int nextId = 0;
   
   /** Return the next available id. */
   protected static synchronized String getNextTagId()
   {
      // The counter is static, so it is shared by every event. Because of the pre-increment the
      // first id is "ei1", and synchronization keeps concurrent callers from getting the same
      // number.
      return ID_PREAMBLE + (++nextId);
   }

   /**
    * Reference to the instance tag, or 'MAKEINSTANCE' tag for a makeinstance.
    * This is where we get our instance id from.  We also use the instance id
    * to reference an instance from a TangoLink.
    */
   private DocTag instanceTag = null;
   
   /** Reference to a signal which signals this instance. */
   private TangoTag signal = null;

   /**
    * Initializer.
    * 
    * @param instanceTag  Corresponding exported makeinstance. If null this event
    *                     is assumed to be a newly created event and a new
    *                     instanceTag is constructed for it.
    * @param eventTag     The event's immediate influencer.
    */
   public TangoEvent(DocTag instanceTag, TangoTag eventTag)
   {
      // eventTag must be non-null, because it is dereferenced first. The event shares that tag's
      // DocTag, so the same text is highlighted.
      super(eventTag.getDocTag());
      this.instanceTag = instanceTag != null ? instanceTag
                         : new DocTag(TangoAttributes.RLINK, null);

      // We really ought to have an instance id, but just in case...
      String instanceTagId = this.instanceTag.getAttribute(
         TangoAttributes.RLINK_ID);
      // An existing instance id is kept, and a fresh one is drawn only when it is missing.
      instanceTagId = instanceTagId != null ? instanceTagId : getNextTagId();
      this.instanceTag.setAttribute(TangoAttributes.RLINK_ID, instanceTagId);

      String eventTagId = eventTag.getTagId();
      // Overwrites any eventID already present, so the makeinstance always refers to the given
      // event tag.
      this.instanceTag.setAttribute(EVENT_TAG_ID, eventTagId);
   }

   /**
    * Get the TimeML instance id of this event.
    *
    * @return The instance tag's RLINK_ID attribute value.
    */
   public String getEventTagId()
   {
      return instanceTag.getAttribute(TangoAttributes.RLINK_ID);
   }

   /**
    * Get the instance DocTag.
    */
   public DocTag getInstanceTag()
   {
      return instanceTag;
   }

   /**
    * Get the TangoTag wrapping the signal referencing this event or null;
    */
   public TangoTag getSignal()
   {
      return signal;
   }

   /**
    * Set the TangoTag wrapping the signal referencing this event or null.
    * 
    * @param signal   The new signal.  Must be of signal type.
    */
   public void setSignal(TangoTag signal)
   {
      // null clears the signal. A tag of any non-signal type throws TangoException and leaves the
      // current signal unchanged.
      if (signal != null && !TangoAttributes.SIGNAL.equals(signal.getTagType())){
         throw new TangoException("Attempt to set signal with wrong tag type.");
      }
      this.signal = signal;
   }

   /**
    * Get the CARDINALITY attribute value for this event.
    */
   public String getCardinality()
   {
      return instanceTag.getAttribute(CARDINALITY);
   }
   
   /**
    * Get the local output tag name for this event.
    * 
    * @return The tag name to use for this event.
    */
   public String getOutputTagName()
   {
      return TangoAttributes.RLINK;
   }
   
   /**
    * Get the properties to include in the output tag.
    * 
    * @return The set of properties to include in the created tag.  May be empty.
    */
   public HashMap getOutputTagProperties()
   {
      HashMap props = new HashMap();
      // Built in a new map, so adding signalID never changes the instance tag's own attributes.
      props.putAll(instanceTag.getAttributes());
      if (signal != null)
         props.put(SIGNAL_TAG_ID, signal.getTagId());
      return props;
   }

   /////////////////////
   // Utility Methods
   /////////////////////

   /**
    * Get a String representation of this object.
    * 
    * @return A String representation of this object.
    */
   public String toString()
   {
      StringBuffer tsb = new StringBuffer();
      tsb.append(Strings.className(this));
      tsb.append('[');
      tsb.append(getEventTagId());
      tsb.append(']');
      tsb.append('{');
      tsb.append(getTagId());
      tsb.append('}');
      return tsb.toString();
   }

   /**
    * Compare by instance IDs as strings.
    * 
    * @param   o   Object to be compared against.
    * @return      The string comparison of the two instance IDs.
    */
   public int compareTo(Object o)
   {
      if (!(o instanceof TangoEvent))
         throw new ClassCastException("!TangoEvent, not comparable!");

      // Compares as text, so "ei10" sorts before "ei2", unlike the numeric order of
      // TangoEventComparator.
      return getEventTagId().compareTo(((TangoEvent)o).getEventTagId());
   }
}
