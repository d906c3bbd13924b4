package unnamed;

/**
 * A Node with a second pair of links, so that it can sit in a RequestQueue (or a cache's age list)
 * while it is also in a NodeHashTable.
 */
public class DualNode extends Node {
    DualNode previousDual;
    DualNode nextDual;

    public void unlinkDual() {
        // A node in no list has nextDual null and is left as it is; otherwise both links are
        // cleared.
        if (nextDual != null) {
            nextDual.previousDual = previousDual;
            previousDual.nextDual = nextDual;
            nextDual = null;
            previousDual = null;
        }
    }
}
