package org.mitre.tango;

import java.io.Serializable;

/**
 * The exception thrown when something is wrong with the tango infrastructure.
 */
public class TangoException extends RuntimeException implements Serializable
{
  /**
   * The exception thrown when something is wrong with the tango infrastructure.
   */
  public TangoException(String message)
  {
    // Unchecked, so callers like setRelType need not declare it.
    super(message);
  }
}
