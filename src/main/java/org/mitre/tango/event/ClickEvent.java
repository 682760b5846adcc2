/*
 * Carries the details of a mouse click: the button, the click count and the press and release
 * points are fixed at construction and read back through getters, with toString giving a compact
 * bracketed text form.
 */
package org.mitre.tango.event;

import java.awt.Point;
import java.util.EventObject;

import org.mitre.util.Strings;

/**
 * Indicates an event that was initiated by a mouse click.
 */
@SuppressWarnings("serial")
public class ClickEvent extends EventObject {
    ////////////////////////////////////////////////////////////////////////////////
    // ATTRIBUTES                                                                 //
    ////////////////////////////////////////////////////////////////////////////////

    private final int button;

    private final int numClicks;

	/**
	 * The constructor stores the caller's Point objects themselves, and the getters return those
	 * same objects, so moving a returned Point changes what this event reports.
	 */
	private final Point pressLoc;

	private final Point releaseLoc;

	////////////////////////////////////////////////////////////////////////////////
	// INITIALIZATION                                                             //
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a click event.
	 *
	 * @param source object on which this event occurred
	 */
    public ClickEvent( Object source, int button, int numClicks, Point pressLoc, Point releaseLoc ) {
		super( source );
		this.button     = button;
		this.numClicks  = numClicks;
		this.pressLoc   = pressLoc;
		this.releaseLoc = releaseLoc;
    }

	////////////////////////////////////////////////////////////////////////////////
	// ACCESSING                                                                  //
	////////////////////////////////////////////////////////////////////////////////

	public int getButton() { return button; }

	public int getNumClicks() { return numClicks; }

	public Point getPressLoc() {
		return pressLoc;
	}

	public Point getReleaseLoc() {
		return releaseLoc;
	}

	////////////////////////////////////////////////////////////////////////////////
	// UTILITY METHODS                                                            //
	////////////////////////////////////////////////////////////////////////////////

	public String toString() {
		// The result is the name from Strings.className followed by the fields in order. For
		// example, button 1, two clicks, a press at (10,20) and a release at (12,22) give the name
		// plus [1,2,(10,20),(12,22)]. Both points are dereferenced here, so they must be non-null
		// for toString to return.
		StringBuffer tsb = new StringBuffer();
		tsb.append( Strings.className( this ));
		tsb.append( '[' );
		tsb.append( button );
		tsb.append( ',' );
		tsb.append( numClicks );
		tsb.append( ',' );
		tsb.append( '(' );
		tsb.append( pressLoc.x );
		tsb.append( ',' );
		tsb.append( pressLoc.y );
		tsb.append( ')' );
		tsb.append( ',' );
		tsb.append( '(' );
		tsb.append( releaseLoc.x );
		tsb.append( ',' );
		tsb.append( releaseLoc.y );
		tsb.append( ')' );
		tsb.append( ']' );
		return tsb.toString();
	}
}
