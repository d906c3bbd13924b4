package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * The checks both rasterizers share live here as static methods; DepthlessTriangleRasterizerTest
 * runs them on the other rasterizer.
 */
class TexturedTriangleRasterizerTest {
    /**
     * No colour the checks draw equals this blue.
     */
    static final int BACKGROUND = 0x0000ff;

    /** A fresh width x height PixelBuffer filled with BACKGROUND, and a viewport over all of it. */
    static Viewport screen(int width, int height) {
        // PixelBuffer is static, so each call replaces the buffer the earlier draws wrote.
        PixelBuffer.create(width, height);
        Arrays.fill(PixelBuffer.pixels, BACKGROUND);
        return new Viewport(0, 0, width, height, 512);
    }

    /** Entry i is 0x100000 + i, so a pixel tells which index it was drawn from. */
    static int[] indexTable() {
        int[] table = new int[65536];
        for (int i = 0; i < table.length; i++) {
            // All entries lie from 0x100000 to 0x10ffff, never BACKGROUND.
            table[i] = 0x100000 + i;
        }
        return table;
    }

    /**
     * Rows 1 to 8 and, on row y, columns 2 up to 11 - y are drawn; column x shows the shade plane
     * at x + 1.
     */
    static void shadedTriangleCoversItsHalfOpenRowsAndColumns(Function<Viewport, BaseRasterizer> make) {
        BaseRasterizer rasterizer = make.apply(screen(16, 12));
        rasterizer.shadeTable = indexTable();
        // The arguments give three y, three x, three depths, then three shades. The corners are
        // (2, 1), (10, 1) and (2, 9), and shade rises by 2 per pixel in x and in y. Pixel (2, 1)
        // is 0x100000 + 102.
        rasterizer.drawShadedTriangle(1, 1, 9, 2, 10, 2, 1, 1, 1, 100, 116, 116);
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 16; x++) {
                boolean inside = y >= 1 && y < 9 && x >= 2 && x < 11 - y;
                int expected = inside ? 0x100000 + 100 + 2 * (x - 1) + 2 * (y - 1) : BACKGROUND;
                assertEquals(expected, PixelBuffer.pixels[y * 16 + x], "pixel " + x + "," + y);
            }
        }
        // With smoothFilter each block of four pixels takes the colour of its first pixel.
        rasterizer.viewport.smoothFilter = true;
        // Depth 2 puts this triangle nearer, so it draws over the first. Blocks of four start at
        // each row's first column: on row 1 columns 2 to 5 show 102 and 6 to 9 show 110.
        rasterizer.drawShadedTriangle(1, 1, 9, 2, 10, 2, 2, 2, 2, 100, 116, 116);
        assertEquals(0x100000 + 102, PixelBuffer.pixels[16 + 5]);
        assertEquals(0x100000 + 110, PixelBuffer.pixels[16 + 6]);
    }

    /** Draws a triangle with corners a, b and c in PixelBuffer through a viewport at (left, top). */
    interface Draw {
        void draw(BaseRasterizer rasterizer, int[] a, int[] b, int[] c, int left, int top);
    }

    /**
     * The four draw calls: shaded with shade 10 + x + 2y, flat, and both textured ones with
     * texture 1 laid in PixelBuffer as texturedTriangleSamplesTheTexels lays it.
     */
    static final Draw[] DRAWS = {
        (rasterizer, a, b, c, left, top) -> rasterizer.drawShadedTriangle(a[1] - top, b[1] - top, c[1] - top,
                a[0] - left, b[0] - left, c[0] - left, 1, 1, 1,
                10 + a[0] + 2 * a[1], 10 + b[0] + 2 * b[1], 10 + c[0] + 2 * c[1]),
        (rasterizer, a, b, c, left, top) -> rasterizer.drawFlatTriangle(a[1] - top, b[1] - top, c[1] - top,
                a[0] - left, b[0] - left, c[0] - left, 1, 1, 1, 0xff0000),
        (rasterizer, a, b, c, left, top) -> {
            // Texture coordinates cancel both the viewport origin and its offset. Texel (x, y)
            // then lands on buffer pixel (x, y) in every view, so clipped and whole drawings
            // compare pixel for pixel.
            int x = -left - rasterizer.viewport.originX;
            int y = -top - rasterizer.viewport.originY;
            rasterizer.drawTexturedTriangle(a[1] - top, b[1] - top, c[1] - top, a[0] - left, b[0] - left,
                    c[0] - left, 1, 1, 1, 64, 64, 64, x, x + 64, x, y, y, y + 64, 512, 512, 512, 1);
        },
        (rasterizer, a, b, c, left, top) -> {
            int x = -left - rasterizer.viewport.originX;
            int y = -top - rasterizer.viewport.originY;
            rasterizer.drawTexturedTriangleHq(a[1] - top, b[1] - top, c[1] - top, a[0] - left, b[0] - left,
                    c[0] - left, 1, 1, 1, 64, 64, 64, x, x + 64, x, y, y, y + 64, 512, 512, 512, 1);
        },
    };

    /**
     * Each draw call, on a triangle cut by the edges of a 20x24 viewport inside the buffer, gives
     * whatever the order of its corners the pixels the whole triangle has there: first with one
     * corner past each edge, then with two above the top.
     */
    static void vertexOrderAndClippingKeepThePixels(Function<Viewport, BaseRasterizer> make) {
        useTextures();
        int[][] vertices = {{5, 3}, {33, 12}, {14, 36}};
        int[][] orders = {{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}};
        for (Draw draw : DRAWS) {
            BaseRasterizer whole = make.apply(screen(40, 40));
            whole.shadeTable = indexTable();
            draw.draw(whole, vertices[0], vertices[1], vertices[2], 0, 0);
            int[] drawn = PixelBuffer.pixels.clone();
            // With top 6 the viewport rows are 6 to 29, so one corner lies past each edge. With
            // top 14 they are 14 to 37, so the corners at y 3 and 12 lie above the top.
            for (int top : new int[] {6, 14}) {
                int[] expected = drawn.clone();
                for (int i = 0; i < expected.length; i++) {
                    // Pixels outside the viewport at (8, top), 20 wide and 24 high, must stay
                    // untouched.
                    if (i % 40 < 8 || i % 40 >= 28 || i / 40 < top || i / 40 >= top + 24) {
                        expected[i] = BACKGROUND;
                    }
                }
                for (int[] order : orders) {
                    screen(40, 40);
                    Viewport clipped = new Viewport(8, top, 20, 24, 512);
                    // Clipping must be on, since corners fall outside the viewport.
                    clipped.clipEnabled = true;
                    BaseRasterizer rasterizer = make.apply(clipped);
                    rasterizer.shadeTable = indexTable();
                    draw.draw(rasterizer, vertices[order[0]], vertices[order[1]], vertices[order[2]], 8, top);
                    assertArrayEquals(expected, PixelBuffer.pixels, top + " " + Arrays.toString(order));
                }
            }
        }
    }

    /** With viewport.alpha 64 the old pixel keeps 64/256 and the colour adds 192/256; 254 keeps it. */
    static void flatTriangleBlendsWithViewportAlpha(Function<Viewport, BaseRasterizer> make) {
        Viewport viewport = screen(8, 8);
        BaseRasterizer rasterizer = make.apply(viewport);
        viewport.alpha = 64;
        rasterizer.drawFlatTriangle(0, 0, 8, 0, 8, 0, 1, 1, 1, 0xff0000);
        // Red 255 * 192 / 256 = 191 (0xbf); blue 255 * 64 / 256 = 63 (0x3f).
        assertEquals(0xbf003f, PixelBuffer.pixels[0]);
        assertEquals(0xbf003f, PixelBuffer.pixels[6 * 8 + 1]);
        // On row 6 the triangle covers only columns 0 and 1.
        assertEquals(BACKGROUND, PixelBuffer.pixels[6 * 8 + 2]);
        viewport.alpha = 254;
        rasterizer.drawFlatTriangle(0, 0, 8, 0, 8, 0, 1, 1, 1, 0xff0000);
        assertEquals(0xbf003f, PixelBuffer.pixels[6 * 8 + 1]);
        viewport.alpha = 0;
        // Depth 2 lies nearer than the earlier draws; alpha 0 draws the colour as is.
        rasterizer.drawFlatTriangle(0, 0, 8, 0, 8, 0, 2, 2, 2, 0xff0000);
        assertEquals(0xff0000, PixelBuffer.pixels[0]);
    }

    /** Texel (x, y): a colour of x and y, or 0 where (x + 2y) % 5 == 0 if the texture has alpha. */
    static int texel(int x, int y, boolean alpha) {
        // The 0x80 low byte keeps every opaque texel nonzero, so 0 marks only the transparent
        // ones.
        return alpha && (x + 2 * y) % 5 == 0 ? 0 : (x % 16) << 20 | (y % 15) << 12 | 0x80;
    }

    /** A sprite group of size x size texels. */
    static byte[] texture(int size, boolean alpha) {
        int[] texels = new int[size * size];
        for (int i = 0; i < texels.length; i++) {
            texels[i] = texel(i % size, i / size, alpha);
        }
        return CacheFixtures.group(CacheFixtures.sprite(size, size, texels));
    }

    /** Texture definition: colour index, sprite id. */
    static byte[] definition(int color, int sprite) {
        return CacheFixtures.bytes(out -> {
            out.writeShort(color);
            out.writeShort(sprite);
        });
    }

    /** Textures 0 to 3 are sprites 64 and 65 (64 by 64) and 128 and 129; texture 4 is sprite 66. */
    static void useTextures() {
        ArchiveStore.configStore = CacheFixtures.archive(ArchiveStore.CONFIGS, Map.of(TextureProvider.GROUP,
                CacheFixtures.group(definition(0, 64), definition(0, 65), definition(0, 128), definition(0, 129),
                        definition(0x2345, 66))));
        ArchiveStore.spriteStore = CacheFixtures.archive(ArchiveStore.SPRITES, Map.of(64, texture(64, false),
                65, texture(64, true), 128, texture(128, false), 129, texture(128, true)));
    }

    /**
     * Textures 0 and 2 (sprites 64 and 128 in size, opaque) and 1 and 3 (with alpha) are laid flat at
     * depth 512 so that pixel (x, y) shows texel (x, y) at lightness 64, half brightness; zero
     * texels leave the pixel. The triangle spans three quarters of the texture, since samples
     * past its right edge are clamped.
     */
    static void texturedTriangleSamplesTheTexels(Function<Viewport, BaseRasterizer> make) {
        useTextures();
        for (int size : new int[] {64, 128}) {
            for (boolean alpha : new boolean[] {false, true}) {
                for (boolean hq : new boolean[] {false, true}) {
                    // Side is 48 for size 64 and 96 for size 128.
                    int side = size * 3 / 4;
                    Viewport viewport = screen(100, 100);
                    viewport.originX = 10;
                    viewport.originY = 6;
                    BaseRasterizer rasterizer = make.apply(viewport);
                    // Ids 0 to 3 follow the order of useTextures.
                    int id = (size == 128 ? 2 : 0) + (alpha ? 1 : 0);
                    if (hq) {
                        rasterizer.drawTexturedTriangleHq(0, 0, side, 0, side, 0, 1, 1, 1, 64, 64, 64,
                                -10, size - 10, -10, -6, -6, size - 6, 512, 512, 512, id);
                    } else {
                        rasterizer.drawTexturedTriangle(0, 0, side, 0, side, 0, 1, 1, 1, 64, 64, 64,
                                -10, size - 10, -10, -6, -6, size - 6, 512, 512, 512, id);
                    }
                    for (int y = 0; y < 100; y++) {
                        for (int x = 0; x < 100; x++) {
                            int texel = y < side && x < side - y ? texel(x, y, alpha) : 0;
                            // Lightness 64 halves each channel: texel (1, 2) = 0x102080 shows as
                            // 0x081040. The mask clears the bit each channel takes from the next.
                            int expected = texel == 0 ? BACKGROUND : texel >> 1 & 0x7f7f7f;
                            assertEquals(expected, PixelBuffer.pixels[y * 100 + x], id + " " + hq + " " + x + "," + y);
                        }
                    }
                }
            }
        }
    }

    /**
     * Texture 4's sprite has not arrived: its triangle shows the shade-table colour of the
     * definition's colour under the vertices' shade; once the sprite arrives, its texels.
     */
    static void textureWithoutItsSpriteIsDrawnInItsColour(Function<Viewport, BaseRasterizer> make) {
        useTextures();
        BaseRasterizer rasterizer = make.apply(screen(16, 16));
        rasterizer.shadeTable = indexTable();
        rasterizer.drawTexturedTriangle(0, 0, 16, 0, 16, 0, 1, 1, 1, 40, 40, 40,
                0, 64, 0, 0, 0, 64, 512, 512, 512, 4);
        // Without the sprite the pixel is the table entry that ShadeMath.shade gives for colour
        // 0x2345 at shade 40.
        assertEquals(0x100000 + ShadeMath.shade(0x2345, 40), PixelBuffer.pixels[0]);
        assertEquals(0x100000 + ShadeMath.shade(0x2345, 40), PixelBuffer.pixels[7 * 16 + 7]);
        ArchiveStore.spriteStore = CacheFixtures.archive(ArchiveStore.SPRITES, Map.of(66, texture(64, false)));
        int x = -rasterizer.viewport.originX;
        int y = -rasterizer.viewport.originY;
        // Depth 2 so that the textured draw lies over the first one.
        rasterizer.drawTexturedTriangle(0, 0, 16, 0, 16, 0, 2, 2, 2, 64, 64, 64,
                x, x + 64, x, y, y, y + 64, 512, 512, 512, 4);
        assertEquals(texel(7, 7, false) >> 1 & 0x7f7f7f, PixelBuffer.pixels[7 * 16 + 7]);
    }

    @Test
    void shadedTriangleCoversItsHalfOpenRowsAndColumns() {
        shadedTriangleCoversItsHalfOpenRowsAndColumns(TexturedTriangleRasterizer::new);
    }

    @Test
    void vertexOrderAndClippingKeepThePixels() {
        vertexOrderAndClippingKeepThePixels(TexturedTriangleRasterizer::new);
    }

    @Test
    void flatTriangleBlendsWithViewportAlpha() {
        flatTriangleBlendsWithViewportAlpha(TexturedTriangleRasterizer::new);
    }

    @Test
    void texturedTriangleSamplesTheTexels() {
        texturedTriangleSamplesTheTexels(TexturedTriangleRasterizer::new);
    }

    @Test
    void textureWithoutItsSpriteIsDrawnInItsColour() {
        textureWithoutItsSpriteIsDrawnInItsColour(TexturedTriangleRasterizer::new);
    }

    /** The larger depth wins, whichever triangle is drawn first. */
    @Test
    void nearerTriangleHidesTheFartherOneInEitherOrder() {
        int[][] results = new int[2][];
        for (int first = 0; first < 2; first++) {
            TexturedTriangleRasterizer rasterizer = new TexturedTriangleRasterizer(screen(10, 10));
            for (int i = 0; i < 2; i++) {
                if ((i + first) % 2 == 0) {
                    // The red triangle is at depth 2 and the green one at depth 1. Pixel (6, 3)
                    // lies in both and must be red; (9, 9) lies only in the green one.
                    rasterizer.drawFlatTriangle(0, 0, 10, 0, 10, 0, 2, 2, 2, 0xff0000);
                } else {
                    rasterizer.drawFlatTriangle(0, 0, 10, 0, 10, 10, 1, 1, 1, 0x00ff00);
                }
            }
            results[first] = PixelBuffer.pixels.clone();
        }
        assertArrayEquals(results[0], results[1]);
        assertEquals(0xff0000, results[0][3 * 10 + 6]);
        assertEquals(0x00ff00, results[0][9 * 10 + 9]);
    }
}
