package unnamed;

/**
 * 2D drawing into PixelBuffer, clipped to a box from (clipLeft, clipTop) up to, but not including,
 * (clipRight, clipBottom).
 */
public final class Rasterizer2D {
    public static int clipLeft;
    public static int clipTop;
    public static int clipRight;
    public static int clipBottom;

    public static void setClip(int x1, int y1, int x2, int y2) {
        clipLeft = Math.max(x1, 0);
        clipTop = Math.max(y1, 0);
        // Clamped to the buffer, so drawing inside the clip stays inside pixels; a box wholly
        // outside leaves right at or before left.
        clipRight = Math.min(x2, PixelBuffer.stride);
        clipBottom = Math.min(y2, PixelBuffer.height);
    }

    /**
     * Narrows the clip to its overlap with the box.
     */
    public static void fillRect(int x1, int y1, int x2, int y2) {
        setClip(Math.max(x1, clipLeft), Math.max(y1, clipTop), Math.min(x2, clipRight), Math.min(y2, clipBottom));
    }

    /**
     * Sets the clip back to the box.
     */
    public static void drawRect(int x1, int y1, int x2, int y2) {
        setClip(x1, y1, x2, y2);
    }

    public static void fillRectColor(int x, int y, int width, int height, int rgb) {
        int x2 = Math.min(x + width, clipRight);
        int y2 = Math.min(y + height, clipBottom);
        // Starting at the clip edge and stopping before x2 and y2 keeps writes in the clip; a
        // width or height of 0 or less draws nothing.
        for (int row = Math.max(y, clipTop); row < y2; row++) {
            for (int column = Math.max(x, clipLeft); column < x2; column++) {
                PixelBuffer.pixels[row * PixelBuffer.stride + column] = rgb;
            }
        }
    }
}
