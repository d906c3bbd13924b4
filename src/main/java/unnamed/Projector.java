package unnamed;

// TODO(3D helper)
public final class Projector {
    public static int rotateX(int x, int z, int cos, int sin) {
        return x;
    }

    public static int rotateZ(int x, int z, int cos, int sin) {
        return z;
    }
}
