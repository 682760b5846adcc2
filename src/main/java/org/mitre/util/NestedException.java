/*
 * Checked exception that keeps a wrapped exception in its own field, not as the Throwable cause,
 * and reports both its own message and the message of the innermost wrapped exception.
 */
package org.mitre.util;

public class NestedException extends Exception {
  private Throwable originalException = null;
  public NestedException() { super(); }
  public NestedException(String message) { super(message); }
  public NestedException(Throwable originalException) { this.originalException = originalException; }
  public NestedException(String message, Throwable originalException) {
    super(message);
    this.originalException = originalException;
  }
  public Throwable getOriginalException() { return this.originalException; }
  /**
   * Wrapping an IOException "disk full" with the message "save failed" gives, after a leading
   * newline, the lines "    current message: save failed", "    original message: disk full" and
   * java.io.IOException. Without a wrapped exception, the plain message comes back.
   */
  public String getMessage() {
    String superMessage = super.getMessage();
    if(originalException == null) return superMessage;
    Throwable original = this.originalException;
    while(original instanceof NestedException) {
      Throwable next = ((NestedException)original).getOriginalException();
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
