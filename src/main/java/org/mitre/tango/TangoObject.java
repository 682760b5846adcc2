package org.mitre.tango;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;

import org.mitre.tango.event.PropertyChangeSource;
import org.mitre.util.Strings;

/**
 * Abstract data structure class for use within the Tango system.
 *
 * @see TangoEvent
 * @see TangoLink
 */
public abstract class TangoObject implements Comparable, PropertyChangeSource,
				             Serializable {

	/**
	 * Identifier unique to the client virtual machine.
	 */
	protected int id;
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	/**
	 * UI components displaying this object, keyed by client container id.
	 */
	protected HashMap widgets = null;

	/**
	 * Property change dispatcher.
	 */
	protected PropertyChangeSupport dispatcher = null;

	/**
	 * Assigns the identifier and creates the component map and the
	 * property change dispatcher.
	 */
	public TangoObject () {
		// The id is drawn from a counter while the object is built; equals, hashCode, compareTo
		// and toString all rely on it.
		id = NEXT_ID.getAndIncrement();
		// The map and dispatcher are made here, but copies made for drag and drop set both to
		// null, so methods below check dispatcher before use.
		widgets = new HashMap();
		dispatcher = new PropertyChangeSupport (this);
	}

	/**
	 * System assigned unique identifier.
	 *
	 * @return the TangoObject's ID
	 */
	public final int getId () { return id; }

	/**
	 * Stores a component the UI is using to display this object.
	 *
	 * @param containerId identifies the client container
	 * @param component the assocaited UI component
	 */
	public final void storeComponent (String containerId,
					  JComponent component)
	{
		// One component per container id: storing again under the same id replaces the earlier
		// component.
		widgets.put (containerId, component);
	}

	/**
	 * Provides a component the UI is previously stored.  Null means
	 * no component found.
	 *
	 * @param containerId identifies the client container
	 * @return the assocaited UI component
	 */
	public final JComponent retrieveComponent (String containerId)
	{
		// Null when nothing has been stored for this container id.
		return (JComponent)widgets.get (containerId);
	}

	/**
	 * Removes all components.
	 */
	public final void clearComponents () { widgets.clear(); }

	/**
	 * Dispatches property change events to bound widgets.
	 */
	protected final void firePropertyChange (PropertyChangeEvent evt) { if (dispatcher != null) dispatcher.firePropertyChange (evt); }

/**
 * Returns true if the other object is a TangoObject with the same id.
 */
	public final boolean equals (Object obj) {
		// Equality rests on id alone, so two distinct objects with the same id, such as a tag and
		// its drag-and-drop copy, are equal.
		if (obj == null) return false;
		if (obj instanceof TangoObject)
			return (this.id == ((TangoObject)obj).id);
		else return false;
	}

	/** Agrees with equals: the id. */
	public final int hashCode () { return id; }

	/**
	 * Returns a String description representing this object for
	 * debugging purposes.
	 */
	public String toString () {
		StringBuffer tsb = new StringBuffer();
		tsb.append (Strings.className(this));
		tsb.append ('[');
		tsb.append (id);
		tsb.append (']');
		return tsb.toString();
	}

	/**
	 * Registers a PropertyChangeListener.
	 *
	 * @param listener the new listener
	 */
	public final void addPropertyChangeListener (PropertyChangeListener listener) {
           // With no dispatcher, registering, removing and firing quietly do nothing; this applies
           // to all the listener methods below.
           if (dispatcher != null)
               dispatcher.addPropertyChangeListener (listener); }

	/**
	 * Registers a PropertyChangeListener.
	 *
	 * @param name the name of the property interested in
	 * @param listener the new listener
	 */
	public final void addPropertyChangeListener (String name, PropertyChangeListener listener) {
           if (dispatcher != null)
               dispatcher.addPropertyChangeListener (name, listener); }

	/**
	 * Unregisters a PropertyChangeListener.
	 *
	 * @param listener the listener to remove
	 */
	public final void removePropertyChangeListener (PropertyChangeListener listener) {
           if (dispatcher != null)	
               dispatcher.removePropertyChangeListener (listener); }

	/**
	 * Unregisters a PropertyChangeListener.
	 *
	 * @param name the name of the property listened for
	 * @param listener the listener to remove
	 */
	public final void removePropertyChangeListener (String name, PropertyChangeListener listener) {
           if (dispatcher != null)	
               dispatcher.removePropertyChangeListener (name, listener); }

	/**
	 * Does this publisher have any listeners listening to the specified
	 * event?
	 *
	 * @param name the name of the property listened for
	 */
	public final boolean hasListeners (String name) { if (dispatcher != null) return dispatcher.hasListeners (name); else return false; }

	/**
	 * Returns the known property listeners.
	 *
	 * @return an array of all the known property listeners
	 */
	public final PropertyChangeListener[] getPropertyChangeListeners () {
           // Gives null rather than an empty array when there is no dispatcher.
           if (dispatcher != null)
               return dispatcher.getPropertyChangeListeners ();
           else return null;
        }

	/**
	 * Returns the known property listeners interested in the specified event.
	 *
	 * @param name the name of the property listened for
	 * @return an array of all the property listeners interested in the
	 *	   specified event
	 */
	public final PropertyChangeListener[] getPropertyChangeListeners (String name)
        {
           if (dispatcher != null)
               return dispatcher.getPropertyChangeListeners (name);
           else return null;
        }

	/**
	 * Allows sorting and comparison of TangoObjects.
	 *
	 * @param o other TangoObject, must be same type
	 * @return negative if this is less than other, zero if equal, or
	 *	positive if this is greater than other.
	 */
	public int compareTo (Object o) {

		// A non-TangoObject throws, while a different TangoObject subclass only prints a notice
		// and is still ordered by id.
		if (!(o instanceof TangoObject)) {
			throw new ClassCastException (
				"!TangoObject, not comparable!");
		} else if (!this.getClass().getName().
                    equals(o.getClass().getName()))
                    System.out.println ("!Dissimilar types, not comparable!");

		// The sign follows the id difference, e.g. ids 7 and 3 give 4, so this sorts after the
		// other.
		return ( this.id - ((TangoObject)o).id );
	}

}
