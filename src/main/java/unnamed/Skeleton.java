package unnamed;

// TODO(animation helper)
public class Skeleton {
    public Skeleton(int id, byte[] data) {
    }

    public Bones getBoneData() {
        return null;
    }

    public int getAlphaCount() {
        return 0;
    }

    public static class Bones {
        public int count() {
            return 0;
        }
    }
}
