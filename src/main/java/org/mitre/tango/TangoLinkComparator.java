package org.mitre.tango;

import java.io.Serializable;
import java.util.Comparator;

import org.mitre.util.Strings;

/**
 * TangoLinkComparator class implements sort ordering between two arbitrary
 * link objects by comparing the id numbers absent of the link type character.
 */
public class TangoLinkComparator implements Comparator, Serializable
{
  // Implement the compare method for java.util.comparator interface...
  public int compare(Object o1, Object o2)
  {
    // Both arguments must be links, otherwise this throws ClassCastException.
    if (o1 instanceof TangoLink && o2 instanceof TangoLink)
    {
      TangoLink l1 = (TangoLink) o1;
      TangoLink l2 = (TangoLink) o2;
      
      // Compare classes.
      if (l1.getClass().getName().equals(l2.getClass().getName()))
      {
        // Compare id tokens.
        String id1 = l1.getLinkId();
        String id2 = l2.getLinkId();
        
        // Extract integers.
        id1 = id1.substring(1);
        // Drops exactly one leading character, matching the one-letter id preamble; a remainder
        // that is not a number falls back to 0.
        id2 = id2.substring(1);
        int idNum1 = Strings.intOf(id1, 0);
        int idNum2 = Strings.intOf(id2, 0);
        
        // Compare integers.
        return (idNum1-idNum2);
      }
      
      // Return class name comparison if not the same class
      else return l2.getClass().getName().compareTo(l1.getClass().getName());
    }
    else
    {
      // Cannot compare such objects
      throw new ClassCastException("TangoLinkComparator unable to compare non TangoLink objects.");
    }
  }
  
  /**
   * Implement the equals method for java.util.comparator interface.
   * @param obj The object to compare for equality in this class type.
   * @return Returns true if the specified object is equal to this comparator.
   */
  public boolean equals(Object obj)
  {
    if (obj == null) return false;
    if (!(obj instanceof TangoLinkComparator)) return false;
    // The comparator has no state, so any two instances are equal.
    return true;
  }
}
