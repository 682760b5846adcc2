/*
 * Listener registration contract for property change events: listeners may be added or removed for
 * every property or for one named property, and the registered ones can be queried all together or
 * by name.
 */
package org.mitre.tango.event;

import java.beans.PropertyChangeListener;

/**
 * A source of property change events that listeners may register with.
 */
public interface PropertyChangeSource {

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void addPropertyChangeListener(String name, PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(String name, PropertyChangeListener listener);

	public boolean hasListeners(String name);

	public PropertyChangeListener[] getPropertyChangeListeners();

	public PropertyChangeListener[] getPropertyChangeListeners(String name);
}
