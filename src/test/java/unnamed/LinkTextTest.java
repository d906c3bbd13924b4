/*
 * Tests how LinkText draws and how it fills the right-click menu. The setup puts a 4 by 3 green
 * icon into the sprite store as sprite 856. box() then finds the bounding box of a colour in
 * PixelBuffer, so the tests can locate the icon and the yellow text. Placement depends on
 * ClientConfig.isResizable and, when resizable, on Client.canvasHeight. Both are set back at the
 * end of the drawing test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fenrobex.Client;

class LinkTextTest {
    static final int ICON = 0x00ff00;
    static final int TEXT = 0xffff00;

    static Client client() {
        Client client = new Client("127.0.0.1");
        int[] icon = new int[4 * 3];
        Arrays.fill(icon, ICON);
        ArchiveStore.spriteStore = CacheFixtures.archive(ArchiveStore.SPRITES,
                Map.of(856, CacheFixtures.group(CacheFixtures.sprite(4, 3, icon))));
        return client;
    }

    /** The box {minX, minY, maxX, maxY} of the pixels in that colour. */
    static int[] box(int rgb) {
        // The maximums start at -1, so a colour that is never found leaves box[2] at -1.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int i = 0; i < PixelBuffer.pixels.length; i++) {
            // Only the low 24 bits are compared, so any alpha byte in a pixel is ignored.
            if ((PixelBuffer.pixels[i] & 0xffffff) == rgb) {
                int x = i % PixelBuffer.stride;
                int y = i / PixelBuffer.stride;
                box = new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
            }
        }
        return box;
    }

    static void assertTextAt(int x, int baseline) {
        int[] text = box(TEXT);
        assertTrue(text[0] >= x && text[0] <= x + 2, "text starts at " + text[0]);
        // Glyphs must lie within the 12 rows above the baseline and begin within 2 pixels of x.
        assertTrue(text[1] >= baseline - 12 && text[3] < baseline, "text rows " + text[1] + ".." + text[3]);
    }

    @Test
    void drawPutsIconAndTextByTheMode() {
        client();
        ClientConfig.isResizable = false;
        new LinkText("hello", "http://link").draw();

        // In the fixed layout the icon spans (5, 317) to (8, 319), and the text starts to its
        // right at x 10 with baseline 328.
        assertArrayEquals(new int[] {5, 317, 8, 319}, box(ICON));
        assertTextAt(10, 328);

        ClientConfig.isResizable = true;
        Client.canvasHeight = 400;
        Arrays.fill(PixelBuffer.pixels, 0);
        new LinkText("hello", "http://link").draw();

        // Resizable mode with a 400-pixel canvas moves both the icon and the text up 98 rows.
        assertArrayEquals(new int[] {5, 219, 8, 221}, box(ICON));
        assertTextAt(10, 230);

        Arrays.fill(PixelBuffer.pixels, 0);
        new LinkText("hello").draw();

        // Text without a link draws no icon and starts at x 5.
        assertEquals(-1, box(ICON)[2]);
        assertTextAt(5, 230);
        ClientConfig.isResizable = false;
        Client.canvasHeight = Client.HEIGHT;
    }

    @Test
    void rightClickOverTheTextFillsTheMenu() {
        Client client = client();
        ClientConfig.isResizable = false;
        LinkText link = new LinkText("hello", "http://link");
        link.draw();
        client.menuRequested = true;

        // These points lie just outside the link's box on each side: left of x 10, right of x 40,
        // above 318 and below 338.
        for (int[] outside : new int[][] {{9, 328}, {41, 328}, {20, 317}, {20, 339}}) {
            link.checkClick(outside[0], outside[1]);
            assertEquals(0, client.menuOptionCount);
        }
        // A right click inside adds Hide (5001) and Open Link (5000) after the entry at index 0,
        // for three options.
        link.checkClick(40, 338);
        assertEquals(3, client.menuOptionCount);
        assertEquals("Hide", client.menuActionText[1]);
        assertEquals(5001, client.menuActionIds[1]);
        assertEquals("Open Link", client.menuActionText[2]);
        assertEquals(5000, client.menuActionIds[2]);

        client.menuOptionCount = 0;
        client.menuRequested = false;
        // Without menuRequested, a click inside adds nothing.
        link.checkClick(20, 328);
        assertEquals(0, client.menuOptionCount);

        LinkText plain = new LinkText("hello");
        plain.draw();
        client.menuRequested = true;
        // Plain text offers only Hide, and its box starts at x 5, where the icon would otherwise
        // be.
        plain.checkClick(5, 318);
        assertEquals(2, client.menuOptionCount);
        assertEquals("Hide", client.menuActionText[1]);
        assertEquals(5001, client.menuActionIds[1]);
    }
}
