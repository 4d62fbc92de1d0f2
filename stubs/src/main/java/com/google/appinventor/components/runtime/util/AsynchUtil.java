// Stand-in for App Inventor's runtime, the host that loads extensions.
package com.google.appinventor.components.runtime.util;

public final class AsynchUtil {
  /** Runs the Runnable on a new thread. */
  public static void runAsynchronously(Runnable call) {
    new Thread(call).start();
  }
}
