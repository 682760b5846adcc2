package org.mitre.tango;

import java.io.Serializable;
import java.util.Comparator;

import org.mitre.util.Strings;

/**
 * <p>Title: TangoEventComparator</p>
 *
 * <p>Description: Compares TangoEvents by their event id numbers.</p>
 */
public class TangoEventComparator
   implements Comparator, Serializable
{
   /**
    * Compare TangoEvents by the numbers following the two-character prefix of
    * their instance ids and return the difference.
    * 
    * @param o1   Object to be compared against o2.
    * @param o2   Object to be compared against by o1.
    * @return     <b>0</b>: o1 == o2<br>
    *             <b>>0</b>: o1 > o2<br>
    *             <b><0</b>: o1 < o2<br>
    */
   public int compare(Object o1, Object o2)
   {
      if (!(o1 instanceof TangoEvent && o2 instanceof TangoEvent))
         throw new ClassCastException(
            "TangoEventComparator unable to compare non TangoTag objects.");
      TangoEvent e1 = (TangoEvent)o1;
      TangoEvent e2 = (TangoEvent)o2;

      String id1 = e1.getEventTagId();
      String id2 = e2.getEventTagId();
      // Assumes a two-character prefix such as "ei". An id shorter than two characters throws
      // StringIndexOutOfBoundsException.
      id1 = id1.substring(2);
      id2 = id2.substring(2);
      // For example, "ei12" compares as 12.
      int idNum1 = Strings.intOf(id1, 0);
      int idNum2 = Strings.intOf(id2, 0);

      return idNum1-idNum2;
   }
   
   /**
    * Check whether this comparator is equivalent to another object.
    * For TangoEventComparators, identical class type.
    * 
    * @param obj Object to test for equivalence.
    * @return  True if objects are equivalent.
    */
   public boolean equals(Object obj)
   {
      // The comparator holds no state, so any two instances are equal.
      if (obj == null) return false;
      if (!(obj instanceof TangoEventComparator)) return false;
      return true;
   }
}
