package org.mitre.tango.event;

import java.util.EventListener;

/**
 * The listener interface for receiving collection events.
 * When the collection changes the relevant method in the listener
 * object is invoked, and the <code>CollectionEvent</code> is passed to it.
 *
 */
public interface CollectionListener extends EventListener {

	////////////////////////////////////////////////////////////////////////////////
	// METHODS                                                                    //
    ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Invoked when the contents of the collection change (e.g.,
	 * when a tag is added to or deleted from a collection).
	 *
	 * @param evt CollectionEvent indicating the type of change.
	 */
    public abstract void collectionChange( CollectionEvent evt );

}
