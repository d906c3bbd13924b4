package unnamed;

/**
 * Turns a point in the plane of x and z by an angle given as cosine and sine in 16-bit fixed
 * point (65536 = 1), the same turn ProjectionState applies to y and depth.
 */
public final class Projector {
    public static int rotateX(int x, int z, int cos, int sin) {
        // + binds tighter than >>, so the whole sum is shifted; cos 65536 and sin 0 return x.
        return x * cos + z * sin >> 16;
    }

    public static int rotateZ(int x, int z, int cos, int sin) {
        return z * cos - x * sin >> 16;
    }
}
