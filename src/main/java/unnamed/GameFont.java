package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws text into PixelBuffer, inside the Rasterizer2D clip, with y as the baseline.
 */
public final class GameFont {
    private final Font font;

    public GameFont(String name, int size) {
        this.font = new Font(name, Font.PLAIN, size);
    }

    /**
     * A shadow of -1 draws none; any other value is the colour drawn one pixel down and right first.
     */
    public void drawText(String text, int x, int y, int rgb, int shadow) {
        // Each call takes a new Graphics and disposes of it, so the clip, colour and font do not
        // carry over between calls.
        Graphics2D graphics = PixelBuffer.image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setFont(font);
        // clipRect takes a width and a height, hence right minus left and bottom minus top.
        graphics.clipRect(Rasterizer2D.clipLeft, Rasterizer2D.clipTop, Rasterizer2D.clipRight - Rasterizer2D.clipLeft,
                Rasterizer2D.clipBottom - Rasterizer2D.clipTop);
        if (shadow != -1) {
            graphics.setColor(new Color(shadow));
            graphics.drawString(text, x + 1, y + 1);
        }
        graphics.setColor(new Color(rgb));
        graphics.drawString(text, x, y);
        graphics.dispose();
    }
}
