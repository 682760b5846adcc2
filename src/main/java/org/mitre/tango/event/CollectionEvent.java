package org.mitre.tango.event;

import java.util.EventObject;

/**
 * Indicates an event that was initiated by the addition or removal of an
 * item from a collection.
 */
@SuppressWarnings("serial")
public class CollectionEvent extends EventObject {
	////////////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES                                                                 //
	////////////////////////////////////////////////////////////////////////////////

	private final Object 	target;
	/**
	 * The only constructor always overwrites this initial true, so it never shows through.
	 */
	private boolean		   		added = true;

	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor taking the source object.
	 *
	 * @param source Object on which the Event occurred
	 * @param target Object targeted by the collection operation
	 */
	public CollectionEvent( Object source, Object target, boolean added ) {
		// added is true for an addition and false for a removal. wasAdded returns it unchanged.
		super( source );
		this.target	= target;
		this.added	= added;
	}

	////////////////////////////////////////////////////////////////////////////////
	// ACCESSING                                                                  //
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the object targeted by the collection operation.
	 *
	 * @return target object
	 */
	public Object getTarget() {
		return ( target );
	}

	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets whether the target was added or removed from the collection.
	 *
	 * @return <code>true</code> if the target was added
	 */
	public boolean wasAdded() {
		return( added );
	}

}
