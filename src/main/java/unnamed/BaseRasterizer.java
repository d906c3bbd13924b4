package unnamed;

/**
 * What both triangle rasterizers share: the viewport they draw through, the flags the textured
 * spans read, the shade table and the four triangle operations.
 */
public abstract class BaseRasterizer {
    public final Viewport viewport;
    /** Set per textured triangle: the texture's texels are 64 by 64 when set, else 128 by 128. */
    public boolean perspective;
    /** Set per textured triangle: every texel is written when set, else texels equal to 0 are skipped. */
    public boolean opaque;
    /** 16-bit colour index to RGB. */
    public int[] shadeTable = ShadeMath.shadeTable;

    /**
     * The viewport is held by reference, so changes to it reach every later draw call.
     */
    protected BaseRasterizer(Viewport viewport) {
        this.viewport = viewport;
    }

    /**
     * Writes color over the pixel with alpha out of 255; 255, which every caller passes, writes it
     * as it is.
     */
    static void drawSolidPixel(int[] pixels, int index, int color, int alpha) {
        // The alpha is scaled to out of 256 before blending. Example: 128 gives 32768 / 255 = 128.
        pixels[index] = alpha == 255 ? color : Sprite.blend(pixels[index], color, alpha * 256 / 255);
    }

    /** Shaded: s0 to s2 are 16-bit colour indices interpolated across the triangle. */
    public abstract void drawShadedTriangle(int y0, int y1, int y2, int x0, int x1, int x2, float z0, float z1,
            float z2, int s0, int s1, int s2);

    /** Flat: one RGB colour. */
    public abstract void drawFlatTriangle(int y0, int y1, int y2, int x0, int x1, int x2, float z0, float z1,
            float z2, int color);

    /**
     * Textured, the texture coordinates divided once per eight pixels. s0 to s2 are lightnesses,
     * 0 to 127. u0-u2, v0-v2 and w0-w2 are the x, y and z of three points P, M and N in view
     * space, where a point shows at originX + x * zoom / z: the texture's top left corner lies at
     * P, its top right corner at M and its bottom left corner at N.
     */
    public abstract void drawTexturedTriangle(int y0, int y1, int y2, int x0, int x1, int x2, float z0, float z1,
            float z2, int s0, int s1, int s2, int u0, int u1, int u2, int v0, int v1, int v2, int w0, int w1, int w2,
            int texture);

    /** Textured, the texture coordinates divided only at the ends of each span. */
    public abstract void drawTexturedTriangleHq(int y0, int y1, int y2, int x0, int x1, int x2, float z0, float z1,
            float z2, int s0, int s1, int s2, int u0, int u1, int u2, int v0, int v1, int v2, int w0, int w1, int w2,
            int texture);
}
