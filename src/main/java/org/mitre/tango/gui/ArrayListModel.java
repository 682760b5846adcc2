package org.mitre.tango.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.mitre.tango.TangoTagOrderComparator;

/**
 * This class instantiates ArrayList implementation of javax.swing.abstract
 * List interface, and implements the javax.swing.ListModel interface to
 * aid in synchronizing the model with the View
 */

public class ArrayListModel extends ArrayList implements ListModel {

    /**
     * Listeners are notified in the order they were added. Duplicates are kept, so a listener
     * added twice is notified twice.
     */
    private Vector listeners = new Vector();

    /**
     * This field is static and shared by every instance. Each notifying method replaces it before
     * passing it on.
     */
    private static ListDataEvent lde;

	// make sure whatever comparator is used on this maintains agreement
	//  with the preferred order for a set of MyTags (TangoTags_
	private Comparator myComparator = new TangoTagOrderComparator();

	/**
	 * A null comparator keeps the current one. A non-null one replaces it for all later add calls
	 * too. Sorting here notifies no listeners.
	 */
	public void sort( Comparator newComparator ) {
	  if( newComparator != null ){
		// assign newComparator to myComparator to maintain agreement
		myComparator = newComparator;
	  }
	  // sort the collection
	  super.sort( myComparator );
	}

    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

	public void removeListDataListener(ListDataListener l) {
	    listeners.remove(l);
	}

    public Object getElementAt(int index) {
        return super.get(index);
	}

    public int getSize() {
	    return super.size();
	}

    /**
     * The element is added before sorting, so a comparator that throws leaves it in the list with
     * no notification.
     */
    public boolean add(Object o) {
		boolean success = super.add(o);

		// ensure list elements are always sorted in the preferred order
		Collections.sort( this,myComparator );

        // The resort moves elements, so the new index is unknown. The whole range 0..size() is
        // reported as changed instead of an interval being added.
        lde = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, size());
        notifyListeners(ListDataEvent.CONTENTS_CHANGED, lde);

        return success;
    }

    public boolean remove(Object o) {
        // Only the first element equal to o is removed. When nothing matches, false is returned
        // and no listener is told.
        int i = super.indexOf(o);
        if (i==-1) return false;
        boolean success = ( null != super.remove(i) );

        lde = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, i, i);
        notifyListeners(ListDataEvent.INTERVAL_REMOVED, lde);

        return success;
    }

	public void clear() {
	  // The size is taken before clearing so the event can span the removed range. An empty list
	  // still sends an event for 0..0.
	  int i = super.size();
	  super.clear();
	  lde = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, i);
	  notifyListeners(ListDataEvent.INTERVAL_REMOVED, lde);

	}

    /**
     * Only the three ListDataEvent types are dispatched; any other type code is ignored.
     */
    private void notifyListeners(int cType, ListDataEvent lde) {
        if (listeners == null || listeners.isEmpty()) return;
        ListDataListener l = null;
        for (int i = 0; i < listeners.size(); i++) {
            l = (ListDataListener) listeners.elementAt(i);
            if (cType==ListDataEvent.INTERVAL_REMOVED) {
                l.intervalRemoved(lde);
            } else if (cType==ListDataEvent.CONTENTS_CHANGED) {
                l.contentsChanged(lde);
            } else if (cType==ListDataEvent.INTERVAL_ADDED) {
                l.intervalAdded(lde);
            }
        }
    }
}
