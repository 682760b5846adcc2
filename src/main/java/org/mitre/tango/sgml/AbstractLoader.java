package org.mitre.tango.sgml;

import java.io.File;
import java.util.ArrayList;

import org.mitre.util.Strings;

/**
 *  This abstract class provides some basic functionality that many file
 *  loaders share.  It provides an internal validator, and allows the client 
 *  classes to report warning, error and fatal error messages back to the user
 *  without bombing out the entire document.  Plus, it parses the errors and
 *  warnings into a user-digestible format.
 */
public abstract class AbstractLoader implements FileLoader, TangoHandler {
  /**
   *  The actual validator instance.
   */
  private FileValidator validator = null;
  /**
   *  A list of all the warnings that's been encountered during load.
   */
  private ArrayList warnings = new ArrayList();
  /**
   *  A list of all the errors that's been encountered during load.
   */
  private ArrayList errors = new ArrayList();
  /**
   *  A fatal error that's been encountered during load.
   */
  private Throwable fatalError = null;
  
  
  /**
   *  Sets the validator instance to use for the file load.  The validator
   *  checks the document after the file has been loaded.  The validator is
   *  optional.
   */
  public final void setFileValidator(FileValidator validator) {
    this.validator = validator;
  }//setFileValidator()
  
  /**
   *  Takes the given file and populates a TangoDocument instance with the
   *  document.  Will return null if an unrecoverable error occurs.
   */
  public final TangoDocument loadFile(File file) {
    // The validator runs on whatever loadDocument returned, including null. It reports back
    // through this loader's own warning, error and fatalError methods.
    TangoDocument document = loadDocument(file);
    if (validator != null)
      validator.validateDocument(document, this);
    // Errors the validator records do not null out the document returned here, so callers must
    // check hasErrors themselves.
    return document;
  }//loadFile()
  
  /**
   *  Loads the file into a document instance.
   *
   *  @see #loadFile
   */
  public abstract TangoDocument loadDocument(File file);
  
  
  /**
   *  Clears out all the messages that have been reported.  This is called
   *  when a new file is being loaded.
   */
  protected final void clearMessages() {
    // Must run at the start of each load, or messages from the previous file mix into this one's
    // results.
    warnings.clear();
    errors.clear();
    fatalError = null;
  }//clearMessages()
  
  
  /**
   *  Returns true if there are any errors, or false if there weren't errors
   *  reported.  Warnings do not count as errors!
   *
   *  @see #getErrorMessages
   *  @see #getWarningMessages
   */
  public final boolean hasErrors() {
    // A fatal error counts as an error even when the error list is empty. Warnings never count.
    return (errors.size() > 0) || (fatalError != null);
  }//hasErrors()
  
  
  /**
   *  Returns the messages associated with any reported warnings.  There is 
   *  one message per warning.
   *
   *  @see #getErrorMessages
   */
  public String[] getWarningMessages() {
    int numWarnings = warnings.size();
    String[] warningMessages = new String[numWarnings];
    for (int w = 0; w < numWarnings; w++)
      warningMessages[w] = getMessage((Throwable)warnings.get(w));
    
    return warningMessages;
  }//getWarningMessages()
  
  
  /**
   *  Returns the messages associated with any reported errors.  There is
   *  one message per error.  The fatal error, if present, appears at the 
   *  very end.
   *
   *  @see #getWarningMessages
   *  @see #hasErrors
   */
  public String[] getErrorMessages() {
    int numErrors = errors.size();
    // Reserves one trailing slot for the fatal error. Two errors plus a fatal give an array of
    // three, with the fatal at index 2.
    int numMessages = numErrors + (fatalError != null ? 1 : 0);
    String[] errorMessages = new String[numMessages];
    for (int e = 0; e < numErrors; e++)
      errorMessages[e] = getMessage((Throwable)errors.get(e));
    
    if (fatalError != null)
      errorMessages[numErrors] = getMessage(fatalError);
    
    return errorMessages;
  }//getErrorMessages()
  
  
  /**
   *  Reads out an error message appropriate for presentation to a user.
   *  First, it tries to get the error message.  If it is there, and it
   *  isn't all white space, returns it.  Otherwise, it gets the class name.
   */
  protected String getMessage(Throwable t) {
    if (t == null)
      return "null";
    
    // A whitespace-only message counts as empty, so the class name is shown instead.
    String message = Strings.trim(t.getMessage());
    if (Strings.isEmpty(message))
      message = Strings.className(t);
    
    return message;
  }//getMessage()
  
  
  /**
   *  Reports a warning to the client class.
   */
  public void warning(Throwable t) {
    // Null reports are dropped rather than stored, so the message arrays never get an entry from a
    // null report.
    if (t != null)
      warnings.add(t);
  }//warning()
  
  /**
   *  Reports a error to the client class.
   */
  public void error(Throwable t) {
    if (t != null)
      errors.add(t);
  }//error()
  
  /**
   *  Reports a fatal error to the client class.  Only the first fatal
   *  error is kept.
   */  
  public void fatalError(Throwable t) {
    // Later fatal errors are ignored so that the first cause stays the one reported. Only
    // clearMessages resets it.
    if ((t != null) && (fatalError == null))
      fatalError = t;
  }//fatalError()
}//AbstractLoader
