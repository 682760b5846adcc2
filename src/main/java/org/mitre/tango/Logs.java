package org.mitre.tango;

import org.apache.log4j.Category;
import org.mitre.util.Strings;

/**
 * Combining stderr/stdout with log4j.
 */
public class Logs {


  /////////////////////////////////////////
  // Class Variables

  public static final Logs INSTANCE = new Logs();

  /////////////////////////////////////////
  // Channels

  /** Developer messages. */
  public static Category TANGO = null;

  /** Debug messages. */
  public static Category DEBUG = null;

  /** Errors. */
  public static Category ERROR = null;

  /** Stack traces. */
  public static Category TRACE = null;

  /////////////////////////////////////////
  // Accessors

  /**
   * Returns the singleton instance of Logs.
   */
  public static Logs getInstance() {
    return INSTANCE;
  }


  /////////////////////////////////////////
  // Message API

  /**
   * Appends the give message to the debug channels.
   */
  public static void debug(String message) {
    // Goes to both TANGO and DEBUG. If both are null, the message is printed twice to stdout.
    debug(TANGO, message);
    debug(DEBUG, message);
  }

  /**
   * Appends the give message to the info channels.
   */
  public static void info(String message) {
    // Info goes only to TANGO.
    info(TANGO, message);
  }

  /**
   * Appends the give message to the warn channels.
   */
  public static void warn(String message) {
    warn(TANGO, message);
    warn(ERROR, message);
  }

  /**
   * Appends the given exception to the exception channels.
   */
  public static void warn(Throwable message) {
    warn(TANGO, message);
    warn(ERROR, message);
  }

  /**
   * Appends the given message to the error channels.
   */
  public static void error(String message) {
    error(TANGO, message);
    error(ERROR, message);
  }

  /**
   * Appends the given exception to the error channels.
   */
  public static void error(Throwable message) {
    error(TANGO, message);
    error(ERROR, message);
  }

  /**
   * Appends the given exception to the exception channels.
   */
  public static void trace(Throwable message) {
    // Logs the message through error first (TANGO and ERROR), then the stack trace to three
    // channels. With no categories set, the console gets the message twice and the trace three
    // times.
    error(message);
    trace(TANGO, message);
    trace(ERROR, message);
    trace(TRACE, message);
  }

  /**
   * Returns the trimmed message of the given exception, its class name
   * if it has no message, or "null" if the exception is null.
   */
  public static String messageOf(Throwable t) {
    if(t == null) {
      return "null";
    }
    String message = Strings.trim(t.getMessage());
    if(Strings.isEmpty(message)) {
      // A blank message falls back to the exception's class name.
      message = Strings.className(t);
    }
    return message;
  }

  /////////////////////////////////////////
  // Channel API

  /**
   * Appends the give message to the given debug channel.
   */
  public static void debug(Category category, String message) {
    message = Strings.trim(message);
    // A null category falls back to stdout for debug and info, and to stderr for warn, error and
    // trace.
    if(category != null) {
      category.debug(message);
    }
    else {
      System.out.println(message);
    }
  }

  /**
   * Appends the give message to the given info channel.
   */
  public static void info(Category category, String message) {
    message = Strings.trim(message);
    if(category != null) {
      category.info(message);
    }
    else {
      System.out.println(message);
    }
  }

  /**
   * Appends the given message to the given warn channel.
   */
  public static void warn(Category category, String message) {
    message = Strings.trim(message);
    if(category != null) {
      category.warn(message);
    }
    else {
      System.err.println(message);
    }
  }

  /**
   * Appends the given exception to the given warn channel.
   */
  public static void warn(Category category, Throwable message) {
    String exceptionMessage = messageOf(message);
    if(category != null) {
      category.warn(exceptionMessage);
    }
    else {
      System.err.println(exceptionMessage);
    }
  }

  /**
   * Appends the given message to the given error channel.
   */
  public static void error(Category category, String message) {
    message = Strings.trim(message);
    if(category != null) {
      category.error(message);
    }
    else {
      System.err.println(message);
    }
  }

  /**
   * Appends the given exception to the given error channel.
   */
  public static void error(Category category, Throwable message) {
    String exceptionMessage = messageOf(message);
    if(category != null) {
      category.error(exceptionMessage);
    }
    else {
      System.err.println(exceptionMessage);
    }
  }

  /**
   * Appends the stacktrace of the given exception to the given error channel.
   */
  public static void trace(Category category, Throwable message) {
    String exceptionMessage = Strings.stackTraceOf(message);
    if(category != null) {
      // Stack traces are logged at fatal level.
      category.fatal(exceptionMessage);
    }
    else {
      System.err.println(exceptionMessage);
    }
  }

  /////////////////////////////////////////
  // Mutators

  /**
   * Sets the tango category.
   */
  public static void setTango(Category category) {

    // All categories start null, so until they are set every message goes to the console.
    TANGO = category;

  }

  /**
   * Sets the debug category.
   */
  public static void
    setDebug(Category category) {

    DEBUG = category;

  }

  /**
   * Sets the error category.
   */
  public static void setError(Category category) {

    ERROR = category;

  }

  /**
   * Sets the trace category.
   */
  public static void setTrace(Category category) {

    TRACE = category;

  }

}
