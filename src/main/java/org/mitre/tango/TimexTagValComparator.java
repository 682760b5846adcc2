package org.mitre.tango;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This comparator orders two TIMEX3 Tango Tags by their ISO value in time.
 * ISO 8601 values ("1998-02-13", "1998-02-13T14:00") sort in time order as
 * strings, so the values are compared as strings.
 */
public class TimexTagValComparator implements Comparator, Serializable {

	public int compare (Object o1, Object o2) {

		if (o1 instanceof TangoTag && o2 instanceof TangoTag) {
			String v1 = getValue((TangoTag) o1);
			String v2 = getValue((TangoTag) o2);
			return v1.compareTo(v2);
		}
		else throw new ClassCastException ("TimexTagValComparator unable to compare "+
						    "non TangoTag objects");
	}

	/**
	 * The tag's value, or the empty string when it has none.
	 */
	public static String getValue (TangoTag tag) {
		String value = tag.getDocTag().getAttribute(TangoAttributes.TIMEX_ISO);
		return value == null ? "" : value.trim();
	}

	/**
	 * The timeline row a timex goes in: TIMEX_TAG_ROW0 for a DATE or TIME
	 * whose value is a calendar point (it starts with a digit), else
	 * TIMEX_TAG_ROW1.
	 */
	public static int getComparableType (TangoTag tag) {
		String type = tag.getDocTag().getAttribute("type");
		String value = getValue(tag);
		if ((TangoAttributes.TIMEX_DATE.equals(type) || TangoAttributes.TIMEX_TIME.equals(type))
		    && value.length() > 0 && Character.isDigit(value.charAt(0)))
			return TangoAttributes.TIMEX_TAG_ROW0;
		return TangoAttributes.TIMEX_TAG_ROW1;
	}

	public boolean equals (Object obj) {

		return(false);
	}

}
