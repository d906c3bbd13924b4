/*
 * Decodes a hand-written two-frame sprite file into FrameHeaderDecoder's static fields, then loads
 * the same file as group 7 of the sprite store and checks that SpriteLoader gives its first frame
 * in RGB.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FrameHeaderDecoderTest {

    /**
     * Frame 0: 2x2 at (1, 2), rows in order. Frame 1: 3x2 at (4, 5), columns in order. Palette:
     * 1 = red, 2 = black (stored as 0).
     */
    static byte[] twoFrames() {
        return CacheFixtures.bytes(out -> {
            out.writeByte(0);
            out.write(new byte[] {1, 2, 0, 1});
            out.writeByte(1);
            out.write(new byte[] {1, 2, 0, 1, 2, 0});
            // Palette entries of three bytes: 0xff then 0 is red; all zeros is black, read as 1
            // since 0 is kept for transparent.
            out.writeByte(0xff);
            out.writeShort(0);
            out.writeByte(0);
            out.writeShort(0);
            // Trailer: largest width 3 and height 2, palette size 2, then per frame the x offsets,
            // y offsets, widths and heights, and last the frame count.
            out.writeShort(3);
            out.writeShort(2);
            out.writeByte(2);
            for (int value : new int[] {1, 4, 2, 5, 2, 3, 2, 2, 2}) {
                out.writeShort(value);
            }
        });
    }

    @Test
    void decodesRowAndColumnOrderedFramesWithPalette() {
        FrameHeaderDecoder.decode(twoFrames());

        assertEquals(2, FrameHeaderDecoder.frameCount);
        assertEquals(3, FrameHeaderDecoder.maxWidth);
        assertEquals(2, FrameHeaderDecoder.maxHeight);
        assertArrayEquals(new int[] {1, 4}, FrameHeaderDecoder.xOffsets);
        assertArrayEquals(new int[] {2, 5}, FrameHeaderDecoder.yOffsets);
        assertArrayEquals(new int[] {2, 3}, FrameHeaderDecoder.widths);
        assertArrayEquals(new int[] {2, 2}, FrameHeaderDecoder.heights);
        assertArrayEquals(new int[] {0, 0xff0000, 1}, FrameHeaderDecoder.palette);
        assertArrayEquals(new byte[] {1, 2, 0, 1}, FrameHeaderDecoder.pixels[0]);
        // Frame 1 was stored by columns (1, 2), (0, 1), (2, 0); by rows that is 1 0 2, then 2 1 0.
        assertArrayEquals(new byte[] {1, 0, 2, 2, 1, 0}, FrameHeaderDecoder.pixels[1]);
    }

    @Test
    void spriteLoaderGivesTheFirstFrameInRgb() {
        ArchiveStore.spriteStore = CacheFixtures.archive(ArchiveStore.SPRITES, Map.of(7, CacheFixtures.group(twoFrames())));

        Sprite sprite = SpriteLoader.get(7);

        assertEquals(2, sprite.width);
        assertEquals(2, sprite.height);
        assertEquals(1, sprite.offsetX);
        assertEquals(2, sprite.offsetY);
        // Indices 1, 2, 0, 1 of frame 0 through the palette.
        assertArrayEquals(new int[] {0xff0000, 1, 0, 0xff0000}, sprite.pixels);
        assertNull(SpriteLoader.get(8));
    }
}
