package unnamed;

/**
 * Nodes by key in size buckets (size a power of two); each bucket is a circular list.
 */
public final class NodeHashTable {
    private final Node[] buckets;

    public NodeHashTable(int size) {
        buckets = new Node[size];
        for (int i = 0; i < size; i++) {
            Node sentinel = buckets[i] = new Node();
            sentinel.previous = sentinel;
            sentinel.next = sentinel;
        }
    }

    public Node get(long key) {
        // The mask needs size to be a power of two. Example: size 8 and key 13 give bucket 5.
        Node sentinel = buckets[(int) (key & (buckets.length - 1))];
        for (Node node = sentinel.next; node != sentinel; node = node.next) {
            if (node.key == key) {
                return node;
            }
        }
        return null;
    }

    /**
     * Moves the node out of any table or list it was in and adds it under key.
     */
    public void put(Node node, long key) {
        node.remove();
        Node sentinel = buckets[(int) (key & (buckets.length - 1))];
        // Adding before the sentinel puts the node at the tail, so each bucket keeps insertion
        // order and first() returns its oldest node.
        node.previous = sentinel.previous;
        node.next = sentinel;
        node.previous.next = node;
        node.next.previous = node;
        node.key = key;
    }

    /**
     * The oldest node of the lowest non-empty bucket, or null when the table is empty.
     */
    public Node first() {
        // Scans buckets from index 0, so the cost grows with size even when the table holds few
        // nodes.
        for (Node sentinel : buckets) {
            if (sentinel.next != sentinel) {
                return sentinel.next;
            }
        }
        return null;
    }
}
