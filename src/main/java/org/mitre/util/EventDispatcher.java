/*
 * Calls a named one-argument method on each listener in a list, with each call on a new thread
 * started by dispatchEvent and MethodProxy finding and invoking the method. An optional class name
 * limits delivery to instances of that class. The calls run in no fixed order, and any failure
 * inside them is swallowed.
 */
package org.mitre.util;

import java.util.ArrayList;
import java.util.EventObject;

public class EventDispatcher extends Thread {
  public static void dispatchEvent(
    String notificationMethod, EventObject eventObject, ArrayList listeners) {
    dispatchEvent(notificationMethod, eventObject, listeners, null);
  }
  public static void dispatchEvent(
    String notificationMethod, EventObject eventObject, ArrayList listeners, String filter) {
    int numListeners = (listeners != null)?listeners.size():0;
    if(numListeners <= 0) return;
    if(Strings.isEmpty(notificationMethod)) return;
    Class filterClass = null;
    // A filter class that can't be loaded is dropped, so every listener receives the event.
    if(filter != null) {
      try {
        filterClass = Class.forName(filter);
      }
      catch(Throwable t) {
        filter = null;
      }
    }
    for(int l = 0; l < numListeners; l++) {
      Object listener = listeners.get(l);
      if(filter == null || filterClass.isInstance(listener)) {
        new EventDispatcher(listener, notificationMethod, eventObject).start();
      }
    }
  }

  private Object listener = null;
  private String listenerMethod = null;
  private EventObject eventObject = null;
  private EventDispatcher(Object listener, String listenerMethod, EventObject eventObject) {
    this.listener = listener;
    this.listenerMethod = listenerMethod;
    this.eventObject = eventObject;
  }

  public void run() {
    if(listener == null || Strings.isEmpty(listenerMethod)) return;
    MethodProxy proxy = new MethodProxy(listener, listenerMethod);
    // The lookup uses the event's exact runtime class, so a listener method declared to take a
    // supertype of the event is not found.
    proxy.add(eventObject.getClass(), eventObject);
    try {
      proxy.proxyMethod();
    }
    catch(Throwable t) {}
  }

}
