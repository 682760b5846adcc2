/*
 * Orders tags by document position; a non-tag argument causes a ClassCastException.
 */
package org.mitre.tango;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This comparator orders two Tango Tags by their document position.
 */
public class TangoTagOrderComparator implements Comparator, Serializable {

	public int compare (Object o1, Object o2) {

		if (o1 instanceof TangoTag && o2 instanceof TangoTag) {

                	int p1 = ((TangoTag) o1).getDocumentPosition();
                	int p2 = ((TangoTag)o2).getDocumentPosition();

			// Subtraction: positions 12 and 5 give 7, and two unset tags (both -1) compare equal.
			return (p1-p2);
		}
		else throw new ClassCastException ("TangoTagOrderComparator unable to compare "+
						    "non TangoTag objects");
	}


	public boolean equals (Object obj) {

		return(false);
	}

}
