import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/** What the tests share: running on the event thread, waiting for a condition, a free port. */
abstract class TestSupport
{
  /** Calls c on the event thread and returns its result. */
  static <T> T edt(Callable<T> c) throws Exception
  {
    Object[] r = new Object[1];
    Exception[] x = new Exception[1];
    // The arrays carry the result and any exception out of the lambda, and the exception is
    // rethrown on the calling thread.
    SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception e) { x[0] = e; } });
    if (x[0] != null) throw x[0];
    return (T) r[0];
  }

  /** Waits until c, checked on the event thread, is true. */
  static void waitFor(Callable<Boolean> c) throws Exception
  {
    // Polls every 20 ms and fails after 10 s. The condition is read on the event thread so it sees
    // Swing state between events.
    for (long end = System.currentTimeMillis() + 10000; !edt(c); Thread.sleep(20))
      assertTrue("timed out", System.currentTimeMillis() < end);
  }

  /**
   * Waits for a showing window of class c. A modal dialog closed the moment it shows can leave
   * its show() waiting for good, so the window is given a moment first.
   */
  static <T extends Window> T showing(Class<T> c) throws Exception
  {
    List<T> found = new ArrayList<T>();
    waitFor(() -> {
      // Cleared on each try so a window found earlier but no longer showing is not returned.
      found.clear();
      for (Window w : Window.getWindows())
        if (c.isInstance(w) && w.isShowing())
          found.add(c.cast(w));
      return found.size() > 0;
    });
    Thread.sleep(300);
    return found.get(0);
  }

  static int freePort() throws Exception
  {
    // The port is released on return, so a later bind of the same number can succeed.
    try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
  }
}
