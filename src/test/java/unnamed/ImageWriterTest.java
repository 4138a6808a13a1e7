/*
 * Round-trips a 3x2 image through ImageWriter: the PNG must decode through ImageIO to the same
 * pixels, report one progress step for each row, and carry valid chunk CRCs and a complete zlib
 * stream. Progress arrives through an anonymous ProgressListener that writes the max and steps
 * fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.image.ImageWriter;
import app.progress.ProgressListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageWriterTest {

  private int max;
  private int steps;

  @Test
  public void writesAPngThatReadsBackWithTheSamePixels() throws Exception {
    Emulator.start();
    int[] pixels = {0x123456, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF, 0x000000};
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Colour type 2 with filter 0, as write requires; two rows mean setMax(2) and then two
    // advances.
    ImageWriter.write(Image.createRGBImage(pixels, 3, 2, false), new DataOutputStream(bytes), 2, 0,
                      new ProgressListener() {
                        public void setMax(int value) { max = value; }
                        public void setProgress(int value) { steps = value; }
                        public void advance(int value) { steps++; }
                      });
    assertEquals(2, max);
    assertEquals(2, steps);

    BufferedImage read = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
    for (int i = 0; i < pixels.length; i++) {
      // Pixel i sits at column i % 3 and row i / 3, and the alpha byte that ImageIO adds is masked
      // off.
      assertEquals(pixels[i], read.getRGB(i % 3, i / 3) & 0xFFFFFF);
    }

    // Each chunk's CRC-32, and the Adler-32 that ends the data, checked here as readers may not.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    in.skipBytes(8);
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    String type;
    do {
      // The 4 extra bytes hold the type, since the CRC covers the type and the data but not the
      // length.
      byte[] chunk = new byte[4 + in.readInt()];
      in.readFully(chunk);
      CRC32 crc = new CRC32();
      crc.update(chunk);
      assertEquals(crc.getValue(), in.readInt() & 0xFFFFFFFFL);
      type = new String(chunk, 0, 4, "US-ASCII");
      if (type.equals("IDAT")) {
        // Only IDAT data is kept; joined in order, these bytes form the single zlib stream.
        data.write(chunk, 4, chunk.length - 4);
      }
    } while (!type.equals("IEND"));
    Inflater inflater = new Inflater();
    inflater.setInput(data.toByteArray());
    // Each row is a filter byte and 3 bytes for each of 3 pixels, so 2 * 10 = 20 bytes come out,
    // and finished shows the stream ended after its last block.
    assertEquals(2 * (1 + 3 * 3), inflater.inflate(new byte[100]));
    assertTrue(inflater.finished());
  }
}
