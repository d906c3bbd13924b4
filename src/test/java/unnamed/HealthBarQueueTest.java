/*
 * Exercises HealthBarQueue. It checks how add orders and bounds entries by start time, and how
 * poll picks the entry for a time and drops superseded or expired ones. It also checks the alpha
 * and filled width derived from an entry and its HealthBarDefinition, and how draw paints the bar
 * into PixelBuffer. Drawing reads static Client fields, so screen() sets a 100 by 80 viewport at
 * (4, 6) with the projected point at (50, 40) before any draw; bars then come out horizontally
 * centred on x 54.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.fenrobex.Client;

class HealthBarQueueTest {
    static final int RED = 0xff0000;
    static final int GREEN = 0x00ff00;

    /** A viewport at (4, 6), 100x80, with the point projected to (50, 40). */
    static void screen() {
        new Client("127.0.0.1");
        Client.viewportX = 4;
        Client.viewportY = 6;
        Client.viewportWidth = 100;
        Client.viewportHeight = 80;
        Client.projection.screenX = 50;
        Client.projection.screenY = 40;
    }

    static Sprite sprite(int width, int height, int rgb) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        // Every pixel is the same colour, so a drawn row shows which sprite reached it.
        return new Sprite(width, height, 0, 0, pixels);
    }

    /** The pixels of one row from x, width long. */
    static int[] row(int x, int y, int width) {
        // PixelBuffer is row-major with stride pixels per row, so pixel (x, y) is at y * stride +
        // x.
        return Arrays.copyOfRange(PixelBuffer.pixels, y * PixelBuffer.stride + x, y * PixelBuffer.stride + x + width);
    }

    static int[] repeat(int rgb, int count) {
        int[] values = new int[count];
        Arrays.fill(values, rgb);
        return values;
    }

    @Test
    void polledEntryDrawsItsBar() {
        screen();
        HealthBarDefinition definition = new HealthBarDefinition(10, -1, 100, 0);
        HealthBarQueue queue = new HealthBarQueue(definition);
        queue.add(100, 0, 40, 0);

        HealthBarUpdate entry = queue.poll(105);
        // 40 of the definition's 100 across a 20-pixel bar fills 8 pixels.
        int filled = queue.getOffset(entry, definition, 105, 20);
        int next = queue.draw(null, null, 20, 0, filled, queue.getAlpha(entry, definition, 105), 0);

        assertEquals(8, filled);
        assertEquals(7, next);
        // With no sprites the bar is 20 pixels wide starting at x 44: green for the 8 filled
        // pixels and red for the 12 left.
        assertArrayEquals(repeat(GREEN, 8), row(44, 41, 8));
        assertArrayEquals(repeat(RED, 12), row(52, 41, 12));
    }

    @Test
    void addKeepsFourEntriesSortedByStartTime() {
        HealthBarQueue queue = new HealthBarQueue(new HealthBarDefinition(100, -1, 100, 0));
        for (int start : new int[] {30, 10, 40, 20}) {
            queue.add(start, 0, start, 10);
        }
        // With four entries held, an entry starting at 5, older than all of them, is not kept, so
        // poll(5) finds nothing.
        queue.add(5, 0, 5, 10);
        assertNull(queue.poll(5));

        // An already queued start time replaces that entry's value. A later start pushes out the
        // oldest entry, 10, which is why poll(15) returns null.
        queue.add(20, 7, 20, 10);
        queue.add(50, 0, 50, 10);
        assertNull(queue.poll(15));

        // poll returns the latest entry already started: 20 at time 25, 40 at 45 and 50 at 55.
        HealthBarUpdate entry = queue.poll(25);
        assertEquals(20, entry.startTime);
        assertEquals(7, entry.startValue);
        assertEquals(40, queue.poll(45).startTime);
        assertEquals(50, queue.poll(55).startTime);
    }

    @Test
    void pollDropsSupersededAndExpiredEntries() {
        HealthBarQueue queue = new HealthBarQueue(new HealthBarDefinition(5, -1, 100, 0));
        queue.add(10, 0, 1, 20);
        queue.add(20, 0, 2, 20);

        // Before the first start time nothing is returned.
        assertNull(queue.poll(9));
        assertEquals(10, queue.poll(19).startTime);
        assertEquals(20, queue.poll(44).startTime);
        // Polling at 44 took the entry at 20 and dropped the one at 10, so going back to 19 finds
        // nothing. The queue still holds the entry at 20 until 45, when it is gone and the queue
        // is empty.
        assertNull(queue.poll(19));
        assertFalse(queue.isEmpty());
        assertNull(queue.poll(45));
        assertTrue(queue.isEmpty());
    }

    @Test
    void alphaFadesBetweenFadeEndAndFadeStart() {
        HealthBarQueue queue = new HealthBarQueue(null);
        HealthBarUpdate entry = new HealthBarUpdate(100, 0, 0, 10);

        // An entry starting at 100 has full alpha at 115 and about half, 128, at 125 under this
        // definition. A definition whose second value is -1 never fades it.
        assertEquals(255, queue.getAlpha(entry, new HealthBarDefinition(20, 10, 100, 0), 115));
        assertEquals(128, queue.getAlpha(entry, new HealthBarDefinition(20, 10, 100, 0), 125));
        assertEquals(255, queue.getAlpha(entry, new HealthBarDefinition(20, -1, 100, 0), 125));
    }

    @Test
    void offsetStepsTowardsTheDamage() {
        HealthBarQueue queue = new HealthBarQueue(null);
        HealthBarUpdate entry = new HealthBarUpdate(0, 20, 60, 20);

        // The start and end widths are 10 and 30, that is 20 and 60 of 100 over 50 pixels. Midway,
        // a step of 4 gives 18, while a step of 0 stays at the start width 10. At time 20 the
        // width reaches 30.
        assertEquals(18, queue.getOffset(entry, new HealthBarDefinition(0, 0, 100, 4), 10, 50));
        assertEquals(10, queue.getOffset(entry, new HealthBarDefinition(0, 0, 100, 0), 10, 50));
        assertEquals(30, queue.getOffset(entry, new HealthBarDefinition(0, 0, 100, 4), 20, 50));
        // A value of 1 out of 100 still yields one pixel over 50, while a value of 0 yields none.
        assertEquals(1, queue.getOffset(new HealthBarUpdate(0, 0, 1, 0), new HealthBarDefinition(0, 0, 100, 0), 5, 50));
        assertEquals(0, queue.getOffset(new HealthBarUpdate(0, 0, 0, 0), new HealthBarDefinition(0, 0, 100, 0), 5, 50));
    }

    @Test
    void drawShowsTheBarUpToItsFilledWidth() {
        screen();
        HealthBarQueue queue = new HealthBarQueue(null);
        Sprite back = sprite(14, 3, RED);
        Sprite front = sprite(14, 3, GREEN);

        // The 14-pixel sprites start at x 47, centred on 54. A filled width of 4 together with the
        // second argument 2 shows 6 green pixels, and the rest of the back sprite stays red.
        assertEquals(5, queue.draw(back, front, 10, 2, 4, 255, 0));
        int[] expected = repeat(RED, 14);
        Arrays.fill(expected, 0, 6, GREEN);
        assertArrayEquals(expected, row(47, 43, 14));
        // draw leaves the clip rectangle set to the viewport: left 4, top 6, right 4 + 100, bottom
        // 6 + 80.
        assertArrayEquals(new int[] {4, 6, 104, 86},
                new int[] {Rasterizer2D.clipLeft, Rasterizer2D.clipTop, Rasterizer2D.clipRight, Rasterizer2D.clipBottom});

        Arrays.fill(PixelBuffer.pixels, 0);
        // At alpha 200 the back sprite is drawn first, giving red 255 * 200 / 256 = 199 (0xc7).
        // The front then covers it: green becomes 0xc7, and red keeps 199 * 56 / 256 = 43 (0x2b).
        queue.draw(back, front, 10, 2, 4, 200, 0);
        Arrays.fill(expected, 0, 6, 0x2bc700);
        Arrays.fill(expected, 6, 14, 0xc70000);
        assertArrayEquals(expected, row(47, 43, 14));

        // Filling the whole width of 10 shows the front sprite across all 14 pixels.
        queue.draw(back, front, 10, 2, 10, 255, 0);
        assertArrayEquals(repeat(GREEN, 14), row(47, 43, 14));
    }

    @Test
    void drawEmptyFillsTheGreenAndRedParts() {
        screen();
        HealthBarQueue queue = new HealthBarQueue(null);

        // Without sprites and with last argument 2, the bar is five rows, 39 to 43, with 4 green
        // then 6 red pixels from x 49. Row 44 and the columns beside the bar are untouched.
        assertEquals(9, queue.draw(null, null, 10, 2, 4, 255, 2));
        for (int y = 39; y < 44; y++) {
            assertArrayEquals(new int[] {0, GREEN, GREEN, GREEN, GREEN, RED, RED, RED, RED, RED, RED, 0}, row(48, y, 12));
        }
        assertArrayEquals(repeat(0, 12), row(48, 44, 12));

        Arrays.fill(PixelBuffer.pixels, 0);
        // A negative projected x leaves every pixel untouched, yet draw still returns 9.
        Client.projection.screenX = -1;
        assertEquals(9, queue.draw(null, null, 10, 2, 4, 255, 2));
        assertArrayEquals(new int[PixelBuffer.pixels.length], PixelBuffer.pixels);
    }
}
