/*
 * Callback a WaitTimer invokes on its polling thread when an armed wait expires.
 */
package org.mitre.util;

public interface WaitTimerListener
{
  public void timerDone(WaitTimer timer);
}
