package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class VideoPlayerTest {

  private static VideoPlayer player;

  @BeforeClass
  public static void start() throws Exception {
    Emulator.start();
    player = new VideoPlayer(new ProgressScreen(null));
  }

  @Test
  public void takesTwoSnapshotsOfTheCamera() throws Exception {
    File frames = Files.createTempDirectory("frames").toFile();
    Files.write(new File(frames, "2.png").toPath(), new byte[] {2});
    Files.write(new File(frames, "1.png").toPath(), new byte[] {1});
    System.setProperty("camera.frames", frames.getPath());

    player.open(null);
    player.start();
    try {
      player.start();
      fail("started twice");
    } catch (AppException expected) {
    }
    assertArrayEquals(new byte[] {1}, player.getSnapshot(null));
    assertArrayEquals(new byte[] {2}, player.getSnapshot(null));
    player.stop();
    player.close();
    try {
      player.getSnapshot(null);
      fail("a snapshot with no player");
    } catch (AppException expected) {
    }
  }

  @Test(expected = AppException.class)
  public void opensNoCameraWithoutFrames() throws Exception {
    System.clearProperty("camera.frames");
    player.open(null);
  }
}
