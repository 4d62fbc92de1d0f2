// Stand-in for App Inventor's runtime, the host that loads extensions.
package com.google.appinventor.components.annotations;

public @interface SimpleEvent {
  String description();
}
