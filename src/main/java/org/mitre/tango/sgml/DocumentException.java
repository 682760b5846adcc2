package org.mitre.tango.sgml;

import java.io.Serializable;

/** An exception signaling an inconsisentcy in a TangoDocument document structure. */
public class DocumentException extends RuntimeException
  implements Serializable
  {
  
  /** Create an exception with the specified message.
    * @param   message  The message of the exception. */
  public DocumentException(String message)
    { super(message); }
  }
