/*
 * Keeps up to four timed health bar updates for one bar definition, ordered by start time, and
 * draws the bar. add replaces an update with the same start time or inserts a new one in order.
 * poll discards updates superseded by a later started one and drops the current one once its fade
 * period ends. getAlpha and getOffset derive fade and fill width from time. draw renders sprites
 * or, without them, two plain rectangles.
 */
package unnamed;

import com.fenrobex.Client;

public class HealthBarQueue extends Node {
    public HealthBarDefinition definition;
    private NodeDeque nodes = new NodeDeque();

    public HealthBarQueue(HealthBarDefinition definition) {
        this.definition = definition;
    }

    /**
     * An update earlier than every queued one is added only while fewer than four are queued.
     * Otherwise it goes after the last update starting no later than it, and the earliest is
     * dropped once four were queued. Example: queued 10, 20, 30, 40, adding 25 inserts it after 20
     * and removes 10.
     */
    public void add(int startTime,
                    int startValue,
                    int endValue, int duration) {
        HealthBarUpdate anchor = null;
        int count = 0;

        for (HealthBarUpdate node = (HealthBarUpdate) nodes.first(); node != null; node = (HealthBarUpdate) nodes.advanceCursor()) {
            ++count;
            if (node.startTime == startTime) {
                node.reset(startTime, startValue, endValue, duration);
                return;
            }
            if (node.startTime <= startTime)
                anchor = node;
        }

        if (anchor == null) {
            if (count < 4) {
                nodes.addFirst(new HealthBarUpdate(startTime, startValue, endValue, duration));
            }
        } else {
            NodeDeque.insertAfter(new HealthBarUpdate(startTime, startValue, endValue, duration), anchor);
            if (count >= 4) {
                nodes.first().remove();
            }
        }
    }

    /**
     * Returns null when nothing has started by time. Otherwise it removes every started update
     * except the latest. That update is kept while time is below start + duration + fadeStart;
     * e.g. start 100, duration 50 and fadeStart 30 keep it through time 179.
     */
    public HealthBarUpdate poll(int time) {
        HealthBarUpdate head = (HealthBarUpdate) nodes.first();
        if (head == null || head.startTime > time)
            return null;

        for (HealthBarUpdate next = (HealthBarUpdate) nodes.advanceCursor(); next != null && next.startTime <= time; next = (HealthBarUpdate) nodes
                .advanceCursor()) {
            head.remove();
            head = next;
        }

        if (definition.fadeStart + head.startTime + head.duration > time) {
            return head;
        } else {
            head.remove();
            return null;
        }
    }

    public boolean isEmpty() {
        return nodes.hasNoNodes();
    }

    /**
     * Stays 255 until elapsed reaches duration plus fadeEnd, with fadeEnd not negative. After that
     * it scales the time left before duration plus fadeStart into 256 steps. Example: duration
     * 100, fadeStart 60, fadeEnd 20 and elapsed 140 give (20 << 8) / 40 = 128.
     */
    public int getAlpha(HealthBarUpdate entry, HealthBarDefinition definition, int time) {
        int alpha = 255;

        int elapsed = time - entry.startTime;

        if (entry.duration + definition.fadeEnd - elapsed <= 0 && definition.fadeEnd >= 0) {
            alpha = (entry.duration + definition.fadeStart - elapsed << 8) / (definition.fadeStart - definition.fadeEnd);
        }

        return alpha;
    }

    public int getOffset(HealthBarUpdate entry, HealthBarDefinition definition, int time, int scale) {
        // Example: a scale of 30, endValue of 5 and maxValue of 10 gives 15.
        int fullOffset = scale * entry.endValue / definition.maxValue;

        // While time is below duration, the width moves from the startValue width toward the
        // endValue width, with time rounded down to a multiple of interval; interval 0 holds the
        // start width. Example: scale 30, maxValue 10, start 2, end 5, duration 40, interval 10,
        // time 25: step 20, widths 6 and 15, result 20 * 9 / 40 + 6 = 10.
        if (entry.duration > time) {
            int step = definition.interval == 0 ? 0 : definition.interval * (time / definition.interval);
            int startOffset = scale * entry.startValue / definition.maxValue;
            return step * (fullOffset - startOffset) / entry.duration + startOffset;
        } else {
            // Any nonzero endValue shows at least one pixel.
            return entry.endValue > 0 && fullOffset < 1 ? 1 : fullOffset;
        }
    }

    public int draw(Sprite back, Sprite front, int width, int padding, int filled, int alpha, int baseY) {
        if (back != null && front != null) {
            int barX;
            // A full bar adds the padding on both sides and a partial one only once; e.g. filled
            // 20 of 30 with padding 2 gives 22.
            if (width == filled) {
                barX = filled + padding * 2;
            } else {
                barX = filled + padding;
            }

            int height = back.height;
            int top = baseY + height;

            // Centres the bar on the projected screen point, shifted left by the padding, and
            // places its top the bar height plus baseY above that point.
            int x = Client.viewportX + Client.projection.screenX - (width >> 1) - padding;
            int y = Client.viewportY + Client.projection.screenY - top;

            drawSprite(back, x, y, alpha);

            drawBar(front, barX, x, y, height, alpha);
            Rasterizer2D.drawRect(Client.viewportX, Client.viewportY, Client.viewportX + Client.viewportWidth, Client.viewportY + Client.viewportHeight);

            // The returned offset stacks the next bar above this one with a 2-pixel gap.
            return top + 2;
        } else {
            return drawEmpty(width, filled, baseY);
        }
    }

    private void drawSprite(Sprite sprite, int x, int y, int alpha) {
        // Alpha from 0 to 254 uses the blended draw; 255 or any out-of-range value uses the plain
        // draw.
        if (alpha >= 0 && alpha < 255) {
            sprite.draw(x, y, alpha);
        } else {
            sprite.draw(x, y);
        }
    }

    private void drawBar(Sprite sprite, int width, int x, int y, int height, int alpha) {
        Rasterizer2D.fillRect(x, y, x + width, y + height);

        drawSprite(sprite, x, y, alpha);
    }

    /**
     * Draws a 5-pixel-high bar, one colour for the filled width and another for the rest, only
     * when screenX is not negative. The returned offset still grows by 7, so stacking continues
     * either way.
     */
    private int drawEmpty(int width, int filled, int baseY) {
        baseY += 5;
        if (Client.projection.screenX > -1) {
            int x = Client.viewportX + Client.projection.screenX - (width >> 1);
            int y = Client.viewportY + Client.projection.screenY - baseY;
            Rasterizer2D.fillRectColor(x, y, filled, 5, 65280);
            Rasterizer2D.fillRectColor(filled + x, y, width - filled, 5, 16711680);
        }

        return baseY + 2;
    }
}
