/*
 * Starts the MIDlet with the property "120" cleared and checks the error alert it opens with, that
 * the settings command then leaves the splash showing, and that capture still reports its own
 * error.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.StringTable.getString;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

// The start on a phone that gives no platform property, so the settings cannot be built.
public class NoSettingsTest {

  @Test
  public void settingsStayAndCaptureShowsItsError() throws Exception {
    System.clearProperty("120");
    Emulator.start();
    assertEquals(getString(159), Emulator.current().getTitle());
    Emulator.fire(null);
    // After the dismissal, the splash is known by its four commands.
    Emulator.await(() -> Emulator.current() instanceof Form && Emulator.labels().split(" ").length == 4);
    Displayable splash = Emulator.current();

    Emulator.fire(getString(100));
    assertSame(splash, Emulator.current());

    Emulator.fire(getString(133));
    Emulator.await(() -> Emulator.current() instanceof Alert);
    assertEquals(getString(168), ((Alert) Emulator.current()).getString());
  }
}
