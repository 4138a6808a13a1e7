/*
 * Runs the cases in name order on one MIDlet started once, so each case must leave the splash
 * showing for the next. Covered are the splash's command labels, the alert when camera.frames is
 * unset, the help form and its Back command, pause and resume, and Exit releasing the camera. The
 * splash is kept from the first case, and later cases compare the current screen with it by
 * identity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.StringTable.getString;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The start, Capture without a camera, Help, pause and resume, and Exit, in this order, on one
// running MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest {

  /**
   * Shared by all the cases, as the MIDlet is started once for the class.
   */
  private static m3DcamMidlet midlet;
  private static Form splash;

  @BeforeClass
  public static void start() throws Exception {
    midlet = Emulator.start();
  }

  @Test
  public void a_startShowsTheSplashWithItsCommands() throws Exception {
    splash = (Form) Emulator.current();
    assertTrue(splash.getTitle().startsWith(getString(163)));
    // The labels come in the order of the current UI's commands, joined by single spaces.
    assertEquals(getString(29) + " " + getString(133) + " " + getString(134) + " " + getString(100),
                 Emulator.labels());
  }

  @Test
  public void b_captureWithoutACameraShowsItsError() throws Exception {
    // Without the property the stub has no folder to list, so createPlayer throws MediaException
    // and capture ends in an alert.
    System.clearProperty("camera.frames");
    Emulator.fire(getString(133));
    Emulator.await(() -> Emulator.current() instanceof Alert);
    Alert alert = (Alert) Emulator.current();
    assertEquals(getString(159), alert.getTitle());
    assertEquals(getString(168), alert.getString());
    // Null fires the alert's only command, which must lead back to the same splash object.
    Emulator.fire(null);
    Emulator.await(() -> Emulator.current() == splash);
  }

  @Test
  public void c_helpShowsTheWholeFormAndBackReturns() throws Exception {
    Emulator.fire(getString(134));
    // Waits for any other screen; the cast below fails if that screen is not a Form.
    Emulator.await(() -> Emulator.current() != splash);
    Form help = (Form) Emulator.current();
    assertEquals(getString(134), help.getTitle());
    // The fixed indices below depend on this count, so adding or removing a help item moves them.
    assertEquals(21, help.size());
    for (int i : new int[] {2, 12, 16}) {
      assertNotNull(((ImageItem) help.get(i)).getImage());
    }
    assertEquals(getString(158), ((StringItem) help.get(20)).getText());

    Emulator.fire(getString(23));
    Emulator.await(() -> Emulator.current() == splash);
  }

  @Test
  public void d_pauseAndResumeKeepTheController() throws Exception {
    Object controller = Emulator.field(m3DcamMidlet.class, midlet, "controller");
    // Calls the lifecycle methods directly; the same controller and splash after startApp show
    // that resuming did not rebuild them.
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    assertSame(controller, Emulator.field(m3DcamMidlet.class, midlet, "controller"));
    assertSame(splash, Emulator.current());
  }

  @Test
  public void e_exitReleasesTheCameraAndDestroysTheMidlet() throws Exception {
    File frames = Files.createTempDirectory("frames").toFile();
    // A single byte, not a real image: the stub checks only the file name and returns the bytes as
    // they are.
    Files.write(new File(frames, "1.png").toPath(), new byte[] {1});
    System.setProperty("camera.frames", frames.getPath());
    MainController controller = (MainController) Emulator.field(m3DcamMidlet.class, midlet, "controller");
    VideoPlayer player = controller.getPlayer();
    // Opened and started here so that Exit has an open camera to release.
    player.open(null);
    player.start();

    Emulator.fire(getString(29));
    Emulator.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    try {
      // After Exit a snapshot must fail with AppException, which shows the player was released.
      player.getSnapshot(null);
      fail("the camera is still open");
    } catch (AppException expected) {
    }
  }
}
