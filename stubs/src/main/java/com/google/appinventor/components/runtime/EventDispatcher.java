// Stand-in for App Inventor's runtime, the host that loads extensions.
package com.google.appinventor.components.runtime;

public final class EventDispatcher {
  /** Hands the event to the Form that holds the component. */
  public static boolean dispatchEvent(Component component, String eventName, Object... args) {
    return ((AndroidNonvisibleComponent) component).form.dispatchEvent(component, eventName, args);
  }
}
