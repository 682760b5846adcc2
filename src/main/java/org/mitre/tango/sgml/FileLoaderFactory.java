package org.mitre.tango.sgml;

import javax.swing.JOptionPane;

import org.mitre.tango.Logs;
import org.mitre.tango.TangoProperties;
import org.mitre.util.Strings;

/** A factory class for creating {@link org.mitre.tango.sgml.FileLoader}
  * instances specified by the system property (usually contained in the 
  * "tango.properties" file.) */
public final class FileLoaderFactory
  {
  /** Singleton factory instance of this class. */
  private static final FileLoaderFactory INSTANCE = new FileLoaderFactory();

  /** The property in the system properties that specifies which file loader 
    * to attempt to load. */
  public static final String FILELOADER_PROPERTY = "tango.file.loader";

  /** The property in the system propertes that specifies which file validator
    * to attempt to load. */
  public static final String VALIDATOR_PROPERTY = "tango.file.validator";

  /** The exit code used when instances could not be loaded. */
  public static final int ERROR_CODE = -1;

  /** Flag is set only if class initialization was successful. */
  private static boolean loaded = false;

  /** Initializes the singleton instance if it has not been initialized yet. */
  private static void load()
    {
    // A false result from init leaves loaded false, so the next call tries to initialise again.
    if (!loaded) loaded = INSTANCE.init(); }

  /** Returns a singleton instance of the file loader factory.  
    * @return  The singleton instance of the factory or <CODE>null</CODE> if the
    *          factory could not be initialized.*/
  public static FileLoaderFactory getInstance()
    { 
    load();
    // Callers of getInstance get null instead of a half-initialised factory.
    if (!loaded) return null;
    else         return INSTANCE; }

  /** Gets a FileLoader as configured by the system properties.
    * This is a convenience method to directly retrieve the loader.
    * @return   The loader created by the factory on the basis of the
    *           loader property in the system properties file.
    *           May be <CODE>null</CODE> if loading problems occured.
    * @see      #getInstance */
  public static FileLoader getFileLoader()
    { 
    load();
    // Unlike getInstance, this returns the field whatever the outcome of load, so the result may
    // be null.
    return INSTANCE.fileLoader; }
    
  /** Gets a {@link org.mitre.tango.sgml.FileValidator} as configured by the 
    * system properties.
    * This is a convenience method to directly retrieve the validator.
    * @return   The validator created by the factory on the basis of the
    *           validator property in the system properties file.  The value
    *           may be <CODE>null</CODE> if no validator is set in the system
    *           properties, or loading problems were encountered.
    * @see      #getInstance */
  public static FileValidator getFileValidator()
    {
    load();
    return INSTANCE.validator; }
    
  /** Attempts to create a file loader with the specified name.  This method does
    * not try to qualify the name with a package name.
    * @param   className  The name of the class to try to load, including the
    *                     package prefix.
    * @return  The created loader or <CODE>null</CODE> if the loader could
    *          not be created.      */
  public static FileLoader createFileLoader(String className)
    {
    FileLoader loader = null;
    // The class needs an accessible no-argument constructor. The final Throwable catch also turns
    // a ClassCastException, from a class that is not a FileLoader, into a logged null.
    try
      { loader = (FileLoader) (Class.forName(className)).newInstance(); }
    catch (ClassNotFoundException cnfe)
      {
      Logs.trace(cnfe);
      loader = null; }
    catch (IllegalAccessException iae)
      {
      Logs.trace(iae);
      loader = null; }
    catch (InstantiationException ie)
      {
      Logs.trace(ie);
      loader = null; }
    catch (Throwable t)
      {
      Logs.trace(t);
      loader = null; }
    return loader; }

  /** Attempts to create a file validator with the specified name.  This method
    * does not try to qualify the name with a package name.
    * @param   className  The name of the class to try to load, including the
    *                     package prefix.
    * @return  The created validator or <CODE>null</CODE> if the validator
    *          could not be created.                                        */
  public static FileValidator createFileValidator(String className)
    {
    FileValidator validator = null;
    // Any failure, including a class that does not implement FileValidator, is logged and yields
    // null.
    try
      { validator = (FileValidator) (Class.forName(className)).newInstance(); }
    catch (ClassNotFoundException cnfe)
      {
      Logs.trace(cnfe);
      validator = null; }
    catch (IllegalAccessException iae)
      {
      Logs.trace(iae);
      validator = null; }
    catch (InstantiationException ie)
      {
      Logs.trace(ie);
      validator = null; }
    catch (Throwable t)
      {
      Logs.trace(t);
      validator = null; }
    return validator; }

  /** Reference to the loaded file loader. */
  private FileLoader fileLoader = null;
  
  /** Reference to the loaded file validator. */
  private FileValidator validator = null;
  
  /** Initialize the file loader factory. */
  private boolean init()
    {
    String loaderName = TangoProperties.getProperty(FILELOADER_PROPERTY);
    String validatorName = TangoProperties.getProperty(VALIDATOR_PROPERTY);
    
    // A loader is required. Without one, rejectDialog shows an error and exits the application.
    if (Strings.isEmpty(loaderName))
      {
      StringBuffer esb = new StringBuffer();
      esb.append("The property ");
      esb.append(FILELOADER_PROPERTY);
      esb.append(" must be specified.");
      return rejectDialog(esb.toString()); }
    
    /* Try to fully qualify the names if necessary. */
    if (loaderName.indexOf('.') == -1)
      {
      // A bare name with no dot is prefixed with the package name that Strings.packageName gives
      // for this factory, so "Loader" becomes "<package>.Loader".
      StringBuffer lnb = new StringBuffer();
      lnb.append(Strings.packageName(this));
      lnb.append('.');
      lnb.append(loaderName);
      loaderName = lnb.toString(); }
    // The validator is optional, so it is qualified only when a name was given.
    if ((!Strings.isEmpty(validatorName)) && (validatorName.indexOf('.') == -1))
      {
      StringBuffer vnb = new StringBuffer();
      vnb.append(Strings.packageName(this));
      vnb.append('.');
      vnb.append(validatorName);
      validatorName = vnb.toString(); }

    /* Load the class of the file loader. */
    fileLoader = createFileLoader(loaderName);
    // With no validator property, validator stays null and no validation is set up.
    if (!Strings.isEmpty(validatorName))
      validator = createFileValidator(validatorName);
    
    /* Check for error conditions. */
    if (fileLoader == null)
      {
      StringBuffer esb = new StringBuffer();
      esb.append("The file loader [");
      esb.append(loaderName);
      esb.append("] could not be initialized.");
      return rejectDialog(esb.toString()); }
    // A validator that fails to load is not fatal. A warning goes to standard error and the loader
    // receives a null validator.
    if ((validator == null) && (!Strings.isEmpty(validatorName)))
      {
      StringBuffer wsb = new StringBuffer();
      wsb.append("There was a file validator specified '");
      wsb.append(validatorName);
      wsb.append("', but none was loaded.\n");
      wsb.append("No validation will occur.");
      System.err.println(wsb.toString()); }

    /* Initialize the file loader with the file validator */  
    fileLoader.setFileValidator(validator);

    /* Done */
    return true; }
    
  /** Displays a rejection dialog box and exits the application. */
  private boolean rejectDialog(String message)
    {
    // The message is logged before the blocking dialog, and the application exits with ERROR_CODE
    // (-1) once the dialog is dismissed. System.exit normally does not return, so the false result
    // only lets callers return in one statement.
    Logs.error(message);
    JOptionPane.showMessageDialog(null, message, "Tango Error", JOptionPane.ERROR_MESSAGE); 
    System.exit(ERROR_CODE);
    return false; }
  }
