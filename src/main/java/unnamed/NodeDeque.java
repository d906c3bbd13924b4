/*
 * Keeps Nodes in a ring closed by a sentinel; first() and advanceCursor() share one cursor, so
 * only one walk can run at a time.
 */
package unnamed;

/**
 * A circular list of Nodes with a cursor: first() starts it and advanceCursor() walks on.
 */
public class NodeDeque {
    private final Node sentinel = new Node();
    private Node cursor;

    public NodeDeque() {
        sentinel.previous = sentinel;
        sentinel.next = sentinel;
    }

    public void addFirst(Node node) {
        insertAfter(node, sentinel);
    }

    public static void insertAfter(Node node, Node anchor) {
        node.remove();
        node.previous = anchor;
        node.next = anchor.next;
        node.previous.next = node;
        node.next.previous = node;
    }

    public Node first() {
        return step(sentinel.next);
    }

    public Node advanceCursor() {
        return step(cursor);
    }

    /**
     * The cursor is taken as node.next before node is returned, so the caller may remove that node
     * mid-walk; reaching the sentinel ends the walk.
     */
    private Node step(Node node) {
        if (node == null || node == sentinel) {
            cursor = null;
            return null;
        }
        cursor = node.next;
        return node;
    }

    public boolean hasNoNodes() {
        return sentinel.next == sentinel;
    }
}
