/*
 * Draws one line of text at the lower left of the game view, with a sprite in front of it when an
 * option is set. When the text is hovered while client.menuRequested is set, it adds right-click
 * menu entries. draw records textX and textY, which start at 0, so checkClick tests against the
 * position from the most recent draw. clearHover only clears the client's menu request flag.
 */
package unnamed;

import com.fenrobex.Client;

public final class LinkText {

    private final String text;
    private final String option;
    private final Client client = Client.instance;
    private int textX = 0;
    private int textY = 0;

    public LinkText(String text) {
        this(text, " ");
    }

    public LinkText(String text, String option) {
        this.text = text;
        this.option = option;
    }

    public String getText() {
        return text;
    }

    public String getOption() {
        return option;
    }

    public boolean hasOption() {
        return !option.equals(" ");
    }

    public void checkClick(int mouseX, int mouseY) {
        // Width is estimated at 6 per character, and height as 10 on either side of textY. For
        // example, 20 characters at textX 5 cover x from 5 to 125.
        int width = text.length() * 6;
        boolean hovered = mouseX >= textX && mouseX <= textX + width && mouseY >= textY - 10 && mouseY <= textY + 10;
        if(hovered && client.menuRequested)
            addMenuOptions();
    }

    /**
     * Only slots 1 and 2 and the count are written; slot 0 keeps whatever the client put there.
     */
    public void addMenuOptions() {
        if(hasOption()) {
            client.menuActionText[2] = "Open Link";
            client.menuActionText[1] = "Hide";
            client.menuActionIds[1] = 5001;
            client.menuActionIds[2] = 5000;
            client.menuOptionCount = 3;
        } else {
            client.menuActionText[1] = "Hide";
            client.menuActionIds[1] = 5001;
            client.menuOptionCount = 2;
        }
    }

    public void clearHover() {
        client.menuRequested = false;
    }

    public void draw() {
        boolean fixedMode = !Client.instance.isResized();
        textY = fixedMode ? 328 : Client.canvasHeight - 170;
        int offset = 0;
        if(hasOption()) {
            Sprite sprite = SpriteLoader.get(856);
            if(sprite != null) {
                offset = sprite.width + 1;
                sprite.draw(5, textY - 11);
            }
        }

        textX = 5 + offset;
        Client.textFont.drawText(Client.formatText(text), textX, textY, 16776960, -1);
    }

}
