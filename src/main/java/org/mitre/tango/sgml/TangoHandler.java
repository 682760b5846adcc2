package org.mitre.tango.sgml;

/** An interface for object receiving warning, errors, and fatal error notices
  * from a FileLoader instance and routing those directly to the {@link org.mitre.tango.sgml.FileValidator}
  * interface implementation for handling of problems in a {@link org.mitre.tango.sgml.FileLoader} implementation.
  *
  * <p>
  * At the start of document loading, it should be assumed that no problems have 
  * occurred.  Thus warnings, errors, and fatal errors should be reported either
  * directly or through collections so that a file validator does not incorrectly
  * believe that an error occured.
  */
public interface TangoHandler
  {
  /** Receive notication of a warning issued by a file loader.
    * <p>Warnings include items such as unrecognized entity references and unsuccessful 
    * attempts to parse declarations.
    * @param   exception       The exception that was thrown.                              */
  public void warning(Throwable exception);
    
  /** Receive notication of an error issued by a file loader.
    * <p>errors include items such as unrecognized tags and illegal content.
    * @param   exception       The exception that was thrown.                        */
  public void error(Throwable exception);

  /** Receive notication of a fatal error issued by a file loader.
    * <p>
    * A file loader should halt processing when a fatal error occurs.
    * @param   exception       The exception that was thrown.                        */
  public void fatalError(Throwable exception);
  }
