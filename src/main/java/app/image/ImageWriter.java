package app.image;

import app.progress.ProgressListener;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Writes an Image as a PNG file. The rows go uncompressed, one stored deflate block in one IDAT
 * chunk each, so only a single row is held in memory at a time.
 */
public final class ImageWriter {

  private static final int[] crcTable = new int[256];

  static {
    for (int n = 0; n < 256; n++) {
      int c = n;
      for (int k = 0; k < 8; k++) {
        c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
      }
      crcTable[n] = c;
    }
  }

  private ImageWriter() {
  }

  /**
   * Writes the image with the given PNG colour type, which must be 2 (RGB, 8 bits a sample), and
   * the given filter type on every row, which must be 0 (none). The listener gets the row count
   * as its max and then one step for each row written.
   */
  public static void write(Image image, DataOutputStream os, int colorType, int filterType,
                           ProgressListener listener) throws IOException {
    int w = image.getWidth();
    int h = image.getHeight();

    os.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});

    byte[] header = new byte[13];
    putInt(header, 0, w);
    putInt(header, 4, h);
    header[8] = 8;
    header[9] = (byte) colorType;
    writeChunk(os, "IHDR", header, header.length);

    // The zlib header: deflate with a 32K window and no preset dictionary, the lowest level.
    writeChunk(os, "IDAT", new byte[] {0x78, 0x01}, 2);

    listener.setMax(h);

    int rowLength = 1 + 3 * w;
    // Each row is a stored block: its final flag, then its length and the length's complement.
    byte[] block = new byte[5 + rowLength];
    block[1] = (byte) rowLength;
    block[2] = (byte) (rowLength >> 8);
    block[3] = (byte) ~rowLength;
    block[4] = (byte) (~rowLength >> 8);
    block[5] = (byte) filterType;

    int[] row = new int[w];
    int adlerA = 1;
    int adlerB = 0;

    for (int y = 0; y < h; y++) {
      image.getRGB(row, 0, w, 0, y, w, 1);
      for (int x = 0; x < w; x++) {
        block[6 + 3 * x] = (byte) (row[x] >> 16);
        block[7 + 3 * x] = (byte) (row[x] >> 8);
        block[8 + 3 * x] = (byte) row[x];
      }
      for (int i = 5; i < block.length; i++) {
        adlerA = (adlerA + (block[i] & 0xFF)) % 65521;
        adlerB = (adlerB + adlerA) % 65521;
      }
      block[0] = (byte) ((y == h - 1) ? 1 : 0);
      writeChunk(os, "IDAT", block, block.length);
      listener.advance(1);
    }

    byte[] adler = new byte[4];
    putInt(adler, 0, (adlerB << 16) | adlerA);
    writeChunk(os, "IDAT", adler, 4);
    writeChunk(os, "IEND", adler, 0);
    os.flush();
  }

  private static void putInt(byte[] b, int offset, int value) {
    b[offset] = (byte) (value >>> 24);
    b[offset + 1] = (byte) (value >>> 16);
    b[offset + 2] = (byte) (value >>> 8);
    b[offset + 3] = (byte) value;
  }

  // Writes the length, the type, the first length bytes of data and the CRC-32 of type and data.
  private static void writeChunk(DataOutputStream os, String type, byte[] data, int length)
      throws IOException {
    byte[] name = type.getBytes();
    os.writeInt(length);
    os.write(name);
    os.write(data, 0, length);
    int crc = update(update(0xFFFFFFFF, name, name.length), data, length);
    os.writeInt(~crc);
  }

  private static int update(int crc, byte[] data, int length) {
    for (int i = 0; i < length; i++) {
      crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
    }
    return crc;
  }
}
