package org.mitre.tango.sgml;

import java.io.File;

/** An interface for loading specified types of files to a {@link org.mitre.tango.sgml.TangoDocument}
  * and handling warnings, errors, and fatal errors from the {@link org.mitre.tango.sgml.FileValidator}. The loading class of this 
  * interface keeps lists of warnings and errors.  */
public interface FileLoader
  {
  /** Sets the file validator for this file loader.  Usually a file loader will have 
    * one and only one validator, which is created by the file loader factory on the basis 
    * of system properties.  However, if custom validation is required, more than one
    * validator might be used in conjunction with a file loader.
    * @param   validator   The file validator to which file loader information will be given
    *                      or <CODE>null</CODE>, if no validation is desired.   */
  public void setFileValidator(FileValidator validator);

  /** Loads the specified SGML file to a non-derived <CODE>TangoDocument</CODE>. 
    * Implementations of this method should clear any warnings or errors before 
    * loading the file.
    *
    * <P>
    * Note that should the method encounter a fatal error, it should call the
    * TangoHandler.fatalError method and then return <CODE>null</CODE>, indicating
    * that a fatal error has occured and the load process has halted before the
    * processing of the file was complete.
    *
    * @param   file   The non-null name of the file to load.  Any file name extension is 
    *                 permissible.  In general the file loader should refrain from throwing
    *                 a RuntimeException, instead prefering to convey problems with the
    *                 file to the file validator through the warning, error, and fatalError 
    *                 methods of the TangoHandler interface.          
    * @return         The document loaded or <CODE>null</CODE> if fatal problems
    *                 were encountered.  */
  public TangoDocument loadFile(File file);

  /** Returns an array of string warnings that occurred during processing of 
    * the document or <CODE>null</CODE> if no warnings were encountered.  
    * @return         An array of warning messages or <CODE>null</CODE> if no
    *                 warnings were encountered.  */
  public String[] getWarningMessages();
    
  /** Returns an array of string errors that occurred during processing of 
    * the document or <CODE>null</CODE> if no errors were encountered.  
    * @return         An array of error messages or <CODE>null</CODE> if no
    *                 errors were encountered.                    */
  public String[] getErrorMessages();
  }
