/*
 * Maps TLink relation names to T-Box layout codes, where inverse pairs such as BEFORE and AFTER
 * share one code. isReversalRequired marks which name of a pair makes the caller swap operands.
 * Unmatched names give -1, and a null name throws, since equals is called on it.
 */
package org.mitre.tango.gui;

public class TBoxRelations
{
	/**
	 * Layout codes; 1 for BEFORE is also the value TBoxNetwork tests when choosing a plain arrow.
	 */
	public static final int BEFORE = 1;
	public static final int IBEFORE = 2;
	public static final int MERGE = 3;
	public static final int STACK = 4;
	public static final int INCL_MID = 5;
	public static final int INCL_LEFT = 6;
	public static final int INCL_RIGHT = 7;
	
	public TBoxRelations () { }
	
	public static int getTBoxRelationFromTLink( String tlink_rel_type )
	{
		if ( tlink_rel_type.equals("BEFORE")
			 || tlink_rel_type.equals("AFTER"))
		{
			return BEFORE;
		}
		else if (tlink_rel_type.equals("IBEFORE")
			 || tlink_rel_type.equals("IAFTER"))
		{
			return IBEFORE;
		}
		else if ( tlink_rel_type.equals("IDENTITY") )
		{
			return MERGE;
		}
		else if ( tlink_rel_type.equals("DURING")
			 	|| tlink_rel_type.equals("SIMULTANEOUS"))
		{
			return STACK;
		}
		else if ( tlink_rel_type.equals("INCLUDES")
			 	|| tlink_rel_type.equals("IS_INCLUDED"))
		{
			return INCL_MID;
		}
		else if ( tlink_rel_type.equals("BEGINS")
			 	|| tlink_rel_type.equals("BEGUN_BY"))
		{
			return INCL_LEFT;
		}
		else if ( tlink_rel_type.equals("ENDS")
			 	|| tlink_rel_type.equals("ENDED_BY"))
		{
			return INCL_RIGHT;
		}
		else
			return -1;
	}

	public static boolean isReversalRequired(String tlink_rel_type){
		return ( tlink_rel_type.equals("AFTER")
			|| tlink_rel_type.equals("IS_INCLUDED")
			|| tlink_rel_type.equals("IAFTER")
			|| tlink_rel_type.equals("BEGINS")
			|| tlink_rel_type.equals("ENDS"));
	}
}
