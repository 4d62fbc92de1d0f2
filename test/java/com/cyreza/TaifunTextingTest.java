/*
 * Tests the texting extension's Read on Robolectric's phone. Each test serves SMS folders as
 * cursors through the screen's content resolver, calls Read, then idles the main looper until the
 * screen's overridden dispatchEvent records an event. The static events list is shared by both
 * screen subclasses and by every test, so clearEvents empties it before each one. The built-app
 * test expects a single AfterReading event, raised on the main thread, whose arguments are the
 * inbox, sent and draft messages as JSON arrays. The companion test expects a toast and no event.
 */
package com.cyreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.ReplForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaifunTextingTest {
  // Each event that reaches a screen: its name, whether it came on the main thread, its arguments.
  static final List<Object[]> events = new ArrayList<>();

  public static class Screen extends Form {
    @Override
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
      return record(eventName, args);
    }
  }

  public static class Companion extends ReplForm {
    @Override
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
      return record(eventName, args);
    }
  }

  /**
   * The main-thread flag compares the calling thread's looper with the main looper, and returning
   * true reports the event as handled.
   */
  static boolean record(String eventName, Object[] args) {
    events.add(new Object[] {eventName, Looper.myLooper() == Looper.getMainLooper(), args});
    return true;
  }

  /** Serves the rows as the messages of an SMS folder, through the screen's content resolver. */
  static RoboCursor serve(Activity screen, String folder, List<String> columns, Object[][] rows) {
    RoboCursor cursor = new RoboCursor();
    cursor.setColumnNames(columns);
    cursor.setResults(rows);
    shadowOf(screen.getContentResolver()).setCursor(Uri.parse("content://sms/" + folder), cursor);
    return cursor;
  }

  /** Runs the main looper until done, for at most five seconds. */
  static void idleUntil(BooleanSupplier done) throws InterruptedException {
    // Five hundred rounds of 10 ms make the five-second limit. The sleep lets a background thread
    // run, and idle runs what it posted to the main looper. A timeout returns quietly, so the
    // caller's assertions report the failure.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Before
  public void clearEvents() {
    events.clear();
  }

  @Test
  public void readInBuiltAppRaisesAfterReadingOnMainThreadWithInboxSentDraft() throws Exception {
    Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
    List<String> columns = Arrays.asList("address", "body", "date");
    RoboCursor inbox = serve(screen, "inbox", columns,
        new Object[][] {{"+100", "hi", 1700000000000L}, {"+200", "yo", 1700000000001L}});
    RoboCursor sent = serve(screen, "sent", columns, new Object[][] {{"+300", "ok", 1700000000002L}});

    new TaifunTexting(screen).Read();
    idleUntil(() -> !events.isEmpty());

    assertEquals(1, events.size());
    assertEquals("AfterReading", events.get(0)[0]);
    assertEquals(true, events.get(0)[1]);
    Object[] arrays = (Object[]) events.get(0)[2];
    // The long dates are expected back as quoted strings.
    assertEquals("[{\"address\":\"+100\",\"body\":\"hi\",\"date\":\"1700000000000\"},"
        + "{\"address\":\"+200\",\"body\":\"yo\",\"date\":\"1700000000001\"}]", arrays[0].toString());
    assertEquals("[{\"address\":\"+300\",\"body\":\"ok\",\"date\":\"1700000000002\"}]",
        arrays[1].toString());
    assertEquals("[]", arrays[2].toString());
    assertTrue(inbox.isClosed() && sent.isClosed());
  }

  @Test
  public void readInCompanionOnlyShowsAToast() throws Exception {
    Companion screen = Robolectric.buildActivity(Companion.class).setup().get();

    new TaifunTexting(screen).Read();
    // No event is expected, so there is nothing to wait for. A fixed pause gives any background
    // work time to finish before the looper is idled.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("Please test this method after building your app!", ShadowToast.getTextOfLatestToast());
    assertTrue(events.isEmpty());
  }
}
