package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageProcessorTest {

  @Test
  public void eachFilterModeKeepsItsChannels() {
    // Red 30, green 60 and blue 90; the first image gives red, the second green and blue.
    int[][] expected = {
      {0x450000, 0x003C5A}, // mode 0: (7 green + 3 blue) / 10 into red
      {0x3C0000, 0x003C3C}, // mode 1: the mean into red, and into green and blue
      {0x1E0000, 0x003C5A}, // mode 2: the channels as they are
      {0x3C0000, 0x003C5A}, // mode 3: the mean into red
    };
    for (int mode = 0; mode < 4; mode++) {
      for (int channel = 1; channel <= 2; channel++) {
        int[] pixels = {0xFF1E3C5A, 0xFF1E3C5A};
        ImageProcessor.applyChannelFilter(pixels, 2, 1, channel, mode);
        int value = expected[mode][channel - 1];
        assertArrayEquals("mode " + mode + " channel " + channel, new int[] {value, value}, pixels);
      }
    }
  }

  @Test
  public void blendAddsTheShiftedOverlap() {
    // Three wide and two high; A holds 1..6 and B holds 10..60.
    int[] a = {1, 2, 3, 4, 5, 6};
    int[] b = {10, 20, 30, 40, 50, 60};
    int[] destination = new int[6];

    ImageProcessor.blendOffsetArrays(destination, a, b, 3, 2, 1, -1);
    // A from column 1 and row 0, B from column 0 and row 1.
    assertArrayEquals(new int[] {42, 53, 0, 0, 0, 0}, destination);

    ImageProcessor.blendOffsetArrays(destination, a, b, 3, 2, -2, 1);
    // A from column 0 and row 1, B from column 2 and row 0.
    assertArrayEquals(new int[] {34, 53, 0, 0, 0, 0}, destination);

    assertEquals(-1, ImageProcessor.blendOffsetArrays(destination, a, b, 3, 2, 3, 0));
    assertEquals(-1, ImageProcessor.blendOffsetArrays(destination, a, b, 3, 2, 0, -2));
    assertArrayEquals(new int[] {34, 53, 0, 0, 0, 0}, destination);
  }

  @Test
  public void scaleByShiftAveragesBlocks() throws Exception {
    Emulator.start();
    int[] pixels = {
      0x000000, 0x080808, 0x101010, 0x202020,
      0x040404, 0x0C0C0C, 0x303030, 0x404040,
    };
    Image source = Image.createRGBImage(pixels, 4, 2, false);
    assertSame(source, ImageProcessor.scaleByShift(source, 0));

    Image half = ImageProcessor.scaleByShift(source, 1);
    assertEquals(2, half.getWidth());
    assertEquals(1, half.getHeight());
    int[] result = new int[2];
    half.getRGB(result, 0, 2, 0, 0, 2, 1);
    assertEquals(0x060606, result[0] & 0xFFFFFF);
    assertEquals(0x282828, result[1] & 0xFFFFFF);
  }
}
