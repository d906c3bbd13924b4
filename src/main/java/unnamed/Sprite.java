/*
 * Copies sprite pixels into PixelBuffer.pixels inside Rasterizer2D's clip, skipping pixels equal
 * to 0 and mixing the others with alpha.
 */
package unnamed;

/**
 * An RGB image in which 0 is transparent, drawn at its offset from the given position.
 */
public class Sprite {
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int[] pixels;

    public Sprite(int width, int height, int offsetX, int offsetY, int[] pixels) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.pixels = pixels;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public void draw(int x, int y) {
        draw(x, y, 256);
    }

    /**
     * Blends each pixel over the target with alpha out of 256.
     */
    public void draw(int x, int y, int alpha) {
        x += offsetX;
        y += offsetY;
        int[] target = PixelBuffer.pixels;
        for (int row = Math.max(y, Rasterizer2D.clipTop); row < Math.min(y + height, Rasterizer2D.clipBottom); row++) {
            for (int column = Math.max(x, Rasterizer2D.clipLeft); column < Math.min(x + width, Rasterizer2D.clipRight); column++) {
                // The loop bounds keep (row - y, column - x) inside the sprite as well as inside
                // the clip.
                int color = pixels[(row - y) * width + column - x];
                if (color != 0) {
                    int index = row * PixelBuffer.stride + column;
                    // Alpha 256 or more copies the pixel without blending.
                    target[index] = alpha >= 256 ? color : blend(target[index], color, alpha);
                }
            }
        }
    }

    /**
     * Red and blue are weighted in one multiply (mask 0xff00ff) and green in another, by alpha and
     * 256 - alpha, then shifted down 8; alpha 128 averages the two colours.
     */
    static int blend(int under, int over, int alpha) {
        int keep = 256 - alpha;
        return ((over & 0xff00ff) * alpha + (under & 0xff00ff) * keep & 0xff00ff00)
                + ((over & 0xff00) * alpha + (under & 0xff00) * keep & 0xff0000) >>> 8;
    }
}
