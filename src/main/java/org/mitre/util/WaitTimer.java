/*
 * Counts elapsed time on its own polling thread and tells a WaitTimerListener when an armed wait
 * has run out. The thread starts in the constructor only for a non-null owner and loops forever,
 * adding the time slept, about 10 ms a pass, to a counter under the info lock. startWait arms the
 * wait and resets the count, and stop disarms it. run calls stop before timerDone, so each
 * startWait yields at most one callback.
 */
package org.mitre.util;

import java.util.ArrayList;

public class WaitTimer
  implements Runnable
{
  private WaitTimerListener owner = null;
  private Thread            thread = null;
  /**
   * Slots: 0 waiting flag, 1 wait time in ms, 2 ms waited; the list is also the lock.
   */
  private ArrayList         info = null;
  private long              start = 0;

  public WaitTimer(WaitTimerListener newOwner)
  {
    owner = newOwner;
    info  = new ArrayList();
    info.add(new Boolean(false));
    info.add(new Long(0));
    info.add(new Long(0));
    if (owner != null)
    {
      thread = new Thread(this);
      thread.start();
    }
  }

  public void startWait(long newWaitTime)
  {
    synchronized(info)
    {
      start = System.currentTimeMillis();
      info.set(0,new Boolean(true));
      info.set(1,new Long(newWaitTime));
      info.set(2,new Long(0));
    }
  }

  public void stop()
  {
    synchronized(info)
    {
      info.set(0,new Boolean(false));
      info.set(1,new Long(0));
      info.set(2,new Long(0));
    }
  }

  public void run()
  {
    long      dWait, waitTime, waited;
    boolean  waiting;

    while (true)
    {
      start = System.currentTimeMillis();
      try
      {
        Thread.sleep(10);
      }
      catch (Exception e)
      {
      }

      synchronized(info)
      {
        dWait    = System.currentTimeMillis() - start;
        waiting  = ((Boolean)(info.get(0))).booleanValue();
        waitTime =    ((Long)(info.get(1))).longValue();
        waited   =    ((Long)(info.get(2))).longValue();
        waited  += dWait;
        info.set(2,new Long(waited));
        if (waiting)
        {
          if (waited >= waitTime)
          {
            stop();
            if (owner != null)
            {
              try
              {
                // Called while holding the info lock, so a startWait from another thread blocks
                // until it returns; anything it throws is discarded.
                owner.timerDone(this);
              }
              catch (Throwable t)
              {
              }
            }
          }
        }
      }
    }
  }
}
