/*
 * Drives a capture of two frames from the stub camera through the running MIDlet, then checks the
 * blended preview's centre pixel and how the preview canvas pans and toggles full screen. The stub
 * Manager reads the frames from the folder that camera.frames names, in name order. Each press of
 * the progress screen's command takes one step, and the alert that follows must be dismissed
 * before the PreviewCanvas appears. MainController's offsets and Displayable's full-screen flag
 * are read by reflection, so renaming those fields breaks this test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StringTable.getString;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CaptureTest {

  /**
   * Writes a solid 160x120 PNG of one colour, so every pixel of the frame, and of any scaled copy
   * of it, holds rgb.
   */
  private static void frame(File folder, String name, int rgb) throws Exception {
    BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = image.getGraphics();
    g.setColor(new Color(rgb));
    g.fillRect(0, 0, 160, 120);
    ImageIO.write(image, "png", new File(folder, name));
  }

  @Test
  public void twoFramesBlendIntoAPreviewThatPans() throws Exception {
    m3DcamMidlet midlet = Emulator.start();
    File frames = Files.createTempDirectory("frames").toFile();
    // The stub sorts the files by name, so 1.png is the first snapshot and 2.png the second.
    frame(frames, "1.png", 0x1E3C5A);
    frame(frames, "2.png", 0x5A3C1E);
    // Set after both files are written, because the stub lists the folder each time a player is
    // created, not before.
    System.setProperty("camera.frames", frames.getPath());

    Emulator.fire(getString(133));
    Emulator.await(() -> Emulator.current() instanceof ProgressScreen);
    ProgressScreen progress = (ProgressScreen) Emulator.current();
    Command next = Emulator.command(getString(135));
    // The command is looked up once here and reused for the second press below.
    Emulator.display().commandAction(next, progress);
    Emulator.await(() -> getString(175).equals(progress.getTitle()));
    // The second press counts once the first frame's step has ended; the second step's title
    // shows that it has begun.
    Emulator.await(() -> {
      if (getString(175).equals(progress.getTitle())) {
        Emulator.display().commandAction(next, progress);
        // Returning false keeps await polling, so the press repeats every 50 ms until the title
        // changes, and await fails after 200 tries.
        return false;
      }
      return true;
    });
    Emulator.await(() -> Emulator.current() instanceof Alert);
    assertEquals(getString(160), Emulator.current().getTitle());
    // Null picks the alert's only command, the dismissal that leads on to the preview.
    Emulator.fire(null);
    Emulator.await(() -> Emulator.current() instanceof PreviewCanvas);

    // Scale 1 halves each frame to 80x60, drawn in the middle of the canvas. Filter 0 gives the
    // first frame's (7 green + 3 blue) / 10 in red, and the second frame's green and blue.
    PreviewCanvas canvas = (PreviewCanvas) Emulator.current();
    // Paints into an off-screen image of the canvas size, so a pixel can be read back without a
    // real display.
    Image shot = Image.createImage(canvas.getWidth(), canvas.getHeight());
    canvas.paint(shot.getGraphics());
    int[] pixel = new int[1];
    shot.getRGB(pixel, 0, 1, canvas.getWidth() / 2, canvas.getHeight() / 2, 1, 1);
    // The first frame 0x1E3C5A has green 60 and blue 90, so red is (420 + 270) / 10 = 69 = 0x45,
    // and the second frame 0x5A3C1E gives green 0x3C and blue 0x1E.
    assertEquals(0x453C1E, pixel[0] & 0xFFFFFF);

    // Holding a key speeds the pan up, and releasing it stops that axis only.
    MainController controller = (MainController) Emulator.field(m3DcamMidlet.class, midlet, "controller");
    int right = canvas.getKeyCode(Canvas.RIGHT);
    canvas.keyPressed(right);
    assertEquals(1, Emulator.field(MainController.class, controller, "offsetX"));
    // A repeat adds 2 where a press adds 1, taking offsetX from 1 to 3.
    canvas.keyRepeated(right);
    assertEquals(3, Emulator.field(MainController.class, controller, "offsetX"));
    canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
    // The next press of right then adds 1 again, giving 4, while offsetY keeps the 1 from the DOWN
    // press.
    canvas.keyReleased(right);
    canvas.keyPressed(right);
    assertEquals(4, Emulator.field(MainController.class, controller, "offsetX"));
    assertEquals(1, Emulator.field(MainController.class, controller, "offsetY"));

    // The flag is read through reflection on Displayable's fullScreenMode field.
    canvas.keyPressed('9');
    assertFalse((Boolean) Emulator.field(Displayable.class, canvas, "fullScreenMode"));
    canvas.keyPressed('7');
    assertTrue((Boolean) Emulator.field(Displayable.class, canvas, "fullScreenMode"));
  }
}
