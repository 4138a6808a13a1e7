/*
 * Provides pixel and image transforms for a MIDP device: in-place channel filters and offset
 * addition on int pixel arrays, plus image downscaling. Scaling runs from scaleByShift through
 * resizeImage to downsampleBox. resizeImage reads pixels with getRGB, downsampleBox box-averages
 * them into a smaller array, and the result becomes a new Image, built in one pass or tile by tile
 * when the buffers cannot be allocated. The array methods return elapsed milliseconds, except that
 * blendOffsetArrays returns -1 when the arrays do not overlap. The class holds no fields, so the
 * calls share no state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageProcessor {

    /**
     * Rewrites pixels in place and returns elapsed milliseconds. Every branch clears the alpha
     * byte. Filter or channel values not listed leave the array untouched.
     */
    public static long applyChannelFilter(int[] pixels, int width, int height, int channel, int filter) {
        long start = System.currentTimeMillis();
        // total assumes pixels holds at least width*height entries in row-major order; a shorter
        // array throws ArrayIndexOutOfBoundsException partway through.
        int total = width * height;
        
        if (filter == 2) { 
            if (channel == 1) { 
                for (int idx = 0; idx < total; idx++) {
                    // Keeps only red, so 0xFF102030 becomes 0x100000.
                    pixels[idx] &= 0xFF0000; 
                }
            } else if (channel == 2) { 
                for (int idx = 0; idx < total; idx++) {
                    // Zeroes red and alpha and keeps green and blue, so 0xFF102030 becomes
                    // 0x002030.
                    pixels[idx] &= 0x00FFFF; 
                }
            }
        } else if (filter == 3) { 
            if (channel == 1) { 
                for (int idx = 0; idx < total; idx++) {
                    int pix = pixels[idx];
                    int r = (pix >> 16) & 0xFF;
                    int g = (pix >> 8) & 0xFF;
                    int b = pix & 0xFF;
                    // The integer average truncates: r=16, g=32, b=48 gives 32, so the pixel
                    // becomes 0x200000 with green and blue cleared.
                    int avg = (r + g + b) / 3;
                    pixels[idx] = (avg << 16); 
                }
            } else if (channel == 2) { 
                for (int idx = 0; idx < total; idx++) {
                    pixels[idx] &= 0x00FFFF;
                }
            }
        } else if (filter == 0) { 
            if (channel == 1) { 
                for (int idx = 0; idx < total; idx++) {
                    int pix = pixels[idx];
                    int g = (pix >> 8) & 0xFF;
                    int b = pix & 0xFF;
                    
                    // Weighted mix of green and blue only, moved into the red channel
                    int gray = (g * 7 + b * 3) / 10;
                    // With g=32 and b=48, gray is (224+144)/10 = 36, so the pixel becomes
                    // 0x240000.
                    pixels[idx] = (gray << 16);
                }
            } else if (channel == 2) { 
                for (int idx = 0; idx < total; idx++) {
                    pixels[idx] &= 0x00FFFF;
                }
            }
        } else if (filter == 1) { 
            if (channel == 1) { 
                for (int idx = 0; idx < total; idx++) {
                    int pix = pixels[idx];
                    int r = (pix >> 16) & 0xFF;
                    int g = (pix >> 8) & 0xFF;
                    int b = pix & 0xFF;
                    int avg = (r + g + b) / 3;
                    pixels[idx] = (avg << 16);
                }
            } else if (channel == 2) { 
                for (int idx = 0; idx < total; idx++) {
                    int pix = pixels[idx];
                    int r = (pix >> 16) & 0xFF;
                    int g = (pix >> 8) & 0xFF;
                    int b = pix & 0xFF;
                    int avg = (r + g + b) / 3;
                    // Writes the average into both green and blue and leaves red at zero, so an
                    // avg of 32 gives 0x002020.
                    pixels[idx] = (avg << 8) + avg;
                }
            }
        }
        return System.currentTimeMillis() - start;
    }

    public static long blendOffsetArrays(int[] destination, int[] arrayA, int[] arrayB, int width, int height, int dx, int dy) {
        long start = System.currentTimeMillis();
        // The overlap is the image size minus the shift on each axis, so width 10 with dx=3 or
        // dx=-3 leaves 7 columns.
        int blendW = width - Math.abs(dx);
        int blendH = height - Math.abs(dy);

        // There is no overlap when a shift is at least as large as its side, and -1 then takes the
        // place of a time.
        if (blendW <= 0 || blendH <= 0) {
            return -1;
        }

        int startAx = 0, startAy = 0, startBx = 0, startBy = 0;

        // A positive offset starts reading A that far in and B at zero, and a non-positive one
        // does the reverse. With dx=3, output column 0 adds A column 3 to B column 0.
        if (dx > 0) { 
            startAx = dx; 
            startBx = 0; 
        } else { 
            startAx = 0; 
            startBx = Math.abs(dx); 
        }
        
        if (dy > 0) { 
            startAy = dy; 
            startBy = 0; 
        } else { 
            startAy = 0; 
            startBy = Math.abs(dy); 
        }

        int yA, yB, xA, xB;
        for (int y = 0; y < blendH; y++) {
            for (int x = 0; x < blendW; x++) {
                yA = startAy + y;
                xA = startAx + x;
                int valA = arrayA[xA + yA * width];

                yB = startBy + y;
                xB = startBx + x;
                int valB = arrayB[xB + yB * width];

                // Output is packed at the top-left of destination with the full width as stride,
                // and cells outside the blendW by blendH area are not written.
                destination[x + y * width] = valA + valB;
            }
        }
        return System.currentTimeMillis() - start;
    }

    /**
     * Entry point for resizing images using a power-of-two scale factor.
     * @param source The source Image.
     * @param shift The number of bits to shift (e.g., 1 for half, 2 for quarter).
     * @return The resized Image.
     */
    public static Image scaleByShift(Image source, int shift) {
        int w = source.getWidth();
        int h = source.getHeight();
        
        // Each shift step halves both sides with truncation, so 101x75 with shift 1 gives 50x37.
        int newW = w >> shift; 
        int newH = h >> shift;
        
        // Shift 0 hands back the same Image object without resizing.
        if (shift == 0) {
            return source;
        }
        
        return resizeImage(source, newW, newH, false);
    }

    /**
     * Resizes an image using block processing to preserve memory and fallback gracefully.
     */
    private static Image resizeImage(Image source, int targetWidth, int targetHeight, boolean hasAlpha) {
        if (source == null) {
        	return null;
        }

        try {
            int srcWidth = source.getWidth();
            int srcHeight = source.getHeight();

            // A matching size returns the source object itself.
            if (srcWidth == targetWidth && srcHeight == targetHeight) {
                return source;
            }

            // A negative side is derived from the other to keep the aspect ratio, so 400x300 with
            // a target height of 150 gets width 400*150/300 = 200. If both sides are negative, the
            // source is returned.
            if (targetWidth < 0) {
            	if (targetHeight < 0) {
            		return source;
            	}
            	targetWidth = srcWidth * targetHeight / srcHeight;
            } else if (targetHeight < 0) {
            	targetHeight = srcHeight * targetWidth / srcWidth;
            }

            int blockCount = 1;
            int srcBlockW;
            int srcBlockH;
            int dstBlockW;
            int dstBlockH;
            
            int[] buffer = null;
            int[] destBuffer = null;

            // Each failed allocation splits both axes into one more part, so blockCount n means
            // n*n tiles, each 1/n of the source and target sides. For 400x300 to 200x150 with n=2,
            // that gives 200x150 source tiles and 100x75 target tiles.
            do {
                srcBlockW = srcWidth / blockCount;
                srcBlockH = srcHeight / blockCount;
                dstBlockW = targetWidth / blockCount;
                dstBlockH = targetHeight / blockCount;

                try {
                    buffer = new int[srcBlockW * srcBlockH];
                    destBuffer = new int[dstBlockW * dstBlockH];
                } catch (OutOfMemoryError e) {
                    // Trap OOM here, reset buffers to null, and loop with an increased block count.
                    buffer = null;
                    destBuffer = null;
                    blockCount++;
                }
            } while (buffer == null || destBuffer == null);

            if (blockCount == 1) {
                // The image fits in memory in a single pass.
                source.getRGB(buffer, 0, srcWidth, 0, 0, srcWidth, srcHeight);
                downsampleBox(buffer, destBuffer, srcWidth, srcHeight, targetWidth, targetHeight, false);
                // With processAlpha false the new image is opaque; downsampleBox leaves the alpha
                // byte at zero here.
                return Image.createRGBImage(destBuffer, targetWidth, targetHeight, false);
            } else {
                // Block processing to avoid OutOfMemoryError.
                Image targetImage = Image.createImage(targetWidth, targetHeight);
                Graphics g = targetImage.getGraphics();

                for (int ix = 0; ix < blockCount; ix++) {
                    for (int iy = 0; iy < blockCount; iy++) {
                        // The two buffers are reused for every tile, and each tile is read with
                        // its own width as scanlength, averaged, then drawn at the matching offset
                        // in the target.
                        source.getRGB(buffer, 0, srcBlockW, ix * srcBlockW, iy * srcBlockH, srcBlockW, srcBlockH);
                        downsampleBox(buffer, destBuffer, srcBlockW, srcBlockH, dstBlockW, dstBlockH, false);
                        g.drawRGB(destBuffer, 0, dstBlockW, ix * dstBlockW, iy * dstBlockH, dstBlockW, dstBlockH, false);
                    }
                }
                return targetImage;
            }
        } catch (Throwable t) {
            // Fallback to source image if any catastrophic failure occurs.
            return source;
        }
    }


    /**
     * Pure pixel-processing algorithm.
     * Fully encapsulated and does NOT touch the Image class APIs.
     */
    private static void downsampleBox(int[] srcData, int[] destData, int srcWidth, int srcHeight, int targetWidth, int targetHeight, boolean hasAlpha) {
        // Scale factors are 16.16 fixed point, so 400 source pixels to 200 gives 2<<16 = 131072
        // and each output pixel averages a 2-wide block. A zero target side divides by zero, and
        // resizeImage's catch then returns the source.
        int scaleX = (srcWidth << 16) / targetWidth;
        int scaleY = (srcHeight << 16) / targetHeight;

        int blockW = scaleX >>> 16;
        int blockH = scaleY >>> 16;

        // When enlarging, the integer part is 0, so a single pixel is sampled and the result is
        // nearest-neighbour.
        if (blockW == 0) {
            blockW = 1;
        }
        if (blockH == 0) {
            blockH = 1;
        }

        // Every sum is divided by this fixed block area, so a 2x2 block averages 4 pixels.
        int count = blockW * blockH;
        int offset = 0;

        try {
            if (hasAlpha) {
                for (int x = 0; x < targetWidth; x++) {
                    for (int y = 0; y < targetHeight; y++) {
                        // Output x=5 at scale 131072 reads from srcX=10, the top-left corner of
                        // its block.
                        int srcX = (x * scaleX) >>> 16;
                        int srcY = (y * scaleY) >>> 16;
                        int r = 0, g = 0, b = 0, a = 0;

                        for (int bx = 0; bx < blockW; bx++) {
                            for (int by = 0; by < blockH; by++) {
                                offset = (srcX + bx) + (srcY + by) * srcWidth;
                                // The unsigned shift keeps alpha in 0..255 even when the sign bit
                                // is set.
                                a += (srcData[offset] >>> 24);
                                r += (srcData[offset] >> 16) & 0xFF;
                                g += (srcData[offset] >> 8) & 0xFF;
                                b += (srcData[offset]) & 0xFF;
                            }
                        }

                        destData[x + y * targetWidth] = ((a / count) << 24) | ((r / count) << 16) |
                                                        ((g / count) << 8) | (b / count);
                    }
                }
            } else {
                // Averages the same way without alpha, so the output alpha byte is zero.
                for (int x = 0; x < targetWidth; x++) {
                    for (int y = 0; y < targetHeight; y++) {
                        int srcX = (x * scaleX) >>> 16;
                        int srcY = (y * scaleY) >>> 16;
                        int r = 0, g = 0, b = 0;

                        for (int bx = 0; bx < blockW; bx++) {
                            for (int by = 0; by < blockH; by++) {
                                offset = (srcX + bx) + (srcY + by) * srcWidth;
                                r += (srcData[offset] >> 16) & 0xFF;
                                g += (srcData[offset] >> 8) & 0xFF;
                                b += (srcData[offset]) & 0xFF;
                            }
                        }
                        destData[x + y * targetWidth] = ((r / count) << 16) | ((g / count) << 8) | (b / count);
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Out-of-range reads leave the output partly filled.
        }
    }
}
