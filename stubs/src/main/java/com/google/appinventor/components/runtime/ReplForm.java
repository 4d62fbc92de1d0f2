// Stand-in for App Inventor's runtime, the host that loads extensions.
package com.google.appinventor.components.runtime;

/** The Companion's screen. */
public class ReplForm extends Form {
}
