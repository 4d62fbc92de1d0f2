// Stand-in for App Inventor's runtime, the host that loads extensions.
package com.google.appinventor.components.common;

public enum ComponentCategory {
  EXTENSION
}
