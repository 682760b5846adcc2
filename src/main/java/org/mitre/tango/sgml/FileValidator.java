package org.mitre.tango.sgml;

/** An interface for validation of an entire {@link org.mitre.tango.sgml.TangoDocument}.  */
public interface FileValidator
  {
  /** This method invokes validation of a {@link org.mitre.tango.sgml.TangoDocument}.
    * The document tree is passed to this method for validation.  Should the validator 
    * wish the document tree to be retained, methods of the document tree can be called
    * from within this method.  References to any of the document tree items or to 
    * the document tree itself should not be held outside of the scope of this method.
    *    
    * <P>
    * Warnings and errors can be reported to the spcified TangoHandler directly from within
    * this method.  A file validator should not simply reject a document that is partially invalid.
    * Instead, only the invalid components should be under suspecion on warning, error, or 
    * fatal error is reported (if any problems are reported at all for any particular document.)
    *
    * @param   doc     The root of the document tree to be validated.  Not <CODE>null</CODE>.
    * @param   handler The handler to which validation problems should be directed.  Not 
    *                  <CODE>null</CODE>.      
    */
  public void validateDocument(TangoDocument doc, TangoHandler handler);
  }
