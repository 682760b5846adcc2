/*
 * Orders tags by their undecorated label text; a non-tag argument causes a ClassCastException.
 */
package org.mitre.tango;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This comparator orders two Tango Tags by their text extent.
 */
public class TangoTagStringComparator implements Comparator, Serializable {

    public int compare (Object o1, Object o2) {
	
	if (o1 instanceof TangoTag && o2 instanceof TangoTag) {
	    
	    String s1 = ((TangoTag) o1).getTextExtent();
	    String s2 = ((TangoTag)o2).getTextExtent();
	    // Case-sensitive String order, so "Zulu" sorts before "alpha".
	    return (s1.compareTo(s2));
	}
	else throw new ClassCastException ("TangoTagOrderComparator unable to compare "+
					   "non TangoTag objects");
    }
    
    
    public boolean equals (Object obj) {
	
	return(false);
    }
    
}
