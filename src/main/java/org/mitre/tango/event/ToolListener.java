package org.mitre.tango.event;

/**
 * Listens for tool changes.
 *
 */

 public interface ToolListener {
   /**
    * The tool type arrives as a plain string. No event object is passed.
    */
   public void toolChange(String type);
 }
