package unnamed;

/**
 * Where the rasterizers draw: the row offsets into PixelBuffer, the clip, the projection origin,
 * the blend settings and the textures. The static centre and zoom are those of the current 3D
 * view.
 */
public class Viewport {
    private static int centerX;
    private static int centerY;
    /**
     * 512 until a view is made current.
     */
    private static int zoom = 512;

    /** Index in PixelBuffer.pixels of column 0 of each row, rows PixelBuffer.stride apart. */
    public int[] rowOffsets;
    /** Width: when clipEnabled, spans stop before this column. */
    public int clipRight;
    /** Height: rows stop before this one. */
    public int clipBottom;
    /** Set when a triangle may reach past column 0 or clipRight, so spans are clamped. */
    public boolean clipEnabled;
    /** One shade-table lookup per four pixels instead of one per pixel. */
    public boolean smoothFilter;
    /** 0 draws opaque; otherwise the existing pixel keeps alpha out of 256. */
    public int alpha;
    /** The projection centre, from which the texture planes are measured. */
    public int originX;
    public int originY;
    /** The projection zoom: screen offset = point * zoom / depth. */
    public int texelDivisor;
    public TextureProvider textures = new TextureProvider();

    /**
     * A view of width by height pixels whose top left corner is (left, top) in PixelBuffer, with
     * its origin at the centre.
     */
    public Viewport(int left, int top, int width, int height, int zoom) {
        rowOffsets = new int[height];
        for (int y = 0; y < height; y++) {
            // Needs PixelBuffer created first: with top 10, left 4 and stride 765, row 0 of the
            // view starts at 7654.
            rowOffsets[y] = (top + y) * PixelBuffer.stride + left;
        }
        clipRight = width;
        clipBottom = height;
        // Integer halves: a width of 765 puts the origin at column 382.
        originX = width / 2;
        originY = height / 2;
        texelDivisor = zoom;
    }

    /**
     * Makes this the current 3D view: its origin and zoom become the static centre and zoom that
     * ProjectionState measures the mouse from, the mouse being given in this view's pixels.
     */
    public void makeCurrent() {
        centerX = originX;
        centerY = originY;
        // The statics are shared by every Viewport, so only the last view made current counts.
        zoom = texelDivisor;
    }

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
