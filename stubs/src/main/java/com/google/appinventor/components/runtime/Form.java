// Stand-in for App Inventor's runtime, the host that loads extensions.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** The screen: an Activity that is its own container. */
public class Form extends Activity implements ComponentContainer {
  public Activity $context() {
    return this;
  }

  public Form $form() {
    return this;
  }

  /** A screen overrides this to handle its components' events; none is handled here. */
  public boolean dispatchEvent(Component component, String eventName, Object... args) {
    return false;
  }
}
