/*
 * Holds one menu entry's settings as a node, with a five-bit mask that records which of option
 * slots 0 to 4 are shown.
 */
package unnamed;

public final class PlayerOptions extends Node {

    /**
     * 31 sets bits 0 through 4, so all five options start enabled.
     */
    int menuMask = 31;

    public int id;
    public int modelId;

    public int priority;

    public int cursor = -1;

    public int actionIndex;

    public int sizeX;
    public int sizeY;

    public int rotation;

    public int animationId;
    public int animationFrame;

    public int contextIndex;

    public int flags;

    public void setOptionMask(int mask) {
        this.menuMask = mask;
    }

    /**
     * Indices outside 0 to 4 are not covered by the mask and are reported as enabled.
     */
    public boolean isOptionEnabled(int option) {
        if (option >= 0 && option <= 4) {
            return (this.menuMask & (1 << option)) != 0;
        } else {
            return true;
        }
    }
}
