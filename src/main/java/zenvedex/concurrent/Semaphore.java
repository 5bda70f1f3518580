package zenvedex.concurrent;

/**
 * Counting semaphore starting at 0: semaphoreWait takes one notify and blocks while there is none;
 * a notify given before the wait is kept.
 */
public class Semaphore
{
  private int count = 0;

  public synchronized void semaphoreWait() throws InterruptedException
  {
    // A loop, not an if: wait may return spuriously or after another waiter took the count.
    while (count <= 0)
      wait();
    count--;
  }

  public synchronized void semaphoreNotify()
  {
    count++;
    notify();
  }
}
