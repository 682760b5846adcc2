/*
 * Prints a numbered list of the threads in the calling thread's group, subgroups included, to
 * standard output.
 */
package org.mitre.util;

public class Threads
{
  public static final Threads INSTANCE = new Threads();

  public static Threads getInstance()
  {
    return(INSTANCE);
  }

  public static void threadDump()
  {
    Thread currentThread = null;
    ThreadGroup ctg = null;
    Thread[] threads = null;
    int count = 0;

    System.out.println("============");
    System.out.println("Thread dump:");
    System.out.println("------------");

    currentThread = Thread.currentThread();
    ctg           = currentThread.getThreadGroup();
    if (ctg != null)
    {
      System.out.println("Thread group = " + ctg.getName());
      // activeCount is an estimate; enumerate may fill fewer slots, and an empty slot prints as
      // "null".
      count = ctg.activeCount();
      System.out.println("  group contains " + count + " active threads.");
      threads = new Thread[count];
      ctg.enumerate(threads);
      for (int t=0;t<count;++t)
      {
        if (threads[t] != null)
        {
          // Numbering starts at 1.
          System.out.println("    " + (t+1) + ". " + threads[t].getName());
        }
        else
        {
          System.out.println("    " + (t+1) + ". null");
        }
      }
    }
    else
    {
      System.out.println("Unable to get threading information.");
    }
  }

  private Threads()
  {
  }
}
