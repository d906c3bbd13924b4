package unnamed;

/**
 * The shared caches: cache holds the frame sets by id.
 */
public final class CacheRegistry {
    /**
     * The 128 entries follow the Cache rule: a power of two.
     */
    public static final Cache cache = new Cache(128);

    /**
     * Nodes by id; when full, putting one drops the node used longest ago.
     */
    public static class Cache {
        private final NodeHashTable table;
        private final RequestQueue ages = new RequestQueue();
        private final int capacity;
        private int size;

        /**
         * Capacity is a power of two.
         */
        public Cache(int capacity) {
            // The capacity bounds the count and also sizes the hash table.
            this.capacity = capacity;
            table = new NodeHashTable(capacity);
        }

        public DualNode get(long id) {
            DualNode node = (DualNode) table.get(id);
            if (node != null) {
                // A hit is added again at the back of ages, so removeFirst finds the node used
                // longest ago.
                ages.addLast(node);
            }
            return node;
        }

        public void put(DualNode node, long id) {
            if (size == capacity) {
                // A full cache drops the node at the front of ages. size then stays at capacity.
                ages.removeFirst().remove();
            } else {
                size++;
            }
            table.put(node, id);
            ages.addLast(node);
        }
    }
}
