/*
 * Orders DualNodes in a ring closed by a sentinel, through previousDual and nextDual only.
 */
package unnamed;

/**
 * A queue of DualNodes over their second links.
 */
public final class RequestQueue {
    private final DualNode sentinel = new DualNode();

    public RequestQueue() {
        sentinel.previousDual = sentinel;
        sentinel.nextDual = sentinel;
    }

    public void addFirst(DualNode node) {
        // Unlinking first moves a node that is already queued instead of linking it twice.
        node.unlinkDual();
        node.previousDual = sentinel;
        node.nextDual = sentinel.nextDual;
        node.previousDual.nextDual = node;
        node.nextDual.previousDual = node;
    }

    public void addLast(DualNode node) {
        node.unlinkDual();
        node.previousDual = sentinel.previousDual;
        node.nextDual = sentinel;
        node.previousDual.nextDual = node;
        node.nextDual.previousDual = node;
    }

    /**
     * Null when only the sentinel is left; the node comes back unlinked, so it can be queued
     * again.
     */
    public DualNode removeFirst() {
        DualNode node = sentinel.nextDual;
        if (node == sentinel) {
            return null;
        }
        node.unlinkDual();
        return node;
    }
}
