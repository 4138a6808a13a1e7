/*
 * Checks that a VideoPlayer over the stub camera refuses a second start with AppException, and
 * that stop lets it start again.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class VideoPlayerTest {

  @Test
  public void startsOnceUntilStopped() throws Exception {
    Emulator.start();
    VideoPlayer player = new VideoPlayer(new ProgressScreen(null));
    File frames = Files.createTempDirectory("frames").toFile();
    // One byte is enough, since the stub never decodes its frames.
    Files.write(new File(frames, "1.png").toPath(), new byte[] {1});
    System.setProperty("camera.frames", frames.getPath());

    player.open(null);
    player.start();
    try {
      player.start();
      fail("started twice");
    } catch (AppException expected) {
    }
    player.stop();
    player.start();
  }
}
