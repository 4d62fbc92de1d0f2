package com.cyreza;

import android.app.Activity;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.ReplForm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays App Inventor's part on Robolectric's phone. Run by `mvn -q test -Pexample`;
 * -Dsms=FILE (an absolute path) names another SMS store than the sms.tsv beside this file.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  /**
   * Only the screen's dispatchEvent raises this, so a count above zero means an event reached the
   * screen.
   */
  static int printed;

  /** A built app's screen: prints each event of its components. */
  public static class Screen1 extends Form {
    @Override
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
      // Assumes at least three arguments; an event with fewer throws
      // ArrayIndexOutOfBoundsException here.
      System.out.println(eventName + " inbox=" + args[0] + " sent=" + args[1] + " draft=" + args[2]);
      printed++;
      return true;
    }
  }

  @Test
  public void run() throws Exception {
    // The Companion's Read only shows a toast and raises no event, so nothing needs waiting for
    // here.
    ReplForm companion = Robolectric.buildActivity(ReplForm.class).setup().get();
    new TaifunTexting(companion).Read();
    System.out.println("Companion toast: " + ShadowToast.getTextOfLatestToast());

    Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
    // The default path is relative to the working directory that Maven runs in.
    load(screen, new File(System.getProperty("sms", "../test/java/com/cyreza/sms.tsv")));
    new TaifunTexting(screen).Read();
    // Returns after five seconds even if nothing printed; it does not fail.
    TaifunTextingTest.idleUntil(() -> printed > 0);
  }

  /**
   * Loads the phone's SMS store from a tab-separated file: the first line names the columns, the
   * first one folder, and each further line is one message. Each folder with messages gets a cursor.
   */
  static void load(Activity screen, File file) throws Exception {
    // An empty file has no header line, and lines.get(0) throws.
    List<String> lines = Files.readAllLines(file.toPath());
    List<String> columns = Arrays.asList(lines.get(0).split("\t"));
    Map<String, List<Object[]>> folders = new LinkedHashMap<>();
    for (String line : lines.subList(1, lines.size())) {
      // The -1 limit keeps trailing empty fields, so "a\tb\t" gives three fields. The header split
      // above drops them.
      String[] message = line.split("\t", -1);
      folders.computeIfAbsent(message[0], folder -> new ArrayList<>())
          .add(Arrays.copyOfRange(message, 1, message.length));
    }
    // The first column names the folder, so it is cut from both the column names and the rows. A
    // folder that has no lines gets no cursor.
    folders.forEach((folder, messages) -> TaifunTextingTest.serve(screen, folder,
        columns.subList(1, columns.size()), messages.toArray(new Object[0][])));
  }
}
