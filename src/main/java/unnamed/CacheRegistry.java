package unnamed;

// TODO(animation helper)
public final class CacheRegistry {
    public static final Cache cache = new Cache();

    public static class Cache {
        public DualNode get(long id) {
            return null;
        }

        public void put(DualNode node, long id) {
        }
    }
}
