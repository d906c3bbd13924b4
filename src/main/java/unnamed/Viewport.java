package unnamed;

/**
 * Where the rasterizers draw: the row offsets into PixelBuffer, the clip, the projection origin,
 * the blend settings and the textures. The static centre and zoom are those of the current 3D
 * view.
 */
public class Viewport {
    private static int centerX;
    private static int centerY;
    private static int zoom = 512;

    public int[] rowOffsets;
    public int clipRight;
    public int clipBottom;
    public boolean clipEnabled;
    public boolean smoothFilter;
    /** 0 draws opaque; otherwise the existing pixel keeps alpha out of 256. */
    public int alpha;
    public int originX;
    public int originY;
    public int texelDivisor;
    public TextureProvider textures;

    // TODO(3D helper): constructor and the static setters.

    public static int getCenterX() {
        return centerX;
    }

    public static int getCenterY() {
        return centerY;
    }

    public static int get3dZoom() {
        return zoom;
    }
}
