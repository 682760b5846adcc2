/*
 * Unchecked counterpart of NestedException, with the same wrapped-exception field and message
 * format.
 */
package org.mitre.util;

public class NestedThrowable extends RuntimeException {
  private Throwable originalException = null;
  public NestedThrowable() { super(); }
  public NestedThrowable(String message) { super(message); }
  public NestedThrowable(Throwable originalException) { this.originalException = originalException; }
  public NestedThrowable(String message, Throwable originalException) {
    super(message);
    this.originalException = originalException;
  }
  public Throwable getOriginalException() { return this.originalException; }
  public String getMessage() {
    String superMessage = super.getMessage();
    if(originalException == null) return superMessage;
    Throwable original = this.originalException;
    // Only NestedThrowable links are followed, so a NestedException inside one ends the walk and
    // is reported through its own getMessage. Building one from only a Throwable leaves its own
    // message null, so the "current message" line is omitted.
    while(original instanceof NestedThrowable) {
      Throwable next = ((NestedThrowable)original).getOriginalException();
      // Follow the chain down to the innermost exception.
      if(next == null) break;
      original = next;
    }
    StringBuffer message = new StringBuffer();
    message.append('\n');
    if(superMessage != null) {
      message.append("    current message: ");
      message.append(super.getMessage());
      message.append('\n');
    }
    message.append("    original message: ");
    message.append(original.getMessage());
    message.append('\n');
    message.append(original.getClass().getName());
    return message.toString();
  }
}
