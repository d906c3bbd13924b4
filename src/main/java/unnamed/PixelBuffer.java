package unnamed;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * The client's drawing target: RGB pixels row by row, stride pixels a row, and a depth value for
 * each pixel.
 */
public final class PixelBuffer {
    public static BufferedImage image;
    public static int[] pixels;
    public static int stride;
    public static int height;
    public static float[] depth;

    public static void create(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // pixels is the image's own backing array, so writing into it changes image directly.
        pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        stride = width;
        PixelBuffer.height = height;
        depth = new float[width * height];
        // setClip reads stride and height, so they are set before it; the clip starts as the whole
        // buffer.
        Rasterizer2D.setClip(0, 0, width, height);
    }
}
