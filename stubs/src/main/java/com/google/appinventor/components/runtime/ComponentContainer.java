// Stand-in for App Inventor's runtime, the host that loads extensions.
package com.google.appinventor.components.runtime;

import android.app.Activity;

public interface ComponentContainer {
  Activity $context();

  Form $form();
}
